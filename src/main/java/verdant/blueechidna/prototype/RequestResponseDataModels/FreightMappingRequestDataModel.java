/*
 * Names the sales order number for a freight mapping lookup, with shared fields from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class FreightMappingRequestDataModel extends BaseRequestDataModel {

	public int SalesOrderNumber;

	public FreightMappingRequestDataModel(BaseRequestDataModel baseRequest, int salesOrderNumber) {
		super(baseRequest);
		SalesOrderNumber = salesOrderNumber;
	}
}
