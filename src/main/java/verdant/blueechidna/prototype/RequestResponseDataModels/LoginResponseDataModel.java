package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.FreightChargesDataModel;
import verdant.blueechidna.prototype.DataModels.User;

/**
 * The logged-in user and the lists the modules read from ApplicationData afterwards.
 */
public class LoginResponseDataModel extends BaseResponseDataModel {

	public User User;
	public ArrayList<String> DamagedStockReasons;
	public ArrayList<FreightChargesDataModel> FreightCharges;
	public CouriersResponseDataModel Couriers;
	public ArrayList<String> CourierServices;
	public boolean ExoShipmentsEnabled;
}
