/*
 * Request for bins at a location matching a partial bin code.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockTransferBinListRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public String PartialBinCode;
	public boolean FindFullMatchOnly;
	public boolean SearchByBarcode;

	/**
	 * FindFullMatchOnly and SearchByBarcode start false; assign them after construction to send
	 * true.
	 */
	public StockTransferBinListRequestDataModel(BaseRequestDataModel baseRequest, int location, String partialBinCode) {
		super(baseRequest);
		Location = location;
		PartialBinCode = partialBinCode;
	}
}
