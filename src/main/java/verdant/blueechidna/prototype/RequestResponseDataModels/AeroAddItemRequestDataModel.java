/*
 * Every constructor argument is copied into a public field, so the JSON mirrors the call. The pick
 * type is the one exception: it is turned into its numeric code so the body carries an integer.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;

/**
 * Packs a quantity of an order line (with its weight) into a container; removing sends a Weight of 0.
 */
public class AeroAddItemRequestDataModel extends BaseRequestDataModel {

	public boolean Scanned;
	public int ContainerSeqno;
	public int SalesOrderId;
	public int OrderItemId;
	public double Quantity;
	public double Weight;
	public int PickType;
	public String StockCode;
	public String BatchCode;
	public String SerialNumber;
	public double PricePerUnit;
	public PutawayStockLocBinInfo MultiBinInfo;

	/**
	 * PickType stores the enum's code.
	 */
	public AeroAddItemRequestDataModel(BaseRequestDataModel baseRequest, boolean scanned, int containerSeqno, int salesOrderId, int orderItemId, double quantity, double weight, BasePickRequestDataModel.PickingType pickType, String stockCode, String batchCode, String serialNumber, double pricePerUnit, PutawayStockLocBinInfo multiBinInfo) {
		super(baseRequest);
		Scanned = scanned;
		ContainerSeqno = containerSeqno;
		SalesOrderId = salesOrderId;
		OrderItemId = orderItemId;
		Quantity = quantity;
		Weight = weight;
		// pickType must not be null, since getCode is called on it.
		PickType = pickType.getCode();
		StockCode = stockCode;
		BatchCode = batchCode;
		SerialNumber = serialNumber;
		PricePerUnit = pricePerUnit;
		MultiBinInfo = multiBinInfo;
	}
}
