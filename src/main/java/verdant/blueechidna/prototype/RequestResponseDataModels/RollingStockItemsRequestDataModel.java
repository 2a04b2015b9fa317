/*
 * Request for rolling stocktake items by supplier, location and stock code.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class RollingStockItemsRequestDataModel extends BaseRequestDataModel {

	public int SupplierNo;
	public int Location;
	public String StockCode;
	/**
	 * The constructor leaves FetchLookupItems false; a caller must assign it after construction to
	 * send true.
	 */
	public boolean FetchLookupItems;

	public RollingStockItemsRequestDataModel(BaseRequestDataModel baseRequest, int supplierNo, int location, String stockCode) {
		super(baseRequest);
		SupplierNo = supplierNo;
		Location = location;
		StockCode = stockCode;
	}
}
