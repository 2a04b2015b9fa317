/*
 * Request to change the bin code of one stock code at one location; the constructor sets all three
 * fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockEnquiryChangeBinLocRequestDataModel extends BaseRequestDataModel {

	public String BinCode;
	public String Stockcode;
	public int Location;

	public StockEnquiryChangeBinLocRequestDataModel(BaseRequestDataModel baseRequest, String binCode, String stockcode, int location) {
		super(baseRequest);
		BinCode = binCode;
		Stockcode = stockcode;
		Location = location;
	}
}
