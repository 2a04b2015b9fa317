/*
 * Sends a barcode and a supplier number; SupplierNumber is a boxed Integer, so unlike an int it
 * can be left null.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class GoodsReceiptedExtrasItemRequestDataModel extends BaseRequestDataModel {

	public String Barcode;
	public Integer SupplierNumber;

	public GoodsReceiptedExtrasItemRequestDataModel(BaseRequestDataModel baseRequest, String barcode, Integer supplierNumber) {
		super(baseRequest);
		Barcode = barcode;
		SupplierNumber = supplierNumber;
	}
}
