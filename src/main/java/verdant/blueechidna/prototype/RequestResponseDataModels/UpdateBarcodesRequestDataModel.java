/*
 * Request model updating the barcodes of one stock code with three lists (warehouse ids, barcodes,
 * quantities), each stored as the caller's own list object.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

public class UpdateBarcodesRequestDataModel extends BaseRequestDataModel {

	public String Stockcode;
	public ArrayList<Integer> WarehouseIds;
	public ArrayList<String> Barcodes;
	public ArrayList<Double> Quantities;

	public UpdateBarcodesRequestDataModel(BaseRequestDataModel baseRequest, String stockcode, ArrayList<Integer> warehouseIds, ArrayList<String> barcodes, ArrayList<Double> quantities) {
		super(baseRequest);
		Stockcode = stockcode;
		WarehouseIds = warehouseIds;
		Barcodes = barcodes;
		Quantities = quantities;
	}
}
