package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

/**
 * A stock item scanned during goods receipting that is not on the order. ItemNotFound is true when the barcode matches no item.
 */
public class GoodsReceiptedExtrasItemResponseDataModel extends BaseResponseDataModel {

	public String ItemDescription;
	public String PictureURL;
	public Boolean RequiresBatchNumber;
	public Boolean RequiresExpiryDate;
	public int SerialTrackingType;
	public String Stockcode;
	public String BinLocation;
	public String Barcode1;
	public String Barcode2;
	public String Barcode3;
	public String Barcode4;
	public String Barcode5;
	public String Barcode6;
	public String Barcode7;
	public double Barcode1Qty;
	public double Barcode2Qty;
	public double Barcode3Qty;
	public double Barcode4Qty;
	public double Barcode5Qty;
	public double Barcode6Qty;
	public double Barcode7Qty;
	public int POLineID;
	public double PurchPackQuant;
	public double Weight;
	public String CustomField1;
	public String CustomField2;
	public String CustomField3;
	public String CustomField4;
	public boolean ItemNotFound;
	public List<String> ItemSerialNumbers;
}
