/*
 * Keeps one stock line's quantities, bin and batch or serial details, and links to job, BOM and
 * order data, so that it can be counted, picked or moved. The copy constructor builds independent
 * copies of the bins, batches and serial codes, so a clone can be edited without changing the
 * source's copies. getBatchesWithQuantityAvailable filters the batch list on its two quantity
 * fields.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;
import java.util.List;

public class StockItemSummary extends StockItemBase {

    /**
     * Sets up empty batch, serial and drum lists so callers can add to them straight away. NewQty
     * and OriginalCount are set again to the same values as their field initialisers.
     */
    public StockItemSummary() {
        super();

        NewQty = -1;
        OriginalCount = 0;

        SerialCodes = new ArrayList<>();
        Batches = new ArrayList<>();

        MultiBinSystemStocktakeSyncedWithExo = false;

        DrumList = new ArrayList<>();

    }

    /**
     * The super call copies the base fields, and this constructor copies the fields declared here.
     * The source's Batches and SerialCodes must not be null, because both are iterated without a
     * check.
     */
    public StockItemSummary(StockItemSummary stockItemToClone) {
        super(stockItemToClone);

        JobTransactionSeqno = stockItemToClone.JobTransactionSeqno;
        BOMSeqno = stockItemToClone.BOMSeqno;
        Billcode = stockItemToClone.Billcode;
        StockCode = stockItemToClone.StockCode;
        Qty = stockItemToClone.Qty;
        BomLineQty = stockItemToClone.BomLineQty;
        IHRequiredTransferToVanQty = stockItemToClone.IHRequiredTransferToVanQty;
        X_BE_LOCK_QTY = stockItemToClone.X_BE_LOCK_QTY;
        X_WEB_MULT = stockItemToClone.X_WEB_MULT;
        NewQty = stockItemToClone.NewQty;
        NewQtyReason = stockItemToClone.NewQtyReason;
        OriginalCount = stockItemToClone.OriginalCount;
        BinCode = stockItemToClone.BinCode;
        Position = stockItemToClone.Position;
        IsBatchTracked = stockItemToClone.IsBatchTracked;
        BatchTrackingChecked = stockItemToClone.BatchTrackingChecked;
        IsSerialTracked = stockItemToClone.IsSerialTracked;
        SerialTrackingChecked = stockItemToClone.SerialTrackingChecked;
        Notes = stockItemToClone.Notes;
        LastStocktake = stockItemToClone.LastStocktake;
        MultiBinSystemStocktakeSyncedWithExo = stockItemToClone.MultiBinSystemStocktakeSyncedWithExo;

        TransDate = stockItemToClone.TransDate;
        Status = stockItemToClone.Status;
        Checked = stockItemToClone.Checked;
        BomName = stockItemToClone.BomName;
        Pack = stockItemToClone.Pack;
        Weight = stockItemToClone.Weight;
        PickFaceBin = stockItemToClone.PickFaceBin;
        // DrumList is assigned by reference, so the clone and the source point to the same list
        // object, unlike Batches and SerialCodes.
        DrumList = stockItemToClone.DrumList;

        BatchCode = stockItemToClone.BatchCode;
        CustomField = stockItemToClone.CustomField;
        IsLookup = stockItemToClone.IsLookup;

        // Bin and ToBin are cloned only when present, so a null bin on the source stays null on
        // the copy.
        if (stockItemToClone.Bin != null) {
            Bin = stockItemToClone.Bin.clone();

        }
        if (stockItemToClone.ToBin != null) {
            ToBin = stockItemToClone.ToBin.clone();
        }

        // Each batch is cloned into a new list, so changing a batch's quantities on the clone
        // leaves the source's batches unchanged.
        Batches = new ArrayList<>();
        for (Batch batch : stockItemToClone.Batches
                ) {
            Batches.add(batch.clone());
        }

        // Strings are immutable, so copying the references into a new list is enough to give the
        // clone its own serial list.
        SerialCodes = new ArrayList<>();
        for (String serialCode : stockItemToClone.SerialCodes
                ) {
            SerialCodes.add(serialCode);
        }
    }

    public int JobTransactionSeqno;
    public int BOMSeqno;
    public String Billcode;
    public String StockCode;
    public double Qty;
    public double BomLineQty; // a BOM line's quantity for one BOM unit
    public double NewQty = -1;
    public String NewQtyReason;
    public double OriginalCount = 0;
    public Bin Bin;
    public Bin ToBin;
    public String BinCode;
    public double IHRequiredTransferToVanQty;
    public int Position;
    public boolean IsBatchTracked;
    public boolean BatchTrackingChecked;
    public boolean IsSerialTracked;
    public boolean SerialTrackingChecked;
    public String Notes;
    public String LastStocktake;
    public boolean MultiBinSystemStocktakeSyncedWithExo = false;

    public boolean X_BE_LOCK_QTY; // used to indicated whether item summary based order line qtys can be edited in the app
    public double X_WEB_MULT; // indicates multiples to change order line qty by

    public List<Batch> Batches = new ArrayList<>();

    /**
     * Returns a new list holding the batches where either Quantity or NewQuantity is zero or more.
     * For example, a batch with Quantity -1 and NewQuantity 5 is included, and one with both at -1
     * is left out. A null Batches list gives an empty result. The elements are the same Batch
     * objects, not copies.
     */
    public List<Batch> getBatchesWithQuantityAvailable() {

        List<Batch> availableBatches = new ArrayList<>();

        if(Batches == null) {
            return availableBatches;
        }

        for (Batch batch: Batches
             ) {
            if (batch.Quantity >= 0 || batch.NewQuantity >= 0) {
                availableBatches.add(batch);
            }
        }
        return availableBatches;
    }

    public List<String> SerialCodes = new ArrayList<>();

    public String TransDate;
    public String Status;
    public boolean Checked;
    public String BomName;
    public String Pack;
    public double Weight;
    public String PickFaceBin;


    public ArrayList<DrumBatchSummary> DrumList;

    public String BatchCode;
    public String CustomField; // used to allow agents to set a description when scanning items
    public boolean IsLookup; // indicates whether item was scanned as a lookup

    /**
     * Clones through the copy constructor, so any field added later must also be copied there.
     */
    @Override
    public StockItemSummary clone() {
        return new StockItemSummary(this);
    }

    @Override
    public boolean isBatchTracked() {
        return IsBatchTracked;
    }
}
