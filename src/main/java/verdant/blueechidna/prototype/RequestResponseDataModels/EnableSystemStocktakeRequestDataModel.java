/*
 * Names only the location for a system stocktake; other fields come from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class EnableSystemStocktakeRequestDataModel extends BaseRequestDataModel {

	public int Location;

	public EnableSystemStocktakeRequestDataModel(BaseRequestDataModel baseRequest, int location) {
		super(baseRequest);
		Location = location;
	}
}
