/*
 * Request saving the response given to one customer alert, named by its key, on an order at a
 * location; the constructor sets every field.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SaveCustomerAlertRequestDataModel extends BaseRequestDataModel {

	public int OrderId;
	public int Location;
	public String AlertKey;
	public String Response;

	public SaveCustomerAlertRequestDataModel(BaseRequestDataModel baseRequest, int orderId, int location, String alertKey, String response) {
		super(baseRequest);
		OrderId = orderId;
		Location = location;
		AlertKey = alertKey;
		Response = response;
	}
}
