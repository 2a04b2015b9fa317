package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;

public class PickRequestDataModel extends BaseRequestDataModel {

	public int OrderItemId;
	public double PickQty;
	public String SerialNumber;
	public String BatchNumber;
	public double BatchQuantity;
	public PutawayStockLocBinInfo MultiBinInfo;
	public String Reason;
	public int ContainerSeqNo;
	public double PickedWeight;
	public int OrderId;
	public int BlendedPickingResetContainerId = -1;
	public double BlendedPickingManualQty;
	public double BlendedPickingScanQty;

	/**
	 * For a reset (quantity 0) or a damaged-stock removal: no container.
	 */
	public PickRequestDataModel(BaseRequestDataModel baseRequest, int orderItemId, double pickQty, String serialNumber, String batchNumber, double batchQuantity, PutawayStockLocBinInfo multiBinInfo, String reason) {
		this(baseRequest, orderItemId, pickQty, serialNumber, batchNumber, batchQuantity, multiBinInfo, -1, 0.0);
		Reason = reason;
	}

	/**
	 * A manual pick sends the line's new manual total as pickQty and this pick's quantity as batchQuantity;
	 * a scan pick sends its quantity in both. containerSeqNo is -1 when no container is open.
	 */
	public PickRequestDataModel(BaseRequestDataModel baseRequest, int orderItemId, double pickQty, String serialNumber, String batchNumber, double batchQuantity, PutawayStockLocBinInfo multiBinInfo, int containerSeqNo, double pickedWeight) {
		super(baseRequest);
		OrderItemId = orderItemId;
		PickQty = pickQty;
		SerialNumber = serialNumber;
		BatchNumber = batchNumber;
		BatchQuantity = batchQuantity;
		MultiBinInfo = multiBinInfo;
		ContainerSeqNo = containerSeqNo;
		PickedWeight = pickedWeight;
	}
}
