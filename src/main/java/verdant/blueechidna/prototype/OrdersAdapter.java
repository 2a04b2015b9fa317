/*
 * Inflates one list row per goods-receipted purchase order header. Each row shows the order
 * number, due date, supplier name, inwards goods receipt number and a selection marker.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderHeader;
import verdant.blueechidna.prototype.Utility.CommonUtils;

/**
 * Adapter class for goods receipted purchase order list.
 *
 */
public class OrdersAdapter extends ArrayAdapter<GoodsReceiptedPurchaseOrderHeader> {

    /**
     * Kept only to look up the layout inflater in getView.
     */
    private Context mContext;

    /**
     * Adapter constructor.
     *
     * @param context Context of caller
     * @param textViewResourceId Text view resource id
     * @param orders List of orders to display
     */
    public OrdersAdapter(Context context, int textViewResourceId, List<GoodsReceiptedPurchaseOrderHeader> orders) {
        super(context, textViewResourceId, orders);

        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call because convertView is never reused.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.goods_receipted_purchase_order_list_item, parent, false);

        TextView rowOrderNumber = (TextView) rowView.findViewById(R.id.gr_list_item_purchase_order_no);
        TextView rowSupplierName = (TextView) rowView.findViewById(R.id.gr_list_item_supplier_name);
        TextView rowInwardsGoodsReceipt = (TextView) rowView.findViewById(R.id.gr_list_item_inwards_goods_receipt);
        TextView rowSelected = (TextView) rowView.findViewById(R.id.gr_list_item_selected);
        TextView rowDueDate = (TextView) rowView.findViewById(R.id.gr_list_item_due_date);

        // Each view is null-checked, so a row layout lacking a field just skips it.
        if (rowOrderNumber != null) {
            rowOrderNumber.setText(Integer.toString(getItem(position).PurchaseOrderNumber));
        }

        if (rowDueDate != null) {
            rowDueDate.setText(CommonUtils.getInstance().getDateOnlyFormat(getItem(position).DueDate));
        }
        
        if (rowSupplierName != null) {
            rowSupplierName.setText(getItem(position).SupplierName);
        }

        if (rowInwardsGoodsReceipt != null) {
            // -1 means the order has no inwards goods receipt, shown as "N/A".
            if (getItem(position).InwardsGoodsHeaderSeqno != -1) {
                rowInwardsGoodsReceipt.setText(Integer.toString(getItem(position).InwardsGoodsHeaderSeqno));
            } else {
                rowInwardsGoodsReceipt.setText("N/A");
            }
        }

        if (rowSelected != null) {
            // Selected rows show "GET"; all others are blank.
            rowSelected.setText(getItem(position).SelectedRow ? "GET" : "");
        }

        return rowView;
    }

}
