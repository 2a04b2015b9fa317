/*
 * Request for the stock enquiry details of one stock code at one location.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockEnquiryDetailsRequestDataModel extends BaseRequestDataModel {

	public String Stockcode;
	public int Location;

	public StockEnquiryDetailsRequestDataModel(BaseRequestDataModel baseRequest, String stockcode, int location) {
		super(baseRequest);
		Stockcode = stockcode;
		Location = location;
	}
}
