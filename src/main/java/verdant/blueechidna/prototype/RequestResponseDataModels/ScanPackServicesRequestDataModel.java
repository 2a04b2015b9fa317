package verdant.blueechidna.prototype.RequestResponseDataModels;

public class ScanPackServicesRequestDataModel extends BaseRequestDataModel {

	public int SalesOrderId;

	/**
	 * Unlike the other requests, the base model comes last.
	 */
	public ScanPackServicesRequestDataModel(int salesOrderId, BaseRequestDataModel baseRequest) {
		super(baseRequest);
		SalesOrderId = salesOrderId;
	}
}
