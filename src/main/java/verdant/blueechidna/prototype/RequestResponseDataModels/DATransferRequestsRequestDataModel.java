/*
 * Carries the request number, location and ShowCompleted flag for a transfer request lookup, with
 * shared request fields handed to the base constructor.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class DATransferRequestsRequestDataModel extends BaseRequestDataModel {

	public String RequestNumber;
	public int Location;
	public boolean ShowCompleted;

	/**
	 * A null requestNumber asks for every request of the location.
	 */
	public DATransferRequestsRequestDataModel(BaseRequestDataModel baseRequest, String requestNumber, int location, boolean showCompleted) {
		super(baseRequest);
		RequestNumber = requestNumber;
		Location = location;
		ShowCompleted = showCompleted;
	}
}
