/*
 * Draws one row per stock item and writes each checkbox change straight into that item's Checked
 * field. The fragment's filtered list holds the same objects as its full list, so a save sees
 * these edits. Rows are inflated fresh on each call, and the item quantity is formatted with the
 * app's decimal format.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class JobsBomSummaryListAdapter extends ArrayAdapter<StockItemSummary> {

    private Context mContext;
    private boolean checkExoSync=false;
    private ApplicationSettings settings = ApplicationSettings.Instance();


    public void setCheckExoSync(boolean bln){
        checkExoSync = bln;
    }

    public JobsBomSummaryListAdapter(Context context, int resource, List<StockItemSummary> objects) {
        super(context, resource, objects);
        mContext=context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.jobs_bom_summary_list_item, parent, false);

        TextView stock_code = (TextView)rowView.findViewById(R.id.jobs_bom_summary_list_item_stockcode);
        TextView bom = (TextView)rowView.findViewById(R.id.jobs_bom_summary_list_item_bom);
        TextView qty = (TextView)rowView.findViewById(R.id.jobs_bom_summary_list_item_qty);
        TextView description = (TextView)rowView.findViewById(R.id.jobs_bom_summary_list_item_description);
        TextView unit = (TextView)rowView.findViewById(R.id.jobs_bom_summary_list_item_unit);

        CheckBox checked = (CheckBox)rowView.findViewById(R.id.jobs_bom_summary_list_item_checked);

        if(stock_code!=null){
            stock_code.setText(this.getItem(position).StockCode);
        }

        if(bom!=null){
            bom.setText(this.getItem(position).BomName);
        }

        if(description!=null){
            description.setText(this.getItem(position).getDescription());
        }

        if(unit!=null){
            unit.setText(this.getItem(position).Pack);
        }

        if(qty!=null){
            qty.setText(settings.getDecimalFormat().format(this.getItem(position).Qty));
        }

        // The box is set before its listener is attached, so restoring the stored state does not
        // write back.
        if(checked!=null){
            checked.setChecked(this.getItem(position).Checked);
        }

        checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the final position captured for this row to update the backing item.
                getItem(position).Checked = isChecked;
            }
        });

        return rowView;
    }

    /**
     * Returns the adapter position of the first item whose isBarcode accepts the barcode, or -1 if
     * none does. Positions count the shown list only, so items hidden by the fragment's filter are
     * not found.
     */
    public int findItemPosByBarcode(String barcode ){
        int i=0;

        for (i=0; i<this.getCount(); i++){
            if (this.getItem(i).isBarcode(barcode))
                return i;
        }
        //not found
        return -1;
    }
}
