/*
 * Maps each login-detail record to a list row showing its product, username and last activity
 * date. The constructor passes the list to ArrayAdapter and also copies it into mItems through
 * updateDataSet, and getView reads rows from that copy by position.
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

import verdant.blueechidna.prototype.DataModels.LoginAdminUserDetails;

/**
* 
* Class:        LoginAdminUserAdapter
* Description:  Inherits an ArrayAdapter and is responsible 
*               for mapping LoginAdminUserDetails objects to
*               UI list items.
*/
public class LoginAdminUserAdapter extends ArrayAdapter<LoginAdminUserDetails> {
	/**
	 * Own copy of the rows; getView indexes it with the adapter position.
	 */
	ArrayList<LoginAdminUserDetails> mItems;
	private ApplicationSettings as = ApplicationSettings.Instance();
	private Context mContext;

	public LoginAdminUserAdapter(Context context, int textViewResourceId,
			List<LoginAdminUserDetails> items) {

		super(context, textViewResourceId, items);
		mContext = context;
		updateDataSet(items);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		// A new row view is inflated on every call, and convertView is not reused.
		View v = vi.inflate(R.layout.login_admin_list_item, parent, false);
        
        // fill in any details dynamically here
        TextView tvProductLabel = (TextView) v.findViewById(R.id.login_admin_list_item_product_label);
        TextView tvUsernameLabel  = (TextView) v.findViewById(R.id.login_admin_list_item_username_label);
        TextView tvActivityDateLabel = (TextView) v.findViewById(R.id.login_admin_list_item_last_activity_label);
        
        // Each label is filled only if the row layout contains it, so a missing view is skipped
        // rather than failing.
        if(tvProductLabel != null){
        	tvProductLabel.setText(mItems.get(position).getProduct());
        }
        
        if(tvUsernameLabel != null){
        	tvUsernameLabel.setText(mItems.get(position).Username);
        }
    
        if(tvActivityDateLabel != null){
        	tvActivityDateLabel.setText(mItems.get(position).ActivityDate);
        }
        
		return v;
	}
	
	/**
	 * Rebuilds mItems in the given order; items must be non-null because it is iterated directly.
	 */
	public void updateDataSet(List<LoginAdminUserDetails> items){
		//clear items and re-add
		if(mItems == null){
			mItems = new ArrayList<LoginAdminUserDetails>();
		}else{
			mItems.clear();
		}
		
		for (LoginAdminUserDetails item : items) {
			mItems.add(item);
		}
	}	
}
