/*
 * Adapts the bin stocktake details dialog for stocktake-style screens: it hides the batch
 * code/expiry row, shows the item's starting quantity in brackets, and keeps the soft keyboard
 * hidden. Scanned barcodes that match the item raise the edited quantity and play a success sound;
 * any other scan plays an error sound. When the dialog is destroyed it clears the parent's
 * scanning flag.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;

/**
 * Stocktake item details dialog that hides the batch code/expiry row and shows the original quantity
 */
public class StocktakeBaseStockItemDetailsDialog extends BinStocktakeDetailsDialog {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getDialog() != null && getDialog().getWindow() != null) {
            // Keeps the keyboard from popping up, since quantity changes come from scans.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout batchcodeExpiryLL = (LinearLayout)view.findViewById(R.id.stocktake_stock_item_details_batchcode_expiry_ll);
        batchcodeExpiryLL.setVisibility(View.GONE);

        // -1 marks "not yet captured", so the summary's quantity is recorded only the first time
        // and a recreated view keeps the first value.
        if(getOriginalQty() == -1) {
            setOriginalQty(getStockItemSummary().Qty);
        }
        TextView originalQtyTxt = (TextView) view.findViewById(R.id.stock_item_details_orig_qty);
        // Uses the app-wide decimal format, so the bracketed value matches quantities shown
        // elsewhere.
        String formattedQty = "(" + getAppSettings().getDecimalFormat().format(getOriginalQty()) + ")";
        originalQtyTxt.setText(formattedQty);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the parent's scanning flag when the dialog goes away.
        getParent().setScanningStarted(false);
    }

    /**
     * The amount added depends on the scanned barcode, as worked out by the summary; a null
     * summary counts as a failed scan.
     */
    public void doScannedData(Context context, String strScannedBarcode)
    {
        StockItemSummary summary = getStockItemSummary();
        if(summary!=null && summary.isBarcode(strScannedBarcode)){
            incrementEditedQty(summary.getQuantityToPickFromBarcode(strScannedBarcode));
            CommonUtils.getInstance().playSound(context, BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
        } else {
            CommonUtils.getInstance().playSound(context, BaseFragmentActivity.SoundEnum.PICK_ERROR);
        }
    }
}
