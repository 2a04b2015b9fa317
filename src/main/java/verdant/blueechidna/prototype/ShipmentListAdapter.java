/*
 * Turns a list of shipment header records into list rows, one newly inflated row per position,
 * showing number, vessel, ETA and departure dates, carrier, ship method and status. The
 * constructor passes the items to ArrayAdapter and then to updateDataSet. From then on the
 * overridden getView, getCount and getItem read only mItems, so the rows change only when
 * updateDataSet is called again.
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

import verdant.blueechidna.prototype.DataModels.ShipmentHdrModel;

/**
 * Rows, items and the row count are drawn from mItems, a private copy filled by updateDataSet.
 */
public class ShipmentListAdapter extends ArrayAdapter<ShipmentHdrModel> {
    private Context mContext;
    /**
     * Null until the first updateDataSet call. The constructor makes that call, so the list exists
     * before getCount is first asked.
     */
    ArrayList<ShipmentHdrModel> mItems;

    public ShipmentListAdapter(Context context, int resourceId,
                               List<ShipmentHdrModel> items) {
        super(context, resourceId, items);
        this.mContext = context;
        updateDataSet(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call, and any recycled convertView passed in is
        // discarded.
        convertView = inflater.inflate(R.layout.shipment_list_item, parent, false);

        TextView shipmentNumberText = (TextView) convertView
                .findViewById(R.id.shipment_list_item_shipment_number);

        TextView vesselText = (TextView) convertView
                .findViewById(R.id.shipment_list_item_vessel);

        TextView etaText = (TextView) convertView
                .findViewById(R.id.shipment_list_item_eta_date);

        TextView depText = (TextView) convertView
                .findViewById(R.id.shipment_list_item_dep_date);

        TextView carrierText = (TextView) convertView
                .findViewById(R.id.shipment_list_item_carrier);

        TextView shipmentMethodText = (TextView) convertView
                .findViewById(R.id.shipment_list_item_ship_method);

        TextView statusText = (TextView) convertView
                .findViewById(R.id.shipment_list_item_status);

        // Each field is filled only when the layout has a view with the matching id; a missing
        // view just skips that field. Seqno is an int, so 1042 is shown as the text 1042.
        if (shipmentNumberText != null)
            shipmentNumberText
                    .setText(Integer.toString(mItems.get(position).Seqno));

        if (vesselText != null)
            vesselText.setText(mItems.get(position).Vessel);

        if (etaText != null)
            etaText.setText(mItems.get(position).ETA_Date);

        if (depText != null)
            depText.setText(mItems.get(position).DEP_Date);

        if (carrierText != null)
            carrierText.setText(mItems.get(position).Carrier);

        if (shipmentMethodText != null)
            shipmentMethodText
                    .setText(mItems.get(position).ShipMethodDisplayName);

        if (statusText != null)
            statusText.setText(mItems.get(position).StatusDisplayName);

        return convertView;

    }

    /**
     * Keeps one ArrayList, clearing it instead of replacing it, and copies the references one at a
     * time. Adding to or removing from the caller's list later therefore has no effect on the
     * rows. An empty list gives zero rows, and a null list throws in the loop.
     */
    public void updateDataSet(List<ShipmentHdrModel> items) {
        if (mItems == null) {
            mItems = new ArrayList<ShipmentHdrModel>();
        } else {
            mItems.clear();
        }

        for (ShipmentHdrModel p : items) {
            mItems.add(p);
        }
        // Makes the attached list view ask getCount and getView again for the new contents.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ShipmentHdrModel getItem(int position) {
        return mItems.get(position);
    }
}
