/*
 * Carries a print request for Code: an int Quantity beside a double OriginalQuantity, a printer
 * id, and two location fields, a String Location and an int WarehouseLocation, with shared request
 * fields from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class ClarityPrintRequestDataModel extends BaseRequestDataModel {

	public String Code;
	public int Quantity;
	public String StockLocBin;
	public String Location;
	public double OriginalQuantity;
	public int WarehouseLocation;
	public int PrinterId;

	public ClarityPrintRequestDataModel(BaseRequestDataModel baseRequest, String code, int quantity, String stockLocBin, String location, double originalQuantity, int warehouseLocation, int printerId) {
		super(baseRequest);
		Code = code;
		Quantity = quantity;
		StockLocBin = stockLocBin;
		Location = location;
		OriginalQuantity = originalQuantity;
		WarehouseLocation = warehouseLocation;
		PrinterId = printerId;
	}
}
