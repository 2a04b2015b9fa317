package verdant.blueechidna.prototype.RequestResponseDataModels;

public class DATransferAddEditRemoveRequestDataModel extends BaseRequestDataModel {

	public int Action;
	public int OrderNumber;
	public int LineId;
	public double Quantity;
	public String StockCode;

	/**
	 * action: 1 edits the line quantity, 2 removes the line, 3 adds a line for stockCode. Unused values are -1 or "".
	 */
	public DATransferAddEditRemoveRequestDataModel(BaseRequestDataModel baseRequest, int action, int orderNumber, int lineId, double quantity, String stockCode) {
		super(baseRequest);
		Action = action;
		OrderNumber = orderNumber;
		LineId = lineId;
		Quantity = quantity;
		StockCode = stockCode;
	}
}
