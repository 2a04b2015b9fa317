/*
 * Holds one stock transfer request: its summary header and a sorted list of line items. Status,
 * notes and back-end id read through to the summary. getToPickItems and getPickedItems filter the
 * lines, with the over-picking setting from ConfigSettingsManager deciding whether a line counts
 * by its done flag or by its quantities. Totals add picked or ordered quantities across all lines.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.MultiBinListManager;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class DATransferRequest implements Serializable {



  /**
   * Status texts for the summary's BEStatus, as set through setBEStatus.
   */
  public static final  String BE_STATUS_COMPLETED = "COMPLETED";
    public static final  String BE_STATUS_IN_PROGRESS = "IN PROGRESS";
    public static final  String BE_STATUS_READY = "READY";
    public static final  String BE_STATUS_SENT_BACK = "SENT BACK";
    public DATransferRequestSummary TransferRequestSummary;

    public SortedArrayList<DATransferRequestItem> TransferRequestItems;
    /**
     * Transient, so it is not written when the request is serialized and is null after reading
     * back.
     */
    private transient MultiBinListManager mMultiBinListManager;

    /**
     * Throws RuntimeException with a message when the summary is absent, unlike getNotes, which
     * returns an empty string.
     */
    public String getStatus() {
        if (TransferRequestSummary == null) {
            throw new RuntimeException("TransferRequestSummary not found");
        }

        return TransferRequestSummary.BEStatus;
    }

    public SortedArrayList<DATransferRequestItem> getItems() {
        return TransferRequestItems;
    }

    /**
     * Walks every line and keeps those still NOT_ACTIONED, inserting each with insertSorted so the
     * result follows DATransferRequestItem.compareTo order; passing true judges lines by
     * quantities even when over-picking is on.
     */
    public SortedArrayList<DATransferRequestItem> getToPickItems(boolean bIgnoreOverPickingConfig) {

        SortedArrayList<DATransferRequestItem> ToPickItems = new SortedArrayList<DATransferRequestItem>();
        for (DATransferRequestItem orderItem: TransferRequestItems) {
            if (orderItem.getStatus(bIgnoreOverPickingConfig) == DATransferRequestItem.PickingStatus.NOT_ACTIONED)
            {

                ToPickItems.insertSorted(orderItem);
            }
        }

        return ToPickItems;
    }

    /**
     * Returns "" when there is no summary, but a summary whose Notes is null returns null.
     */
    public String getNotes() {
        if (TransferRequestSummary == null) {
            return "";
        }

       return TransferRequestSummary.Notes;
    }

    /**
     * Does nothing when there is no summary.
     */
    public void setNotes(String notes) {

        if (TransferRequestSummary != null) {
            TransferRequestSummary.Notes = notes;
        }

    }

    public int getBackEndId() {
        return TransferRequestSummary.StockRequestSeqno;
    }

    /**
     * Lines are added in list order with add, not insertSorted. With over-picking on and not
     * ignored, a line counts once its done flag is set; otherwise it counts once picked plus
     * out-of-stock is above zero, so 0 picked and 1 out of stock is included.
     */
    public SortedArrayList<DATransferRequestItem> getPickedItems(boolean ignoreOverPickingConfig) {

        SortedArrayList<DATransferRequestItem> items = new SortedArrayList<>();

        for (DATransferRequestItem orderItem: TransferRequestItems) {
            boolean allowOverPick = ConfigSettingsManager.getInstance().getDATransferAllowOverPicking();
            if (ignoreOverPickingConfig) {
                allowOverPick = false;
            }

            if (allowOverPick) {
                if (orderItem.mDone) {
                    items.add(orderItem);
                }
            } else {
                if (orderItem.getPickedQty() + orderItem.getOutOfStockQty() > 0) {
                    items.add(orderItem);
                }
            }

        }

        return items;
    }

    /**
     * Adds getPickedQty over all lines; an empty list gives 0.
     */
    public double getTotalPicked() {
        double total = 0;
        for (int i = 0 ; i < TransferRequestItems.size(); i++) {
            total += TransferRequestItems.get(i).getPickedQty();
        }

        return total;
    }

    /**
     * Adds getOrderedQty over all lines; an empty list gives 0.
     */
    public double getTotalOrdered() {
        double total = 0;
        for (int i = 0 ; i < TransferRequestItems.size(); i++) {
            total += TransferRequestItems.get(i).getOrderedQty();
        }

        return total;
    }

    /**
     * Writes straight to the summary, so TransferRequestSummary must already be set.
     */
    public void setBEStatus(String statusName) {
        TransferRequestSummary.BEStatus = statusName;
    }

    public MultiBinListManager getMultiBinListManager() {
        return mMultiBinListManager;
    }
}
