/*
 * Request for the bin summary of one stock code at one location; the constructor sets both fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class PutawayStockcodeBinSummaryRequestDataModel extends BaseRequestDataModel {

	public String Stockcode;
	public int Location;

	public PutawayStockcodeBinSummaryRequestDataModel(BaseRequestDataModel baseRequest, String stockcode, int location) {
		super(baseRequest);
		Stockcode = stockcode;
		Location = location;
	}
}
