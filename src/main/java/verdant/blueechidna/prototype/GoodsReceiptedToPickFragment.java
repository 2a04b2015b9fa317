/*
 * Shows the purchase order lines still to be picked in a goods-receipting flow, as a list in which
 * one row at a time is expanded into a detailed panel. onActivityCreated copies the host
 * activity's lines into a SortedArrayList that backs the inner ToPickAdapter, then expands row 0.
 * The host activity then drives the list through UpdateLine, addItem, removeItem,
 * setPurchaseOrderLines, setBatchCode and setExpiryDate. Each time the adapter draws the expanded
 * row it records mSelectedOrderLine and rebinds the fragment's batch and expiry text views, so
 * those setters only reach a view once an expanded row has been drawn. Expanding a row can raise a
 * QA or stock-check dialog, and a long press on it opens a contextual action bar.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderLine;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

/**
 * Must be hosted by a GoodsReceiptedPickingActivity: getAppData, the row button handlers and the
 * action-bar handler all cast getActivity() to that type, so any other host fails with a
 * ClassCastException on first use.
 */
public class GoodsReceiptedToPickFragment extends ListFragment {

    protected static final String TAG = "GoodsReceiptedToPick";
    /**
     * Application-wide settings singleton; its decimal format is used for every quantity shown in
     * the rows.
     */
    private ApplicationSettings as = ApplicationSettings.Instance();
    /**
     * Lines taken from the activity's application data; the adapter is backed by a separate
     * SortedArrayList built from this list in onActivityCreated.
     */
    private ArrayList<GoodsReceiptedPurchaseOrderLine> mPurchaseOrderLines;
    private ToPickAdapter mAdapter;
    private ListView mListView;
    /**
     * Set by getView each time it draws the expanded row, so it follows whichever line is
     * expanded; null until that first happens.
     */
    private GoodsReceiptedPurchaseOrderLine mSelectedOrderLine  = null;
    /**
     * Points into the currently drawn expanded row and is reassigned on every expanded redraw;
     * null before the first one, so setBatchCode would throw if called that early.
     */
    private TextView mBatchNumberTextView;
    private TextView mExpiryDateTextView;
    /**
     * Static, so it is shared by every instance of this fragment; non-null while the contextual
     * bar is open, which stops a second long press from starting another.
     */
    private static ActionMode mActionMode;

    /**
     * Reaches the shared data through the host activity, so it only works while the fragment is
     * attached.
     */
    public ApplicationData getAppData() {
        return (((GoodsReceiptedPickingActivity)this.getActivity())).getAppData();
    }

    /**
     * Replaces the line whose Seqno matches orderLine; the replacement goes to the end of
     * mPurchaseOrderLines rather than into the old position. If no Seqno matches, nothing changes
     * but the adapter is still told to redraw.
     */
    public void UpdateLine(GoodsReceiptedPurchaseOrderLine orderLine)
    {
        //look for existing seqno and replace
        for(GoodsReceiptedPurchaseOrderLine grpol: this.mPurchaseOrderLines)
        {
            if (grpol.Seqno == orderLine.Seqno)
            {
                // Removing and adding inside a for-each loop is only allowed because the loop
                // breaks straight afterwards; another iteration step would throw
                // ConcurrentModificationException.
                this.mPurchaseOrderLines.remove(grpol);
                this.mPurchaseOrderLines.add(orderLine);

                break;
            }
        }

        // Redraws the rows even when no line was replaced.
        getAdapter().notifyDataSetChanged();
    }

    public GoodsReceiptedPurchaseOrderLine getSelectedOrderLine(){
        return this.mSelectedOrderLine;
    }

    public void setBatchCode(String batchCode) {
        this.mBatchNumberTextView.setText(batchCode);
    }

    public void setExpiryDate(String expiryDate) {
        this.mExpiryDateTextView.setText(expiryDate);
    }

    /**
     * True when the adapter has not been built yet or holds no rows, that is once removeItem has
     * taken out every line.
     */
    public boolean getAllActioned() {
        return (this.mAdapter == null || this.mAdapter.getCount() == 0);
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return paramLayoutInflater.inflate(R.layout.goods_receipted_to_pick_fragment, paramViewGroup, false);
    }

