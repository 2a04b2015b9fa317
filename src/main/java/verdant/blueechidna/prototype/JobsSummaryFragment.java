/*
 * Loads the stock items booked to one job and shows them under the job's code and title. onCreate
 * builds the request identity from the parent's user and the installation id, then starts the
 * first fetch before any view exists. onCreateView wraps mStockItems in the adapter, so a reply
 * arriving either before or after the view is built ends up in the list. getJobItems posts the
 * request through NetworkComm. JobItemsRequestResponseListener clears the loading flag, closes any
 * progress dialog, and then either refills the list or shows an alert.
 */
package verdant.blueechidna.prototype;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.JobSummary;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobItemsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobItemsResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Summary tab of JobsSelectStockItemActivity: the job's code and title and the stock items already
 * booked to it (RequestJobItems). setParent and setJob must be called before the fragment is added.
 */
public class JobsSummaryFragment extends Fragment {

	private JobsSelectStockItemActivity parent;
	private JobSummary mJob;
	private BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * The application's shared HTTP client, fetched again on each call.
	 */
	private DefaultHttpClient hc;
	private ProgressDialog mProgressDialog;
	/**
	 * Set while a request is under way; cleared when the listener runs, whatever the reply was.
	 */
	private boolean mLoading = false;

	/** The adapter wraps this list, so it is only cleared and refilled in place. */
	private ArrayList<StockItemSummary> mStockItems = new ArrayList<StockItemSummary>();
	private MultiBinStocktakeSelectStockAdapter mAdapter;
	private ListView mListView;

	public void setParent(JobsSelectStockItemActivity parent) {
		this.parent = parent;
	}

	public void setJob(JobSummary job) {
		mJob = job;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs setParent first, because the user id and the app context come from the parent.
		mBaseRequestDataModel = new BaseRequestDataModel(parent.mUser.UserId, Installation.id(parent.getApplicationContext()));

		// loaded quietly: the other tabs show their own progress dialogs while starting
		getJobItems(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.job_summary_fragment, container, false);

		TextView tvJobCode = (TextView) v.findViewById(R.id.jobs_summary_jobcode);
		TextView tvJobTitle = (TextView) v.findViewById(R.id.jobs_summary_jobtitle);
		// Needs setJob first; mJob is read here and in every fetch.
		tvJobCode.setText(mJob.JobCode);
		tvJobTitle.setText(mJob.JobTitle);

		mListView = (ListView) v.findViewById(R.id.job_summary_stock_items_list);
		// A header row takes list position 0, above the items.
		mListView.addHeaderView(View.inflate(parent, R.layout.job_summary_list_header, null));

		// Wraps the same list object, so the listener's clear and addAll show up after
		// notifyDataSetChanged.
		mAdapter = new MultiBinStocktakeSelectStockAdapter(parent, R.layout.multibin_stocktake_select_stock_item, mStockItems);
		mListView.setAdapter(mAdapter);

		return v;
	}

	/**
	 * Fetches the job's items from the server and replaces the list. A call made while a fetch is
	 * under way is dropped.
	 * @param showProgress - show a progress dialog until the reply arrives
	 */
	public void getJobItems(boolean showProgress) {
		if (mLoading) {
			return;
		}
		mLoading = true;

		if (showProgress) {
			mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Fetching job history ...", true);
		}

		// The request carries the job number plus the identity built in onCreate.
		JobItemsRequestDataModel req = new JobItemsRequestDataModel(mBaseRequestDataModel, mJob.JobNo);
		String json = parent.gson.toJson(req);

		hc = ((ScannerSettingsApplication) parent.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext httpContext = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestJobItems/";

		// Request code 0; the listener does not read it.
		NetworkComm networkComm = new NetworkComm(hc, httpContext, new JobItemsRequestResponseListener(), 0, json, url, "");
		// The timeout is read from the config settings on every call.
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	public class JobItemsRequestResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestCode, String response, Object exceptionGet) {
			JobItemsResponseDataModel resp = null;
			boolean parseFailed = false;
			try {
				// Gson throws on malformed JSON but returns null for a null or empty response
				// without throwing.
				resp = parent.gson.fromJson(response, JobItemsResponseDataModel.class);
			} catch (Exception e) {
				// A failed parse of real text counts as a server error; with no text at all, the
				// code falls through to the Wi-Fi message.
				parseFailed = response != null;
			}

			// Cleared before any branch, so the next getJobItems can run even after an error.
			mLoading = false;
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (resp != null) {
				if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// Cleared and refilled in place, never reassigned, because the adapter holds
					// this list; a null item list leaves it empty.
					mStockItems.clear();
					if (resp.StockItems != null) {
						mStockItems.addAll(resp.StockItems);
					}
					// Null when the reply arrives before onCreateView; the adapter built there
					// then shows the already filled list.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// A reply other than success keeps the previous items.
					parent.showAlert(resp.StatusMessage);
				}
			} else if (parseFailed) {
				parent.showAlert(BaseFragmentActivity.responseError);
			} else {
				parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
}
