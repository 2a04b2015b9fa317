/*
 * Builds one list row per transfer request summary, showing the sequence number, the request and
 * required dates, one location, the user with any lock marker, and the back-end status. The
 * bTransfering flag given to the constructor decides which location the row shows. The lock marker
 * is worked out against the logged-in user held by the application singleton.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.DATransferRequestSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class DATransferRequestsAdapter extends ArrayAdapter<DATransferRequestSummary> {
	private ApplicationSettings as = ApplicationSettings.Instance();
	private Context mContext;
	/**
	 * True shows the destination location (ToLocString) and false the source (FromLocString); it
	 * is set once in the constructor.
	 */
	private boolean mbTransfering = false;
    public DATransferRequestsAdapter(Context context, int resource, List<DATransferRequestSummary> items, boolean bTransfering) {
        super(context,  resource, items);
        mContext = context;
        mbTransfering = bTransfering;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused, so every call inflates a new row. Each view below is
        // null-checked, so a layout that lacks one of them still fills in the rest.
        View rowView = mInflater.inflate(R.layout.transfer_requests_list_item,parent,false);
        TextView seqNo = (TextView) rowView.findViewById(R.id.transfer_requests_list_item_seqno);
        TextView requestDate = (TextView) rowView.findViewById(R.id.transfer_requests_list_item_requested);
        TextView requiredDate = (TextView) rowView.findViewById(R.id.transfer_requests_list_item_required);
        TextView toLocString = (TextView) rowView.findViewById(R.id.transfer_requests_list_item_to);
        TextView user = (TextView) rowView.findViewById(R.id.transfer_requests_list_item_user);
        TextView beStatus = (TextView) rowView.findViewById(R.id.transfer_requests_list_item_be_status);
        
        DATransferRequestSummary item = getItem(position);
        if (item != null)
        {
        	if (seqNo != null)
			{
        		seqNo.setText(Integer.toString(item.StockRequestSeqno));
			}
			
			if (requestDate != null)
			{
                requestDate.setText(CommonUtils.getInstance().getDateOnlyFormat(item.RequestDate));
			}

			if (requiredDate != null)
			{
                requiredDate.setText(CommonUtils.getInstance().getDateOnlyFormat(item.RequireDate));
			}
			
			if (toLocString != null)
			{
    			if (mbTransfering == true)
    				toLocString.setText(item.ToLocString);
    			else
    				toLocString.setText(item.FromLocString);
			}
            if (user != null)
            {
                String strUser = "";
                // Lock priority: a BE lock is shown only when it is held by someone other than the
                // logged-in user, with names compared ignoring case. For example, with UserName
                // "ADMIN" and a logged-in user named "admin", this branch is skipped and the EXO
                // check runs next.
                if (item.IsBELocked == true && !ScannerSettingsApplication.getInstance().getAppData().getLoggedInUser().Name.equalsIgnoreCase(item.UserName)) {
                    user.setTextColor(ApplicationData.COLOUR_BE_LOCKED);
                    strUser = "BE" + ApplicationData.LOCK_SYMBOL;
                } else if (item.IsEXOLocked == true) {
                    user.setTextColor(ApplicationData.COLOUR_EXO_LOCKED);
                    strUser = "EXO" + ApplicationData.LOCK_SYMBOL;
                } else {
                    user.setTextColor(Color.GREEN);
                }
                // The name goes after any lock prefix, so a BE lock held by another user reads
                // "BE" plus the lock symbol plus the name, while an unlocked row shows only the
                // name in green.
                strUser += item.UserName;
                user.setText(strUser);
            }
            if (beStatus != null)
            {
            	beStatus.setText(item.BEStatus);
            }
        }
        
        return rowView;
    }
}
