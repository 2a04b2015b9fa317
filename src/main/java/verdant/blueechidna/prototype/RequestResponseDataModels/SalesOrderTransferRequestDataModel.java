/*
 * Request to transfer a sales order; the constructor sets only the order, so Location and
 * ToLocation must be assigned afterwards.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.Order;

public class SalesOrderTransferRequestDataModel extends BaseRequestDataModel {

	public Order Order;
	public int Location;
	public int ToLocation;

	public SalesOrderTransferRequestDataModel(BaseRequestDataModel baseRequest, Order order) {
		super(baseRequest);
		Order = order;
	}
}
