/*
 * Renders each job line as a row with stock code, description and a picked-over-to-quote quantity.
 * Each row is coloured by whether the line is a kit header, a kit component or a plain line.
 * getView reuses a recycled row when given one and restyles every label on each call, so a
 * recycled row never keeps a previous line's look. findItemPosByBarcode scans the adapter's items
 * to locate a line by a scanned code.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.IH_JobLine;

public class JobsIHPendingListAdapter extends ArrayAdapter<IH_JobLine> {
    /**
     * Supplies the decimal format used for both quantities.
     */
    private ApplicationSettings as = ApplicationSettings.Instance();
    /**
     * Context used to get the layout inflater service.
     */
    private Context mContext;

    /**
     * textViewResourceId only reaches the ArrayAdapter base; getView always inflates the pending
     * list item layout itself.
     */
    public JobsIHPendingListAdapter(Context context, int textViewResourceId, List<IH_JobLine> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = convertView;
        // A new row is inflated only when there is no recycled row to reuse.
        if (rowView == null) {
            rowView = inflater.inflate (R.layout.jobs_ih_pending_list_item, parent, false);
        }

        LinearLayout ll = (LinearLayout)rowView.findViewById (R.id.jobs_ih_pending_list_item_layout);
        TextView stockCodeLabel = (TextView)rowView.findViewById(R.id.jobs_ih_pending_list_item_stockcode);
        TextView descriptionLabel = (TextView)rowView.findViewById(R.id.jobs_ih_pending_list_item_description);
        TextView qtyLabel = (TextView)rowView.findViewById(R.id.jobs_ih_pending_list_item_qty);

        // When the item is null, the row is returned without restyling.
        IH_JobLine line = getItem(position);
        if (line != null) {
            int desColor;
            int bgKitColor;
            boolean bKit;
            boolean bKitLine;

            // Kit header line (type 1) and kit component line (type 2)
            bKit = line.BOMTYPE.equals("K") && line.LINETYPE == 1;
            bKitLine = line.BOMTYPE.equals("K") && line.LINETYPE == 2;

            Typeface tfBold = Typeface.defaultFromStyle(Typeface.BOLD);
            Typeface tfNormal = Typeface.defaultFromStyle(Typeface.NORMAL);

            desColor = Color.BLUE;

            // Header rows use this background, component rows the light grey below, and plain rows
            // black.
            bgKitColor = Color.rgb(183, 172, 220);

            Integer lightGreyColor = Color.rgb(242, 239, 253);

            if (ll != null) {
                if (bKit)
                    ll.setBackgroundColor(bgKitColor);
                else if (bKitLine)
                    ll.setBackgroundColor(lightGreyColor);
                else
                    ll.setBackgroundColor(Color.BLACK);
            }

            // Headers are bold blue, components normal blue, and plain lines normal white; the
            // same three-way choice repeats for the description and quantity labels.
            if (stockCodeLabel != null) {
                stockCodeLabel.setText(line.STOCKCODE);
                if (bKit) {
                    stockCodeLabel.setTypeface(tfBold);
                    stockCodeLabel.setTextColor(desColor);
                } else if (bKitLine) {
                    stockCodeLabel.setTypeface(tfNormal);
                    stockCodeLabel.setTextColor(desColor);
                } else {
                    stockCodeLabel.setTypeface(tfNormal);
                    stockCodeLabel.setTextColor(Color.WHITE);
                }
            }

            if (descriptionLabel != null) {
                descriptionLabel.setText(line.DESCRIPTION);
                if (bKit) {
                    descriptionLabel.setTypeface(tfBold);
                    descriptionLabel.setTextColor(desColor);
                } else if (bKitLine) {
                    descriptionLabel.setTypeface(tfNormal);
                    descriptionLabel.setTextColor(desColor);
                } else {
                    descriptionLabel.setTypeface(tfNormal);
                    descriptionLabel.setTextColor(Color.WHITE);
                }
            }

            if (qtyLabel != null) {
                // Picked quantity, then " / ", then to-quote quantity, both formatted through the
                // same settings format.
                qtyLabel.setText(as.getDecimalFormat().format(line.PICKED_QTY)
                                 +  " / " + as.getDecimalFormat().format(line.TO_QUOTE_QTY));
                if (bKit) {
                    qtyLabel.setTypeface(tfBold);
                    qtyLabel.setTextColor(desColor);
                } else if (bKitLine) {
                    qtyLabel.setTypeface(tfNormal);
                    qtyLabel.setTextColor(desColor);
                } else {
                    qtyLabel.setTypeface(tfNormal);
                    qtyLabel.setTextColor(Color.WHITE);
                }
            }
        }

        return rowView;
    }

    /**
     * Returns the index of the first line whose stock summary accepts the code as one of its
     * barcodes, or -1 when none does; it is a linear scan over the current items.
     */
    public int findItemPosByBarcode(String code) {
        int pos = -1;

        for (int i = 0; i < this.getCount(); i++) {
            IH_JobLine line = this.getItem(i);

            // Each item needs a StockItemSummary for this check.
            if(line.StockItemSummary.isBarcode(code)) {
                pos = i;
                break;
            }
        }

        return pos;
    }
}
