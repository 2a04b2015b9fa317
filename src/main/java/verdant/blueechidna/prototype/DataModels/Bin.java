/*
 * Describes a storage bin at a numeric location: code, barcode, sequence number, sort order,
 * efficiency and storage type, item count and last stocktake text. The public constructor sets
 * only the four identifying fields, and the rest are filled by direct field writes. clone copies
 * all nine fields through the private no-arg constructor.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class Bin implements Serializable{




    /**
     * Private, so outside code must supply the identifying fields; clone still uses it to build
     * copies.
     */
    private Bin(){

    }

    public Bin (String BinCode, String BarCode, int SeqNo, int Location){
        this.BinCode = BinCode;
        this.BarCode = BarCode;
        this.SeqNo =SeqNo;
        this.Location = Location;
        // Integer rather than int, so an unset sort order stays null instead of 0.
        this.BinSortOrder = null;
    }

    public String getBinCode() {
        return BinCode;
    }

    public String getBarCode() {
        return BarCode;
    }

    public int getSeqNo() {
        return SeqNo;
    }

    public int getLocation() {
        return Location;
    }

    public String BinCode;
    public String BarCode;
    public int SeqNo;
    public int Location;

    public double getItemCount() {
        return ItemCount;
    }

    public String getLastStocktake() {
        return LastStocktake;
    }
    public Integer BinSortOrder;

    public int BinEfficiencyType;

    public int BinStorageType;
    public double ItemCount;
    public String LastStocktake;

    /**
     * Returns a field-by-field copy; every field is a primitive, an immutable string or a boxed
     * Integer, so edits on the copy never reach this bin.
     */
    public Bin clone () {
        Bin binClone = new Bin();
        binClone.BinCode = BinCode;
        binClone.BarCode = BarCode;
        binClone.SeqNo = SeqNo;
        binClone.Location = Location;
        binClone.ItemCount = ItemCount;
        binClone.LastStocktake = LastStocktake;
        binClone.BinSortOrder = BinSortOrder;
        binClone.BinEfficiencyType = BinEfficiencyType;
        binClone.BinStorageType = BinStorageType;
        return binClone;
    }
}
