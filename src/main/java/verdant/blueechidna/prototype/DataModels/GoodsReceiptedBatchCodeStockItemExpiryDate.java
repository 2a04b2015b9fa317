/*
 * Ties a batch code and a stock code to an expiry Calendar; the purchase-order header keeps a list
 * of these objects and updates the date of a matching entry in place.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.Calendar;

public class GoodsReceiptedBatchCodeStockItemExpiryDate
{
    private String mBatchCode;
    private Calendar mExpiryDate;
    private String mStockCode;

    /**
     * Starts with empty codes and the current date and time as the expiry.
     */
    public GoodsReceiptedBatchCodeStockItemExpiryDate()
    {
        mBatchCode = "";
        mStockCode = "";
        mExpiryDate = Calendar.getInstance();
    }

    public GoodsReceiptedBatchCodeStockItemExpiryDate(String batchCode, String stockCode, Calendar expiryDate)
    {
        mBatchCode = batchCode;
        mStockCode = stockCode;
        setExpiryDate(expiryDate);
    }

    public String getBatchCode() {
        return mBatchCode;
    }

    public void setBatchNumber(String batchCode) {
        mBatchCode = batchCode;
    }

    public Calendar getExpiryDate() {
        return mExpiryDate;
    }

    /**
     * Formats the date as day/month/four-digit year, with a two-digit day and month.
     * Calendar.MONTH counts from zero, hence the +1, so day 5 with MONTH 2 gives "05/03/" followed
     * by the year. A null date gives "".
     */
    public String getFormattedExpiryDate()
    {
        String sFormattedExpiryDate = "";

        if( mExpiryDate != null )
            sFormattedExpiryDate = String.format("%02d/%02d/%04d", mExpiryDate.get(Calendar.DAY_OF_MONTH), mExpiryDate.get(Calendar.MONTH) + 1, mExpiryDate.get(Calendar.YEAR));

        return sFormattedExpiryDate;
    }


    public void setExpiryDate(Calendar expiryDate) {
        mExpiryDate = expiryDate;
    }

    public String getStockCode() {
        return mStockCode;
    }

    public void setStockCode(String stockCode) {
        mStockCode = stockCode;
    }
}
