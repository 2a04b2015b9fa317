/*
 * Request model changing the quantity of one sales order line, with a stock bin id; the quantity
 * is a double, so fractions pass through.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class UpdateSalesOrderLineQuantityRequestDataModel extends BaseRequestDataModel {

	public int SalesOrderLineId;
	public double Quantity;
	public int StockBinId;

	public UpdateSalesOrderLineQuantityRequestDataModel(BaseRequestDataModel baseRequest, int salesOrderLineId, double quantity, int stockBinId) {
		super(baseRequest);
		SalesOrderLineId = salesOrderLineId;
		Quantity = quantity;
		StockBinId = stockBinId;
	}
}
