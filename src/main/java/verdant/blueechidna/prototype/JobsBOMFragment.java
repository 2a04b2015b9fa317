/*
 * Fetches the bill-of-materials headers for jobs from the server when the fragment is created, and
 * lists them with a non-clickable header row. Tapping a header passes it to the hosting activity's
 * scan flow. setParent and setUsageType must be called before the fragment is created, because
 * onCreate reads the parent's user and the click handler checks the usage type. getBOMs posts the
 * request through NetworkComm, and the inner listener refills mBOMs in place. That list is the one
 * the adapter from onActivityCreated wraps. A static progress dialog blocks overlapping fetches.
 */
package verdant.blueechidna.prototype;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BillofMaterialsHeader;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMHeadersResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsBOMFragment extends Fragment
{
	private BaseFragmentActivity parent;

	private ListView mBOMListView;

	private DefaultHttpClient hc;

	private ApplicationSettings as = ApplicationSettings.Instance();

	private BaseRequestDataModel mBaseRequestDataModel;

	/**
	 * Static, so every instance of this class shares one dialog; getBOMs starts no new request
	 * while it is showing.
	 */
	private static ProgressDialog mProgressDialog;

	private JobsBOMListAdapter mAdapter;
	
	/**
	 * Refilled in place by the response listener, never replaced, so the adapter built on this
	 * same instance sees each new result.
	 */
	private ArrayList<BillofMaterialsHeader> mBOMs = new ArrayList<BillofMaterialsHeader>();

	private ApplicationData.UsageType usageType;

	private TextView txtProduct;

	public void setUsageType(ApplicationData.UsageType usageType)
	{
		this.usageType = usageType;
	}

	public void setParent(BaseFragmentActivity parent)
	{
		this.parent = parent;
	}

	protected ArrayList<BillofMaterialsHeader> getBOMItems()
	{
		return mBOMs;
	}

	protected JobsBOMListAdapter getAdapter()
	{
		return mAdapter;
	}

	/**
	 * Needs onActivityCreated to have built the adapter first.
	 */
	protected void updateAdapter()
	{
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.jobs_bom_fragment, container, false);

		mBOMListView = (ListView) v.findViewById(R.id.jobs_bom_list);

		// Inflated with the parent activity as context, so setParent must already have been
		// called.
		View hview = View.inflate(parent, R.layout.jobs_bom_list_header, null);

		// Passing false for isSelectable keeps the header row from reacting to taps, while
		// positions still count it.
		mBOMListView.addHeaderView(hview, null, false);

		mBOMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id)
			{
				BillofMaterialsHeader bomName = (BillofMaterialsHeader) adapterView.getItemAtPosition(position);

				// JobsBOM is the only supported usage type; any other value, including one never
				// set, throws, and the parent is cast to JobsSelectStockItemActivity.
				if (usageType == ApplicationData.UsageType.JobsBOM)
				{
					((JobsSelectStockItemActivity) parent).doScanClick(null, JobsSelectStockItemActivity.AddItemStateEnum.StockItem, JobsSelectStockItemActivity.BOMStateEnum.Headers, bomName);
				}
				else
				{
					throw (new RuntimeException("Unknown usage type"));
				}
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (mBOMListView != null)
		{
			if (mBOMs != null)
			{
				// The adapter wraps mBOMs directly, so any headers already fetched appear at once.
				mAdapter = new JobsBOMListAdapter(parent, R.layout.jobs_bom_list_item, mBOMs);
				mBOMListView.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The request identifies the logged-in user and this installation, which is why parent
		// must be set before onCreate.
		mBaseRequestDataModel = new BaseRequestDataModel(parent.mUser.UserId, Installation.id(parent.getApplicationContext()));

		// The fetch starts in onCreate, before any view exists.
		getBOMs();
	}

	public void getBOMs()
	{
		if (mProgressDialog == null || !mProgressDialog.isShowing())
		{
			mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Fetching bill of materials...", true);

			// The request body is just the base model serialised to JSON.
			String sJSON = parent.gson.toJson(mBaseRequestDataModel);

			hc = ((ScannerSettingsApplication) parent.getApplicationContext()).getAppData().getHTTPClient();
			BasicHttpContext hcc = new BasicHttpContext();

			String sURL = ApplicationSettings.Instance().getServerString() + "RequestBillomatHeadersForJobs/";

			JobsBOMListRequestResponseListener rrl = new JobsBOMListRequestResponseListener();
			NetworkComm nc = new NetworkComm(hc, hcc, rrl, 0, sJSON, sURL, "");

			// The time limit comes from the server response timeout setting.
			nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
	}

	public class JobsBOMListRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int responseCode, String rString, Object caller)
		{
			// The server returns this text when the result is too large to serialise; the user is
			// asked to narrow the query and the list is left unchanged.
			if (rString != null && rString.contains("The length of the string exceeds the value set on the maxJsonLength property"))
			{
				mProgressDialog.dismiss();

				parent.showAlert("Too many results found - please narrow the system stocktake query in EXO");
				return;

			}

			JobsGetBOMHeadersResponseDataModel msg = null;
			try
			{
				msg = parent.gson.fromJson(rString, JobsGetBOMHeadersResponseDataModel.class);
			}
			catch (Exception e1)
			{
				// an unparseable response is reported as a missing connection below
			}

			// The dialog is dismissed after parsing, whatever the outcome.
			mProgressDialog.dismiss();

			if (msg != null)
			{
				if (msg.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// Cleared before adding, so a success with a null header list leaves the list
					// empty.
					mBOMs.clear();

					if (msg.BOMHeaders != null)
					{
						mBOMs.addAll(msg.BOMHeaders);
					}
					
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					parent.showAlert(msg.StatusMessage);
				}
			}
			else
			{
				// A null response and an unparseable one both end here, because msg stays null in
				// either case.
				parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
}
