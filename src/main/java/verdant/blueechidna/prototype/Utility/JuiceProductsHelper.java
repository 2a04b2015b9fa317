/*
 * Parses a fixed-layout drum barcode into a DrumBatchSummary by taking fixed character ranges from
 * the segment that follows a separator character.
 */
package verdant.blueechidna.prototype.Utility;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;

import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;

public class JuiceProductsHelper {
    public Gson gson;
    public Context mContext;
    public ProgressDialog mProgressDialog;
    public WebServiceAPI mWebService;
    public DrumBatchSummary mDrum;

    public DrumBatchSummary JPStringToDrum(String barcode){
        String barcode2 = JPStripBarcode(barcode);

        DrumBatchSummary drum = new DrumBatchSummary();

        drum.Stockcode = barcode2.substring(0, 10).trim();
        drum.DrumNumber = Integer.parseInt(barcode2.substring(20, 26));
        drum.Subbatch = barcode2.substring(32, 38);
        // Characters 26 to 29 are read as a number and divided by 1000, so "1250" gives 1.25;
        // non-numeric text throws NumberFormatException.
        drum.Weight = (Double.parseDouble(barcode2.substring(26, 30))/1000);
        drum.ProductionDate = barcode2.substring(14, 20);
        drum.ExpiryDate = barcode2.substring(38, 44);
        drum.Status = "Undefined";

        return drum;
    }

    public String JPStripBarcode(String barcode){
        String shortenedBarcodeString = new String(barcode);

        // Splits on the character with code 6 and keeps the second piece. Input without that
        // character, or with nothing after it, throws; so does a piece shorter than 44 characters
        // once the substrings run.
        String[] strSplitArr = shortenedBarcodeString.split(String.valueOf((char) 6));

        shortenedBarcodeString = strSplitArr[1];
        return shortenedBarcodeString;
    }

}
