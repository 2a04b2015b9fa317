/*
 * Cuts fields out of a fixed-layout barcode string by position. Each field's place is set with a
 * "location-length" text, where the location is a 1-based start and the length is a character
 * count, through its set...Details method. setBarcode supplies the string, and the getters then
 * take substrings. A field that is unset, malformed or runs past the end of the barcode gives null
 * rather than an exception. Product data can be made of several pieces, which are joined in the
 * order they were set, and the expiry date is built from separate year, month and optional day
 * fields.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Barcode2DFormatter {

    /**
     * Holds a start position (1-based) and a length; 0/0 means the field is not set.
     */
    private class BarcodeComponent
    {
        public int Location;
        public int Length;

        public BarcodeComponent()
        {
            Location = 0;
            Length = 0;
        }
    }

    private String Barcode;

    private BarcodeComponent StockCode = new BarcodeComponent();
    private BarcodeComponent BatchCode = new BarcodeComponent();
    private BarcodeComponent ExpiryYear = new BarcodeComponent();
    private BarcodeComponent ExpiryMonth = new BarcodeComponent();
    private BarcodeComponent ExpiryDay = new BarcodeComponent();
    /**
     * Pieces added by setProductDataDetails in the order they were added; nothing clears this
     * list, so repeated calls keep appending.
     */
    private ArrayList<BarcodeComponent> ProductData = new ArrayList<BarcodeComponent>();
    private BarcodeComponent OrderNo = new BarcodeComponent();
    private BarcodeComponent SerialNo = new BarcodeComponent();

    public Barcode2DFormatter(){}

    public void setBarcode(String barcode){
        this.Barcode = barcode;
    }

    // location is 1-based
    private String getStringField(int location, int length){
        // Converts to a 0-based index; for example, location 3 and length 5 on "AB12345XY" give
        // substring(2, 7), which is "12345". A missing barcode, a location or length of 0 or less,
        // or a range past the end gives null; the last case is caught from substring.
        int iLoc = location - 1;

        if ( Barcode == null || iLoc < 0 )
            return null;

        if ( length <= 0 )
            return null;

        try {
            return Barcode.substring(iLoc , iLoc + length );
        }
        catch(IndexOutOfBoundsException ex ){
        }
        return null;
    }

    /**
     * Joins every product piece in order and drops pieces that fall outside the barcode; with no
     * pieces set, or none that fit, the result is an empty string, not null.
     */
    public String getProductInfoFromBarcode(){

        StringBuilder result = new StringBuilder();
        for(BarcodeComponent component : ProductData) {

            String str = getStringField( component.Location, component.Length );

            if ( str != null )
                result.append( str );

        }

        return result.toString();
    }

    /**
     * Each single-field getter returns null until its field is set and a barcode is present.
     */
    public String getStockCode(){
        return getStringField(StockCode.Location, StockCode.Length);
    }

    public String getBatchCode(){
        return getStringField(BatchCode.Location, BatchCode.Length);
    }

    public String getOrderNo(){
        return getStringField(OrderNo.Location, OrderNo.Length);
    }

    public String getSerialNo(){
        return getStringField(SerialNo.Location, SerialNo.Length);
    }

    /**
     * Year and month must both be set and fit inside the barcode, while the day is optional. The
     * calendar starts at the current moment, so the returned Date keeps the current time of day.
     */
    public Date getExpiryDate(){

        if ( Barcode == null || ExpiryYear.Location <= 0 || ExpiryYear.Length <= 0 || ExpiryMonth.Location <= 0 || ExpiryMonth.Length <= 0 )
            return null;


        String year = getStringField(ExpiryYear.Location, ExpiryYear.Length);
        String month = getStringField(ExpiryMonth.Location, ExpiryMonth.Length);
        String day = getStringField(ExpiryDay.Location, ExpiryDay.Length);

        if ( year == null || month == null  ) {
            return null;
        }

        Calendar cal = new GregorianCalendar();

        try {
            cal.set(Calendar.YEAR, Integer.parseInt(year));
            // Calendar months are 0-based
            cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);

            // With no day field the date falls on the month's last day; for example, month 02
            // gives day 29 in a leap year and day 28 otherwise.
            if (day != null) {
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            } else {
                // Day 1 is set first so that a current day of month such as 31 cannot roll the
                // target month over before getActualMaximum measures it.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            }

            return cal.getTime();
        }catch( Exception ex){}

        return null;
    }

    /**
     * Accepts "location-length". A null text, a text that does not split into exactly two parts,
     * or a non-numeric part resets the field to 0/0, so getStockCode returns null. For example,
     * "3-5" sets location 3 and length 5, while "3" or "a-5" clears the field.
     */
    public void setStockCodeDetails( String location ){

        if ( location != null ) {
            String[] params = location.split("-");
            if (params.length == 2 ) {
                try {
                    StockCode.Location = Integer.parseInt(params[0]);
                    StockCode.Length = Integer.parseInt(params[1]);
                    return;
                } catch (NumberFormatException e) {
                }
            }

        }

        StockCode.Location = 0;
        StockCode.Length = 0;

    }

    /**
     * Uses the same parsing and reset rules as setStockCodeDetails, for the batch field.
     */
    public void setBatchCodeDetails( String location ){

        if ( location != null ) {
            String[] params = location.split("-");
            if (params.length == 2 ) {
                try {
                    BatchCode.Location = Integer.parseInt(params[0]);
                    BatchCode.Length = Integer.parseInt(params[1]);
                    return;
                } catch (NumberFormatException e) {
                }
            }

        }

        BatchCode.Location = 0;
        BatchCode.Length = 0;

    }

    /**
     * Same rules; a cleared year makes getExpiryDate return null.
     */
    public void setExpiryYearDetails( String location ){
        if ( location != null ) {
            String[] params = location.split("-");
            if (params.length == 2 ) {
                try {
                    ExpiryYear.Location = Integer.parseInt(params[0]);
                    ExpiryYear.Length = Integer.parseInt(params[1]);
                    return;
                } catch (NumberFormatException e) {
                }
            }

        }

        ExpiryYear.Location = 0;
        ExpiryYear.Length = 0;
    }

    /**
     * Same rules; a cleared month also makes getExpiryDate return null.
     */
    public void setExpiryMonthDetails( String location ){
        if ( location != null ) {
            String[] params = location.split("-");
            if (params.length == 2 ) {
                try {
                    ExpiryMonth.Location = Integer.parseInt(params[0]);
                    ExpiryMonth.Length = Integer.parseInt(params[1]);
                    return;
                } catch (NumberFormatException e) {
                }
            }

        }

        ExpiryMonth.Location = 0;
        ExpiryMonth.Length = 0;
    }

    /**
     * Same rules, but a cleared day is not an error: getExpiryDate then uses the month's last day.
     */
    public void setExpiryDayDetails( String location ){
        if ( location != null ) {
            String[] params = location.split("-");
            if (params.length == 2 ) {
                try {
                    ExpiryDay.Location = Integer.parseInt(params[0]);
                    ExpiryDay.Length = Integer.parseInt(params[1]);
                    return;
                } catch (NumberFormatException e) {
                }
            }

        }

        ExpiryDay.Location = 0;
        ExpiryDay.Length = 0;
    }

    /**
     * Same parsing and reset rules as setStockCodeDetails.
     */
    public void setOrderNoDetails( String location ){
        if ( location != null ) {
            String[] params = location.split("-");
            if (params.length == 2 ) {
                try {
                    OrderNo.Location = Integer.parseInt(params[0]);
                    OrderNo.Length = Integer.parseInt(params[1]);
                    return;
                } catch (NumberFormatException e) {
                }
            }

        }

        OrderNo.Location = 0;
        OrderNo.Length = 0;
    }

    /**
     * Same parsing and reset rules as setStockCodeDetails.
     */
    public void setSerialNoDetails( String location ){
        if ( location != null ) {
            String[] params = location.split("-");
            if (params.length == 2 ) {
                try {
                    SerialNo.Location = Integer.parseInt(params[0]);
                    SerialNo.Length = Integer.parseInt(params[1]);
                    return;
                } catch (NumberFormatException e) {
                }
            }

        }

        SerialNo.Location = 0;
        SerialNo.Length = 0;
    }

    //Format is 304-12:305-1:306-2:310-3
    public void setProductDataDetails( String location ) {
        // Splits on ':' into pieces and each piece on '-'. Unlike the single-field setters, a bad
        // piece is skipped instead of clearing anything, and good pieces are appended after
        // whatever ProductData already holds. A null text leaves the list unchanged.
        if (location != null) {
           String[] params = location.split(":");
           for(int i = 0; i<params.length; i++) {
               String[] result = params[i].split("-");
               if (result.length == 2) {
                   try {
                       BarcodeComponent information = new BarcodeComponent();
                       information.Location = Integer.parseInt(result[0]);
                       information.Length = Integer.parseInt(result[1]);
                       ProductData.add( information );
                   } catch (NumberFormatException e) {
                   }
               }
           }
        }
    }


}
