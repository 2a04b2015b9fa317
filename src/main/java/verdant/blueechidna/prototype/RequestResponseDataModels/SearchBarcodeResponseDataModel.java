/*
 * Response holding the single Item found for a barcode search.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.Item;

public class SearchBarcodeResponseDataModel extends BaseResponseDataModel {

	public Item Item;
}
