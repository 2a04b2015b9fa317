/*
 * Shows stocktake batches as list rows with batch code, quantity, expiry and an optional
 * last-stocktake date. Counted rows are coloured to show how the new count compares with the
 * recorded quantity. getBatchFromBatchCode searches the adapter's current items by exact code. Two
 * setters switch colouring and the last-stocktake column for rows drawn after the change.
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

import verdant.blueechidna.prototype.DataModels.Batch;

public class BinStocktakeBatchSelectAdapter extends ArrayAdapter<Batch> {

    private Context mContext;
    private boolean doColour = true;
    private boolean displayLastStocktake = false;

    public BinStocktakeBatchSelectAdapter(Context context, int textViewResourceId, List<Batch> items) {
        super(context, textViewResourceId, items);
        mContext = context;
    }

    /**
     * Linear search of the current items; returns the first exact, case-sensitive match, or null
     * if none matches.
     */
    public Batch getBatchFromBatchCode(String batchCode) {
        Batch result = null;
        for(int i = 0; i < getCount(); i++) {
            Batch b = getItem(i);
            if(b.BatchCode.equals(batchCode)) {
                result = b;
                break;
            }
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call, so a colour or visibility set for an earlier row
        // never carries over.
        View v = inflater.inflate(R.layout.batch_select_list_item, parent, false);

        TextView batchCode = (TextView) v.findViewById(R.id.batch_select_item_batch_code);
        TextView batchQty = (TextView) v.findViewById(R.id.batch_select_item_batch_qty);
        TextView batchExpiry = (TextView) v.findViewById(R.id.batch_select_item_batch_expiry);
        TextView lastStocktake = (TextView) v.findViewById(R.id.batch_select_item_last_stocktake);

        if (batchCode != null) {
            batchCode.setText(getItem(position).BatchCode);
            setTextViewColour(position, batchCode);
        }

        ApplicationSettings s = ApplicationSettings.Instance();

        if (batchQty != null) {
            // NewQuantity of -1 marks a batch not yet counted, so the recorded Quantity is shown
            // instead.
            if(getItem(position).NewQuantity != -1) {
                batchQty.setText(s.getDecimalFormat().format(getItem(position).NewQuantity));
            } else {
                batchQty.setText(s.getDecimalFormat().format(getItem(position).Quantity));
            }
            setTextViewColour(position, batchQty);
        }

        if (batchExpiry != null) {
            batchExpiry.setText(getItem(position).ExpiryDate);
            setTextViewColour(position, batchExpiry);
        }

        if(lastStocktake != null) {
            // Hidden with GONE rather than left empty, so the row takes no space for the column.
            if(displayLastStocktake) {
                lastStocktake.setVisibility(View.VISIBLE);
                lastStocktake.setText(getItem(position).LastStocktake);
            }
            else {
                lastStocktake.setVisibility(View.GONE);
            }
        }

        return v;
    }

    public void setDoColour(boolean doColour) {
        this.doColour = doColour;
    }

    public void setDisplayLastStocktake(boolean display) {
        this.displayLastStocktake = display;
    }

    /**
     * Green when the count is above the recorded quantity, orange when below, gray when equal.
     * Uncounted rows (NewQuantity -1) or doColour false leave the layout's colour.
     */
    private void setTextViewColour(int position, TextView tv)
    {
        if(!doColour)
            return;

        // The loop only acts once i reaches position, so a position outside 0..getCount()-1
        // changes nothing.
        for(int i = 0; i < getCount(); i++)
        {
            if(position == i)
            {
                Batch b = getItem(position);
                if(b.NewQuantity != -1) {
                    if(b.NewQuantity > b.Quantity)
                        tv.setTextColor(Color.GREEN);
                    else if(b.NewQuantity < b.Quantity)
                        tv.setTextColor(Color.rgb(255, 106, 00));
                    else if (b.NewQuantity == b.Quantity)
                        tv.setTextColor(Color.GRAY);
                }
                return;
            }
        }

    }
}
