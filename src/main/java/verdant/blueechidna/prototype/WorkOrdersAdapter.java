/*
 * Array adapter that renders work order summaries as list rows: sequence number, sales order
 * number, product code, formatted quantity, status name, a custom field and a lock indicator. Like
 * the staff adapter, it copies the supplied list into mItems through updateDataSet and serves the
 * count, the items and the rows from that copy. The lock column compares each row's locker with
 * the logged-in user held in the application's data object.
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

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.WorkOrderSummary;
import verdant.blueechidna.prototype.DataModels.WorksOrder;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class WorkOrdersAdapter extends ArrayAdapter<WorkOrderSummary>
{
    private ArrayList<WorkOrderSummary> mItems;
    /**
     * The settings singleton is fetched once when the adapter is created; quantities are formatted
     * with its decimal format.
     */
    private ApplicationSettings as = ApplicationSettings.Instance();

    private Context mContext;

    public WorkOrdersAdapter(Context context, int textViewResourceId, List<WorkOrderSummary> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;

        updateDataSet(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        view = vi.inflate(R.layout.work_orders_list_item, parent, false);

        TextView seqNo = (TextView)view.findViewById(R.id.work_orders_list_item_seqno);
        TextView salesOrdNo = (TextView)view.findViewById(R.id.work_orders_list_item_salesord_num);
        TextView prodCode = (TextView)view.findViewById(R.id.work_orders_list_item_prodcode);
        TextView qty = (TextView)view.findViewById(R.id.work_orders_list_item_qty);
        TextView status = (TextView)view.findViewById(R.id.work_orders_list_item_status);
        TextView customField = (TextView)view.findViewById(R.id.work_orders_list_item_custom_field);
        TextView lockView = (TextView)view.findViewById(R.id.work_orders_list_item_lock_status);

        if(seqNo != null) {
            seqNo.setText(Integer.toString(mItems.get(position).SeqNo));
        }

        if(salesOrdNo != null) {
            int ordNo = mItems.get(position).SalesOrdNo;
            // Negative sales order numbers show "N/A": -1 gives "N/A", 0 gives "0" and 1234 gives
            // "1234".
            salesOrdNo.setText( ordNo > -1 ? Integer.toString(ordNo) : "N/A");
        }

        if(prodCode != null) {
            prodCode.setText(mItems.get(position).ProdCode);
        }

        if(qty != null) {

            qty.setText(as.getDecimalFormat().format(mItems.get(position).ProdQty));
        }

        if(status != null) {
            // The numeric OrdStatus is mapped through WorksOrderStatusEnum.get, and that value's
            // toString is shown.
            status.setText(WorksOrder.WorksOrderStatusEnum.get(mItems.get(position).OrdStatus).toString());
        }

        if(customField != null) {
            customField.setText(mItems.get(position).CustomField1);
        }

        if(lockView != null) {

            // Rows with no locker show a blank lock column; the logged-in user is looked up only
            // when a row has a locker.
            if(mItems.get(position).LockedBy != null) {

                final String loggedInUsername = ScannerSettingsApplication.getInstance().getAppData().getLoggedInUser().Name;
                String lockedBy = mItems.get(position).LockedBy;
                // A BE lock held by the logged-in user shows nothing, and the names are compared
                // ignoring case, so "ADMIN" matches "admin". A BE lock held by anyone else shows
                // "BE", the lock symbol and the locker's name in the BE colour.
                if (mItems.get(position).IsBELocked) {
                    if (!lockedBy.equalsIgnoreCase(loggedInUsername)) {
                        lockView.setTextColor(ApplicationData.COLOUR_BE_LOCKED);
                        lockView.setText("BE" + ApplicationData.LOCK_SYMBOL + mItems.get(position).LockedBy);
                    } else {
                        lockView.setText("");
                    }
                } else {
                    // Any lock that is not a BE lock shows "EXO", the lock symbol and the locker's
                    // name in the EXO colour, even when the logged-in user holds it.
                    lockView.setTextColor(ApplicationData.COLOUR_EXO_LOCKED);
                    lockView.setText("EXO" + ApplicationData.LOCK_SYMBOL + mItems.get(position).LockedBy);
                }
            }
            else {
                lockView.setText("");
            }
        }

        return view;
    }

    public void updateDataSet(List<WorkOrderSummary> workOrders) {
        if (mItems == null) {
            mItems = new ArrayList<WorkOrderSummary>();
        }
        else {
            // The existing list is cleared before copying, so repeated calls replace the rows
            // rather than append to them.
            mItems.clear();
        }

        // Copy the references into our own list rather than keeping the caller's list.
        for(WorkOrderSummary item: workOrders) {
            mItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the adapter's own copy, not the list passed to the base ArrayAdapter.
        return mItems.size();
    }

    @Override
    public WorkOrderSummary getItem(int position) {
        return mItems.get(position);
    }
}
