/*
 * Binds users to list rows showing the name, the role name and a tick or a cross for each of five
 * system access flags. The adapter keeps its own list in mItems, which getView reads and
 * updateDataSet refills.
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

import verdant.blueechidna.prototype.DataModels.User;

public class UsersAdapter extends ArrayAdapter<User>
{
    private Context mContext;
    ArrayList<User> mItems;

    public UsersAdapter(Context context, int resource, List<User> objects)
    {
        super(context, resource, objects);
        mContext = context;
        updateDataSet(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater view =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        View listItem = view.inflate(R.layout.manage_users_list_item, parent, false);

        // Rows read mItems, which is a separate ArrayList filled by updateDataSet, not the list
        // handed to the superclass.
        User p = mItems.get(position);

        if(p != null )
        {
            TextView nameTxt = (TextView) listItem.findViewById(R.id.manage_users_name_list_item_label);
            TextView roleTxt = (TextView) listItem.findViewById(R.id.manage_users_role_list_item_label);

            if(nameTxt != null)
            {
                nameTxt.setText(p.Name);
            }

            if(roleTxt != null)
            {
                // A non-null user must have a non-null UserRole, or this line throws.
                roleTxt.setText(p.UserRole.Name);
            }

            updateCheckbox(listItem, R.id.manage_users_pick_list_item_label, p.AccessPickingSystem);
            updateCheckbox(listItem, R.id.manage_users_stock_list_item_label, p.AccessStocktakeSystem);
            updateCheckbox(listItem, R.id.manage_users_sign_list_item_label, p.AccessDeliverySignOffSystem);
            updateCheckbox(listItem, R.id.manage_users_receipt_list_item_label, p.AccessGoodsReceiptedSystem);
            updateCheckbox(listItem, R.id.manage_users_stock_adjust_item_label, p.AccessStockAdjustSystem);
        }
        
        return listItem;
    }
    
    private void updateCheckbox(View view, int id, boolean result)
    {
    	TextView textView = (TextView) view.findViewById(id);

        if (textView != null)
        {
            // True shows a tick mark and false shows a cross mark.
            textView.setText(result ? "\u2713" : "\u274C");
        }
    }

    public void updateDataSet(List<User> list)
    {
        // The list is allocated on the first call from the constructor and cleared on later calls;
        // a null argument throws in the loop below.
        if(mItems==null) mItems = new ArrayList<>();
        else mItems.clear();

        for(User x: list)
        {
            mItems.add(x);
        }
    }
}
