/*
 * Carries one pick against a transfer line: the order and line ids, the picked quantity, a pick
 * type code, the stock code, batch and serial data and a multi-bin entry. It extends
 * BasePickRequestDataModel rather than BaseRequestDataModel, yet its constructor still hands
 * baseRequest up.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;

public class DATransferRequestPickRequestDataModel extends BasePickRequestDataModel {

	public int OrderId;
	public int OrderItemId;
	public double PickQty;
	public int PickType;
	public String StockCode;
	public String BatchNumber;
	public String SerialNumber;
	public double BatchQuantity;
	public PutawayStockLocBinInfo MultiBinInfo;

	/**
	 * orderItemId is the transfer line id. PickType stores the enum's code.
	 */
	public DATransferRequestPickRequestDataModel(BaseRequestDataModel baseRequest, int orderId, int orderItemId, double pickQty, PickingType pickType, String stockCode, String batchNumber, String serialNumber, double batchQuantity, PutawayStockLocBinInfo multiBinInfo) {
		super(baseRequest);
		OrderId = orderId;
		OrderItemId = orderItemId;
		PickQty = pickQty;
		// Calls getCode() on pickType, so a null pickType throws a NullPointerException here.
		PickType = pickType.getCode();
		StockCode = stockCode;
		BatchNumber = batchNumber;
		SerialNumber = serialNumber;
		BatchQuantity = batchQuantity;
		MultiBinInfo = multiBinInfo;
	}
}
