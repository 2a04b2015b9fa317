/*
 * Lists stock transaction history rows, each showing the sequence number, post time, transaction
 * type, two references, batch, quantity and new quantity. The constructor hands the list to
 * ArrayAdapter and also copies it into mItems through updateDataSet. getView reads every field
 * from mItems by position. getCount is not overridden, so the row count comes from the list given
 * to ArrayAdapter. That list and mItems must therefore stay the same length.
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

import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsStockTransHistory;

public class ExceptionsItemDetailStockTransAdapter extends ArrayAdapter<ExceptionItemDetailsStockTransHistory>
{

    private Context mContext;
    /**
     * Package-private, so other classes in this package can reach the row data directly.
     */
    ArrayList<ExceptionItemDetailsStockTransHistory> mItems;
    private ApplicationSettings as = ApplicationSettings.Instance();

    public ExceptionsItemDetailStockTransAdapter(Context context,
                                                 int viewResourceId,
                                                 List<ExceptionItemDetailsStockTransHistory> items)
    {

        super(context, viewResourceId, items);
        this.mContext=context;

        updateDataSet(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each row is inflated afresh and convertView is ignored.
        View mView=inflater.inflate(R.layout.exceptions_item_detail_stock_trans, parent,false);

        TextView txtSeqno = mView.findViewById(R.id.exceptions_item_detail_stock_trans_seqno);
        TextView txtPostTime = mView.findViewById(R.id.exceptions_item_detail_stock_trans_posttime);
        TextView txtTransType = mView.findViewById(R.id.exceptions_item_detail_stock_trans_transtype);
        TextView txtRef1 = mView.findViewById(R.id.exceptions_item_detail_stock_trans_ref1);
        TextView txtRef2 = mView.findViewById(R.id.exceptions_item_detail_stock_trans_ref2);
        TextView txtBatch = mView.findViewById(R.id.exceptions_item_detail_stock_trans_batch);
        TextView txtQty = mView.findViewById(R.id.exceptions_item_detail_stock_trans_qty);
        TextView txtNewQty = mView.findViewById(R.id.exceptions_item_detail_stock_trans_new_qty);

        // Each label is filled only when the layout contains it.
        if (null != txtSeqno)
        {
            // Concatenating with "" turns the number into text. Passing an int to setText would
            // instead be read as a string resource ID.
            txtSeqno.setText("" + mItems.get(position).Seqno);
        }

        if (null != txtPostTime)
        {
            txtPostTime.setText(mItems.get(position).PostTime);
        }

        if (null != txtTransType)
        {
            //TODO : translate values into help string table entries
            txtTransType.setText("" + mItems.get(position).TransType);
        }

        if (null != txtRef1)
        {
            txtRef1.setText(mItems.get(position).Ref1);
        }

        if (null != txtRef2)
        {
            txtRef2.setText(mItems.get(position).Ref2);
        }

        if (null != txtBatch)
        {
            txtBatch.setText(mItems.get(position).Batchcode);
        }

        if (null != txtQty)
        {
            txtQty.setText(as.getDecimalFormatExceptions().format(mItems.get(position).Quantity));
        }

        if (null != txtNewQty)
        {
            txtNewQty.setText(as.getDecimalFormatExceptions().format(mItems.get(position).NewQuantity));
        }

        return mView;
    }

    /**
     * A null list leaves mItems empty rather than throwing; otherwise its contents are replaced,
     * not merged.
     */
    public void updateDataSet(List<ExceptionItemDetailsStockTransHistory> items)
    {
        if (null == mItems)
        {
            mItems = new ArrayList<>();
        }
        else
        {
            mItems.clear();
        }

        if (null != items)
        {
            mItems.addAll(items);
        }
    }
}
