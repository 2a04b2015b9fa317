/*
 * Response model whose only added field is a list of stocktake exceptions.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.StocktakeException;

public class StocktakeExceptionsResponseDataModel extends BaseResponseDataModel {

	public ArrayList<StocktakeException> Exceptions;
}
