/*
 * A transfer-list screen variant that always reports itself as transferring and drives its search
 * through the hosting transfer activity. Search first hides the soft keyboard, then asks the
 * activity for transfer requests filtered by the typed request text and the include-completed
 * checkbox. Refresh does the same with the filter cleared. Once the activity holds its
 * mTransferRequests list, loadList hides the progress bar, binds a new adapter over that list and
 * clears the search field.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DATransferTransferListFragment extends DATransferListFragment{

	@Override
	public boolean isTransferring() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void doSearchButtonOnClick() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus, and then hiding the keyboard is
			// skipped. A view that is not attached has no window token, which the second null
			// check covers.
			View view = getActivity().getCurrentFocus();
			if (view != null) {
			    IBinder binder = view.getWindowToken();
			    if (binder != null) {
			        imm.hideSoftInputFromWindow(binder,
			                InputMethodManager.HIDE_NOT_ALWAYS);
			    }
			}
			
			boolean includeCompleted = mIncludeCompletedCheckBox.isChecked();
			// An empty field is sent as null rather than as an empty string, so the activity gets
			// the same argument that doRefreshButtonOnClick passes.
			if(mTransferRequestField.getText().toString().length() < 1){
				getDATransferActivity().getTransferRequests(null, includeCompleted);
			}else{
				getDATransferActivity().getTransferRequests(mTransferRequestField.getText().toString(), includeCompleted);
			}

	}

	@Override
	public void doRefreshButtonOnClick() {
		// Refresh does nothing until the request field is bound. Otherwise it blanks the field and
		// reloads using the current checkbox state.
		if(mTransferRequestField != null){
			mTransferRequestField.setText("");
			getDATransferActivity().getTransferRequests(null, mIncludeCompletedCheckBox.isChecked());
		}

	}
	
	public void loadList(){
		if(mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		
		//populate adapter
		if(mTransferListView != null){
			// A new adapter is built on each load over the activity's own request list, so the
			// rows reflect that list as it stands at this call.
			mTransferAdapter = new DATransferRequestsAdapter(getActivity(), R.layout.transfer_requests_list_item, getDATransferActivity().mTransferRequests, true);
			mTransferListView.setAdapter(mTransferAdapter);
			mTransferListView.setVisibility(View.VISIBLE);
		}
		
		if(mTransferRequestField != null)
			mTransferRequestField.setText(""); 
		
	}

}
