/*
 * Lists DA transfer requests for receipting and hands a chosen request to the picking screen in
 * receipting mode. onResume, the search and refresh buttons, the keyboard action and the completed
 * checkbox all call getTransferRequests. That method swaps the list for a progress bar and sends
 * the query; DATransferRequestsRequestResponseListener swaps them back and rebuilds the adapter.
 * The select button parses the typed ID and passes it to tryAndGetOrder, which records it in
 * mTransferRequestNumber and asks the server to claim it. TransferRequestRequestResponseListener
 * then opens the request, offers a take-over confirmation whose doConfirmTakeOverOrder opens it
 * with forceTakeover set, or resets the number to -1.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.DATransferRequestSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.OrderResponseStatusEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.NetworkComm.TaskResponseListener;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceDATransfer;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;

public class DATransferRequestListActivityReceipting extends BaseFragmentActivity {
	/**
	 * Built once in onCreate from the user ID and installation ID, then embedded in every list and
	 * claim request this screen sends.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;
	private WebServiceDATransfer mWebService;
	/**
	 * Replaced with a fresh list on each successful list response and handed to a new adapter, so
	 * it only ever holds the latest results.
	 */
	private ArrayList<DATransferRequestSummary> mTransferRequests;
	
	private String mTitle;

	private ImageButton mButtonSearch;
	private EditText mTransferRequestField;
	private CheckBox mIncludeCompletedCheckBox;
	private ListView mTransferRequestsListView;
	private DATransferRequestsAdapter mWTransferRequestsAdapter;

	/**
	 * -1 means no request is selected. tryAndGetOrder sets it before the server call, failure
	 * responses reset it, and loadOrder reads it once the claim succeeds or a take-over is
	 * confirmed.
	 */
	private int mTransferRequestNumber = -1;
	/**
	 * Taken from the application data on each claim request rather than created here, so the claim
	 * shares the application's HTTP client.
	 */
	private DefaultHttpClient hc;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_requests_list);

		// getExtras() returns null when the Intent has no extras, so this screen must be started
		// with a serializable User under "user" or onCreate fails here.
		mUser = (User) getIntent().getExtras().getSerializable("user");
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId,
				Installation.id(getApplicationContext()));

		mWebService = new WebServiceDATransfer(mUser, gson);

		OnEditorActionListener transferRequestListener = new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// A hardware Enter key arrives as IME_NULL with a key event; counting only
				// ACTION_DOWN makes one press (down plus up) start one search rather than two.
				if ((actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)
						|| (actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_NEXT)) {
					doSearchButtonOnClick();
				}

				// Returning true consumes every editor action, including ones that did not trigger
				// a search, so the default IME behaviour never runs.
				return true;
			}
		};

		// main input field for holding the transfer request id
		mTransferRequestField = (EditText) findViewById(R.id.transfer_requests_list_select_txt);
		mTransferRequestField.setOnEditorActionListener(transferRequestListener);

		// the include completed transfer requests option
		mIncludeCompletedCheckBox = (CheckBox) findViewById(R.id.transfer_requests_list_completed_checkbox);
		mIncludeCompletedCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// always clear the text box in case we are doing a specific search
				mTransferRequestField.setText("");
				// Toggling the box reruns the query with the new completed filter; because the
				// field was just cleared, this always fetches the full list.
				doSearchButtonOnClick();
				
			}
		});

		// initialise list view
		mTransferRequestsListView = (ListView) findViewById(R.id.transfer_requests_list);

		// add a view to the list view so we can stylise the ListView header
		View vwHeader = View.inflate(this,
				R.layout.transfer_requests_list_header, null);
		// The header is added as not selectable, but it still occupies position 0, which shifts
		// every data row down by one.
		mTransferRequestsListView.addHeaderView(vwHeader, null, false);

		// set list view's item selected event
		mTransferRequestsListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Through the header-wrapping adapter, position 0 maps to the header's null data,
				// so the null check below stops a click on the header from writing anything into
				// the field.
				DATransferRequestSummary oSummary = (DATransferRequestSummary) parent
						.getItemAtPosition(position);

				if (oSummary != null) {
					// Selecting a row only fills the field with its sequence number; nothing loads
					// until the select button is pressed.
					mTransferRequestField.setText(String
							.valueOf(oSummary.StockRequestSeqno));
				}
			}
		});

		// get search button reference
		mButtonSearch = (ImageButton) findViewById(R.id.transfer_requests_list_search_button);
		if (mButtonSearch != null) {
			// enable search button and initialise its on-click event
			mButtonSearch.setEnabled(true);
			mButtonSearch.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// perform search
					doSearchButtonOnClick();
				}
			});
		}

		// hide the progress bar initially
		ProgressBar prgProgress = (ProgressBar) findViewById(R.id.transfer_requests_list_progress);
		// The list and progress bar swap between GONE and VISIBLE while a request runs.
		prgProgress.setVisibility(View.GONE);

		// get refresh button reference
		ImageButton btnRefresh = (ImageButton) findViewById(R.id.transfer_requests_list_refresh_button);
		if (btnRefresh != null) {
			// enable refresh button and initialise its on-click event
			btnRefresh.setEnabled(true);
			btnRefresh.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					// always clear the text box in case we are doing a specific search
					mTransferRequestField.setText("");
					
					// retrieve all requests
					getTransferRequests(null, mIncludeCompletedCheckBox.isChecked());
				}
			});
		}

		Button buttonGetOrder = (Button) findViewById(R.id.transfer_requests_list_select_button);
		if (buttonGetOrder != null){
			buttonGetOrder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int iTransferRequest = -1;
					try {
						// Empty or non-numeric text such as "12a" throws here, so tryAndGetOrder
						// is never reached and an alert is shown instead.
						iTransferRequest = Integer.parseInt(DATransferRequestListActivityReceipting.this.mTransferRequestField
								.getText().toString());
						tryAndGetOrder(iTransferRequest);
					} catch (NumberFormatException e) {
						showAlert("Not a valid transfer request ID");
					}

				}
			});
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (mTransferRequestField.getText().toString().equals("")) {

		}

		boolean includeCompleted = mIncludeCompletedCheckBox.isChecked();

		ApplicationData appData = ((ScannerSettingsApplication) getApplicationContext())
				.getAppData();
		// The fixed suffix marks this as the receipting variant in the title bar.
		setTitle(appData.getTitleStr() + " -DA TRANSFER RECEIPTING-");

		// Runs after onCreate and again on every return to this screen, for example back from the
		// picking activity, so the list is always refetched unfiltered.
		getTransferRequests(null, includeCompleted);
	}

	private void doSearchButtonOnClick() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		boolean includeCompleted = mIncludeCompletedCheckBox.isChecked();

		// An empty field sends a null search text, which asks the service for all requests rather
		// than one matching ID.
		if (mTransferRequestField.getText().toString().length() < 1) {
			getTransferRequests(null, includeCompleted);
		} else {
			getTransferRequests(mTransferRequestField.getText().toString(),
					includeCompleted);
		}

	}

	@Override
	protected void doConfirmTakeOverOrder() {
		loadOrder(true);
	}

	protected void loadOrder(boolean forceTakeover) {
		// Guards against a take-over confirmation arriving after the selected number has been
		// reset.
		if (mTransferRequestNumber == -1) {
			showAlert("Attempting to load an uninitialized order");

		} else {
			Intent pickingIntent = new Intent(this,
					DATransferRequestsSystemPickingActivity.class);
			pickingIntent.putExtra("OrderNumber", mTransferRequestNumber);
			pickingIntent.putExtra("user", mUser);
			pickingIntent.putExtra("forceTakeover", forceTakeover);
			// Tells the shared picking activity to run in receipting mode rather than picking
			// mode.
			pickingIntent.putExtra("pickReceiptFlag", "receipting");
			startActivity(pickingIntent);
		}
	}

	public void getTransferRequests(String strSearchText, boolean includeCompleted) {

		// clear list view adapter
		if (mWTransferRequestsAdapter != null) {
			// Clearing the old adapter empties the list straight away, so stale rows are not shown
			// while the new query runs.
			mWTransferRequestsAdapter.clear();
		}

		// hide list view and show progress bar
		ListView lstTransferRequestsList = (ListView) findViewById(R.id.transfer_requests_list); // ListView control
		lstTransferRequestsList.setVisibility(View.GONE);
		ProgressBar prgProgress = (ProgressBar) findViewById(R.id.transfer_requests_list_progress); // progress bar
																							// control
		prgProgress.setVisibility(View.VISIBLE);

		// store the main parts of the request
		DATransferRequestsRequestDataModel data = new DATransferRequestsRequestDataModel(
				mBaseRequestDataModel, strSearchText,
				ApplicationSettings.Instance().getLocationId(this), includeCompleted);

		// make the requests
		mWebService.RequestDATransferRequestsReceipting(data,
				new DATransferRequestsRequestResponseListener());
	}

	public class DATransferRequestsRequestResponseListener implements TaskResponseListener {
		@Override
		public void onTaskResponse(int code, String responseString, Object payload) {
			DATransferRequestsResponseDataModel responseObject = null;
			
			try {
				// A parse failure is swallowed and leaves responseObject null, which is then
				// reported as a missing Wi-Fi connection.
				responseObject = gson.fromJson(responseString,
						DATransferRequestsResponseDataModel.class);
			} catch (Exception e) {

			}

			// show list view and hide progress bar
			ListView lstTransferRequestsList = (ListView) findViewById(R.id.transfer_requests_list);
			lstTransferRequestsList.setVisibility(View.VISIBLE); // ListView control
			ProgressBar prgProgress = (ProgressBar) findViewById(R.id.transfer_requests_list_progress);
			prgProgress.setVisibility(View.GONE); // ProgressBar control
			
			// The views are restored and the button enabled before the status is checked, so the
			// screen is usable again even after an error.
			mButtonSearch.setEnabled(true);

			if (responseObject != null) {

				if (responseObject.Status == OrderResponseStatusEnum.SUCCESS) {
					// initialise transfer request data adapter

					mTransferRequests = new ArrayList<DATransferRequestSummary>();

					// A successful response with no TransferRequests still produces an empty
					// adapter, which clears the list.
					if (responseObject.TransferRequests != null) {
						for (DATransferRequestSummary oDatarRequest : responseObject.TransferRequests) {
							mTransferRequests.add(oDatarRequest);
						}
					}

					if (mTransferRequestsListView != null) {
						// A new adapter is created for each response instead of updating the old
						// one; the false argument is passed through as it stands.
						mWTransferRequestsAdapter = new DATransferRequestsAdapter(
								DATransferRequestListActivityReceipting.this,
								R.layout.transfer_requests_list_item,
								mTransferRequests, false);
						mTransferRequestsListView.setAdapter(mWTransferRequestsAdapter);
					}

				} else {
					showAlert(responseObject.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}

			// The field is cleared after every response, success or failure, including any ID
			// typed before the search.
			mTransferRequestField.setText("");
		}
	}

	public void tryAndGetOrder(int orderNumber) {
		// Stored before the busy check below, so a call that returns early still overwrites the
		// selected number.
		mTransferRequestNumber = orderNumber;

		// The showing dialog doubles as a busy flag, so repeated taps while a claim is pending
		// send no second request.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(
					DATransferRequestListActivityReceipting.this,
					"Please wait...", "Checking transfer request details ...",
					true);
		} else {
			return;
		}

		OrderRequestDataModel data = new OrderRequestDataModel(
				mBaseRequestDataModel, orderNumber,
				ApplicationSettings.Instance().getLocationId(this), null);

		String s = gson.toJson(data);

		// use the application's shared HTTP client
		ScannerSettingsApplication appLevel = (ScannerSettingsApplication) getApplicationContext();
		hc = appLevel.getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();

		// The claim goes straight to this endpoint through NetworkComm, not through
		// WebServiceDATransfer as the list query does.
		String url = ApplicationSettings.Instance().getServerString()
				+ "TryRequestDATransferRequestForPicking/";
		TaskResponseListener listener = new TransferRequestRequestResponseListener();

		NetworkComm order = new NetworkComm(hc, localContext, listener,
				0, s, url, "");

		int timeout = ConfigSettingsManager.getInstance()
				.getServerResponseTimeout();
		// The time limit comes from configuration, so a server that never answers still ends this
		// request.
		order.startWithTimeLimit(timeout);
	}

	public class TransferRequestRequestResponseListener implements
			TaskResponseListener {

		@Override
		public void onTaskResponse(int code, String responseString, Object payload) {

			BaseResponseDataModel responseObject = null;
			try {
				responseObject = gson.fromJson(responseString,
						BaseResponseDataModel.class);
			} catch (Exception e) {

			}

			// The dialog is dismissed before the response is examined, so every outcome below runs
			// with the busy guard cleared.
			mProgressDialog.dismiss();

			if (responseObject != null) {
				if (responseObject.Status == OrderResponseStatusEnum.SUCCESS) {
					loadOrder(false);
				} else {
					// Ownership conflicts keep mTransferRequestNumber set, so a confirmed
					// take-over can reopen the same request with forceTakeover true.
					if (responseObject.Status == OrderResponseStatusEnum.ERROR_DEVICE_DOES_NOT_OWN_ORDER
							|| responseObject.Status == OrderResponseStatusEnum.ERROR_USER_DOES_NOT_OWN_ORDER) {
						String message;
						if (responseObject.Status == OrderResponseStatusEnum.ERROR_DEVICE_DOES_NOT_OWN_ORDER) {
							message =  "This transfer request has already been allocated to another "
									+ "device.  Please confirm you would like to take over picking/checking.";
						} else { 
							message = "This transfer request has already been allocated to another user.  "
									+ "Please confirm you would like to take over picking/checking.";
						}

						confirmFragment = ConfirmDialogFragment.newInstance(
								DialogEnum.CONFIRM_TAKE_OVER_ORDER,
								message);
						confirmFragment.show(getSupportFragmentManager(), "dialog");
					} else {
						// Any other failure clears the selection, so a later confirmation cannot
						// open a request that was never claimed.
						mTransferRequestNumber = -1;
						showAlert(responseObject.StatusMessage);
					}
				}
			} else {
				mTransferRequestNumber = -1;
				showAlert("There does not appear to be a Wi-Fi "
						+ "connection.  Please try again.");
			}
		}
	}

}
