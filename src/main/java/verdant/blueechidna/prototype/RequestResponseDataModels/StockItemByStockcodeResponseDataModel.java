/*
 * Response holding the single Item found for a stock code.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.Item;

public class StockItemByStockcodeResponseDataModel extends BaseResponseDataModel {

	public Item StockItem;
}
