/*
 * Plain holder pairing a bill code with its description, with no behaviour.
 */
package verdant.blueechidna.prototype.DataModels;

public class BillofMaterialsHeader {

	public String Billcode;
	public String Description;

}