    public void onSaveInstanceState(Bundle paramBundle){
        super.onSaveInstanceState(paramBundle);

    }

    /**
     * The adapter is built here rather than in onCreateView because getAppData needs the host
     * activity to exist.
     */
    public void onActivityCreated(Bundle paramBundle)
    {
        super.onActivityCreated(paramBundle);
        Log.d(TAG, "onCreate");

        // Create list of to pick items
        SortedArrayList localSortedArrayList = new SortedArrayList();
        // If the application data has no lines, the sorted list stays empty and the adapter starts
        // with no rows.
        this.mPurchaseOrderLines = getAppData().getGoodsReceiptedPurchaseOrderLines();

        if (this.mPurchaseOrderLines != null)
            localSortedArrayList.addAll(this.mPurchaseOrderLines);

        // Set list adaptor
        this.mAdapter = new ToPickAdapter(getActivity(), R.layout.goods_receipted_to_pick_list_item, localSortedArrayList);

        // Expand first item
        this.mAdapter.setExpanded(0);
        // Row 0 is marked expanded before the adapter is attached, so the first layout pass
        // already draws it in the detailed form.
        setListAdapter(this.mAdapter);

        //show warning for first expanded item
        GoodsReceiptedPurchaseOrderLine grpol = this.mAdapter.getItem(0);
        // A null first item skips the warning check; otherwise expanding row 0 counts as opening
        // that line.
        if (grpol != null)
        {
            showQAWarnings(grpol);
        }

        this.mListView  = getListView();
        // Lets the buttons and clickable text views inside the expanded row take focus and clicks
        // instead of the whole row swallowing them.
        this.mListView.setItemsCanFocus(true);

        // Registers the list for a context menu; the long-press handler set up in getView opens an
        // action mode instead.
        registerForContextMenu(this.mListView);
    }

