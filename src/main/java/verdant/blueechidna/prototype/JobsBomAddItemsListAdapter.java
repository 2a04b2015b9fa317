/*
 * Shows stock items in the BOM add-items list, each row with bin, stock code, description, unit
 * and a quantity. For items with a BOM line quantity, the quantity text compares the picked amount
 * with the line quantity times a BOM multiplier set through setBomQty, and is coloured by how
 * close the pick is. The adapter must be created with the JobsBomMainActivity as its context,
 * because it reads the add-items fragment from that activity to decide whether an item's BOM is
 * known.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class JobsBomAddItemsListAdapter extends ArrayAdapter<StockItemSummary> {
    private Context mContext;
    private JobsBomAddItemsFragment mAddItemsFragment;
    private ApplicationSettings as = ApplicationSettings.Instance();
    /**
     * Multiplier applied to each item's BomLineQty to get the target quantity; starts at 1 so the
     * target equals the line quantity until setBomQty is called.
     */
    private int mBomQty = 1;
    private JobsBomMainActivity mMainActivity;

    public JobsBomAddItemsListAdapter(Context context, int textViewResourceId, List<StockItemSummary> objects)
    {
        // objects is the list of stock item summaries
        super(context, textViewResourceId, objects);
        mContext = context;
        // The cast fails unless the context is a JobsBomMainActivity.
        mMainActivity = (JobsBomMainActivity) context ;
        // Read once here, so the activity must already have created its add-items fragment (it
        // does so in onCreate) before this adapter is built.
        mAddItemsFragment = mMainActivity.getJobsBomAddItemsFragment();
    }

    public void setBomQty(int qty)
    {
        mBomQty = qty ;
        // Redraws the visible rows so every target quantity is recomputed with the new multiplier.
        notifyDataSetChanged ();
    }
    @Override
    public int getPosition(StockItemSummary summary) {
        return super.getPosition(summary);
    }
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // reuse the recycled view if there is one
        View v = view;
        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            v = vi.inflate(R.layout.jobs_bom_add_items_list_item, parent, false);
        }
        // and populate the appropriate fields
        TextView BinCodeTextView = (TextView)v.findViewById(R.id.jobs_bom_add_items_bincode);
        TextView StockCodeTextView = (TextView)v.findViewById(R.id.jobs_bom_add_items_stockcode);
        TextView DescriptionTextView = (TextView)v.findViewById(R.id.jobs_bom_add_items_description);
        TextView UnitTextView = (TextView)v.findViewById(R.id.jobs_bom_add_items_unit);
        TextView QtyTextView = (TextView)v.findViewById(R.id.jobs_bom_add_items_qty);

        // A null item leaves the row as inflated or recycled, with none of its fields changed.
        StockItemSummary item = getItem(position);

        if (item != null) {

            if (BinCodeTextView != null)
                BinCodeTextView.setText(item.BinCode);

            if (StockCodeTextView != null)
                StockCodeTextView.setText(item.StockCode);

            if (DescriptionTextView != null)
                DescriptionTextView.setText(item.getDescription());

            if (UnitTextView != null)
                UnitTextView.setText(item.Pack);

            if (QtyTextView != null) {
                // Example: NewQty 3, BomLineQty 2 and mBomQty 2 give the target 4, so the text
                // reads "3 of 4" and, for a known BOM, is yellow because 0 < 3 < 4.
                if (item.BomLineQty > 0) {
                    QtyTextView.setText(as.getDecimalFormat().format(item.NewQty) + " of " + as.getDecimalFormat().format(item.BomLineQty * mBomQty));
                    // The colour is set only when the row's BomName matches a BOM in the add-items
                    // fragment. Otherwise it is shown in white.
                    if (mAddItemsFragment.getBomByName(item.BomName) !=null ) {
                        // Picking exactly the target is green, more than the target is red, some
                        // but less is yellow, and none is white; every branch sets a colour so a
                        // recycled row never keeps its previous one.
                        if (item.NewQty == item.BomLineQty * mBomQty) {
                            QtyTextView.setTextColor(Color.GREEN);
                        } else if (item.NewQty > item.BomLineQty * mBomQty) {
                            QtyTextView.setTextColor(Color.RED);
                        } else if (item.NewQty > 0) {
                            QtyTextView.setTextColor(Color.YELLOW);
                        } else {
                            QtyTextView.setTextColor(Color.WHITE);
                        }
                    } else {
                        QtyTextView.setTextColor(Color.WHITE);
                    }
                }
                else
                {
                    // Items without a positive BOM line quantity show only the picked amount,
                    // always in white.
                    QtyTextView.setText(as.getDecimalFormat().format(item.NewQty));
                    QtyTextView.setTextColor(Color.WHITE);
                }
            }
        }

        // the view must be returned to the list
        return v;

    }
}
