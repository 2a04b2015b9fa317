/*
 * Request for shipment headers, carrying only the base request fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class ShipmentHdrRequestDataModel extends BaseRequestDataModel {

	public ShipmentHdrRequestDataModel(BaseRequestDataModel baseRequest) {
		super(baseRequest);
	}
}
