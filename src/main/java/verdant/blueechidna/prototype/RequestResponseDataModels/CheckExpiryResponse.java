package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * Reply of the online licensing service's CheckExpiry call (not the web service, so no Status).
 * A non-empty error takes priority; the counts are the licences per module.
 */
public class CheckExpiryResponse {

	public String error;
	public boolean deviceIDFound;
	public boolean hasExpired;
	public int picking;
	public int stocktake;
	public int purchase;
	public int goodsReceipted;
	public int deliverySignoff;
	public int multibin;
	public int worksOrders;
	public int jobs;
	public int daTransferRequest;
	public int scanPack;
	public int salesOrderTransfer;
}
