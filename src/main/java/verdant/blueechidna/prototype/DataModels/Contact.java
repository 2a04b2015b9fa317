/*
 * Carries a device id, an integer registration code and an error text together.
 */
package verdant.blueechidna.prototype.DataModels;

public class Contact {

	public String deviceID;
	public int registrationCode;
	public String error;	
}
