/*
 * Request saving a list of stock management updates for one stock code; the constructor stores the
 * given ArrayList by reference, so later changes to that list show through Updates.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.StockManagementUpdateDataModel;

public class StockManagementSaveChangesRequestDataModel extends BaseRequestDataModel {

	public String Stockcode;
	public ArrayList<StockManagementUpdateDataModel> Updates;

	public StockManagementSaveChangesRequestDataModel(BaseRequestDataModel baseRequest, String stockcode, ArrayList<StockManagementUpdateDataModel> updates) {
		super(baseRequest);
		Stockcode = stockcode;
		Updates = updates;
	}
}
