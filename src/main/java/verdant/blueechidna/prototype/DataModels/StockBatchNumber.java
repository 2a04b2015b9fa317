/*
 * Describes a batch of a stock item at a location, with its quantity, expiry text and in-use and
 * can-pick flags. Equality and hashing depend only on Stockcode and BatchNumber, so two entries
 * for the same batch at different locations or with different quantities count as one inside a
 * HashSet.
 */
package verdant.blueechidna.prototype.DataModels;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StockBatchNumber implements Serializable {

    public String Stockcode;
    public String BatchNumber;
    public String ExpiryDate;
    public int Location;
    public Double Quantity;
    public Boolean InUse;
    public Boolean CanPick;


    public StockBatchNumber()
    {
    }

    /**
     * The new entry starts as not in use and pickable, and the BigDecimal quantity is converted to
     * a double, which can lose precision for values with many digits.
     */
    public StockBatchNumber(PutawayStockLocBinInfo putawayStockLocBinInfo)
    {
        Stockcode = putawayStockLocBinInfo.Stockcode;
        BatchNumber = putawayStockLocBinInfo.Batchcode;
        Location = putawayStockLocBinInfo.Location;
        Quantity = putawayStockLocBinInfo.Quantity.doubleValue();
        ExpiryDate = putawayStockLocBinInfo.Expiry;
        InUse = false;
        CanPick = true;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        if (obj instanceof StockBatchNumber)
        {
            StockBatchNumber fleObj = (StockBatchNumber)obj;
            // This object's Stockcode and BatchNumber must both be non-null here; the other
            // object's fields may be null and then simply do not match.
            return Stockcode.equals(fleObj.Stockcode) && BatchNumber.equals(fleObj.BatchNumber);
        }
        else
        {
            return false;
        }
    }

    /**
     * Built from the same two fields as equals, with null fields skipped, so equal objects always
     * share a hash.
     */
    @Override
    public int hashCode()
    {
        StringBuilder sb = new StringBuilder();
        if(Stockcode != null){
            sb.append(Stockcode);
        }
        if(BatchNumber != null){
            sb.append(BatchNumber);
        }
        return sb.toString().hashCode();
    }

    /**
     * Copies field by field, and every field is a String, int, Double or Boolean, all of them
     * immutable, so the copy is independent of the original.
     */
    public StockBatchNumber getClone()
    {
        StockBatchNumber clone = new StockBatchNumber();
        clone.Stockcode = this.Stockcode;
        clone.BatchNumber = this.BatchNumber;
        clone.Location = this.Location;
        clone.Quantity = this.Quantity;
        clone.ExpiryDate = this.ExpiryDate;
        clone.InUse = this.InUse;
        clone.CanPick = this.CanPick;
        return clone;
    }

    /**
     * Parses ExpiryDate as dd/MM/yyyy with the default locale and returns null when parsing fails.
     */
    public Date getExpiryDate()
    {
        Date result = null;
        SimpleDateFormat sdfParse = new SimpleDateFormat("dd/MM/yyyy");
        try
        {
            result = sdfParse.parse(ExpiryDate);
        }
        catch (Exception e) {
            Log.e("StockBatchNumber", e.getMessage());
        }

        return result;
    }
}
