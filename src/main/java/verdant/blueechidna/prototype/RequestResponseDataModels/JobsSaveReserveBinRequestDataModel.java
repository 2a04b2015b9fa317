/*
 * Carries a location, a job number and a bin code for saving a job's reserve bin, with shared
 * request fields from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class JobsSaveReserveBinRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public int JobNumber;
	public String Bincode;

	public JobsSaveReserveBinRequestDataModel(BaseRequestDataModel baseRequest, int location, int jobNumber, String bincode) {
		super(baseRequest);
		Location = location;
		JobNumber = jobNumber;
		Bincode = bincode;
	}
}
