/*
 * Serializable summary of one stock item, holding EXO and BE quantity figures, barcodes and two
 * flags that getStockcodeWithDecals turns into text suffixes.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class ExceptionItem implements Serializable
{
	public String Description;
	private String Stockcode;
	
	public double EXO_Qty;
	public double EXO_Uncosted_Qty;
	
	public double BE_Qty;
	public double BE_Bulkbin_Negative_Qty;
	
	public boolean HAS_BN;
	public boolean HAS_SN;
	
	public String BARCODE1;
	public String BARCODE2;
	public String BARCODE3;
	public String X_VERDANT_BARCODE4;
	public String X_VERDANT_BARCODE5;
	public String X_VARDANT_BARCODE6; // The misspelling is intentional: it matches the serialized field name. Don't change it here.
	public String X_VERDANT_BARCODE7;
	
	public String getStockcode()
	{
		return Stockcode;
	}
	
	/**
	 * Appends " [B]" when HAS_BN and then " [S]" when HAS_SN, always in that order, so stock code
	 * ABC with both flags set reads "ABC [B] [S]".
	 */
	public String getStockcodeWithDecals()
	{
		String result = Stockcode;
		
		if (HAS_BN)
			result += " [B]";
		
		if (HAS_SN)
			result += " [S]";
		
		return result;
	}
}
