/*
 * Orders putaway bin entries by one chosen field, ascending or descending. Descending works by
 * swapping the two operands before the field comparison, so every compare type reverses the same
 * way.
 */
package verdant.blueechidna.prototype.Utility;

import java.util.Comparator;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;

public class PutawayStockLocBinInfoComparator implements Comparator<PutawayStockLocBinInfo> {

    public enum CompareType {
        Bin,
        Batchcode,
        Expiry,
        Quantity,
        Serial,
    }

    private boolean ascending;
    private CompareType compareType;

    public PutawayStockLocBinInfoComparator(CompareType compareType, boolean ascending) {
        this.compareType = compareType;
        this.ascending = ascending;
    }

    @Override
    public int compare(PutawayStockLocBinInfo o1, PutawayStockLocBinInfo o2) {
        int toReturn = 0;

        // The swap also reverses the Expiry null handling: ascending puts dated entries first, and
        // descending puts undated ones first.
        if(!ascending) {
            PutawayStockLocBinInfo dummy = o1;
            o1 = o2;
            o2 = dummy;
        }

        switch (compareType)
        {
            case Bin:
                // Bin order comes from PutawayStockLocBinInfo's own compareTo.
                toReturn = o1.compareTo(o2);
                break;
            case Batchcode:
                toReturn = o1.Batchcode.compareTo(o2.Batchcode);
                break;
            case Expiry:
                // Only entries with an expiry date are parsed and compared; otherwise a dated
                // entry sorts before an undated one. For example, ascending with o1 dated and o2
                // undated gives -1, so o1 comes first. Two undated entries compare as 0.
                if(o1.getExpiryDate() != null && o2.getExpiryDate() != null) {
                    toReturn = CommonUtils.getInstance().parseDateOnlyFormat(o1.Expiry).compareTo(CommonUtils.getInstance().parseDateOnlyFormat(o2.Expiry));
                }
                else {
                    if(o1.getExpiryDate() != null) {
                        toReturn = -1;
                    }
                    else if(o2.getExpiryDate() != null) {
                        toReturn = 1;
                    }
                }
                break;
            case Quantity:
                toReturn = o1.Quantity.compareTo(o2.Quantity);
                break;
            case Serial:
                toReturn = o1.Serialno.compareTo(o2.Serialno);
                break;
            default: throw new RuntimeException("Unknown compare type value");
        }

        return toReturn;
    }
}
