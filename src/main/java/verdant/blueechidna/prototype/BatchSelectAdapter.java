/*
 * Adapts a list of Batch objects into rows that show the batch code, the quantity formatted with
 * the ApplicationSettings decimal format, and the expiry date. It also offers linear lookups by
 * batch code that return either the Batch itself or its index in the adapter.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Batch;

public class BatchSelectAdapter extends ArrayAdapter<Batch>
    {
    private Context mContext;

    public BatchSelectAdapter(Context context, int textViewResourceId, List<Batch> batches) {
        super(context, textViewResourceId, batches);
        mContext = context;


    }

    /**
     * Scans from the first item and returns the first batch whose code equals the argument, or
     * null if none does.
     */
    public Batch getBatchFromBatchCode(String barcode)
        {
        for (int i=0; i<getCount();i++)
            {
            if (getItem(i).BatchCode.equals(barcode))
                {
                return getItem(i);
                }
            }

        return null;
        }

    /**
     * Returns the adapter index of the first matching batch, or -1. The index counts adapter items
     * only, so any list header is not included.
     */
    public int GetPositionFromBatchCode(String barcode)
        {
        int i;
        for (i=0; i<getCount();i++)
            {
            if (getItem(i).BatchCode.equals(barcode))
                {
                return (i);
                }
            }
        return -1;
        }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated for every position.
        View rowView = layoutInflater.inflate(R.layout.batch_select_list_item, parent, false);


        TextView batchCodeTextView = (TextView) rowView.findViewById(R.id.batch_select_item_batch_code);
        TextView batchQtyTextView  = (TextView) rowView.findViewById(R.id.batch_select_item_batch_qty);
        // Despite its name, this view displays the batch's expiry date.
        TextView batchNumberTextView  = (TextView) rowView.findViewById(R.id.batch_select_item_batch_expiry);

        // The null checks let the row layout leave out any of the three text views.
        if (batchCodeTextView != null)
            {
            batchCodeTextView.setText(getItem(position).BatchCode);
            }

        ApplicationSettings as = ApplicationSettings.Instance();

        if (batchQtyTextView != null)
            {

            batchQtyTextView.setText(as.getDecimalFormat().format(getItem(position).Quantity));
            }

        if (batchNumberTextView != null)
            {
            batchNumberTextView.setText(getItem(position).ExpiryDate);
            }

            return rowView;
        }
    }
