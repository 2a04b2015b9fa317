/*
 * Request model sending a list of stocktake exceptions for one location; the constructor stores
 * the caller's list object itself, not a copy.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.StocktakeException;

public class StocktakeExceptionsRequestDataModel extends BaseRequestDataModel {

	public ArrayList<StocktakeException> Exceptions;
	public int Location;

	public StocktakeExceptionsRequestDataModel(BaseRequestDataModel baseRequest, ArrayList<StocktakeException> exceptions, int location) {
		super(baseRequest);
		Exceptions = exceptions;
		Location = location;
	}
}
