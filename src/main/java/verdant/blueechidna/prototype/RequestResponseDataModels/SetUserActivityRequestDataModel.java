package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * The *LicenseMax fields carry the online licence counts; a licence that is not held is null.
 */
public class SetUserActivityRequestDataModel extends BaseRequestDataModel {

	public int ActivityCode;
	public Integer PickingLicenseMax;
	public Integer StocktakeLicenseMax;
	public Integer PurchaseLicenseMax;
	public Integer GoodsReceiptedLicenseMax;
	public Integer DeliverySignOffLicenseMax;
	public Integer MultibinLicenseMax;
	public Integer WorkOrdersLicenseMax;
	public Integer JobsLicenseMax;
	public Integer DATransferRequestLicenseMax;
	public Integer ScanPackLicenseMax;
	public Integer SalesOrderTransferLicenseMax;

	public SetUserActivityRequestDataModel(BaseRequestDataModel baseRequest, int activityCode) {
		super(baseRequest);
		ActivityCode = activityCode;
	}
}
