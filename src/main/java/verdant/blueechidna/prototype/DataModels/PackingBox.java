/*
 * Describes a packing box by type, description, weight, three dimensions and barcode. It can be
 * copied in two ways and compared in two ways. Both copies leave miPalletDisplayIndex at -1, and
 * both comparisons ignore Seqno and UniqueCode.
 */
package verdant.blueechidna.prototype.DataModels;

public class PackingBox
{
    public int miPalletDisplayIndex = -1;
    public int Seqno = -1;
    /**
     * The comparisons call equals on PkgType and PkgDesc, so these must stay non-null.
     */
    public String PkgType = "";
    public String PkgDesc = "";
    public float Weight = 0;
    public int XCMS = 0;
    public int YCMS = 0;
    public int ZCMS = 0;
    public String Barcode = "";
    public long UniqueCode = 0;

    public PackingBox() {

    }

    public PackingBox(PackingBox other){
        this.Seqno = other.Seqno;
        this.PkgType = other.PkgType;
        this.PkgDesc = other.PkgDesc;
        this.Weight = other.Weight;
        this.XCMS = other.XCMS;
        this.YCMS = other.YCMS;
        this.ZCMS = other.ZCMS;
        this.Barcode = other.Barcode;
        this.UniqueCode = other.UniqueCode;
    }

    public PackingBox Clone() {
        PackingBox packingBox = new PackingBox();
        packingBox.Seqno = this.Seqno;
        packingBox.PkgType = this.PkgType;
        packingBox.PkgDesc = this.PkgDesc;
        packingBox.Weight = this.Weight;
        packingBox.XCMS = this.XCMS;
        packingBox.YCMS = this.YCMS;
        packingBox.ZCMS = this.ZCMS;
        packingBox.Barcode = this.Barcode;
        packingBox.UniqueCode = this.UniqueCode;
        return packingBox;
    }

    /**
     * Matches type, description, weight, dimensions and barcode. Weight is compared as an exact
     * float, and two null barcodes count as a match.
     */
    public boolean CompareForPacking(PackingBox other) {
        return (this.PkgType.equals(other.PkgType)
                && this.PkgDesc.equals(other.PkgDesc)
                && this.Weight == other.Weight
                && this.XCMS == other.XCMS
                && this.YCMS == other.YCMS
                && this.ZCMS == other.ZCMS
                && (this.Barcode == null ? other.Barcode == null : this.Barcode.equals(other.Barcode)));
    }

    /**
     * A looser match that ignores the description and the barcode.
     */
    public boolean CompareForDefaults(PackingBox other) {
        return (this.PkgType.equals(other.PkgType)
                && this.Weight == other.Weight
                && this.XCMS == other.XCMS
                && this.YCMS == other.YCMS
                && this.ZCMS == other.ZCMS);
    }

    /**
     * Compares the given text with PkgType, ignoring case, not with the Barcode field.
     */
    public boolean isBarcode(String barcodeString){
        return PkgType.equalsIgnoreCase(barcodeString);
    }
}
