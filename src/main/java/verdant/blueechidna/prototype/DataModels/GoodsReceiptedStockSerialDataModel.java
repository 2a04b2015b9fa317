/*
 * Stock code and serial number pair whose equality compares both fields and whose hash comes from
 * their concatenation, so equal pairs share a hash in hash-based collections.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class GoodsReceiptedStockSerialDataModel implements Serializable
{
	public String StockCode;
	public String SerialNumber;
	
	public boolean equals(Object obj)
	{	
		GoodsReceiptedStockSerialDataModel mod = (GoodsReceiptedStockSerialDataModel)obj;

		if(this == mod)
		      return true;
		   
		if(!mod.StockCode.equals(StockCode) || !mod.SerialNumber.equals(SerialNumber))
			return false;
		
		return true;
	}	
	
	public int hashCode()
	{		  
		  return (StockCode + SerialNumber).hashCode();
	}		
}
