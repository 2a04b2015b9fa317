/*
 * Serializable purchase-order header used in goods receipting, which also keeps two private lists:
 * stock/serial pairs and batch/stock expiry entries. The string overloads for adding, removing and
 * checking serial pairs build a temporary model and delegate to the model overloads. Those
 * overloads rely on List.contains and remove, and therefore on the model's equals rather than
 * object identity. Expiry entries are inserted or updated by setBatchCodeAndExpiryDate and read
 * back either by stock code or by batch and stock code together.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class GoodsReceiptedPurchaseOrderHeader implements Serializable {
    public int InwardsGoodsHeaderSeqno;
    public Integer PurchaseOrderNumber;
    public Integer SupplierNumber;
    public String SupplierName;
    public Integer ShipmentNo;
    public Date DueDate;
    public String Status;
    public String Notes;

    public ArrayList<Integer> ReceiptList;

    public boolean SelectedRow;
    public boolean IsAppendedToExistingOrder;

    /**
     * Transient, so Java serialization leaves it out, and a header read back has it null until
     * setAppData is called again.
     */
    private transient ApplicationData mAppData;

    private ArrayList<GoodsReceiptedBatchCodeStockItemExpiryDate> mBatchCodeExpiryList;

    private ArrayList<GoodsReceiptedStockSerialDataModel> mStockSerialList;

    public GoodsReceiptedPurchaseOrderHeader() {
        mBatchCodeExpiryList = new ArrayList<>();
        mStockSerialList = new ArrayList<>();
    }

    public void setAppData( ApplicationData appData ) {
        mAppData = appData;
    }

    public ApplicationData getAppData() {
        return mAppData;
    }

    public void clearStockSerialList()
    {
        mStockSerialList.clear();
    }

    /**
     * Skips a pair already present by equals, so pairs added through this method never repeat.
     */
    public void addStockSerial( GoodsReceiptedStockSerialDataModel stockSerial )
    {
        if( !mStockSerialList.contains(stockSerial) )
            mStockSerialList.add(stockSerial);
    }

    public void addStockSerial( String stockCode, String serialNumber )
    {
        GoodsReceiptedStockSerialDataModel stockSerial = new GoodsReceiptedStockSerialDataModel();
        stockSerial.StockCode = stockCode;
        stockSerial.SerialNumber = serialNumber;

        addStockSerial(stockSerial);
    }

    /**
     * Removes the first element equal to the given pair; an absent pair leaves the list unchanged.
     */
    public void removeStockSerial( GoodsReceiptedStockSerialDataModel stockSerial )
    {
        if( mStockSerialList.contains(stockSerial) )
            mStockSerialList.remove(stockSerial);
    }

    public void removeStockSerial( String stockCode, String serialNumber )
    {
        GoodsReceiptedStockSerialDataModel stockSerial = new GoodsReceiptedStockSerialDataModel();
        stockSerial.StockCode = stockCode;
        stockSerial.SerialNumber = serialNumber;

        removeStockSerial(stockSerial);
    }

    public boolean isStockSerialKnown( GoodsReceiptedStockSerialDataModel stockSerial )
    {
        return mStockSerialList.contains(stockSerial);
    }

    public boolean isStockSerialKnown( String stockCode, String serialNumber )
    {
        GoodsReceiptedStockSerialDataModel stockSerial = new GoodsReceiptedStockSerialDataModel();
        stockSerial.StockCode = stockCode;
        stockSerial.SerialNumber = serialNumber;

        return mStockSerialList.contains(stockSerial);
    }

    /**
     * Collects the serial numbers whose stored stock code equals the argument exactly, case
     * included, into a SortedArrayList; each stored entry needs a non-null StockCode for the call
     * to equals. Pairs (A,1), (B,2) and (A,3) with argument "A" give 1 and 3.
     */
    public SortedArrayList<String> getSerialNumbersForStockcode( String stockcode )
    {
        SortedArrayList<String> listToReturn = new SortedArrayList<>();
        for( GoodsReceiptedStockSerialDataModel stockSerialDataModel : mStockSerialList )
        {
            if( stockSerialDataModel.StockCode.equals( stockcode ) )
            {
                listToReturn.add( stockSerialDataModel.SerialNumber );
            }
        }

        return listToReturn;
    }

    /**
     * Inserts or updates an entry: if either code is null, nothing happens. Otherwise the first
     * entry matching both codes exactly gets the new date in place, or else a new entry is
     * appended. Calling ("B1","S1",d1) and then ("B1","S1",d2) leaves one entry dated d2.
     */
    public void setBatchCodeAndExpiryDate(String batchCode, String stockCode, Calendar expiryDate )
    {
        Boolean bFound = false;

        if( batchCode != null && stockCode != null )
        {
            for (GoodsReceiptedBatchCodeStockItemExpiryDate eachExpiry : mBatchCodeExpiryList) {
                String expiryBatchCode = eachExpiry.getBatchCode();
                String expiryStockCode = eachExpiry.getStockCode();

                // Entries whose codes were set to null through their own setters are skipped
                // rather than compared.
                if (expiryBatchCode != null && expiryStockCode != null &&
                        eachExpiry.getBatchCode().equals(batchCode) &&
                        eachExpiry.getStockCode().equals(stockCode)) {
                    eachExpiry.setExpiryDate(expiryDate);

                    bFound = true;
                    break;
                }
            }

            if( !bFound ) {
                GoodsReceiptedBatchCodeStockItemExpiryDate stockItem = new GoodsReceiptedBatchCodeStockItemExpiryDate(batchCode, stockCode, expiryDate);
                mBatchCodeExpiryList.add(stockItem);
            }
        }
    }

    /**
     * Linear search for the first entry matching both codes; null arguments or no match give null.
     */
    private GoodsReceiptedBatchCodeStockItemExpiryDate getBatchCodeExpiry(String batchCode, String stockCode)
    {
        if( batchCode != null && stockCode != null )
        {
            for (GoodsReceiptedBatchCodeStockItemExpiryDate eachExpiry : mBatchCodeExpiryList)
            {
                String expiryBatchCode = eachExpiry.getBatchCode();
                String expiryStockCode = eachExpiry.getStockCode();

                if (expiryBatchCode != null && expiryStockCode != null &&
                        expiryBatchCode.equals(batchCode) &&
                        expiryStockCode.equals(stockCode))
                {
                    return eachExpiry;
                }
            }
        }

        return null;
    }

    /**
     * Returns the stored entry objects, not copies, so edits to them change this header's list;
     * each stored entry needs a non-null stock code for the call to equals.
     */
    public ArrayList<GoodsReceiptedBatchCodeStockItemExpiryDate> getBatchExpiryListForStockcode( String stockcode )
    {
        ArrayList<GoodsReceiptedBatchCodeStockItemExpiryDate> listToReturn = new ArrayList<>();
        for( GoodsReceiptedBatchCodeStockItemExpiryDate batchExpiryDataModel : mBatchCodeExpiryList )
        {
            if( batchExpiryDataModel.getStockCode().equals( stockcode ) )
            {
                listToReturn.add( batchExpiryDataModel );
            }
        }

        return listToReturn;
    }

    /**
     * Returns null when either code is null, when no entry matches, or when the matched entry's
     * date is null.
     */
    public Calendar getExpiryDate(String batchCode, String stockCode )
    {
        Calendar calendar = null;

        GoodsReceiptedBatchCodeStockItemExpiryDate stockItem = getBatchCodeExpiry(batchCode, stockCode);
        if( stockItem != null )
            calendar = stockItem.getExpiryDate();

        return calendar;
    }
}
