/*
 * Pairs a courier name with a boolean packing-details flag.
 */
package verdant.blueechidna.prototype.DataModels;

public class Courier {

	public String COURIER_NAME;
	public boolean X_BE_PACKING_DETAILS;
	
}
