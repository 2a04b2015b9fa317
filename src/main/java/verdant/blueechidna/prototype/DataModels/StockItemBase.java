/*
 * Shared base for stock items, holding a description, a serial tracking type, a primary barcode
 * plus seven alternates with optional per-barcode pick quantities, a picture and a linked flag.
 * Subclasses supply isBatchTracked, and getDecals combines it with the serial tracking tests and
 * the linked flag into a short tag that getDescriptionWithDecals appends. isBarcode matches a scan
 * against the barcodes, and getQuantityToPickFromBarcode turns a scan into a pick quantity. The
 * description chosen depends on ApplicationSettings, and custom quantities depend on
 * ConfigSettingsManager.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.ConfigSettingsManager;

public abstract class StockItemBase implements Serializable{

    public String Description;
    public String Description2;

    private int SerialTrackingType;
    public String Barcode;
    public String Barcode1,Barcode2,Barcode3,Barcode4,Barcode5,Barcode6,Barcode7;
    /**
     * A value of -1 means no custom quantity, and getQuantityToPickFromBarcode then uses 1.
     */
    public double Barcode1Qty = -1, Barcode2Qty = -1, Barcode3Qty = -1, Barcode4Qty = -1, Barcode5Qty = -1, Barcode6Qty = -1, Barcode7Qty = -1;

    private String PictureURL;
    /**
     * Because the field is transient, Java serialization skips it and a deserialized object has it
     * as null.
     */
    public transient String PictureBase64;

    private boolean IsLinked;

    /**
     * With -1 the item is not serial tracked, and every serial tracking test returns false.
     */
    public StockItemBase(){
        SerialTrackingType = -1;
    }

    public StockItemBase(StockItemBase other){
        this.Description = other.Description;
        this.Description2 = other.Description2;
        this.SerialTrackingType = other.SerialTrackingType;
        this.Barcode = other.Barcode;
        this.Barcode1 =other.Barcode1;
        this.Barcode2 =other.Barcode2;
        this.Barcode3 =other.Barcode3;
        this.Barcode4 =other.Barcode4;
        this.Barcode5 =other.Barcode5;
        this.Barcode6 =other.Barcode6;
        this.Barcode7 =other.Barcode7;

        this.Barcode1Qty =other.Barcode1Qty;
        this.Barcode2Qty =other.Barcode2Qty;
        this.Barcode3Qty =other.Barcode3Qty;
        this.Barcode4Qty =other.Barcode4Qty;
        this.Barcode5Qty =other.Barcode5Qty;
        this.Barcode6Qty =other.Barcode6Qty;
        this.Barcode7Qty =other.Barcode7Qty;

        this.PictureURL = other.PictureURL;
        this.PictureBase64 = other.PictureBase64;
        this.IsLinked = other.IsLinked;
    }

    /**
     * When the alternate-description setting is on and Description2 is non-empty, Description2 is
     * returned; otherwise Description is returned, or an empty string, so the result is never
     * null.
     */
    public String getDescription(){
        if (ApplicationSettings.Instance().getDisplayAlternateDescription() && Description2!=null && Description2.length()>0){
            return Description2;
        }
        if (Description != null) {
            return Description;
        }
        else
        {
            return "";
        }
    }

    public void setDescription(String desc){
        Description = desc;
    }

    /**
     * The first matching test wins, so a batch-tracked item shows [B] even when it is also serial
     * tracked or linked, and [L] appears only when nothing else applies. For an item that is not
     * batch tracked, type 4 is tracked in and out and shows [S], type 5 gives [Si], type 6 gives
     * [So], and type 7 adds no serial tag.
     */
    public String getDecals(){
        String decals = "";



        if (isBatchTracked()) {
            decals = "[B]";
        }
        else if (isSerialTrackIn() && isSerialTrackOut()) {
            decals = "[S]";
        }
        else if (isSerialTrackOut()) {
            decals = "[So]";
        }
        else if (isSerialTrackIn()) {
            decals = "[Si]";
        }
        else if (isLinked())
        {
            decals = "[L]";
        }

        return decals;
    }

    /**
     * Adds a space before the decals only when there are some.
     */
    public String getDescriptionWithDecals(){
        String desc = getDescription();
        String decals = getDecals();
        if (decals.length()>0){
            desc += " " + decals;
        }
        return desc;
    }

    public void setBarcode(String barcode){
        Barcode = barcode;
    }

    public String getPictureUrl(){
        return PictureURL;
    }

    /**
     * Returns the same value as getPictureUrl.
     */
    public String getPictureURL(){
        return PictureURL;
    }


    public void setPictureUrl(String picUrl){
        PictureURL = picUrl;
    }


    public String getPictureBase64(){
        return this.PictureBase64;
    }

    public void setPictureBase64(String pictureBase64){
        this.PictureBase64 = pictureBase64;
    }


    public void setSerialTrackingType(int serialTrackingType){
        this.SerialTrackingType = serialTrackingType;
    }

    public abstract boolean isBatchTracked();

    /**
     * Any positive type counts as tracked, including values that the in, internal and out tests do
     * not list.
     */
    public boolean isSerialTracked(){
        return this.SerialTrackingType >0;
    }

    /**
     * Type 1 is the only value that passes all three of the in, internal and out tests.
     */
    public boolean isSerialTrackIn(){
        return SerialTrackingType == 1 || SerialTrackingType == 2 ||
                SerialTrackingType == 4 || SerialTrackingType == 5;
    }

    public boolean isSerialTrackInternal(){
        return SerialTrackingType == 1 || SerialTrackingType == 2 ||
                SerialTrackingType == 6 || SerialTrackingType == 7;

    }

    public boolean isSerialTrackOut(){
        return SerialTrackingType == 1 || SerialTrackingType == 3 ||
                SerialTrackingType == 4 || SerialTrackingType == 6;
    }

    /**
     * Matches case-insensitively against the primary barcode and each alternate, skipping null
     * ones; sScanned must be non-null.
     */
    public boolean isBarcode(String sScanned){
        if (Barcode != null && sScanned.equalsIgnoreCase(Barcode)){
            return true;
        }
        else if (Barcode1 != null && sScanned.equalsIgnoreCase(Barcode1)){
            return true;
        }
        else if (Barcode2 != null && sScanned.equalsIgnoreCase(Barcode2)){
            return true;
        }
        else if (Barcode3 != null && sScanned.equalsIgnoreCase(Barcode3)){
            return true;
        }
        else if (Barcode4 != null && sScanned.equalsIgnoreCase(Barcode4)){
            return true;
        }
        else if (Barcode5 != null && sScanned.equalsIgnoreCase(Barcode5)){
            return true;
        }
        else if (Barcode6 != null && sScanned.equalsIgnoreCase(Barcode6)){
            return true;
        }
        else if (Barcode7 != null && sScanned.equalsIgnoreCase(Barcode7)){
            return true;
        }
        return false;
    }

    /**
     * Returns 1 unless the custom-quantity setting is on and sScanned exactly equals one of
     * Barcode1 to Barcode7, including case, and the primary Barcode is never checked here. The
     * first matching alternate gives its quantity, so a Barcode3Qty of 12 gives 12, while a
     * quantity of -1 falls back to 1.
     */
    public double getQuantityToPickFromBarcode(String sScanned){
        double qty = 1;

        if (ConfigSettingsManager.getInstance().isScanPickCustomQtysEnabled()) {
            if (Barcode1 != null && Barcode1.equals(sScanned)) {
                qty = this.Barcode1Qty == -1 ? 1 : this.Barcode1Qty;
                return qty;
            } else if (Barcode2 != null && Barcode2.equals(sScanned)) {
                qty = this.Barcode2Qty == -1 ? 1 : this.Barcode2Qty;
                return qty;
            } else if (Barcode3 != null && Barcode3.equals(sScanned)) {
                qty = this.Barcode3Qty == -1 ? 1 : this.Barcode3Qty;
                return qty;
            } else if (Barcode4 != null && Barcode4.equals(sScanned)) {
                qty = this.Barcode4Qty == -1 ? 1 : this.Barcode4Qty;
                return qty;
            } else if (Barcode5 != null && Barcode5.equals(sScanned)) {
                qty = this.Barcode5Qty == -1 ? 1 : this.Barcode5Qty;
                return qty;
            } else if (Barcode6 != null && Barcode6.equals(sScanned)) {
                qty = this.Barcode6Qty == -1 ? 1 : this.Barcode6Qty;
                return qty;
            } else if (Barcode7 != null && Barcode7.equals(sScanned)) {
                qty = this.Barcode7Qty == -1 ? 1 : this.Barcode7Qty;
                return qty;
            }
        }
        return qty;
    }

    public boolean isLinked(){
        return IsLinked;
    }

}
