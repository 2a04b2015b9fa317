/*
 * Lists exception items, one row per item, showing the stock code, the description and two
 * formatted quantities. The constructor copies the given list into mItems through updateDataSet.
 * getView builds each row from mItems by position. setAllowUncostedGoods controls whether the
 * uncosted quantity is added to the first quantity column. Neither setAllowUncostedGoods nor
 * updateDataSet calls notifyDataSetChanged, so the caller must refresh the list after using them.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.ExceptionItem;

/**
 * Rows are read from mItems, a private copy filled by updateDataSet. The row count also comes
 * from mItems.
 */
public class ExceptionsItemAdapter extends ArrayAdapter<ExceptionItem>
{

    /**
     * Off by default, so the first quantity column shows EXO_Qty alone until this is switched on.
     */
    private boolean mAllowUncostedGoods = false;

    private Context mContext;
    private ArrayList<ExceptionItem> mItems;
    /**
     * Supplies the decimal format used for both quantity columns.
     */
    private ApplicationSettings as = ApplicationSettings.Instance();

    public ExceptionsItemAdapter(Context context, int viewResourceId, ArrayList<ExceptionItem> itemsArrayList)
    {

        super(context, viewResourceId, itemsArrayList);
        mContext=context;

        updateDataSet(itemsArrayList);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // between rows.
        View mView=inflater.inflate(R.layout.exceptions_list_item, parent, false);

        TextView stockcode = mView.findViewById(R.id.exceptions_list_item_stockcode_label);
        TextView desc = mView.findViewById(R.id.exceptions_list_item_desc_label);
        TextView exoQty = mView.findViewById(R.id.exceptions_list_item_exoqty_label);
        TextView beQty = mView.findViewById(R.id.exceptions_list_item_beqty_label);

        // Any position beyond the end of mItems gets a hidden row.
        if (position >= mItems.size())
        {
            mView.setVisibility(View.GONE);
            return mView;
        }

        // With EXO_Qty 5 and EXO_Uncosted_Qty 2, the row shows 7 when uncosted goods are allowed
        // and 5 when they are not.
        double exo_qty = mItems.get(position).EXO_Qty;
        if (mAllowUncostedGoods)
        {
            exo_qty += mItems.get(position).EXO_Uncosted_Qty;
        }

        // Each label is filled only if the layout contains it, so a layout can leave any of the
        // columns out.
        if (null != stockcode)
        {
            stockcode.setText(mItems.get(position).getStockcodeWithDecals());
        }

        if (null != desc)
        {
            desc.setText(mItems.get(position).Description);
        }

        if (null != exoQty)
        {
            exoQty.setText(as.getDecimalFormatExceptions().format(exo_qty));
        }

        if (null != beQty)
        {
            beQty.setText(as.getDecimalFormatExceptions().format(mItems.get(position).BE_Qty));
        }

        return mView;
    }

    public void setAllowUncostedGoods(boolean allowUncosted)
    {
        mAllowUncostedGoods = allowUncosted;
    }

    /**
     * Replaces the contents of the same list instance rather than merging into it, and keeps
     * duplicate entries.
     */
    public void updateDataSet(List<ExceptionItem> items)
    {
        if (null == mItems)
        {
            mItems = new ArrayList<>();
        }
        else
        {
            mItems.clear();
        }

        mItems.addAll(items);
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public ExceptionItem getItem(int position)
    {
        return mItems.get(position);
    }
}
