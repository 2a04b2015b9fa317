/*
 * Reply listing available order summaries beside the status; the list is null when the JSON omits
 * it.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.AvailableOrderSummary;

public class AvailableOrderResponseDataModel extends BaseResponseDataModel {

	public List<AvailableOrderSummary> AvailableOrders;
}
