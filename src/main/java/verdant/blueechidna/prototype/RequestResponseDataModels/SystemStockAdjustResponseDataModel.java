/*
 * Response model for a system stock adjustment: a success flag and a list of stocktake exceptions.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.StocktakeException;

public class SystemStockAdjustResponseDataModel extends BaseResponseDataModel {

	public boolean Success;
	public ArrayList<StocktakeException> Exceptions;
}
