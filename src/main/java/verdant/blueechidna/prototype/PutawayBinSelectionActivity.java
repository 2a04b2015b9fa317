package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.PutawayInfo;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.PutawayStockcodeBinSummary;
import verdant.blueechidna.prototype.DataModels.PutawayStockcodeJobsIWG;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsSaveReserveBinRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsSaveReserveBinResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PutawayStockcodeBinSummaryRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PutawayStockcodeBinSummaryResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class PutawayBinSelectionActivity extends BaseScanningFragmentActivity
		implements PutawayChangeBinLocationDialog.OnSelectBinCompleteListener {
	private TextView mStockcodeTextView;
	private ListView mBinSelectionListView;
	private PutawayBinSelectionAdapter mItemAdapter;
	public Item mSelectedStockItemDetails;
	private String mTitle; // Store the current title here for later
	private ArrayList<PutawayStockcodeBinSummary> mItems;
	private Button mCancelButton;
	private Button mOkButton;
	private PutawaySelectBatchDialog mBatchSelectDialog;
	private PutawayStockLocBinInfo mSelectedStockItem;
	private EditText mBincodeEditText;
	private ArrayList<PutawayInfo> mBinLabels;
	private PutawayBinSelectionActivity mContext;
	private int mMode;

	private DefaultHttpClient hc;
	private BaseRequestDataModel mBaseRequestDataModel;
	private int mSelectedLocationId;

	// Spinner for Job number
	private ArrayList<PutawayStockcodeJobsIWG> mPutawayStockcodeJobsIWGList;
	private Spinner mJobSpinner;
	private ArrayList<String> mJobSpinnerList;
	private ArrayAdapter<String> mJobSpinnerAdapter;
	private LinearLayout mJobSelectLayout; // Job select controls layout to hide/show

	private TextView mAssignReserveBinReserveTextView;

	/**
	 * Scanned input is consumed even when no bin matches, so an unknown barcode only plays the
	 * error sound and leaves the edit box as it was.
	 */
	@Override
	protected boolean doScannedData(char[] data) {
		String barcode = new String(data);

		// Sometimes the scanner picks up a linefeed after the data...
		barcode = CommonUtils.stripLineFeeds(barcode);

		// The barcode is looked up in the bin list cached in application data, not on the server,
		// so a bin missing from that cache cannot be scanned.
		PutawayInfo foundBinInfo = searchBinsByBarcode(barcode);

		if (foundBinInfo != null) {
			// The bin's Bincode, not the scanned barcode, goes into the edit box, because
			// validation matches on Bincode and location.
			mBincodeEditText.setText(foundBinInfo.Bincode);
			doValidateBinSelection();
		} else {
			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
		}

		return true;
	}

	/***
	 * Method to search local bin list for matching barcodes
	 * 
	 * @param barcode
	 * @return the matching bin, or null if none matches
	 */
	private PutawayInfo searchBinsByBarcode(String barcode) {
		// Search local bin list for matching barcode
		if (mBinLabels != null) {
			// This is an exact, case-sensitive match and the first match wins if several bins
			// share a barcode.
			for (PutawayInfo info : mBinLabels) {
				if ((info.Barcode != null) && (info.Barcode.equals(barcode))) {
					return info;
				}
			}
		}

		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// The keyboard starts hidden so scanner input can arrive without the on-screen keyboard
		// covering the list.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.putaway_bin_selection_summary);

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// All extras are read from the starting intent without a null check, and they are passed
		// on unchanged to the quantity screen. If "mode" is absent, getInt gives 0.
		mUser = (User) extras.getSerializable("user");
		mTitle = (String) extras.getSerializable("title");
		mSelectedStockItemDetails = (Item) extras.getSerializable("stockitem");
		mMode = extras.getInt("mode");

		mStockcodeTextView = (TextView) findViewById(R.id.putaway_bin_selection_stockcode_value);
		mBincodeEditText = (EditText) findViewById(R.id.putaway_bin_selection_bin_edittext);
		mOkButton = (Button) findViewById(R.id.putaway_bin_selection_bin_ok_button);
		mCancelButton = (Button) findViewById(R.id.putaway_bin_selection_bin_cancel_button);

		// Jobs select layout controls
		mJobSelectLayout = (LinearLayout) findViewById(R.id.putaway_bin_selection_bin_job_layout);

		mAssignReserveBinReserveTextView = (TextView) findViewById(R.id.putaway_bin_selection_assign_reserve_textview);

		mJobSpinnerList = new ArrayList<String>();
		mJobSpinner = (Spinner) findViewById(R.id.putaway_bin_selection_bin_job_spinner);
		mJobSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
				mJobSpinnerList);
		mJobSpinner.setAdapter(mJobSpinnerAdapter);

		mJobSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Called when selections made
				showHideAssignReserveBinAssigned();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Called when NO selection made
				showHideAssignReserveBinAssigned();
			}
		});

		ApplicationData appData = ((ScannerSettingsApplication) this.getApplicationContext()).getAppData();
		// The selected stock item must already be in application data, because its Stockcode is
		// used for the title text and for every bin summary request.
		mSelectedStockItem = appData.getPutawayStockLocBinInfoSelectedItem();
		mBinLabels = appData.getPutawayBinLabels();

		// Reset jobs list
		mPutawayStockcodeJobsIWGList = new ArrayList<PutawayStockcodeJobsIWG>();

		// Hide/show job selector
		showHideJobSelector();

		// Selected location
		mSelectedLocationId = ApplicationSettings.Instance().getLocationId(this);

		setTitle(mTitle);

		if (mStockcodeTextView != null) {
			mStockcodeTextView.setText(mSelectedStockItem.Stockcode);
		}

		if (mOkButton != null) {
			mOkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If user has entered a bincode, validate it and move to next screen.
					if ((mBincodeEditText != null)
							&& (mBincodeEditText.getText().toString().length() > 0)) {
						doValidateBinSelection();
					} else {
						CommonUtils.getInstance().showAlert(mContext, "Please enter or scan a bincode");
					}
				}
			});
		}

		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Just close this activity and return to previous.
					mContext.finish();
				}
			});
		}

		TextView.OnEditorActionListener bincodeEditBoxKeyListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter arrives as IME_NULL with a key event. Acting only on
				// ACTION_DOWN stops the key-up from validating a second time.
				if (((actionId == EditorInfo.IME_NULL) && (event != null && event.getAction() == KeyEvent.ACTION_DOWN))
						|| (actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_NEXT)) {
					doValidateBinSelection();
				}
				// The editor action is always consumed, so the keyboard never moves focus on its
				// own.
				return true;
			}
		};

		mBincodeEditText.setOnEditorActionListener(bincodeEditBoxKeyListener);

		// Create items list for view
		mItems = new ArrayList<PutawayStockcodeBinSummary>();

		// The request model must exist before refreshStockcodeBinList runs, because every server
		// request is built from it.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId,
				Installation.id(getApplicationContext()));

		// Create view and attach adapter to deal with view re-use i.e. create layout for rows in
		// code
		mBinSelectionListView = (ListView) findViewById(R.id.putaway_bin_selection_item_list);
		if (mBinSelectionListView != null) {
			mItemAdapter = new PutawayBinSelectionAdapter(this,
					R.layout.putaway_bin_selection_list_item, mItems);

			String pickfaceBinAndFland = mSelectedStockItemDetails.getLocation();
			mItemAdapter.setpickFaceBin(pickfaceBinAndFland);// pick face bin
			mItemAdapter.setIHJobsMode(false);

			mBinSelectionListView.setAdapter(mItemAdapter);
			mBinSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View view, int position, long id) {
					// Get the selected item from the list view
					PutawayStockcodeBinSummary selectedItem = (PutawayStockcodeBinSummary) a
							.getItemAtPosition(position);

					// Set the chosen bin in the bin edit box as if it had been scanned, then
					// validate it.
					if (mBincodeEditText != null) {
						mBincodeEditText.setText(selectedItem.Bincode);
						doValidateBinSelection();
					}
				}
			});
		}

		// Force list to load
		refreshStockcodeBinList();
	}

	/***
	 * Method to show or hide the job selection dropdown, depending on whether IH jobs are enabled
	 * and any jobs are listed.
	 */
	private void showHideJobSelector() {
		// This condition matches the one in doValidateBinSelection, so the job picker is visible
		// exactly when IH job validation applies.
		if (ConfigSettingsManager.getInstance().getIHJobEnabled()
				&& (mJobSpinnerList.size() > 0)) {
			mJobSelectLayout.setVisibility(View.VISIBLE);

			// Force the layout spinner to show the items in the list
			mJobSpinnerAdapter.notifyDataSetChanged();
		} else {
			mJobSelectLayout.setVisibility(View.GONE);
		}
	}

	/***
	 * Method to show or hide the assign reserve bin textview. Depends on whether the job spinner is
	 * hidden and whether the selected job has a reserve bin.
	 */
	private void showHideAssignReserveBinAssigned() {
		// Job number picker hidden?
		if (mJobSelectLayout.getVisibility() == View.GONE) {
			// While the job picker is hidden, the reserve bin text view keeps whatever visibility
			// it last had.
			return;
		}

		// Jobs list empty?
		if (mJobSpinnerList.size() == 0) {
			mAssignReserveBinReserveTextView.setVisibility(View.GONE);
			return;
		}

		// Job selected having no reserve bin assigned?
		String reserveBin = getReserveBinForJobNumber(getSelectedJobNumber());
		// The text view is shown only when the selected job has no reserve bin. With no selection
		// the job number is -1, which normally matches no job, so the text view is shown.
		if ((reserveBin.length() > 0)) {
			mAssignReserveBinReserveTextView.setVisibility(View.GONE);
		} else {
			mAssignReserveBinReserveTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This returns -1 when the spinner has no selection. The spinner entries are built from
	 * integer JobNo values, so parseInt reads them back as numbers.
	 */
	private int getSelectedJobNumber() {
		int selectedJobPosition = mJobSpinner.getSelectedItemPosition();

		if (selectedJobPosition < 0) {
			return -1;
		}

		return Integer.parseInt(mJobSpinnerList.get(selectedJobPosition));
	}

	/**
	 * Only the first entry with this job number is checked. If its reserve bincode is null, the
	 * search stops and returns "" even if a later entry for the same job has one.
	 */
	private String getReserveBinForJobNumber(int jobNumber) {
		for (PutawayStockcodeJobsIWG job : mPutawayStockcodeJobsIWGList) {
			if (job.JobNo == jobNumber) {
				if (job.JobReserveBincode != null) {
					return job.JobReserveBincode;
				}

				break;
			}
		}

		return "";
	}

	// Return the outstanding putaway total (invoiced minus already put away) for a given job
	// number.
	private BigDecimal getPutawayQuantityByJobNumber(int jobNumber) {
		// Every entry with this job number is summed. For example, entries (InvQuant 10, put away
		// 4) and (InvQuant 5, put away 0) give 6 + 5 = 11. With no matching job the result is
		// zero.
		BigDecimal quantity = BigDecimal.ZERO;

		for (PutawayStockcodeJobsIWG job : mPutawayStockcodeJobsIWGList) {
			if (job.JobNo == jobNumber) {
				quantity = quantity.add(job.InvQuant.subtract(job.X_BE_QtyPutaway));
			}
		}

		return quantity;
	}

	// Create an action bar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Hide preferences under action menu
		MenuItem prefsMenuItem = menu.findItem(R.id.action_preferences);
		prefsMenuItem.setVisible(false);

		// Show the menu.
		return true;
	}

	// Process menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_changebinlocation:
			openChangeBinLocationDialog();

			// Stop event propagation
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Open the dialog for changing the bin location.
	private void openChangeBinLocationDialog() {
		// User can change the location from the current selected one used.
		PutawayChangeBinLocationDialog changeBinLocDialog = new PutawayChangeBinLocationDialog();
		// The dialog opens on the location currently in use, and its choice comes back through
		// OnSelectBinComplete.
		changeBinLocDialog.setDefaultLocationId(mSelectedLocationId);
		changeBinLocDialog.show(getSupportFragmentManager(), "changeBinLocationFragment");
	}

	// Handle selected bin location
	@Override
	public void OnSelectBinComplete(int locationId) {
		// Bin validation compares location as well as bincode, so the list is reloaded for the new
		// location before any further selection.
		mSelectedLocationId = locationId;

		// Refresh stock bin list
		refreshStockcodeBinList();
	}

	/***
	 * The user has requested to put the stock away using the entered bin.
	 */
	private void doValidateBinSelection() {
		// In-Housing job number selection when jobs are listed
		if (ConfigSettingsManager.getInstance().getIHJobEnabled() && (mJobSpinnerList.size() > 0)) {
			// IH job validation is used only when jobs are enabled and the last refresh returned
			// at least one job. Otherwise the normal path runs.
			doValidateBinSelectionIHJobs();
		} else {
			doValidateBinSelectionNormal();
		}
	}

	// Bin validation for In-Housing job mode
	private void doValidateBinSelectionIHJobs() {
		// Hide the soft keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) {
			IBinder binder = view.getWindowToken();
			if (binder != null) {
				imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		String bincode = mBincodeEditText.getText().toString();
		if ((bincode != null) && (bincode.length() != 0)) {
			PutawayInfo newBin = new PutawayInfo();
			// The bincode is uppercased and paired with the current location. contains then uses
			// PutawayInfo equality, so whether a bin matches depends on how that compares Bincode
			// and Location.
			newBin.Bincode = bincode.toUpperCase();
			newBin.Location = mSelectedLocationId;

			// bincode exists in local database?
			if (mBinLabels.contains(newBin)) {
				// The job number is read now, at validation time, so changing the spinner later
				// does not affect this check.
				int jobNumber = getSelectedJobNumber();
				String reserveBin = getReserveBinForJobNumber(jobNumber);

				// If no reserve bin is assigned, offer to assign one; otherwise use the standard
				// bin selection process
				if (reserveBin.length() == 0) {
					// Ask the user if they want to assign the bin to the job
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					// Assigning a reserve bin saves it on the server first. Only a successful
					// response goes on to normal validation and the quantity screen.
					builder.setTitle("Assign reserve bin " + bincode + " to job #" + jobNumber);

					builder.setPositiveButton("Assign Reserve Bin",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									saveReserveBin();
								}
							});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel(); // Just do nothing...
						}
					});

					builder.show();
				} else {
					// The default no IH process
					doValidateBinSelectionNormal();
				}
			} else {
				CommonUtils.getInstance().showAlert(mContext,
						"This bincode does not exist in the database");
			}
		}
	}

	// Save the reserve bin to the server. Call the regular bin selection process upon success
	private void saveReserveBin() {
		// The bincode and job are read again when the dialog button is pressed, not captured when
		// the dialog was built.
		String bincode = mBincodeEditText.getText().toString();
		int jobNumber = getSelectedJobNumber();

		JobsSaveReserveBinRequestDataModel requestDataModel = new JobsSaveReserveBinRequestDataModel(
				mBaseRequestDataModel, mSelectedLocationId, jobNumber, bincode);
		String jsonString = gson.toJson(requestDataModel);

		ScannerSettingsApplication main = (ScannerSettingsApplication) this.getApplicationContext();
		ApplicationData data = main.getAppData();
		hc = data.getHTTPClient();

		BasicHttpContext localContext = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestJobsSaveReserveBin/";
		JobsSaveReserveBinResponseListener notifyTask = new JobsSaveReserveBinResponseListener();

		NetworkComm hftTask = new NetworkComm(hc, localContext, notifyTask,
				0, jsonString, url, "");

		int responseTimeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();
		hftTask.startWithTimeLimit(responseTimeout);
	}

	// Reserve bin saved response handler
	public class JobsSaveReserveBinResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int httpResultCode, String response, Object tag) {
			JobsSaveReserveBinResponseDataModel requestResponse = gson.fromJson(response,
					JobsSaveReserveBinResponseDataModel.class);

			mProgressDialog.dismiss();

			if (requestResponse != null) {
				if (requestResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// response ok
					// The default no IH process
					doValidateBinSelectionNormal();
				} else {
					showAlert(requestResponse.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Normal validation stores the bin in application data before leaving, so the quantity screen
	 * reads the bin from there rather than from intent extras.
	 */
	private void doValidateBinSelectionNormal() {
		// Hide the soft keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) {
			IBinder binder = view.getWindowToken();
			if (binder != null) {
				imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		String bincode = mBincodeEditText.getText().toString();
		if ((bincode != null) && (bincode.length() != 0)) {
			PutawayInfo newBin = new PutawayInfo();
			newBin.Bincode = bincode.toUpperCase();
			newBin.Location = mSelectedLocationId;

			// bincode exists in local database?
			if (mBinLabels.contains(newBin)) {
				// Update selected bin (raw)
				((ScannerSettingsApplication) getApplicationContext()).getAppData()
						.setPutawaySelectedBin(newBin);

				// Move to the quantity selection screen.
				showQuantitySelectionScreen();
			} else {
				CommonUtils.getInstance().showAlert(mContext,
						"This bincode does not exist in the database");
			}
		}
	}

	/***
	 * Method to switch to the quantity selection screen.
	 */
	private void showQuantitySelectionScreen() {
		// For IH jobs get the put away qty from the selected job and set it as the reserve putaway
		// qty
		if (ConfigSettingsManager.getInstance().getIHJobEnabled()) {
			// With IH jobs enabled but no jobs listed, the job number is -1, so the reserve
			// putaway quantity normally becomes zero.
			BigDecimal qtyPutaway = getPutawayQuantityByJobNumber(getSelectedJobNumber());
			ApplicationData appData = this.getAppData();
			appData.getPutawayStockLocBinInfoSelectedItem().IHReservePutawayQty = qtyPutaway;
		}

		Intent showActivityIntent = new Intent(mContext, PutawayQuantitySelectionActivity.class);
		showActivityIntent.putExtra("user", mUser);
		// The same extra keys read in onCreate are passed forward, so both screens must agree on
		// them.
		showActivityIntent.putExtra("title", getTitle()); // Use current title.
		showActivityIntent.putExtra("stockitem", mSelectedStockItemDetails);
		showActivityIntent.putExtra("mode", mMode);
		mContext.startActivity(showActivityIntent);
		// This screen is finished so going back from the quantity screen skips bin selection.
		finish(); // We no longer need to be around...
	}

	/***
	 * Force reload of bin list.
	 */
	public void refreshStockcodeBinList() {
		// Request the bin summary for the current stockcode from the server.
		// Create progress bar dialog.
		if ((mProgressDialog != null) && (mProgressDialog.isShowing()))
			return;
		// While a request's progress dialog is showing, further refreshes are ignored, so only one
		// bin summary request runs at a time.
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching bin details ...",
				true);

		PutawayStockcodeBinSummaryRequestDataModel requestDataModel = new PutawayStockcodeBinSummaryRequestDataModel(
				mBaseRequestDataModel, mSelectedStockItem.Stockcode, mSelectedLocationId);
		String jsonString = gson.toJson(requestDataModel);

		ScannerSettingsApplication main = (ScannerSettingsApplication) this.getApplicationContext();
		ApplicationData data = main.getAppData();
		hc = data.getHTTPClient();

		BasicHttpContext localContext = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString()
				+ "RequestPutawayStockcodeBinSummary/";
		RefreshBinRequestResponseListener notifyTask = new RefreshBinRequestResponseListener();

		NetworkComm hftTask = new NetworkComm(hc, localContext, notifyTask,
				0, jsonString, url, "");

		int responseTimeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();
		hftTask.startWithTimeLimit(responseTimeout);
	}

	/***
	 * Handle response from refresh list request.
	 */
	public class RefreshBinRequestResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int httpResultCode, String response, Object tag) {
			PutawayStockcodeBinSummaryResponseDataModel requestResponse = gson.fromJson(response,
					PutawayStockcodeBinSummaryResponseDataModel.class);

			// The progress dialog is dismissed before the response is checked, so every outcome,
			// including a null response, clears it.
			mProgressDialog.dismiss();

			if (requestResponse != null) {
				if (requestResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// If we got here then we can assume all is well.

					// Flush jobs
					mPutawayStockcodeJobsIWGList.clear();

					// Add into jobs list
					if (requestResponse.StockIWGJobSummary != null) {
						mPutawayStockcodeJobsIWGList.addAll(requestResponse.StockIWGJobSummary);
					}

					// Flush bins
					mItems.clear();

					// Add into arrayadapter ready for display !
					if (requestResponse.StockBinSummary != null) {
						for (PutawayStockcodeBinSummary thisBin : requestResponse.StockBinSummary) {
							// Mode 0 drops bins that are blank or equal to the bulk area label.
							// Mode 1 drops bins that are blank or equal to the works order default
							// label. Any other mode adds no bins.
							if (mMode == 0) {
								String bulkLabel = ConfigSettingsManager.getInstance()
										.getBulkAreaBinLabel();

								// Do not add any bins with no label or the bulk bin label
								if ((thisBin.Bincode != null) && (thisBin.Bincode.length() > 0)
										&& (!thisBin.Bincode.equals(bulkLabel))) {
									mItems.add(thisBin);
								}
							}
							if (mMode == 1) {
								String defaultBinLabel = ConfigSettingsManager.getInstance()
										.getWorksOrdersPutawayDefaultBinLabel();

								// Do not add any bins with no label or the default putaway bin
								// label
								if ((thisBin.Bincode != null) && (thisBin.Bincode.length() > 0)
										&& (!thisBin.Bincode.equals(defaultBinLabel))) {
									mItems.add(thisBin);
								}
							}
						}
					}

					// Populate job selector
					// Flush jobs
					mJobSpinnerList.clear();

					// Add into jobs spinner ready for display !
					for (PutawayStockcodeJobsIWG thisJob : mPutawayStockcodeJobsIWGList) {
						// Several rows can share one job number, so each number appears only once,
						// in the order the server sent them.
						if (!mJobSpinnerList.contains("" + thisJob.JobNo)) {
							mJobSpinnerList.add("" + thisJob.JobNo);
						}
					}

					// Force the layout spinner to show the items in the list
					mJobSpinnerAdapter.notifyDataSetChanged();

					// Hide/show job selector
					showHideJobSelector();

					// Set selection to first job number position in picker
					if (mJobSpinnerList.size() > 0) {
						// The first job is selected before the reserve bin visibility is checked,
						// so that check and the IH bin list below both use this job.
						mJobSpinner.setSelection(0);
					}

					// This runs after showHideJobSelector, because it returns early while the
					// picker is hidden.
					showHideAssignReserveBinAssigned();

					// Do not let the application crash if the list view is null.
					if (mBinSelectionListView != null) {
						// For IH jobs, add only the reserve bin (if exists) to the put away bins
						// list
						if (ConfigSettingsManager.getInstance().getIHJobEnabled()
								&& (mJobSpinnerList.size() > 0)) {
							// Clear any bins now that we are operating in jobs mode only
							mItems.clear();

							// In IH jobs mode the filtered bin list is discarded. Only the
							// selected job's reserve bin is shown, or nothing if it has none, and
							// its quantity is zero because the cap comes from the job.
							int jobNo = getSelectedJobNumber();
							PutawayStockcodeBinSummary thisBin = new PutawayStockcodeBinSummary();

							thisBin.Bincode = getReserveBinForJobNumber(jobNo);

							if ((thisBin.Bincode != null) && (thisBin.Bincode.length() > 0)) {
								thisBin.Quantity = BigDecimal.ZERO; // The stock cap comes from the
																	// job
								mItems.add(thisBin);
							}

							// Force there to be no pick face bin
							mItemAdapter.setpickFaceBin("");

							// Set IH JOBs mode
							mItemAdapter.setIHJobsMode(true);

							// Replace the entire set of items...
							mItemAdapter.updateDataSet(mItems);

							// Redraw
							mItemAdapter.notifyDataSetChanged();
						} else {
							// Normal non-IH jobs or no jobs mode

							// Set the picker face bin to the default picker face bin for this
							// location.
							String pickfaceBin = mSelectedStockItemDetails.getLocation();
							// Leaving IH jobs mode restores the pick face bin, because the IH
							// branch blanks it on the adapter.
							mItemAdapter.setpickFaceBin(pickfaceBin);

							// Unset IH JOBs mode
							mItemAdapter.setIHJobsMode(false);

							// Replace the entire set of items...
							mItemAdapter.updateDataSet(mItems);

							// Redraw
							mItemAdapter.notifyDataSetChanged();
						}
					}

				} else {
					// Display error message via alert box.
					showAlert(requestResponse.StatusMessage);
				}
			} else {
				// No wifi connection established.
				// Display error message via alert box.
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
