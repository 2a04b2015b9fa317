/*
 * Returns a purchase order split into one header object and an ArrayList of line objects, beside
 * the inherited Status and StatusMessage.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderHeader;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderLine;

public class GoodsReceiptedPurchaseOrderResponseDataModel extends BaseResponseDataModel {

	public GoodsReceiptedPurchaseOrderHeader PurchaseOrderHeader;
	public ArrayList<GoodsReceiptedPurchaseOrderLine> PurchaseOrderLines;
}
