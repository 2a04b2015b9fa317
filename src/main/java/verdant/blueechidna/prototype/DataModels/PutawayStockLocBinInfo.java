/*
 * Describes one quantity of a stock item at a location and bin for putaway, along with its batch,
 * serial, barcodes, order link and an optional reserve quantity. compareTo sorts entries by
 * stockcode ignoring case, then puts dated entries before undated ones with the earlier date
 * first, then orders by bin sort order and finally by bincode. The date comes from Expiry in
 * dd/MM/yyyy form or, failing that, from the batchcode read with a configured format. The equals
 * helpers let callers find entries by stockcode, bin, batch or serial, and getPutawayQty reads the
 * IH job setting from ConfigSettingsManager.
 */
package verdant.blueechidna.prototype.DataModels;

import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;

public class PutawayStockLocBinInfo implements Comparable<PutawayStockLocBinInfo>,Serializable{
    public int Seqno;

    public String Stockcode;
    public String Batchcode;
    public String Serialno;
    public int Location;
    public String Bincode;

    public BigDecimal Quantity;

    public String Barcode;
    public String Barcode2;
    public String Barcode3;
    public String Barcode4;
    public String Barcode5;
    public String Barcode6;
    public String Barcode7;

    public MultibinOrderTypeEnum OrderType = MultibinOrderTypeEnum.UNKNOWN;
    public int OrderSeqNo = -1;
    /**
     * A negative value means no sort order is set, and compareBins then puts entries that have one
     * ahead of those that do not.
     */
    public int iBinSortOrder;
    public double Weight;
    public String AssetTag;

    public String Description;

    /**
     * Starts at zero, and only a positive value can lower the quantity that getPutawayQty reports.
     */
    public BigDecimal IHReservePutawayQty;


    public String Expiry;



    public PutawayStockLocBinInfo()
    {
        Seqno =-1;
        OrderType = MultibinOrderTypeEnum.UNKNOWN;
        OrderSeqNo = -1;
        Quantity = new BigDecimal(0.0);
        iBinSortOrder = -1;


        IHReservePutawayQty = BigDecimal.ZERO;
    }

    /**
     * References are shared with the source, but BigDecimal, String and the enum are immutable, so
     * later changes to one object's fields never show up in the other.
     */
    public PutawayStockLocBinInfo(PutawayStockLocBinInfo other)
    {
        this.Seqno = other.Seqno;
        this.Stockcode = other.Stockcode;
        this.Batchcode = other.Batchcode;
        this.Serialno = other.Serialno;
        this.Location = other.Location;
        this.Bincode = other.Bincode;
        this.Quantity = other.Quantity;
        this.OrderType = other.OrderType;
        this.OrderSeqNo = other.OrderSeqNo;

        this.Barcode = other.Barcode;
        this.Barcode2 = other.Barcode2;
        this.Barcode3 = other.Barcode3;
        this.Barcode4 = other.Barcode4;
        this.Barcode5 = other.Barcode5;
        this.Barcode6 = other.Barcode6;
        this.Barcode7 = other.Barcode7;

        this.Description = other.Description;
        this.Expiry = other.Expiry;
        this.iBinSortOrder = other.iBinSortOrder;
        this.Weight = other.Weight;
        this.AssetTag = other.AssetTag;

        this.IHReservePutawayQty = other.IHReservePutawayQty;
    }

    /**
     * When the IH job setting is on and the reserve is positive, the result is the smaller of the
     * reserve and Quantity: reserve 5 with Quantity 8 gives 5, and reserve 10 with Quantity 8
     * gives 8. In every other case Quantity is returned unchanged, and the values are compared as
     * doubles.
     */
    public BigDecimal getPutawayQty(){
        if ((ConfigSettingsManager.getInstance().getIHJobEnabled()) && (IHReservePutawayQty.doubleValue() > 0)) {
            if (IHReservePutawayQty.doubleValue() <= this.Quantity.doubleValue()){
                return IHReservePutawayQty;
            }else{
                return Quantity;
            }
        }else{
            return Quantity;
        }
    }

