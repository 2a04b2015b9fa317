/*
 * Request for the lines of one sales order at one location in the scan-pack flow.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class ScanPackSalesOrderLinesRequestDataModel extends BaseRequestDataModel {

	public int OrderId;
	public int Location;

	public ScanPackSalesOrderLinesRequestDataModel(BaseRequestDataModel baseRequest, int orderId, int location) {
		super(baseRequest);
		OrderId = orderId;
		Location = location;
	}
}
