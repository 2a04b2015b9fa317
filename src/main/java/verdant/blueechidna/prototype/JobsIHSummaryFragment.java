/*
 * Shows one job's code and title above a list of its stock items fetched from the server.
 * setParent and setJobSummary must be called before the fragment is created, since onCreate reads
 * the parent's user and onCreateView reads the job summary. onCreateView binds a
 * JobsIHSummaryListAdapter to mStockItems and immediately calls getJobItems, which posts the job
 * number as JSON to the RequestJobItems endpoint. JobItemsRequestResponseListener then parses the
 * reply, dismisses the progress dialog, and either refills mStockItems or shows an alert.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

public class JobsIHSummaryFragment extends Fragment
{
	private BaseRequestDataModel mBaseRequestDataModel;
	private JobsIHSummaryListAdapter mAdapter;
	private JobsIHMainActivity mJobsIHMainActivity;
	/**
	 * Static, so it is shared by every instance of this fragment; while any instance's dialog is
	 * showing, getJobItems calls return without sending.
	 */
	private static ProgressDialog mProgressDialog;
	private JobSummary mJobSummary;
	private ArrayList<StockItemSummary> mStockItems = new ArrayList<StockItemSummary>();
	private ListView mListView;
	private BaseFragmentActivity mParent;
	private DefaultHttpClient hc;
	
	public void setParent(BaseFragmentActivity parent)
	{
		mParent = parent;
		// The parent must be a JobsIHMainActivity or this cast throws.
		mJobsIHMainActivity = (JobsIHMainActivity)mParent;
	}
	
	public void setJobSummary(JobSummary jobSummary)
	{
		mJobSummary = jobSummary;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Holds the user id and installation id that go into every request this fragment builds.
		mBaseRequestDataModel = new BaseRequestDataModel(mParent.mUser.UserId, Installation.id(mParent.getApplicationContext()));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.jobs_ih_summary_fragment, container, false);
		mListView = (ListView)rootView.findViewById(R.id.jobs_ih_summary_stock_items_list);
		TextView jobCodeView = (TextView)rootView.findViewById(R.id.jobs_ih_summary_jobcode);
		TextView jobTitleView = (TextView)rootView.findViewById(R.id.jobs_ih_summary_jobtitle);
		jobCodeView.setText(mJobSummary.JobCode);
		jobTitleView.setText(mJobSummary.JobTitle);
		
		// The adapter is given mStockItems itself, so the listener refreshes the list by editing
		// that same collection.
		mAdapter = new JobsIHSummaryListAdapter(mParent, R.layout.jobs_ih_summary_list_item, mStockItems);
		mListView.setAdapter(mAdapter);
		getJobItems();
		return rootView;
	}
	
	public void getJobItems()
	{
		// Guards against overlapping requests: a call made while the dialog is up returns without
		// sending.
		if ((mProgressDialog != null) && mProgressDialog.isShowing())
			return;
		
		mProgressDialog = ProgressDialog.show(mParent, "Please wait...", "Fetching job history ...", true);
		
		JobItemsRequestDataModel postData = new JobItemsRequestDataModel(mBaseRequestDataModel, mJobSummary.JobNo);
		String postJson = mParent.gson.toJson(postData);
		
		hc = ((ScannerSettingsApplication)mParent.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestJobItems/";
		
		JobItemsRequestResponseListener responseListener = new JobItemsRequestResponseListener();
		NetworkComm networkComm = new NetworkComm(hc, localContext, responseListener,
		0, postJson, url, "");
		// The request is limited to the configured server response timeout; the listener handles
		// whatever comes back.
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	public class JobItemsRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int networkRequestType, String responseBody, Object obj)
		{
			JobItemsResponseDataModel response = null;
			
			try
			{
				// A parse failure is reported separately from no connection.
				response = mParent.gson.fromJson(responseBody, JobItemsResponseDataModel.class);
			}
			catch (Exception ex)
			{
				// The dialog is dismissed on the parse-failure path too, so it cannot stay up
				// after a malformed reply.
				mProgressDialog.dismiss();
				mParent.showAlert(BaseFragmentActivity.responseError);
				return;
			}
			mProgressDialog.dismiss();
			// A null parse result is reported as lost Wi-Fi rather than as a server error.
			if (response != null)
			{
				if (response.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// Clearing first makes the server's list replace what was shown rather than
					// extend it; a success with no StockItems leaves the list empty.
					mStockItems.clear();
					if (response.StockItems != null)
					{
						for (StockItemSummary item : response.StockItems)
						{
							mStockItems.add(item);
						}
					}
					// Required because the list was changed directly, not through the adapter's
					// own add or clear methods.
					mAdapter.notifyDataSetChanged();
				}
				else
					mParent.showAlert(response.StatusMessage);
			}
			else
				mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		}
	}
}