    /**
     * Expands the tapped row (the adapter tracks one expanded row), redraws so the old row
     * collapses, scrolls to it and runs the warning check for the newly opened line.
     */
    public void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong) {
        this.mAdapter.setExpanded(paramInt);
        this.mAdapter.notifyDataSetChanged();
        paramListView.setSelection(paramInt);

        GoodsReceiptedPurchaseOrderLine grpol = this.mAdapter.getItem(paramInt);
        if (grpol != null)
        {
            showQAWarnings(grpol);
        }
    }

    //show any QA warnings
    private void showQAWarnings(GoodsReceiptedPurchaseOrderLine grpol)
    {
        //check for QA requirement
        if (grpol.QA_Required && grpol.QA_WarningShown == false)
        {
            //Show warning dialog text
            showOkDialog("QA REQUIRED", "QA check is required for this item.  Please open Stock Management from the drop-down menu and confirm the details are correct.  Be sure to click the Save Changes button, even if no changes are required.");
            // Marking the line here means the warning appears once per line object, and the
            // stock-check test below also reads this flag, so one call shows at most one dialog.
            grpol.QA_WarningShown = true;
        }

        //check for date
        int days = ConfigSettingsManager.getInstance().getReceiptingProductCheckDays();
        // A setting of zero or below turns the check off. For example, with 7 days and a line last
        // updated 10 days ago, getDateDiff returns 10, and since 10 >= 7 the dialog is shown; a
        // line with no update date always triggers it.
        if (days > 0 && grpol.QA_WarningShown == false)
        {
            //if X_LASTUPDATED_BY_BE is older than X days, show warning
            //OR there is no date
            if (grpol.X_LASTUPDATED_BY_BE == null || getDateDiff(grpol.X_LASTUPDATED_BY_BE, Calendar.getInstance().getTime()) >= days)
            {
                //Show warning dialog text
                showOkDialog("STOCK MANAGEMENT CHECK REQUIRED", "Stock Management check is required for this item.  Please open Stock Management from the drop-down menu and confirm the details are correct.  Be sure to click the Save Changes button, even if no changes are required.");
                // Uses the same flag as the QA warning, so once this dialog is shown neither
                // warning appears again for this line object.
                grpol.QA_WarningShown = true;

            }

        }
    }

    /**
     * Returns date2 minus date1 in whole days, truncated toward zero: 36 hours gives 1, and a
     * date1 later than date2 gives a negative or zero count. A null argument throws inside the try
     * and is caught, so the result is then 0.
     */
    public static long getDateDiff(Date date1, Date date2) {
        long diffInDays = 0;
        try {
            // Subtracting epoch milliseconds counts elapsed time, not calendar days, so a
            // difference of 23 hours across midnight still gives 0.
            long diff = date2.getTime() - date1.getTime();
            diffInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffInDays;
    }

    /**
     * Builds a dialog whose body is a plain TextView holding the message, with a single OK button;
     * show() returns at once, so the caller carries on while the dialog is still on screen.
     */
    private void showOkDialog(String title, String message)
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle(title);

        // Set up the message text
        final TextView input = new TextView(getActivity());
        input.setText(message);
        builder1.setView(input);

        // Set up the buttons
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() dismisses the dialog; no other action is taken on OK.
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Stores the new list and, only when it is non-empty and the adapter already exists, hands it
     * to the adapter and re-expands row 0. The adapter's existing rows are not cleared first, and
     * an empty or null list leaves the adapter untouched.
     */
    public void setPurchaseOrderLines(ArrayList<GoodsReceiptedPurchaseOrderLine> poLines) {
        this.mPurchaseOrderLines = poLines;

        if (this.mPurchaseOrderLines != null && this.mPurchaseOrderLines.size() > 0)
        {
            if (this.getAdapter() != null)
            {
                this.getAdapter().addAll(poLines);
                this.getAdapter().setExpanded(0);
                this.getAdapter().notifyDataSetChanged();
            }
        }
    }

    ToPickAdapter getAdapter() {
        return this.mAdapter;
    }

    /**
     * After a line is removed, row 0 is expanded and the list scrolls to the top, so the next line
     * to pick is opened straight away.
     */
    void removeItem(GoodsReceiptedPurchaseOrderLine orderLine) {
        this.mAdapter.remove(orderLine);
        this.mAdapter.setExpanded(0);
        this.mAdapter.notifyDataSetChanged();
        this.getListView().smoothScrollToPosition(0);
    }

    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * Inserts into the adapter's sorted backing list with insertSorted, so the row lands by that
     * list's ordering; which row is expanded is not changed here.
     */
    public void addItem(GoodsReceiptedPurchaseOrderLine item) {
        this.mAdapter.getItems().insertSorted(item);
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Draws each order line either as a compact row or, for the single expanded line, as the
     * detailed picking panel. rowView and orderItem are scratch fields overwritten on every
     * getView call, not per-row state.
     */
    public class ToPickAdapter extends GoodsReceiptedPickingArrayAdapter {
        private View rowView;
        private GoodsReceiptedPurchaseOrderLine orderItem;

        /**
         * Private, so only this fragment builds it; poList becomes the adapter's backing list.
         */
        private ToPickAdapter(Context context, int i, SortedArrayList<GoodsReceiptedPurchaseOrderLine> poList) {
            super(context, i, poList);
        }

        /**
         * Chooses the layout from the item's expanded flag. The expanded branch returns early; a
         * null item falls through to the compact layout with no fields filled in.
         */
        public View getView(int i, View contentView, ViewGroup viewGroup) {
            this.rowView = contentView;
            this.orderItem = this.mItems.get(i);
            if (this.orderItem != null) {
                if (this.orderItem.isExpanded()) {
                    // This is the only place mSelectedOrderLine is set, so it reflects the last
                    // expanded row that was actually drawn.
                    GoodsReceiptedToPickFragment.this.mSelectedOrderLine = this.orderItem;

                    // A recycled view is kept only if its id matches the expanded layout resource;
                    // otherwise a fresh expanded row is inflated.
                    if (this.rowView == null || this.rowView.getId() != R.layout.goods_receipted_to_pick_list_item_expanded) {
                        LayoutInflater localLayoutInflater1 = (LayoutInflater) GoodsReceiptedToPickFragment.this.getActivity().getSystemService("layout_inflater");
                        // Inflated with a null parent, so layout params from the root of the row
                        // layout are not applied by a parent.
                        this.rowView = localLayoutInflater1.inflate(R.layout.goods_receipted_to_pick_list_item_expanded, null);
                    }

                    // The listener is attached again on every draw of the expanded row, replacing
                    // any earlier one on a reused view.
                    this.rowView.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            // Start the CAB using mActionModeCallback
                            if (GoodsReceiptedToPickFragment.mActionMode != null) {
                                // Returning false when a bar is already open leaves the long press
                                // unconsumed, so only one contextual bar exists at a time.
                                return false;
                            }
                            // The started mode is kept in the static field until
                            // onDestroyActionMode clears it.
                            mActionMode = GoodsReceiptedToPickFragment.this.getActivity().startActionMode(mActionModeCallback);
                            v.setSelected(true);
                            v.setActivated(true);

                            return true;
                        }
                    });

                    // Set UI field values
                    if (this.orderItem != null) {
                        TextView orderNoTextView = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_order_number);
                        TextView stockcodeTextView = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_expanded_stockcode);
                        TextView pickedQtyTextView = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_picked);
                        TextView toPickTextView = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_to_pick);
                        TextView previouslyScannedTextView = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_previously_scanned);
                        TextView totalOrderedQtyTextView = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_total_ordered);
                        GoodsReceiptedToPickFragment.this.mBatchNumberTextView = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_batch_number);
                        GoodsReceiptedToPickFragment.this.mExpiryDateTextView = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_expiry_date);
                        this.mBatchNumberLabel = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_batch_number_text);
                        this.mExpiryDateLabel = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_expiry_date_text);
                        ImageView stockImage = (ImageView) rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_stock_image);
                        Button doneButton = (Button) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_done_button);
                        Button pickAllButton = (Button) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_pick_all_button);
                        LinearLayout llImage = (LinearLayout) this.rowView.findViewById(R.id.ll_image);
                        LinearLayout customFields = (LinearLayout) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_custom_llv);
                        LinearLayout batchFields = (LinearLayout) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_batch_llv);
                        FrameLayout llLeftFrame = (FrameLayout) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_left_frame);
                        FrameLayout llRightFrame = (FrameLayout) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_right_frame);

                        // Stock images come from one of two sources: Base64 data carried on the
                        // line, or a file in a configured folder named by the line's PictureURL.
                        // With images turned off, the whole image block is hidden.
                        if (ConfigSettingsManager.getInstance().showStockImages()) {
                            if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer()) {
                                //show image from GPOL
                                String str = this.orderItem.PictureBase64;
                                // A null or empty Base64 string leaves the image view as it was,
                                // which on a reused row may still show the previous line's
                                // picture.
                                if (str != null && str.length() > 0) {
                                    Bitmap bitmap = CommonUtils.stringToBitMap(this.orderItem.PictureBase64);
                                    stockImage.setImageBitmap(bitmap);
                                }
                            } else {
                                String str = this.orderItem.PictureURL;
                                if (str != null && str.length() > 0) {
                                    String strFolder = ConfigSettingsManager.getInstance().getImageFolder();
                                    // The folder setting and PictureURL are joined with no
                                    // separator added, so the folder value must carry its own
                                    // trailing separator for the path to point into that folder.
                                    File f = new File(strFolder + str);
                                    // A missing file is skipped silently and the image view keeps
                                    // its current content.
                                    if (f.exists())
                                    {
                                        BitmapFactory.Options bo = new BitmapFactory.Options();
                                        Bitmap bitmap = BitmapFactory.decodeFile(strFolder + str, bo);
                                        stockImage.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        } else {
                            // GONE also removes the block's space, so the other fields take up the
                            // width.
                            llImage.setVisibility(View.GONE);
                        }

                        if (orderNoTextView != null) {
                            // Extra items, flagged by mExtraItem, have no order header to show, so
                            // N/A is shown instead of HdrSeqno.
                            if (this.orderItem.mExtraItem) {
                                orderNoTextView.setText("N/A");
                            } else {
                                orderNoTextView.setText(String.valueOf(this.orderItem.HdrSeqno));
                            }
                        }
                        if (stockcodeTextView != null) {
                            stockcodeTextView.setText(this.orderItem.Stockcode);
                        }
                        TextView descriptionTextView = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_description);
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(this.orderItem.getDescriptionWithDecals());
                            descriptionTextView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View cb) {
                                    // Toggles a global setting, then redraws every row so all
                                    // descriptions switch together.
                                    ApplicationSettings.Instance().toggleDisplayAlternateDescription();
                                    mAdapter.notifyDataSetChanged();
                                    return true;
                                }
                            });
                        }
                        TextView totalScannedText = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_total_scanned_text);
                        TextView totalScannedTextView = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_total_scanned);
                        if (totalScannedTextView != null)
                        {
                            // In Hitech mode, the total-scanned row is relabelled and shows the
                            // pack size instead of a scanned total.
                            if (ConfigSettingsManager.getInstance().enableHitechHint())
                            {
                                totalScannedText.setText("Pack size");
                                totalScannedTextView.setText(this.orderItem.Pack);
                            }
                            else
                            {
                                // Outside Hitech mode, the total is shown only for serial-tracked
                                // lines; for others both label and value are hidden.
                                if (this.orderItem.isSerialTrackIn()) {
                                    totalScannedTextView.setText(GoodsReceiptedToPickFragment.this.as.getDecimalFormat().format(this.orderItem.getPickedQty()));
                                } else {
                                    totalScannedText.setVisibility(View.GONE);
                                    totalScannedTextView.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (pickedQtyTextView != null) {
                            // Shows the picked quantity for the current batch. Unless scan-only
                            // picking is enforced, tapping it asks the activity to pick the
                            // expanded line by hand and then redraws.
                            pickedQtyTextView.setText(GoodsReceiptedToPickFragment.this.as.getDecimalFormat().format(this.orderItem.getBatchPickedQty()));
                            if (!ConfigSettingsManager.getInstance().getEnforceScanPickEnabled()) {
                                pickedQtyTextView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View param1View) {
                                        ((GoodsReceiptedPickingActivity) GoodsReceiptedToPickFragment.this.getActivity()).manualPickItem(mAdapter.getExpanded());
                                        GoodsReceiptedToPickFragment.this.mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                        if (toPickTextView != null) {
                            // Any to-pick quantity of zero or below is shown as OVERSCAN instead
                            // of a number.
                            if (this.orderItem.getToPickQty() > 0.0D) {
                                toPickTextView.setText(GoodsReceiptedToPickFragment.this.as.getDecimalFormat().format(this.orderItem.getToPickQty()));
                            } else {
                                toPickTextView.setText("OVERSCAN");
                            }
                        }
                        if (previouslyScannedTextView != null) {
                            previouslyScannedTextView.setText(GoodsReceiptedToPickFragment.this.as.getDecimalFormat().format(this.orderItem.PreviouslyScannedQuantity));
                        }
                        if (totalOrderedQtyTextView != null) {
                            totalOrderedQtyTextView.setText(GoodsReceiptedToPickFragment.this.as.getDecimalFormat().format(this.orderItem.OrderQuantity));
                        }

                        //juice products hint
                        TextView ordererd_jp = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_total_ordered_jp);
                        TextView to_pick_jp = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_to_pick_jp);
                        TextView picked_jp = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_picked_jp);
                        TextView ordererd_jp_text = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_total_ordered_jp_label_text);
                        TextView to_pick_jp_text = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_to_pick_jp_label_text);
                        TextView picked_jp_text = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_picked_jp_label_text);

                        //custom fields
                        TextView custom1_text = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_custom1_label);
                        TextView custom1_field = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_custom1_text);
                        TextView custom2_text = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_custom2_label);
                        TextView custom2_field = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_custom2_text);
                        TextView custom3_text = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_custom3_label);
                        TextView custom3_field = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_custom3_text);
                        TextView custom4_text = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_custom4_label);
                        TextView custom4_field = (TextView) this.rowView.findViewById(R.id.goods_receipted_to_pick_list_item_expanded_custom4_text);

                        boolean hideJuiceProducts = false;
                        boolean hideCustom1 = true;

                        // Juice-products mode adds each quantity divided by the line's weight, in
                        // brackets, beside ordered, to-pick and picked.
                        if (ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint()) {
                            //if weight == 0
                            if (Double.isInfinite(this.orderItem.OrderQuantity / this.orderItem.Weight) || Double.isNaN(this.orderItem.OrderQuantity / this.orderItem.Weight)) {
                                hideJuiceProducts = true;
                                hideCustom1 = true;
                            } else {
                                // The pattern "0" prints whole numbers with half-even rounding:
                                // ordered 24 at weight 6 shows (4), and a result of 2.5 shows (2).
                                DecimalFormat df = new DecimalFormat("0");

                                String juiceProducts = ConfigSettingsManager.getInstance().getJuiceProductsLabel();
                                ordererd_jp.setText("(" + df.format(this.orderItem.OrderQuantity / this.orderItem.Weight) + ")");
                                to_pick_jp.setText("(" + df.format(this.orderItem.getToPickQty() / this.orderItem.Weight) + ")");
                                picked_jp.setText("(" + df.format(this.orderItem.getPickedQty() / this.orderItem.Weight) + ")");

                                ordererd_jp_text.setText(juiceProducts);
                                to_pick_jp_text.setText(juiceProducts);
                                picked_jp_text.setText(juiceProducts);
                            }
                        } else if (ConfigSettingsManager.getInstance().enableHitechHint()) {
                            // A Hitech pack size other than 1 reuses the juice rows for carton
                            // counts and custom slot 1 for the unit of measure; a pack size of 1
                            // hides those rows.
                            if (this.orderItem.getHitechPackSize() != 1)
                            {
                                ordererd_jp_text.setText("Cartons Ordered:");
                                ordererd_jp.setText(this.orderItem.getFormattedHitechCartonQuantity());
                                to_pick_jp_text.setText("Cartons to pick:");
                                to_pick_jp.setText(this.orderItem.getFormattedHitechCartonToPick());
                                picked_jp_text.setText("Cartons picked:");
                                picked_jp.setText(this.orderItem.getFormattedHitechCartonPicked());
                                custom1_text.setText("Unit of Measure");
                                custom1_field.setText(String.valueOf(this.orderItem.AmountPerUnit));
                                hideCustom1 = false;
                            }
                            else
                            {
                                hideJuiceProducts = true;
                                hideCustom1 = true;
                            }
                        }

                        // hideCustom1 starts true and is cleared only in the Hitech carton branch.
                        // Custom slot 1's visibility is then set again by the configured custom
                        // field check below, which runs after this.
                        if (hideCustom1) {
                            custom1_text.setVisibility(View.GONE);
                            custom1_field.setVisibility(View.GONE);
                        }


                        if (hideJuiceProducts) {
                            ordererd_jp.setVisibility(View.GONE);
                            to_pick_jp.setVisibility(View.GONE);
                            picked_jp.setVisibility(View.GONE);
                            ordererd_jp_text.setVisibility(View.GONE);
                            to_pick_jp_text.setVisibility(View.GONE);
                            picked_jp_text.setVisibility(View.GONE);
                        }

                        //check for custom fields
                        String txt1 = ConfigSettingsManager.getInstance().getGoodsReceiptedCustomField_1();
                        String txt2 = ConfigSettingsManager.getInstance().getGoodsReceiptedCustomField_2();
                        String txt3 = ConfigSettingsManager.getInstance().getGoodsReceiptedCustomField_3();
                        String txt4 = ConfigSettingsManager.getInstance().getGoodsReceiptedCustomField_4();
                        // Whatever this branch decides overrides the custom slot 1 visibility set
                        // by the juice and Hitech logic above.
                        if (txt1 != null && txt1.equals("") == false) {
                            custom1_text.setVisibility(View.VISIBLE);
                            custom1_text.setText(txt1 + ":");//goods_receipted_to_pick_list_item_expanded_custom1_label
                            //show value - field 1
                            custom1_field.setVisibility(View.VISIBLE);
                            custom1_field.setText(this.orderItem.CustomField1);
                        } else {
                            custom1_text.setVisibility(View.GONE);
                            custom1_field.setVisibility(View.GONE);
                        }

                        if (txt2 != null && txt2.equals("") == false) {
                            custom2_text.setVisibility(View.VISIBLE);
                            custom2_text.setText(txt2 + ":");//goods_receipted_to_pick_list_item_expanded_custom2_label
                            //show value - field 2
                            custom2_field.setVisibility(View.VISIBLE);
                            custom2_field.setText(this.orderItem.CustomField2);
                        } else {
                            custom2_text.setVisibility(View.GONE);
                            custom2_field.setVisibility(View.GONE);
                        }

                        if (txt3 != null && txt3.equals("") == false) {
                            custom3_text.setVisibility(View.VISIBLE);
                            custom3_text.setText(txt3 + ":");//goods_receipted_to_pick_list_item_expanded_custom3_label
                            //show value - field 3
                            custom3_field.setVisibility(View.VISIBLE);
                            custom3_field.setText(this.orderItem.CustomField3);
                        } else {
                            custom3_text.setVisibility(View.GONE);
                            custom3_field.setVisibility(View.GONE);
                        }

                        if (txt4 != null && txt4.equals("") == false) {
                            custom4_text.setVisibility(View.VISIBLE);
                            custom4_text.setText(txt4 + ":");//goods_receipted_to_pick_list_item_expanded_custom4_label
                            //show value - field 4
                            custom4_field.setVisibility(View.VISIBLE);
                            custom4_field.setText(this.orderItem.CustomField4);
                        } else {
                            custom4_text.setVisibility(View.GONE);
                            custom4_field.setVisibility(View.GONE);
                        }

                        if (GoodsReceiptedToPickFragment.this.mBatchNumberTextView != null) {
                            // The batch number is hidden when the line needs none or when batch
                            // codes are generated automatically per roll.
                            if (this.orderItem.RequiresBatchNumber == false || ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                                GoodsReceiptedToPickFragment.this.mBatchNumberTextView.setVisibility(View.GONE);
                                this.mBatchNumberLabel.setVisibility(View.GONE);
                            } else {
                                // Filled from the line on every redraw, so a value set earlier
                                // through setBatchCode is replaced by the line's own batch code.
                                String str = this.orderItem.getBatchCode();
                                GoodsReceiptedToPickFragment.this.mBatchNumberTextView.setText(str);

                                GoodsReceiptedToPickFragment.this.mBatchNumberTextView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View param1View) {
                                        // Reads the expanded line at tap time rather than the one
                                        // captured when the row was drawn, then opens the
                                        // activity's batch dialog with that line's current batch,
                                        // expiry and expiry requirement.
                                        GoodsReceiptedPurchaseOrderLine g = GoodsReceiptedToPickFragment.this.mAdapter.getExpanded();
                                        ((GoodsReceiptedPickingActivity) GoodsReceiptedToPickFragment.this.getActivity()).doShowBatchNumberDialogBox(g.getBatchCode(), g.getExpiryDate(), g.RequiresExpiryDate, false);
                                    }
                                });
                            }
                        }

                        if (GoodsReceiptedToPickFragment.this.mExpiryDateTextView != null) {
                            if (this.orderItem.RequiresExpiryDate && this.orderItem.RequiresBatchNumber && ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled() == false) {
                                this.mExpiryDate = this.orderItem.getExpiryDate();
                                updateDisplay();
                            } else {
                                GoodsReceiptedToPickFragment.this.mExpiryDateTextView.setVisibility(View.GONE);
                                this.mExpiryDateLabel.setVisibility(View.GONE);
                            }
                        }

                        // Once all four batch and expiry views are hidden, the batch block is
                        // collapsed and the custom fields move from the left frame to the right
                        // frame, so they do not sit beside an empty column.
                        if (GoodsReceiptedToPickFragment.this.mExpiryDateTextView.getVisibility() == View.GONE
                                && this.mExpiryDateLabel.getVisibility() == View.GONE
                                && this.mBatchNumberLabel.getVisibility() == View.GONE
                                && GoodsReceiptedToPickFragment.this.mBatchNumberTextView.getVisibility() == View.GONE) {
                            batchFields.setVisibility(View.GONE);
                            llLeftFrame.removeView(customFields);
                            llRightFrame.addView(customFields);
                        }

                        // Hands the expanded line to the activity to finish picking it, then
                        // redraws the list.
                        if (doneButton != null) {
                            doneButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View param1View) {
                                    ((GoodsReceiptedPickingActivity) GoodsReceiptedToPickFragment.this.getActivity()).donePickItem(mAdapter.getExpanded());
                                    GoodsReceiptedToPickFragment.this.mAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        //show or hide "pick all" button?
                        if (ConfigSettingsManager.getInstance().getGoodsReceiptingEnablePickAll() == false)
                        {
                            // When pick-all is turned off in the configuration, the button is
                            // hidden; its click handler is still attached below.
                            pickAllButton.setVisibility(View.GONE);
                        }

                        if (pickAllButton != null) {
                            // Pick-all passes the expanded line to the activity; no redraw is
                            // triggered here.
                            pickAllButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View param1View) {
                                    ((GoodsReceiptedPickingActivity) GoodsReceiptedToPickFragment.this.getActivity()).pickAll(mAdapter.getExpanded());
                                }
                            });
                        }
                    }

                    // The early return keeps the expanded row from being overwritten by the
                    // compact layout below.
                    return this.rowView;
                }
            }

            //regular
            if (this.rowView == null || this.rowView.getId() != R.layout.goods_receipted_to_pick_list_item) {
                // As in the expanded branch, a recycled view is reused only if its id matches the
                // compact layout resource.
                LayoutInflater localLayoutInflater2 = (LayoutInflater) GoodsReceiptedToPickFragment.this.getActivity().getSystemService("layout_inflater");
                this.rowView = localLayoutInflater2.inflate(R.layout.goods_receipted_to_pick_list_item, null);
            }
            // A null item leaves the compact row blank, or showing whatever a reused view already
            // held.
            if (orderItem != null) {
                TextView stockcodeTextView = (TextView) rowView.findViewById(R.id.goods_receipted_to_pick_list_item_stockcode);
                TextView descriptionTextView = (TextView) rowView.findViewById(R.id.goods_receipted_to_pick_list_item_description);
                TextView orderedQtyTextView = (TextView) rowView.findViewById(R.id.goods_receipted_to_pick_list_item_ordered_qty);
                if (stockcodeTextView != null) {
                    stockcodeTextView.setText(orderItem.Stockcode);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setText(orderItem.getDescriptionWithDecals());
                }
                if (orderedQtyTextView != null) {
                    // The compact row shows only the stock code, the description and the ordered
                    // quantity.
                    orderedQtyTextView.setText(as.getDecimalFormat().format(orderItem.OrderQuantity));
                }
            }

            return this.rowView;
        }

        private void updateDisplay()
        {
            // Formats as day/month/four-digit year. Calendar.MONTH counts from zero, hence the +1:
            // day 5 with MONTH 2 prints 05/03 followed by the year. A null expiry leaves the text
            // view as it was.
            if (this.mExpiryDate != null) {
                String formattedExpiry = String.format("%02d/%02d/%04d", this.mExpiryDate.get(Calendar.DATE), this.mExpiryDate.get(Calendar.MONTH) + 1, this.mExpiryDate.get(Calendar.YEAR));
                GoodsReceiptedToPickFragment.this.mExpiryDateTextView.setText(formattedExpiry);
            }


        }

        /**
         * Set in getView just before updateDisplay is called, and read only by updateDisplay.
         */
        private Calendar mExpiryDate;
        /**
         * Reassigned on each draw of the expanded row, alongside the fragment's expiry text view.
         */
        private TextView mExpiryDateLabel;
        /**
         * Reassigned on each draw of the expanded row; it is checked together with the other batch
         * and expiry views before the batch block is collapsed.
         */
        private TextView mBatchNumberLabel;
    }

    //Context menu
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            // Fills the contextual bar from the goods_receipted_to_pick_menu resource; returning
            // true lets the action mode start.
            inflater.inflate(R.menu.goods_receipted_to_pick_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on this pass.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the exceptions item is handled, by asking the host activity to open its
            // exceptions dialog; any other item returns false so it is not treated as handled.
            switch (item.getItemId()) {
                case R.id.goods_receipted_action_exceptions:
                    ((GoodsReceiptedPickingActivity)getActivity()).openExceptionsDialog();
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the static field lets the next long press on an expanded row open a new
            // contextual bar.
            mActionMode = null;
        }
    };
}
