/*
 * Renders one row per StockItemSummary with its bin code, current quantity, counted quantity and
 * last stocktake, and finds rows by a scanned bin barcode. getView fills each text view the row
 * layout provides, formats numbers through the shared ApplicationSettings decimal format, and
 * tints text through setColour. setColour reads the hosting activity's list of updated items, so
 * row colours follow whatever that activity holds when the row is drawn. The usage type given at
 * construction only decides whether the last stocktake column is shown.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class MultiBinStocktakeStockBinBreakdownAdapter extends ArrayAdapter<StockItemSummary>
{
    private Context mContext;
    private ApplicationSettings applicationSettings = ApplicationSettings.Instance();
    /**
     * Read only for the last stocktake cell: Jobs hides it, and every other value shows it.
     */
    private ApplicationData.UsageType usageType;

    public MultiBinStocktakeStockBinBreakdownAdapter(Context context, int textViewResourceId, List<StockItemSummary> objects, ApplicationData.UsageType usageType)
    {
        super(context, textViewResourceId, objects);

        mContext = context;
        this.usageType = usageType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adapterView = mInflater.inflate(R.layout.multibin_stocktake_bin_breakdown_item, parent, false);

        TextView txtItemBinCode = (TextView) adapterView.findViewById(R.id.multibin_stocktake_list_item_bincode);
        TextView txtItemLastStocktake = (TextView) adapterView.findViewById(R.id.multibin_stocktake_list_item_last_stocktake);
        TextView txtItemCount = (TextView) adapterView.findViewById(R.id.multibin_stocktake_list_item_item_count);
        TextView txtItemNewCount = (TextView) adapterView.findViewById(R.id.multibin_stocktake_list_item_item_new_count);

        StockItemSummary stockItemSummary = getItem(position);

        // Each cell is filled only if the layout has that view, so a layout without a column just
        // leaves it out.
        if (txtItemBinCode != null)
        {
            txtItemBinCode.setText(stockItemSummary.BinCode);
            setColour(txtItemBinCode, stockItemSummary);
        }

        if (txtItemCount != null)
        {
            txtItemCount.setText(applicationSettings.getDecimalFormat().format(stockItemSummary.Qty));

            // With the hint on, the count is followed by the quantity divided by Weight in
            // parentheses; for example, Qty 12 and Weight 4 read as 12 (3), both through the
            // decimal format. The isInfinite and isNaN checks drop the hint when the quotient is
            // not a usable number.
            boolean enableJuiceHint = ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint();
            if (enableJuiceHint && !Double.isInfinite(stockItemSummary.Qty / stockItemSummary.Weight) && !Double.isNaN(stockItemSummary.Qty / stockItemSummary.Weight))
                txtItemCount.setText(applicationSettings.getDecimalFormat().format(stockItemSummary.Qty) + " (" + applicationSettings.getDecimalFormat().format((stockItemSummary.Qty / stockItemSummary.Weight)) + ")");

            setColour(txtItemCount, stockItemSummary);
        }

        if (txtItemNewCount != null)
        {
            String newQtyText = "";

            // The new count is filled only when a reason is recorded; for an item without batch
            // tracking, a negative NewQty also stays blank.
            if (stockItemSummary.NewQtyReason != null)
            {
                if (!stockItemSummary.isBatchTracked())
                {
                    if (stockItemSummary.NewQty >= 0)
                        newQtyText = applicationSettings.getDecimalFormat().format(stockItemSummary.NewQty);
                }

                else
                {
                    // For batch-tracked items, the value shown is the NewQuantity of the first
                    // batch whose code matches the row's BatchCode; -1 on either the row's NewQty
                    // or that batch's NewQuantity counts as not counted.
                    if (stockItemSummary.Batches != null)
                    {
                        for (Batch batch : stockItemSummary.Batches)
                        {
                            if (batch != null && batch.BatchCode.equals(stockItemSummary.BatchCode) && stockItemSummary.NewQty != -1 && batch.NewQuantity != -1)
                            {
                                newQtyText = applicationSettings.getDecimalFormat().format(batch.NewQuantity);
                                break;
                            }
                        }
                    }
                }
            }

            txtItemNewCount.setText(newQtyText);

            // The hint divides the row's NewQty by Weight, even when a batch quantity is shown,
            // and is added only when some value was shown.
            boolean enableJuiceHint = ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint();
            if (enableJuiceHint && stockItemSummary.NewQtyReason != null && !newQtyText.isEmpty() && !Double.isInfinite(stockItemSummary.NewQty / stockItemSummary.Weight) && !Double.isNaN(stockItemSummary.NewQty / stockItemSummary.Weight))
                txtItemNewCount.setText(newQtyText + " (" + applicationSettings.getDecimalFormat().format((stockItemSummary.NewQty / stockItemSummary.Weight)) + ")");
        }

        if (txtItemLastStocktake != null)
        {

            if (usageType == ApplicationData.UsageType.Jobs) {
                // don't set text and hide the view
                txtItemLastStocktake.setVisibility(View.GONE);
            }
            else {
                txtItemLastStocktake.setText(stockItemSummary.LastStocktake);
                setColour(txtItemLastStocktake, getItem(position));
            }

        }

        return adapterView;
    }

    /**
     * Strips line feeds from the scanned characters, then returns the position of the first row
     * whose bin barcode equals that text, or -1 when none does or the list is empty; rows with no
     * bin barcode are skipped.
     */
    public int findItemPosByBarcode(char[] barcode)
    {
        String barcodeString = CommonUtils.stripLineFeeds(new String(barcode));
        for (int i = 0; i < getCount(); i++)
        {
            StockItemSummary si = getItem(i);
            if (si.Bin.BarCode != null &&  si.Bin.BarCode.equals(barcodeString))
                return i;
        }
        return -1;
    }


    /**
     * Colours apply only when the context is a StocktakeSelectStockBaseFragmentActivity in
     * single-item, rolling or system stocktake mode with multibin enabled; otherwise the layout's
     * own text colour stays.
     */
    private void setColour(TextView tv, StockItemSummary stockItemSummary)
    {
        if (!(mContext instanceof StocktakeSelectStockBaseFragmentActivity))
            return;

        StocktakeSelectStockBaseFragmentActivity parent = (StocktakeSelectStockBaseFragmentActivity)mContext;
        if ((parent.getUsageType() != ApplicationData.UsageType.SingleItemStocktake && parent.getUsageType() != ApplicationData.UsageType.RollingStocktake && parent.getUsageType() != ApplicationData.UsageType.SystemStocktake) || !ConfigSettingsManager.getInstance().getEnableMultibin())
            return;

        ArrayList<StockItemSummary> updatedStockItems = parent.getUpdatedItems();

        tv.setTextColor(Color.WHITE);

        for (StockItemSummary updatedStockItemSummary : updatedStockItems)
        {
            // The first updated item with the same stock code and bin code decides the colour, and
            // the break stops the search there; with no match the text stays white.
            if (stockItemSummary.StockCode.equals(updatedStockItemSummary.StockCode) && stockItemSummary.BinCode.equals(updatedStockItemSummary.BinCode))
            {
                // Without a batch, the row's Qty is compared with the updated item's Qty: lower
                // gives orange, higher gives green, and equal gives gray; for example, row 5
                // against updated 8 is orange.
                if (stockItemSummary.BatchCode == null)
                {
                    if (stockItemSummary.Qty < updatedStockItemSummary.Qty)
                        tv.setTextColor(Color.rgb(255, 106, 0));
                    else if (stockItemSummary.Qty > updatedStockItemSummary.Qty)
                        tv.setTextColor(Color.GREEN);
                    else
                        tv.setTextColor(Color.GRAY);
                }

                else if (stockItemSummary.Batches != null)
                {
                    // With a batch, the comparison stays within the row's own batches: for a
                    // matching batch with a counted NewQuantity, Quantity above NewQuantity gives
                    // orange, below gives green, and equal gives gray. The loop does not stop, so
                    // a later matching batch overrides an earlier one.
                    for (Batch batch : stockItemSummary.Batches)
                    {
                        if (batch.BatchCode.equals(stockItemSummary.BatchCode))
                        {
                            if (batch.NewQuantity != -1)
                            {
                                if (batch.Quantity > batch.NewQuantity)
                                    tv.setTextColor(Color.rgb(255, 106, 0));
                                else if (batch.Quantity < batch.NewQuantity)
                                    tv.setTextColor(Color.GREEN);
                                else
                                    tv.setTextColor(Color.GRAY);
                            }
                        }
                    }
                }

                break;
            }
        }
    }
}
