/*
 * Response returning the staff as an ArrayList of StaffSummary records.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.StaffSummary;

public class StaffListResponseDataModel extends BaseResponseDataModel {

	public ArrayList<StaffSummary> StaffList;
}
