/*
 * Request that looks up one item by a barcode string.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SearchBarcodeRequestDataModel extends BaseRequestDataModel {

	public String Barcode;

	public SearchBarcodeRequestDataModel(BaseRequestDataModel baseRequest, String barcode) {
		super(baseRequest);
		Barcode = barcode;
	}
}
