/*
 * Request carrying only the location whose multibin system stocktake is to be finalized, besides
 * the base request.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class MultiBinSystemStocktakeFinalizeRequestDataModel extends BaseRequestDataModel {

	public int Location;

	public MultiBinSystemStocktakeFinalizeRequestDataModel(BaseRequestDataModel baseRequest, int location) {
		super(baseRequest);
		Location = location;
	}
}
