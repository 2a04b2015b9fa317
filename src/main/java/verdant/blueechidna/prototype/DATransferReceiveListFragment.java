package verdant.blueechidna.prototype;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DATransferReceiveListFragment extends DATransferListFragment {

	public DATransferReceiveListFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
	}
	
	//This is the action to perform when the user is searching for a specific value in the list of
	//request
	@Override
	public void doSearchButtonOnClick(){
		//Retrieve input method manager to control the keyboard (show/hide)
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		//If the keyboard view is currently showing - hide it
		View focusView = getActivity().getCurrentFocus();
		if (focusView != null) {
		    IBinder binder = focusView.getWindowToken();
		    if (binder != null) {
		        imm.hideSoftInputFromWindow(binder,
		                InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}
		
		boolean showCompleted = mIncludeCompletedCheckBox.isChecked();
		
		// An empty field sends null as the request number, asking for requests unfiltered by
		// number.
		if(mTransferRequestField.getText().toString().length() < 1){
			getDATransferActivity().getReceiveRequests(null, showCompleted);
		}else{
			getDATransferActivity().getReceiveRequests(mTransferRequestField.getText().toString(), showCompleted);
		}
	}
	
	//This is the action to perform when the user wants to see an updated list 
	@Override
	public void doRefreshButtonOnClick(){
		// Before onCreateView has run the field is null and the refresh is skipped entirely; the
		// first load then comes from onInitialVisible.
		if(mTransferRequestField != null){
			//clear the transfer request search text
			mTransferRequestField.setText("");
			
			getDATransferActivity().getReceiveRequests(null, mIncludeCompletedCheckBox.isChecked());		
		}
			
	}
	
	public void loadList(){
		//Hide the progress bar and show the list
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
		}

		if(mTransferListView != null){
			// A new adapter is built over the activity's current mReceiveRequests, which is
			// replaced by a fresh list on each successful response.
			mTransferAdapter = new DATransferRequestsAdapter(getActivity(), R.layout.transfer_requests_list_item, getDATransferActivity().mReceiveRequests, false);
			mTransferListView.setAdapter(mTransferAdapter);
		}
		
		//Clear the transfer request search text
		if(mTransferRequestField != null)
			mTransferRequestField.setText("");
	}
	
	@Override
	public boolean isTransferring() {
		return false;
	}	
}
