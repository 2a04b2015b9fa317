/*
 * Response carrying a stock code's image as Base64 text, or a NoImage flag.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockImageResponseDataModel extends BaseResponseDataModel {

	public String Stockcode;
	public String Base64Image;
	public boolean NoImage;
}
