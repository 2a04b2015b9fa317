/*
 * Response returning a sales order's lines together with its packing containers, as two separate
 * lists.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;

public class ScanPackSalesOrderLinesResponseDataModel extends BaseResponseDataModel {

	public List<OrderItem> OrderItems;
	public List<PackingBoxContainer> Containers;
}
