package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.JobSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LockObjectRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LockObjectResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Lets the user search for a job, lists the matches, locks the tapped job on the server and then
 * opens the screen for it.
 */
public class JobsSelectJobActivity extends BaseFragmentActivity {

	private EditText mJobField;

	private ListView mJobsListView;
	private JobsAdapter mJobsAdapter;

	private JobsSelectJobActivity mParent;

	private List<JobSummary> mJobs;

	private DefaultHttpClient hc;

	private BaseRequestDataModel mBaseRequestDataModel;

	// Selects which screen is opened for a job when IH jobs are enabled
	private int mJobTransferMode = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so the response listeners can pass this activity as the adapter's context.
		mParent = this;

		setContentView(R.layout.jobs_system_select_job);

		Bundle extras = getIntent().getExtras();
		mUser = (User) extras.getSerializable("user");

		// Without this extra the mode stays 0, which opens the IH main screen.
		if (extras.containsKey("job_transfer_mode")) {
			mJobTransferMode = extras.getInt("job_transfer_mode");
		}

		// Assumes the starting intent carried a "user" extra; without it this line throws.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId,
				Installation.id(getApplicationContext()));

		mJobField = (EditText) findViewById(R.id.jobs_system_select_job);

		TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Perform action on Enter (key down only), Done or Next
				if ((actionId == EditorInfo.IME_NULL
						&& event != null && event.getAction() == KeyEvent.ACTION_DOWN)
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {

					// Make server Request
					doSearchButtonOnClick();
				}

				// Always consumes the action, including key-up and other IME actions, so focus
				// does not move to the next field.
				return true;
			}
		};
		mJobField.setOnEditorActionListener(enterListener);

		mJobsListView = (ListView) findViewById(R.id.available_jobs_list);
		View listHeader = View.inflate(this, R.layout.jobs_list_header, null);

		// Added before any adapter is set, which older ListView versions require. The header
		// counts as position 0.
		mJobsListView.addHeaderView(listHeader);

		Button okButton = (Button) findViewById(R.id.jobs_system_select_job_ok_button);
		if (okButton != null) {
			okButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Then make server request
					doSearchButtonOnClick();
				}
			});
		}

		mJobsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final JobSummary obj = (JobSummary) parent
						.getItemAtPosition(position);

				// Null for the header row, so tapping the header does nothing.
				if (obj != null) {
					doListItemClicked(obj);
				}
			}

		});

	}

	/**
	 * A locked job only shows a warning; no lock request is sent.
	 */
	private void doListItemClicked(JobSummary jobSummary) {

		// Check if the job is available or locked first
		if (jobSummary.isLocked(mUser.Name)) {
			showJobLockedWarning(jobSummary);
		} else {
			lockJob(jobSummary);
		}
	}

	/**
	 * Sends server request to lock the specified job
	 * 
	 * @param jobSummary
	 */
	private void lockJob(JobSummary jobSummary) {
		// Only one request runs at a time. A call made while the dialog shows is dropped silently,
		// not queued.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}

		mProgressDialog = ProgressDialog.show(this, "Please wait...",
				"Acquiring job lock ...", true);

		LockObjectRequestDataModel requestData = new LockObjectRequestDataModel(
				mBaseRequestDataModel, "Job", jobSummary.JobNo);

		String requestBody = this.gson.toJson(requestData);

		hc = ((ScannerSettingsApplication) getApplicationContext())
				.getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		String get = ApplicationSettings.Instance().getServerString()
				+ "RequestObjectLock/";
		NetworkComm.TaskResponseListener listener = new LockObjectRequestResponseListener(
				jobSummary);

		NetworkComm networkComm = new NetworkComm(hc, localContext, listener,
				0, requestBody, get, "");
		networkComm
				.startWithTimeLimit(ConfigSettingsManager.getInstance()
						.getServerResponseTimeout());
	}

	private void showJobLockedWarning(JobSummary jobSummary) {
		String msg = String.format("Job %s is locked by user %s",
				jobSummary.JobCode, jobSummary.LockedByUser);

		CommonUtils.displayErrorMsg(msg);
	}

	/**
	 * Starts the activity for the next screen depending on type of select job
	 * 
	 * @param jobSummary
	 */
	private void openSelectedJob(JobSummary jobSummary) {
		// The transfer mode is only consulted when IH jobs are enabled.
		if (ConfigSettingsManager.getInstance().getIHJobEnabled()) {

			switch (mJobTransferMode) {
			case 0:
				// Start the IH main screen for the job
				Intent IHMainIntent = new Intent(this, JobsIHMainActivity.class);
				IHMainIntent.putExtra("user", mUser);
				IHMainIntent.putExtra("title", this.getTitle());
				IHMainIntent.putExtra("job", jobSummary);

				startActivity(IHMainIntent);
				break;

			case 1:
				// Start Transfers directly with the job code
				Intent intent = new Intent(this,
						NewMultibinStockTransferActivity.class);
				intent.putExtra("user", mUser);
				intent.putExtra("title", this.getTitle());
				intent.putExtra("Replenish", false);
				// Both transfer modes pass mode 1 to the transfer screen.
				intent.putExtra("job_transfer_mode", 1);
				intent.putExtra("job_code", jobSummary.JobCode);

				startActivity(intent);
				break;
			case 2:
				// Start Transfers directly with the job code
				Intent intent2 = new Intent(this,
						NewMultibinStockTransferActivity.class);
				intent2.putExtra("user", mUser);
				intent2.putExtra("title", this.getTitle());
				intent2.putExtra("Replenish", false);
				intent2.putExtra("job_transfer_mode", 1);
				intent2.putExtra("job_code", jobSummary.JobCode);

				startActivity(intent2);
				break;
			// Any other mode opens no screen.
			default:
				break;
			}
		} else {

			Intent intent = new Intent(this, JobsBomMainActivity.class);
			intent.putExtra("user", mUser);
			intent.putExtra("title", this.getTitle());
			intent.putExtra("usagetype", ApplicationData.UsageType.Jobs);
			intent.putExtra("job", jobSummary);

			startActivity(intent);
		}
	}

	/**
	 * Refreshes the title and the job list
	 */
	protected void onResume() {
		// Runs on first start and on every return from a job screen, so the list is fetched again
		// each time.
		super.onResume();

		// Get the application data to access the title
		ScannerSettingsApplication application = (ScannerSettingsApplication) getApplicationContext();
		ApplicationData appData = application.getAppData();

		// Set the title bar
		this.setTitle(appData.getTitleStr() + " -JOBS-");

		// Search for jobs based on what is currently in the search field
		getJobs(mJobField.getText().toString());
	}

	private void doSearchButtonOnClick() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();

		if (v != null) {
			IBinder binder = v.getWindowToken();

			if (binder != null) {
				// HIDE_NOT_ALWAYS leaves a keyboard open if the user opened it explicitly.
				imm.hideSoftInputFromWindow(binder,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		// Then make server request
		getJobs(mJobField.getText().toString());
	}

	/**
	 * Sends server request to get list of jobs
	 * 
	 * @param searchStr
	 */
	public void getJobs(String searchStr) {
		// Drops this search while a lock or search request is still showing its dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}

		mProgressDialog = ProgressDialog.show(this, "Please wait...",
				"Fetching jobs ...", true);

		JobsRequestDataModel jobsRequestData = new JobsRequestDataModel(
				mBaseRequestDataModel, searchStr);

		String requestBody = this.gson.toJson(jobsRequestData);

		hc = ((ScannerSettingsApplication) getApplicationContext())
				.getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		String get = ApplicationSettings.Instance().getServerString()
				+ "RequestJobs/";
		NetworkComm.TaskResponseListener listener = new JobsRequestResponseListener();

		NetworkComm networkComm = new NetworkComm(hc, localContext, listener,
				0, requestBody, get, "");
		networkComm
				.startWithTimeLimit(ConfigSettingsManager.getInstance()
						.getServerResponseTimeout());
	}

	/**
	 * Handles the server response to a job lock request
	 *
	 */
	public class LockObjectRequestResponseListener implements
			NetworkComm.TaskResponseListener {
		/**
		 * Job object
		 */
		JobSummary mSummary;

		public LockObjectRequestResponseListener(JobSummary jobSummary) {
			mSummary = jobSummary;
		}

		@Override
		public void onTaskResponse(int responseStatus, String response,
				Object data) {

			LockObjectResponseDataModel locksResponseData = null;

			try {
				// A parse failure leaves the result null. It is then reported like a null
				// response, as a missing Wi-Fi connection.
				locksResponseData = gson.fromJson(response,
						LockObjectResponseDataModel.class);
			} catch (Exception e) {

			}

			// Must be dismissed before the refresh below, or the refresh would hit the busy check
			// and be dropped.
			mProgressDialog.dismiss();

			// Check the response
			if (locksResponseData != null) {
				// Check the status of the returned data first
				if (locksResponseData.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// Start the next activity
					openSelectedJob(mSummary);

				} else {
					// Show the correct StatusMessage to indicate there was a
					// problem
					showAlert(locksResponseData.StatusMessage);
					// Refreshes the list so the job shows its current lock state.
					doSearchButtonOnClick();
				}
			} else {
				// Show a message asking to connect to wifi
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	public class JobsRequestResponseListener implements
			NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int responseStatus, String response,
				Object data) {
			JobsResponseDataModel jobsResponseData = null;

			try {
				// Any parse failure or null response falls through to the Wi-Fi message.
				jobsResponseData = gson.fromJson(response,
						JobsResponseDataModel.class);
			} catch (Exception e) {

			}

			mProgressDialog.dismiss();

			// Check the response
			if (jobsResponseData != null) {
				// Check the status of the returned data first
				if (jobsResponseData.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// Process the items

					mJobs = new ArrayList<JobSummary>();

					// A success with no job list is treated as zero results.
					if (jobsResponseData.Jobs != null) {
						for (JobSummary js : jobsResponseData.Jobs) {
							mJobs.add(js);
						}
					}

					// Read before the field is cleared at the end of this method.
					if (mJobs.size() == 0) {
						showAlert("No results for "
								+ mJobField.getText().toString());
					}

					// Set the jobs to the list view
					if (mJobsListView != null) {

						// A new adapter is set even for an empty list, so stale results never
						// remain.
						mJobsAdapter = new JobsAdapter(mParent,
								R.layout.jobs_screen_list_item, mJobs,
								mUser.Name);

						mJobsListView.setAdapter(mJobsAdapter);
					}
				} else {
					// Show the correct StatusMessage to indicate there was a
					// problem
					showAlert(jobsResponseData.StatusMessage);
				}
			} else {
				// Show a message asking to connect to wifi
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}

			// Reset the text field
			mJobField.setText("");
		}

	}
}
