package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * Asks for every stock location; needs no logged-in user.
 */
public class LocationsRequestDataModel extends BaseRequestDataModel {

	public LocationsRequestDataModel() {
		super((BaseRequestDataModel) null);
	}
}
