/*
 * Returns the exception items plus an AllowUncostedGoods flag, beside the inherited status fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.ExceptionItem;

public class ExceptionsListResponseDataModel extends BaseResponseDataModel {

	public List<ExceptionItem> Items;
	public boolean AllowUncostedGoods;
}
