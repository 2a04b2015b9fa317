/*
 * Response model whose only added field is a list of works order summaries.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.WorkOrderSummary;

public class WorkOrdersResponseDataModel extends BaseResponseDataModel {

	public List<WorkOrderSummary> WorkOrders;
}
