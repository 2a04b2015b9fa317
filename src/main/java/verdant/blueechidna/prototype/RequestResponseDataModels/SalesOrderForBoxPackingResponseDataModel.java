/*
 * Response with the sales orders for box packing and a list of scan-pack users returned alongside
 * them.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.SalesOrderForBoxPacking;
import verdant.blueechidna.prototype.DataModels.ScanPackUserDataModel;

public class SalesOrderForBoxPackingResponseDataModel extends BaseResponseDataModel {

	public List<SalesOrderForBoxPacking> SalesOrders;
	public List<ScanPackUserDataModel> Users;
}