    /**
     * Reads the string with the PICKING_BATCHCODE_DATE_FORMAT setting, or with yyyy-MM-dd when
     * that setting is unset, and returns null for null or unparsable input. DateFormat.parse reads
     * from the start of the string and ignores any text after a match, so a batchcode that only
     * begins with a date still yields one.
     */
    private Date makeDate(String dateToBeFormatted){
        Date result = null;
        if(dateToBeFormatted != null){
            ConfigSettingsManager cm = ConfigSettingsManager.getInstance();
            String format = cm.getStringSetting("PICKING_BATCHCODE_DATE_FORMAT");
            if (format==null) format = "yyyy-MM-dd";
            SimpleDateFormat sdf=new SimpleDateFormat(format,Locale.ENGLISH);
            try{
                result=sdf.parse(dateToBeFormatted);

            }
            catch (ParseException pe){
                // not a date, result stays null
            }
        }
        return result;
    }

    public Date getBatchcodeAsExpiry(){
        return makeDate(this.Batchcode);
    }

    public Date getBatchcodeOrExpiryDate(){
        if(getExpiryDate() != null){
            return getExpiryDate();
        }
        else if(getBatchcodeAsExpiry() != null){
            return getBatchcodeAsExpiry();
        }
        return null;

    }

    @Override
    public int compareTo(PutawayStockLocBinInfo stockLocBinInfo){
        // Stockcode must be non-null on both entries. Entries are grouped by stockcode, ignoring
        // case. Within a stockcode, an entry's date counts only when it has a batchcode.
        final int stockCompare = Stockcode.compareToIgnoreCase(stockLocBinInfo.Stockcode);
        if (stockCompare != 0) {
            return stockCompare;
        }
        final Date date = Batchcode != null ? getBatchcodeOrExpiryDate() : null;
        final Date otherDate = stockLocBinInfo.Batchcode != null ? stockLocBinInfo.getBatchcodeOrExpiryDate() : null;
        // Dated entries come before undated ones, with earlier dates first, so an entry whose
        // Expiry parses but that has no batchcode still sorts after all dated entries of its
        // stockcode. Equal dates, or two undated entries, fall through to compareBins.
        if (date!=null && otherDate!=null) {

            final int dateCompare = date.compareTo(otherDate);
            if (dateCompare != 0) {
                return dateCompare;
            } else {
                return compareBins(stockLocBinInfo);
            }
        }
        else if (date!=null){
            return -1;
        }
        else if (otherDate!=null){
            return 1;
        }
        else{
            return compareBins(stockLocBinInfo);
        }
    }

    /**
     * When both sort orders are non-negative their difference decides and cannot overflow: 3
     * against 7 gives -4, so the first entry comes earlier. Otherwise an entry with a sort order
     * comes before one without, and when neither has one the bincodes are compared ignoring case,
     * which needs this entry's Bincode to be non-null.
     */
    private int compareBins(PutawayStockLocBinInfo stockLocBinInfo){
        if (iBinSortOrder>=0 && stockLocBinInfo.iBinSortOrder>=0){
            return iBinSortOrder-stockLocBinInfo.iBinSortOrder;
        }
        if (iBinSortOrder>=0){
            return -1;
        }
        if (stockLocBinInfo.iBinSortOrder>=0){
            return 1;
        }
        return Bincode.compareToIgnoreCase(stockLocBinInfo.Bincode);
    }

