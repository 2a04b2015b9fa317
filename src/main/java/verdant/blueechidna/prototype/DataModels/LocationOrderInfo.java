/*
 * Pairs a location with its total and unpicked item counts.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class LocationOrderInfo implements Serializable {

	public Location Location;
	public double LocationOrderNumOfItems;
	public double LocationOrderUnpickedItems;
	
}
