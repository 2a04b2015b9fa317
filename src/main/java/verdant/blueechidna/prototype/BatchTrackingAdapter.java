/*
 * Adapts a list of StockBatchNumber entries into rows that show the batch number, the expiry date
 * and the quantity. The quantity is formatted with the decimal format of the ApplicationSettings
 * instance fetched when the adapter is built.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockBatchNumber;

public class BatchTrackingAdapter extends ArrayAdapter<StockBatchNumber>
    {
    private Context mContext;
    ApplicationSettings applicationSettings;

    public  BatchTrackingAdapter (Context context, int textViewResourceId, List<StockBatchNumber> batches)
        {
        super (context, textViewResourceId, batches);
        mContext = context;
        // The settings instance is fetched once here and reused for every row's quantity
        // formatting.
        applicationSettings = ApplicationSettings.Instance();
        }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
        {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row from batch_tracking_list_item.
        View rowView = layoutInflater.inflate(R.layout.batch_tracking_list_item, parent, false);

        TextView batchTextView = (TextView) rowView.findViewById(R.id.batch_tracking_list_item_batch_number);
        TextView expiryTextView = (TextView) rowView.findViewById(R.id.batch_tracking_list_item_expiry_date);
        TextView countTextView = (TextView) rowView.findViewById(R.id.batch_tracking_list_item_count);

        // Each text view is filled only when the row layout contains it.
        if (batchTextView != null)
            {
            batchTextView.setText(getItem(position).BatchNumber);
            }

        if (expiryTextView != null)
            {
            expiryTextView.setText(getItem(position).ExpiryDate);
            }

        if (countTextView != null)
            {
            countTextView.setText( applicationSettings.getDecimalFormat().format(getItem(position).Quantity));
            }

        return rowView;
        }

    }
