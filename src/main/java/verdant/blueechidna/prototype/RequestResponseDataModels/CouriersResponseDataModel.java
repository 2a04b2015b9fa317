/*
 * Holds the courier list; LoginResponseDataModel also nests one of these as Couriers.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Courier;

public class CouriersResponseDataModel extends BaseResponseDataModel {

	public List<Courier> allCouriers;
}
