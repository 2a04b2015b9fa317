/*
 * Response that returns orders as a list of goods-receipted purchase order headers.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderHeader;

public class OrdersResponseDataModel extends BaseResponseDataModel {

	public List<GoodsReceiptedPurchaseOrderHeader> PurchaseOrderHeaders;
}
