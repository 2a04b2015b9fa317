package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;

/**
 * Adds an order line's quantity to a container; a Quantity of 0 removes it again.
 */
public class AeroAddItemRequestDataModel extends BaseRequestDataModel {

	public boolean IsContainerItem;
	public int Index;
	public int Identifier;
	public int OrderItemId;
	public double QuantityNormal;
	public double Quantity;
	public int PickType;
	public String StockCode;
	public String Barcode;
	public String UserRefDocket;
	public double PricePerUnit;
	public PutawayStockLocBinInfo MultiBinInfo;

	/**
	 * PickType stores the enum's code.
	 */
	public AeroAddItemRequestDataModel(BaseRequestDataModel baseRequest, boolean isContainerItem, int index, int identifier, int orderItemId, double quantityNormal, double quantity, BasePickRequestDataModel.PickingType pickType, String stockCode, String barcode, String userRefDocket, double pricePerUnit, PutawayStockLocBinInfo multiBinInfo) {
		super(baseRequest);
		IsContainerItem = isContainerItem;
		Index = index;
		Identifier = identifier;
		OrderItemId = orderItemId;
		QuantityNormal = quantityNormal;
		Quantity = quantity;
		PickType = pickType.getCode();
		StockCode = stockCode;
		Barcode = barcode;
		UserRefDocket = userRefDocket;
		PricePerUnit = pricePerUnit;
		MultiBinInfo = multiBinInfo;
	}
}
