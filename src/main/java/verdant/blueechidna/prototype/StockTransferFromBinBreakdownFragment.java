/*
 * Shows the "from" step of a multibin transfer: a list of the bins that hold the current stock
 * item, built on the shared bin-breakdown fragment. It adds a coloured header with the stock code,
 * and the required quantity when IH jobs are enabled. It also adds a button that goes back and a
 * toggle that switches the list between all bins and only bins with stock. Both the first fill and
 * each toggle change rebuild the adapter through assignAdapter.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class StockTransferFromBinBreakdownFragment extends StockTransferBinBreakdownFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Final so the click listener can use it; this fragment works only inside
        // NewMultibinStockTransferActivity.
        final NewMultibinStockTransferActivity stockTransferParent = (NewMultibinStockTransferActivity) mParent;

        TextView bLoc = (TextView) v.findViewById(R.id.multibin_stocktake_bin_list_txt);
        bLoc.setText(Html.fromHtml("<font color='#33B5E5'><b>FROM BIN</b></font> - Select a bin from a list of bins that contain: " + getStockItem().StockCode));

        if(ConfigSettingsManager.getInstance().getIHJobEnabled()) {
            String qty = ApplicationSettings.Instance().getDecimalFormat().format(getStockItem().IHRequiredTransferToVanQty);

            // TextUtils.concat keeps the styled spans from Html.fromHtml, which a plain string
            // join would drop.
            bLoc.setText(TextUtils.concat(bLoc.getText(), " (Quantity required: " + qty + ")"));
        }

        // Anchors the list above the button so the two do not overlap; requestLayout applies the
        // changed rule.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBinListView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE,R.id.multibin_stocktake_list_button_new_item);
        mBinListView.requestLayout();

        Button btnNewItem = (Button) v.findViewById(R.id.multibin_stocktake_list_button_new_item);
        btnNewItem.setVisibility(View.VISIBLE);
        btnNewItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                stockTransferParent.onBackPressed();
            }
        });

        ToggleButton toggleButton = (ToggleButton) v.findViewById(R.id.multibin_stocktake_list_togglebtn_empty);
        toggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows every summary; unchecked shows only those with a positive
                // quantity.
                if(isChecked) {
                    assignAdapter(mStockItemSummaries);
                } else {
                    assignAdapter(filterZeroQtyItemSummaries());
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first fill always uses the full list.
        assignAdapter(mStockItemSummaries);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a new adapter on each call; does nothing if the list view or the summaries are not
     * yet set.
     */
    private void assignAdapter(ArrayList<StockItemSummary> summaries) {
        if (mBinListView != null && summaries != null) {
            mAdapter = new StockTransferBinBreakdownAdapter(
                    mParent,
                    R.layout.multibin_stocktake_bin_breakdown_item,
                    summaries);
            mBinListView.setAdapter(mAdapter);
        }
    }

    /**
     * Keeps only entries with Qty above zero, so for quantities 5, 0 and -2 only the entry with 5
     * remains; the source list is left unchanged.
     */
    private ArrayList<StockItemSummary> filterZeroQtyItemSummaries() {
        ArrayList<StockItemSummary> filteredList = new ArrayList<StockItemSummary>();
        for(int i = 0; i < mStockItemSummaries.size(); i++) {
            if(mStockItemSummaries.get(i).Qty > 0) {
                filteredList.add(mStockItemSummaries.get(i));
            }
        }
        return filteredList;
    }
}
