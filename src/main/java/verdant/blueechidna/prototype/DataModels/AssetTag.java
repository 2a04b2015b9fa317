/*
 * Groups a stock code, serial number and tag string, all set through the constructor and kept in
 * public, mutable fields.
 */
package verdant.blueechidna.prototype.DataModels;

public class AssetTag {

    public String Stockcode;
    public String SerialNumber;
    public String Tag;

    public AssetTag(String stockcode, String serialNumber, String tag)
    {
        this.Stockcode = stockcode;
        this.SerialNumber = serialNumber;
        this.Tag = tag;
    }
}
