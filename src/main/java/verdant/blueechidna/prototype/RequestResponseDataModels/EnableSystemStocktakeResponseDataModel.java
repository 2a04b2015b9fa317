package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * The two time strings are "" when that step has not happened.
 */
public class EnableSystemStocktakeResponseDataModel extends BaseResponseDataModel {

	public String SystemStocktakeUploadedTimeString;
	public String SystemStocktakeInitializedTimeString;
	public String LocDesc;
}
