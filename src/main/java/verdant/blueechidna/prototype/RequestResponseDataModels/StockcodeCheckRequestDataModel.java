/*
 * Request model carrying one piece of text that the server checks as a stock code.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockcodeCheckRequestDataModel extends BaseRequestDataModel {

	public String StockcodeCheckText;

	public StockcodeCheckRequestDataModel(BaseRequestDataModel baseRequest, String stockcodeCheckText) {
		super(baseRequest);
		StockcodeCheckText = stockcodeCheckText;
	}
}
