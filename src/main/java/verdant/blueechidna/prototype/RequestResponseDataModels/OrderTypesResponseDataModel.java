/*
 * Response that carries the order types as a list of OrderType records.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.OrderType;

public class OrderTypesResponseDataModel extends BaseResponseDataModel {

	public List<OrderType> OrderTypes;
}
