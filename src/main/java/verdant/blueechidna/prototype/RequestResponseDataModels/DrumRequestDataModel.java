/*
 * Identifies one drum by stock code, Subbatch, location and drum number, with the shared request
 * fields handed up from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class DrumRequestDataModel extends BaseRequestDataModel {

	public String StockCode;
	public String Subbatch;
	public int Location;
	public int DrumNumber;

	public DrumRequestDataModel(BaseRequestDataModel baseRequest, String stockCode, String subbatch, int location, int drumNumber) {
		super(baseRequest);
		StockCode = stockCode;
		Subbatch = subbatch;
		Location = location;
		DrumNumber = drumNumber;
	}
}
