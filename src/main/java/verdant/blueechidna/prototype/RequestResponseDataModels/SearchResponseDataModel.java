/*
 * Response carrying the list of items that a search returned.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Item;

public class SearchResponseDataModel extends BaseResponseDataModel {

	public List<Item> Items;
}
