/*
 * Shows each order item still to pack as a row with its back-end stock code, its description with
 * batch and serial numbers, and the quantity left to pack. It also looks up a row by a scanned
 * barcode, so callers can find the matching item in the list.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.R;

public class AeroBoxPackingStockItemsAdapter extends ArrayAdapter<OrderItem>{
    private Context mContext;
    private ApplicationSettings as = ApplicationSettings.Instance();

    public AeroBoxPackingStockItemsAdapter(Context context, int tvResId, List<OrderItem> objects) {
        super(context, tvResId, objects);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The recycled row is reused when the list supplies one; a new row is inflated only when
        // there is none.
        if(convertView == null){

            convertView = inflater.inflate(R.layout.aero_box_packing_stock_item_list_item, parent, false);
        }
        TextView lblStockCode = (TextView)convertView.findViewById(R.id.txt_stockcode);
        TextView lblQuantity = (TextView)convertView.findViewById(R.id.txt_quantity);
        TextView lblDesc = (TextView) convertView.findViewById(R.id.txt_description);

        // The order item may have no linked Item. Code and description are then left blank, but
        // the remaining quantity is still shown.
        Item item = getItem(position).getItem();
        if(lblStockCode != null ) {
            lblStockCode.setText(item != null ? item.getBackEndId() : "");
        }

        if(lblDesc != null ) {
            lblDesc.setText(item != null ? getItem(position).getDescriptionWithBatchSerialNumbers(false) : "");
        }

        // Unlike the other labels, the quantity label is not null-checked, so the row layout must
        // contain txt_quantity.
        lblQuantity.setText(as.getDecimalFormat().format(getItem(position).getRemainingAmountToPackQty()));

        return convertView;
    }

    /**
     * Scans rows in order and returns the adapter index of the first one whose Item accepts the
     * barcode, or -1 if none does. Rows without an Item are skipped. In a ListView with one
     * header, that row sits at list position index + 1.
     */
    public int findItemPosByBarcode(String barcode){
        for(int i=0;i<getCount();i++){
            OrderItem oi = getItem(i);
            Item item = oi.getItem();
            if(item!=null){
                if(item.isBarcode(barcode)){
                    return i;
                }
            }
        }
        return -1;
    }

}