    /**
     * Only the listed fields are compared, so Barcode2 to Barcode7, Expiry, Weight, AssetTag,
     * IHReservePutawayQty and isPickFaceBin play no part. Quantity uses BigDecimal.equals, which
     * also compares scale, so 2 and 2.00 count as different.
     */
    public boolean EqualsFullCheck(PutawayStockLocBinInfo stockBinLoc){
        return (
                (stockBinLoc.Seqno == Seqno)
                        && compareWithNulls(stockBinLoc.Stockcode, Stockcode)
                        && compareWithNulls(stockBinLoc.Batchcode,Batchcode)
                        && compareWithNulls(stockBinLoc.Serialno,Serialno)
                        && (stockBinLoc.Location == Location)
                        && compareWithNulls(stockBinLoc.Bincode,Bincode)
                        && stockBinLoc.Quantity.equals(Quantity)
                        && (stockBinLoc.OrderType == OrderType)
                        && (stockBinLoc.OrderSeqNo == OrderSeqNo)
                        && compareWithNulls(stockBinLoc.Barcode, Barcode)
                        && compareWithNulls(stockBinLoc.Description, Description)
                        && (stockBinLoc.iBinSortOrder == iBinSortOrder)
        );
    }

    /**
     * Only a null first argument is matched against an empty second one; a non-null first argument
     * uses a case-sensitive equals, so an empty string against null gives false.
     */
    private boolean compareWithNulls(String value1,String value2){
        //2 nulls are considered equals
        if (value1 == null){
            if (value2 == null){
                return true;
            }
            else{
                return value2.length() == 0;
            }
        }
        return value1.equals(value2);
    }

    /**
     * A zero or negative quantity counts as empty.
     */
    public boolean isEmpty(){
        return Quantity.compareTo(BigDecimal.ZERO) <= 0;
    }

    /**
     * A WAREHOUSE order type matches whatever orderSeq is, while any other type also needs
     * OrderSeqNo to equal orderSeq.
     */
    public boolean compareOrder(MultibinOrderTypeEnum orderType, int orderSeq){
        return (OrderType == orderType) && ((orderType == MultibinOrderTypeEnum.WAREHOUSE) || (OrderSeqNo == orderSeq));
    }

    /**
     * Returns true at the first list entry that matches this batchcode after trimming, and false
     * for a null or empty list.
     */
    public boolean compareBatchNumbers(ArrayList<String> batchNumbers){
        if (batchNumbers!=null) {
            for (String batchNumber : batchNumbers) {
                if (equalsBathcode(batchNumber)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses Expiry as dd/MM/yyyy with the default locale and returns null when parsing fails.
     */
    public Date getExpiryDate()
    {
        Date result = null;
        SimpleDateFormat sdfParse = new SimpleDateFormat("dd/MM/yyyy");
        try{
            result = sdfParse.parse(Expiry);
        }
        catch (Exception e) {
            Log.e("PutawayStockLocBinInfo", e.getMessage());
        }

        return result;
    }

    public boolean equalsStockcode(String stockcode){
        return compareWithNulls(Stockcode,stockcode);
    }

    public boolean equalsBincode(String bincode){
        return compareWithNulls(Bincode,bincode);
    }

    /**
     * Compares after trimming both sides and is case-sensitive; an entry with a null Batchcode
     * never matches, and the argument must be non-null whenever this entry has a batchcode.
     */
    public boolean equalsBathcode(String batchcode){
        return (this.Batchcode != null) && this.Batchcode.trim().equals(batchcode.trim());

    }

    public boolean equalsSerial(String serial){
        return compareWithNulls(Serialno,serial);
    }

    public boolean equalsStockcodeBincode(String stockcode, String bincode){
        return  equalsStockcode(stockcode)&&
                equalsBincode(bincode);
    }

    public boolean equalsStockcodeBincodeBatchcode(String stockcode, String bincode, String batchcode) {
        return equalsStockcodeBincode(stockcode,bincode)&&
                equalsBathcode(batchcode);
    }

    public boolean equalsStockcodeBincodeSerial(String stockcode, String bincode, String serial){
        return equalsStockcodeBincode(stockcode,bincode)&&
                equalsSerial(serial);
    }

    public String getBatchcode()
    {
        return Batchcode;
    }

    /**
     * Needs an exact, case-sensitive bincode match, unlike compareBins, which ignores case.
     */
    public boolean isInPickFaceBin(PutawayStockLocBinInfo item){
        if (item.Bincode.equals(this.Bincode)){
            return true;
        }
        return false;
    }

    public boolean isPickFaceBin = false;
}
