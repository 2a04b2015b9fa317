/*
 * Lists uncosted stock lines, each showing the supplier account number and name, the PO and IWG
 * header numbers, and the uncosted quantity. The constructor gives the list to ArrayAdapter and
 * copies it into mItems, which getView reads by position. getCount is inherited, so the row count
 * follows the list passed to the constructor.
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

import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsUncosted;

public class ExceptionsItemDetailUncostedAdapter extends ArrayAdapter<ExceptionItemDetailsUncosted>
{

    private Context mContext;
    /**
     * Package-private row data. updateDataSet replaces its contents in place.
     */
    ArrayList<ExceptionItemDetailsUncosted> mItems;
    private ApplicationSettings as = ApplicationSettings.Instance();

    public ExceptionsItemDetailUncostedAdapter(Context context,
                                                 int viewResourceId,
                                                 List<ExceptionItemDetailsUncosted> items)
    {

        super(context, viewResourceId, items);
        this.mContext=context;

        updateDataSet(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated for each position, without reusing convertView.
        View mView=inflater.inflate(R.layout.exceptions_item_detail_uncosted, parent,false);

        TextView txtAccno = mView.findViewById(R.id.exceptions_item_detail_uncosted_supplier_accno);
        TextView txtName = mView.findViewById(R.id.exceptions_item_detail_uncosted_supplier_name);
        TextView txtPoHdr = mView.findViewById(R.id.exceptions_item_detail_uncosted_po_number);
        TextView txtIWGHdr = mView.findViewById(R.id.exceptions_item_detail_uncosted_iwg_number);
        TextView txtQty = mView.findViewById(R.id.exceptions_item_detail_uncosted_quantity);


        if (null != txtAccno)
        {
            // The "" prefix makes the value text, so setText does not treat a number as a resource
            // ID.
            txtAccno.setText("" + mItems.get(position).SupplierAccno);
        }

        if (null != txtName)
        {
            txtName.setText(mItems.get(position).SupplierName);
        }

        if (null != txtPoHdr)
        {
            txtPoHdr.setText("" + mItems.get(position).PO_HDR);
        }

        if (null != txtIWGHdr)
        {
            txtIWGHdr.setText("" + mItems.get(position).IWG_HDR);
        }

        if (null != txtQty)
        {
            // Formatted with the same exceptions decimal format used by the other exception lists.
            txtQty.setText(as.getDecimalFormatExceptions().format(mItems.get(position).EXO_Uncosted));
        }

        return mView;
    }

    /**
     * items must not be null here, because addAll would throw on a null argument.
     */
    public void updateDataSet(List<ExceptionItemDetailsUncosted> items)
    {
        if (null == mItems)
        {
            mItems = new ArrayList<>();
        }
        else
        {
            mItems.clear();
        }

        mItems.addAll(items);
    }
}
