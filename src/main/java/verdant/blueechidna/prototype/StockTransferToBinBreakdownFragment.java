/*
 * Shows the "to" step of a multibin transfer: the bins holding the current stock item, with a
 * green divider and header to set it apart from the "from" step. It swaps the empty-bin toggle for
 * an "other bin" button that asks the activity to open a different bin picker. The list is filled
 * once, unfiltered, when the activity is created.
 */
package verdant.blueechidna.prototype;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import verdant.blueechidna.prototype.Utility.CommonUtils;

public class StockTransferToBinBreakdownFragment extends StockTransferBinBreakdownFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        final NewMultibinStockTransferActivity stockTransferParent = (NewMultibinStockTransferActivity) mParent;

        ColorDrawable colorDrawable = new ColorDrawable(this.mParent.getResources().getColor(R.color.green));
        mBinListView.setDivider(colorDrawable);
        // A 1dp divider converted to pixels for the screen density and rounded to whole pixels.
        mBinListView.setDividerHeight(Math.round(CommonUtils.pxFromDp(this.mParent, 1)));

        TextView bLoc = (TextView) v.findViewById(R.id.multibin_stocktake_bin_list_txt);
        bLoc.setText(Html.fromHtml("<font color='#99CC00'><b>TO BIN</b></font> - Select a bin from a list of bins that contain: " + getStockItem().StockCode));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBinListView.getLayoutParams();
        // Anchors the list above the "other" button so the button stays visible below it.
        layoutParams.addRule(RelativeLayout.ABOVE,R.id.multibin_stocktake_list_button_other);
        mBinListView.requestLayout();

        Button btnNewItem = (Button) v.findViewById(R.id.multibin_stocktake_list_button_other);
        btnNewItem.setVisibility(View.VISIBLE);
        btnNewItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                stockTransferParent.openOtherBinFragment();
            }
        });

        ToggleButton toggleButton = (ToggleButton) v.findViewById(R.id.multibin_stocktake_list_togglebtn_empty);
        // With the toggle hidden, the list always shows every bin, including empty ones.
        toggleButton.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Guarded because either field may still be unset when the activity is created.
        if (mBinListView != null && mStockItemSummaries != null) {
            mAdapter = new StockTransferBinBreakdownAdapter(
                    mParent,
                    R.layout.multibin_stocktake_bin_breakdown_item,
                    mStockItemSummaries);
            mBinListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
