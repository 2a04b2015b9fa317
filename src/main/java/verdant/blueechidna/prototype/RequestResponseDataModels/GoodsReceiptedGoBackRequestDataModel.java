/*
 * Carries a list of Integer orders, with shared request fields passed to the base constructor.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

public class GoodsReceiptedGoBackRequestDataModel extends BaseRequestDataModel {

	public ArrayList<Integer> Orders;

	public GoodsReceiptedGoBackRequestDataModel(BaseRequestDataModel baseRequest, ArrayList<Integer> orders) {
		super(baseRequest);
		Orders = orders;
	}
}
