/*
 * Names a location and a job code; VehicleReplenishment and VEHICLE_LOCATION stay false and 0
 * unless set after construction.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class IHJobLinesRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public String JobCode;
	public boolean VehicleReplenishment;
	public int VEHICLE_LOCATION;

	public IHJobLinesRequestDataModel(BaseRequestDataModel baseRequest, int location, String jobCode) {
		super(baseRequest);
		Location = location;
		JobCode = jobCode;
	}
}
