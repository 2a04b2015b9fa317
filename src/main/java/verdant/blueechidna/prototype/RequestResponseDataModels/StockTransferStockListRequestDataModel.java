package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * A BinSeqNo or SupplierNo of -1 and a null SearchText or StockCode leave that filter out. Callers switch
 * off the totals and the last-stocktake check when they want per-bin rows.
 */
public class StockTransferStockListRequestDataModel extends BaseRequestDataModel {

	public int BinSeqNo;
	public int SupplierNo;
	public String SearchText;
	public boolean TextSearch;
	public int Location;
	public String StockCode;
	public boolean IncludeBinDetails;
	public boolean GetTotals = true;
	public boolean CheckLastStocktake = true;
	public boolean Replenish;
	public boolean IncludeZeroQtyStockItems;
	public boolean DoSystemStocktake;
	public boolean DoSubstitutionList;

	public StockTransferStockListRequestDataModel(BaseRequestDataModel baseRequest, int binSeqNo, int supplierNo, String searchText, boolean textSearch, int location, String stockCode) {
		super(baseRequest);
		BinSeqNo = binSeqNo;
		SupplierNo = supplierNo;
		SearchText = searchText;
		TextSearch = textSearch;
		Location = location;
		StockCode = stockCode;
	}
}
