/*
 * Fills a summary page for a transfer request: its number, status, picked and required totals,
 * dates, locations, optional notes, and a submit button. setOrder has to be called first, because
 * refreshData runs on activity creation and on every resume but does nothing while mOrder is null.
 * Submitting copies the edited notes into the order and asks the host picking activity to submit.
 * The button is enabled only when the activity reports that all lines to pick are actioned and the
 * status is exactly "IN PROGRESS".
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import verdant.blueechidna.prototype.DataModels.DATransferRequest;
import verdant.blueechidna.prototype.DataModels.DATransferRequestSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class DATransferRequestsSystemSummaryFragment extends Fragment {
	private ApplicationSettings as = ApplicationSettings.Instance();

	private DATransferRequest mOrder;
	private User mUser;
	
	private static ActionMode mActionMode;
	
	public DATransferRequestsSystemSummaryFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transfer_summary_fragment, container, false);
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshData();
    }
	
	@Override
    public void onResume() {
        super.onResume();
        refreshData();
    }
	
    public void refreshData()
    {
    	// getView() must already exist here, so this works only after onCreateView has returned a
    	// view.
    	if (mOrder != null)
    	{
	    	TextView orderNumber = (TextView)getView().findViewById(R.id.order_number);
	        TextView status = (TextView)getView().findViewById(R.id.status);
	        TextView totalPicked = (TextView)getView().findViewById(R.id.total_picked);
	        TextView totalOrderedLabel = (TextView)getView().findViewById(R.id.total_ordered_label);
	        TextView totalOrdered = (TextView)getView().findViewById(R.id.total_ordered);


	        TextView transfer_req_date = (TextView)getView().findViewById(R.id.transfer_request_date);
	        TextView transfer_require_date = (TextView)getView().findViewById(R.id.transfer_require_date);
	        TextView transfer_from_location = (TextView)getView().findViewById(R.id.transfer_from_location);
	        TextView transfer_to_location = (TextView)getView().findViewById(R.id.transfer_to_location);

			final LinearLayout orderNotes = (LinearLayout)getView().findViewById(R.id.notes_layout);
	        final TextView txtNotes = (TextView)getView().findViewById(R.id.notes);

	        orderNumber.setText(Integer.toString(mOrder.getBackEndId()));
	        status.setText(mOrder.getStatus());
	        totalPicked.setText(as.getDecimalFormat().format(mOrder.getTotalPicked()));
	        totalOrdered.setText(as.getDecimalFormat().format(mOrder.getTotalOrdered()));
			totalOrderedLabel.setText("Total items required:");

			// Each refresh, including every resume, replaces the notes field with the order's
			// stored notes, so text typed but not yet submitted is overwritten.
			txtNotes.setText(mOrder.getNotes());

			//  should we display the order notes?
			if(ConfigSettingsManager.getInstance().getDATransferSummaryNotesEnabled() == true)
			{
				orderNotes.setVisibility(View.VISIBLE);
			}
			else
			{
				orderNotes.setVisibility(View.GONE);
			}

	        DATransferRequestSummary summary = mOrder.TransferRequestSummary;
	        // Without a summary, the date and location fields keep whatever text they already
	        // hold.
	        if(summary != null) {
	            transfer_req_date.setText(CommonUtils.getInstance().getDateOnlyFormat(summary.RequestDate));
	            transfer_require_date.setText(CommonUtils.getInstance().getDateOnlyFormat(summary.RequireDate));
	            // String.valueOf turns a null FromLocString into the text "null", and the
	            // concatenation does the same for a null destination or address.
	            transfer_from_location.setText(String.valueOf(summary.FromLocString));
	            transfer_to_location.setText(summary.ToLocString + ": " + summary.DeliveryAddress);
            }
	        
	        Button mSubmitForChecking = (Button)getView().findViewById(R.id.submit_for_check_button);			
			// The button is disabled at the start of every refresh and re-enabled only when the
			// check below passes, so a stale enabled state cannot carry over.
			mSubmitForChecking.setEnabled(false);
			// The listener is replaced on every refresh, and it captures the current order and
			// notes field.
			mSubmitForChecking.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					//  get the notes first.
					mOrder.setNotes(txtNotes.getText().toString());
	            	((DATransferRequestsSystemPickingActivity)getActivity()).doSubmit();
	            }
	        });
			
			// The status comparison is exact and case-sensitive, so for example "In Progress"
			// leaves the button disabled.
			if (((DATransferRequestsSystemPickingActivity)getActivity()).getAllToPickActioned() && 
					mOrder.getStatus().equals("IN PROGRESS"))
			{
				mSubmitForChecking.setEnabled(true);
			}
    	}
    }
	
	public void setOrder(DATransferRequest order)
	{
		mOrder = order;
	}
	
	public void setUser(User user)
	{
		mUser = user;
	}
}
