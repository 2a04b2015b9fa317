/*
 * Request model changing the product quantity of one works order, picked by its id; the quantity
 * is a double.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class WorksOrderChangeProductQtyRequestDataModel extends BaseRequestDataModel {

	public int WorksOrderId;
	public double ProdQty;

	public WorksOrderChangeProductQtyRequestDataModel(BaseRequestDataModel baseRequest, int worksOrderId, double prodQty) {
		super(baseRequest);
		WorksOrderId = worksOrderId;
		ProdQty = prodQty;
	}
}
