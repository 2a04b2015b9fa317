/*
 * Identifies a batch by Masterbatch and Subbatch plus stock code and location for a details
 * lookup, with shared request fields passed to the base constructor.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class DrumManagementBatchDetailsRequestDataModel extends BaseRequestDataModel {

	public String Masterbatch;
	public String Subbatch;
	public String StockCode;
	public int Location;

	public DrumManagementBatchDetailsRequestDataModel(BaseRequestDataModel baseRequest, String masterbatch, String subbatch, String stockCode, int location) {
		super(baseRequest);
		Masterbatch = masterbatch;
		Subbatch = subbatch;
		StockCode = stockCode;
		Location = location;
	}
}
