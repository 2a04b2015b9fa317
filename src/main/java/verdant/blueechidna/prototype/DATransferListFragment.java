package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import verdant.blueechidna.prototype.DataModels.DATransferRequestSummary;

/**
 * Shared screen for the Transfer and Receipt pages; subclasses decide what refresh and search
 * request and whether the header reads "To" or "From".
 */
public abstract class DATransferListFragment extends Fragment {

	/**
	 * Makes the automatic first refresh run at most once per fragment instance.
	 */
	private boolean mbFirstDataLoaded = false;
	private boolean mbFragmentVisible = false;
	
	protected EditText mTransferRequestField;
	protected ImageButton mButtonSearch;
	protected ProgressBar mProgressBar;
	protected DATransferRequestsAdapter mTransferAdapter;
	protected ListView mTransferListView;
	protected CheckBox mIncludeCompletedCheckBox;
	
	public DATransferRequestsAdapter getAdapter(){
		return mTransferAdapter;
	}
	
	/**
	 * The fragment must be hosted by DATransferRequestListActivity, otherwise this cast throws
	 * ClassCastException.
	 */
	public DATransferRequestListActivity getDATransferActivity() {
		return (DATransferRequestListActivity) super.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//Create the view for the list 
		View rootView = inflater.inflate(R.layout.transfer_requests_list, container, false);
		
		//Setup the progress bar
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.transfer_requests_list_progress);
		mProgressBar.setVisibility(View.GONE);
		
		//Setup the edit text for the transfer request
		TextView.OnEditorActionListener search = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter arrives as IME_NULL for both key down and key up, so only
				// ACTION_DOWN is taken to search once per press.
				if ((actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE) 
						|| (actionId == EditorInfo.IME_ACTION_NEXT)) {
					doSearchButtonOnClick();
				}

				// Every editor action is consumed, so the default handling (such as Next moving
				// focus) never runs.
				return true;
			}
		};
		mTransferRequestField = (EditText) rootView.findViewById(R.id.transfer_requests_list_select_txt);
		mTransferRequestField.setOnEditorActionListener(search);
		
		mIncludeCompletedCheckBox = (CheckBox)rootView.findViewById(R.id.transfer_requests_list_completed_checkbox);
		mIncludeCompletedCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Clear the search field when including completed requests
				mTransferRequestField.setText("");
				
				// With the field emptied the search lists all requests under the new checkbox
				// state.
				doSearchButtonOnClick();				
			}
		});
		
		//Setup the list view in the layout
		mTransferListView = (ListView) rootView.findViewById(R.id.transfer_requests_list);
		
		//add the view of the transfer requests list header
		View dataTransferViewHeader = View.inflate(getActivity(), R.layout.transfer_requests_list_header, null);
		//If this is transferring use the "To" label.  Otherwise user the "From"
		TextView tvGroup = (TextView)dataTransferViewHeader.findViewById(R.id.transfer_requests_list_header_to);
		if(tvGroup != null){
			if(isTransferring()){
				tvGroup.setText("To");
			}else{
				tvGroup.setText("From");
			}
		}
		
		// The header is not selectable, so it takes no clicks, but it does occupy list position 0.
		mTransferListView.addHeaderView(dataTransferViewHeader, null, false);
		
		//Copy the number of the selected request into the request field
		mTransferListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Going through parent.getItemAtPosition accounts for the header offset; indexing
				// the adapter with position would be off by one.
				DATransferRequestSummary drs = (DATransferRequestSummary)parent.getItemAtPosition(position);
				if(drs != null){
					mTransferRequestField.setText(String.valueOf(drs.StockRequestSeqno));
				}
			}

		}); 
		
		//Click listener for search
		mButtonSearch = (ImageButton) rootView.findViewById(R.id.transfer_requests_list_search_button);
		if(mButtonSearch != null){
			mButtonSearch.setEnabled(true);	
			
			mButtonSearch.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					doSearchButtonOnClick();
				}
			});
		}
		
		//Click listener for refresh
		ImageButton refresh = (ImageButton) rootView.findViewById(R.id.transfer_requests_list_refresh_button);
		if(refresh != null){
			refresh.setEnabled(true);	
			
			refresh.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					doRefreshButtonOnClick();
				}
			});
		}
		
		//Setup the select button
		Button selectTransfer = (Button) rootView.findViewById(R.id.transfer_requests_list_select_button);
		if(selectTransfer != null){
			selectTransfer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					//Validate the entered value on the transfer request text field	
						try{
							// Empty text, non-digits or a value outside the int range all throw
							// here and show the alert; the field is only wiped after a successful
							// parse.
							int transReq = Integer.parseInt(mTransferRequestField.getText().toString());
							
							//Wipe out the text field
							mTransferRequestField.setText("");
							
							//Proceed with the order action
							DATransferRequestListActivity transferActivity = getDATransferActivity();
							transferActivity.tryAndGetOrder(transReq);
							
						}catch(NumberFormatException nfe){
							getDATransferActivity().showAlert("Not a valid transfer request ID");
							return;
						}										
				}
			});	
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	 
	    // Resume and the visibility hint can arrive in either order, so both call onInitialVisible
	    // and the load runs only when both conditions hold.
	    onInitialVisible();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    
	    mbFragmentVisible = isVisibleToUser;
	    
	    onInitialVisible();
	}
	
	//This is where we can do something on the initial UI being visible
	public void onInitialVisible() {
	    // The flag is set before refreshing so a callback re-entering this method cannot start a
	    // second load.
	    if(!mbFirstDataLoaded && mbFragmentVisible && isResumed()) {
	    	mbFirstDataLoaded = true;
	        doRefreshButtonOnClick();
	    }
	}
	
	//This is the action to perform when the user wants to see an updated list 
	public abstract void doRefreshButtonOnClick();
	
	//This is the actin to perform when the user is searching for a specific value in the list of
	//request
	public abstract void doSearchButtonOnClick();
	
	public abstract boolean isTransferring();

	//Call this if setting the list adapater with a new value
	public void clear(){
		if(mTransferAdapter != null){
			mTransferAdapter.clear();
		}
	}
	
	/**
	 * Search is disabled while a request is in flight; stopProgress reverses each step. The null
	 * checks allow calls before onCreateView has built the views.
	 */
	public void startProgress(){
		clear();
		
		//Hide the list view and show progress
		if(mButtonSearch != null){
			mButtonSearch.setEnabled(false);
		}
		
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		if(mTransferListView != null){
			mTransferListView.setVisibility(View.GONE);
		}
	}
	
	public void stopProgress(){
		if(mButtonSearch != null){
			mButtonSearch.setEnabled(true);
		}

		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
		}
		
		if(mTransferListView != null){
			mTransferListView.setVisibility(View.VISIBLE);
		}
	}
	
}
