/*
 * Request model that submits a works order by passing the whole WorksOrder object rather than
 * selected fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.WorksOrder;

public class WorksOrderSubmitRequestDataModel extends BaseRequestDataModel {

	public WorksOrder WorksOrder;

	public WorksOrderSubmitRequestDataModel(BaseRequestDataModel baseRequest, WorksOrder worksOrder) {
		super(baseRequest);
		WorksOrder = worksOrder;
	}
}
