/*
 * Backs a picking list with a SortedArrayList, the same list object given to the ArrayAdapter
 * superclass. Count, item and position lookups read that list directly. The items themselves carry
 * an expanded flag, which setExpanded keeps set on at most one item at a time. Expanding can also
 * ask the host activity for a missing stock image. findItemByBarcode returns the first line, in
 * list order, that matches a scanned barcode.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.widget.ArrayAdapter;

import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderLine;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

// Adapter for picking lists, keeping its items sorted
public class GoodsReceiptedPickingArrayAdapter extends ArrayAdapter<GoodsReceiptedPurchaseOrderLine> {
    /**
     * Both this field and the superclass hold the same list, so changes through either one are
     * seen by both.
     */
    protected SortedArrayList<GoodsReceiptedPurchaseOrderLine> mItems;

    public GoodsReceiptedPickingArrayAdapter(Context context, int layout, SortedArrayList<GoodsReceiptedPurchaseOrderLine> items) {
        super(context, layout, items);
        mItems = items;
    }

    public void addAll(SortedArrayList<GoodsReceiptedPurchaseOrderLine> items) {
        // Each item is inserted into its sorted place one at a time. Duplicates are not checked.
        for (int i = 0; i < items.size(); i++) mItems.insertSorted(items.get(i));
    }

    public SortedArrayList<GoodsReceiptedPurchaseOrderLine> getItems() {
        return mItems;
    }

    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever another item is inserted ahead
        // of it.
        return position;
    }

    public GoodsReceiptedPurchaseOrderLine getItem(int position) {
        return mItems.get(position);
    }

    public int getCount() {
        return mItems.size();
    }

    public int getPosition(GoodsReceiptedPurchaseOrderLine item) {
        for (int i = 0; i < mItems.size(); i++) {
            // Compares object identity, so an equal but separate line object returns -1.
            if (item == mItems.get(i)) {
                return i;
            }
        }
        return -1;
    }

    // Cycle through all items and return the first one matching the barcode
    public GoodsReceiptedPurchaseOrderLine findItemByBarcode(char[] buffer) {

        // Line feeds from the scanner buffer are stripped before matching.
        String barcode = CommonUtils.stripLineFeeds(new String(buffer));

        for (int i = 0; i < mItems.size(); i++) {
            GoodsReceiptedPurchaseOrderLine line = mItems.get(i);
            if (line.isBarcode(barcode)) {
                return line;
            }
        }

        return null;
    }

    public GoodsReceiptedPurchaseOrderLine getExpanded() {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isExpanded()) {
                return mItems.get(i);
            }
        }

        return null;
    }

    public void clearExpanded() {
        for (int i = 0; i < mItems.size(); i++) mItems.get(i).setExpanded(false);
    }

    public void setExpanded(int position) {
        for (int i = 0; i < mItems.size(); i++) {
            if (i == position) {
                mItems.get(i).setExpanded(true);

                // A stock image is requested only when the line has no picture data but does have
                // a URL. This requires the context to be a GoodsReceiptedPickingActivity. A
                // position out of range simply clears every flag.
                if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer()) {
                    // If the picture doesn't exist and a URL has been specified, request the stock image
                    if ((mItems.get(i).PictureBase64 == null || mItems.get(i).PictureBase64.length() == 0) &&
                            (mItems.get(i).PictureURL != null && mItems.get(i).PictureURL.length() > 0)) {
                        ((GoodsReceiptedPickingActivity) getContext()).getStockImage(mItems.get(i).Stockcode);
                    }
                }
            } else {
                mItems.get(i).setExpanded(false);
            }
        }
    }

    public void setExpanded(GoodsReceiptedPurchaseOrderLine line) {
        for (int i = 0; i < mItems.size(); i++) {
            // Matches on stock code and expands only the first match. When nothing matches, all
            // flags are left unchanged.
            if (mItems.get(i).Stockcode.compareTo(line.Stockcode) == 0) {
                this.setExpanded(i);
                break;
            }
        }
    }
}
