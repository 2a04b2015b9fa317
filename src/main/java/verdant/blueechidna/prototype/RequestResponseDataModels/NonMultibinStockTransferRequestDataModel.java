/*
 * Request to move a list of stock items from one location to another, with a printer id and a
 * reason passed along.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class NonMultibinStockTransferRequestDataModel extends BaseRequestDataModel {

	public ArrayList<StockItemSummary> StockItems;
	public int FromLocation;
	public int ToLocation;
	public int PrinterId;
	public String Reason;
	/**
	 * The constructor never sets ForMultibin, so it stays false unless the caller assigns it after
	 * construction.
	 */
	public boolean ForMultibin;

	/**
	 * printerId is -1 when nothing is printed; reason is "" when none is asked.
	 */
	public NonMultibinStockTransferRequestDataModel(BaseRequestDataModel baseRequest, ArrayList<StockItemSummary> stockItems, int fromLocation, int toLocation, int printerId, String reason) {
		super(baseRequest);
		StockItems = stockItems;
		FromLocation = fromLocation;
		ToLocation = toLocation;
		PrinterId = printerId;
		Reason = reason;
	}
}
