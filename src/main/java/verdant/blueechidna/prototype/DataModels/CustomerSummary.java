/*
 * Account number and description pair, without the full customer record.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class CustomerSummary implements Serializable {

	public int AccNo;
	public String Description;
	
}
