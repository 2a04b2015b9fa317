/*
 * Loads the lines of one bill-of-materials header from the server and lists them as
 * StockItemSummary rows. Tapping a row sends that item to the parent JobsSelectStockItemActivity's
 * scan flow. setParent, setBOMHeader and setUsageType must be called before onCreate, which
 * fetches at once. The response listener keeps two lists: the raw BOMLines, and summaries built
 * from them one for one. The adapter wraps the summaries list, so the display follows it. A static
 * progress dialog blocks overlapping requests.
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
import verdant.blueechidna.prototype.DataModels.BOMLine;
import verdant.blueechidna.prototype.DataModels.BillofMaterialsHeader;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMItemsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMItemsResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsBOMItemsFragment extends Fragment
{
	private JobsSelectStockItemActivity parent;

	private ListView mBOMListView;

	private DefaultHttpClient hc;

	private ApplicationSettings as = ApplicationSettings.Instance();

	private BaseRequestDataModel mBaseRequestDataModel;

	/**
	 * Static, so all instances of this class share one dialog, and its showing state blocks a
	 * second request.
	 */
	private static ProgressDialog mProgressDialog;

	private JobsBOMItemsAdapter mAdapter;

	/**
	 * Raw lines from the server; the display is driven by mStockItemSummaries.
	 */
	private ArrayList<BOMLine> mBOMLines = new ArrayList<BOMLine>();

	private ArrayList<StockItemSummary> mStockItemSummaries = new ArrayList<StockItemSummary>();

	/**
	 * While this is null, getBOMLines sends no request.
	 */
	private BillofMaterialsHeader mBOMHeader = null;

	private ApplicationData.UsageType usageType;

	public ArrayList<StockItemSummary> getStockItems()
	{
		return mStockItemSummaries;
	}

	public void setBOMHeader(BillofMaterialsHeader bomHeader)
	{
		mBOMHeader = bomHeader;
	}

	private TextView txtProduct;

	public void setUsageType(ApplicationData.UsageType usageType)
	{
		this.usageType = usageType;
	}

	public void setParent(JobsSelectStockItemActivity parent)
	{
		this.parent = parent;
	}

	protected ArrayList<BOMLine> getBOMItems()
	{
		return mBOMLines;
	}

	protected JobsBOMItemsAdapter getAdapter()
	{
		return mAdapter;
	}

	protected void updateAdapter()
	{
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.jobs_bom_item_fragment, container, false);

		mBOMListView = (ListView) v.findViewById(R.id.jobs_bom_items_list);

		View hview = View.inflate(parent, R.layout.jobs_bom_item_list_header, null);

		// Added with default settings, so position 0 in the click handler is this header row.
		mBOMListView.addHeaderView(hview);

		mBOMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id)
			{
				// getItemAtPosition allows for the header, so position 1 yields the first summary.
				StockItemSummary bomItem = (StockItemSummary) adapterView.getItemAtPosition(position);

				if (usageType == ApplicationData.UsageType.JobsBOM)
				{
					// Only the stock item is passed; the BOM state and header arguments are null.
					parent.doScanClick(bomItem, JobsSelectStockItemActivity.AddItemStateEnum.StockItem, null, null);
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
			if (mBOMLines != null)
			{
				// Built over the summaries list, the same instance the listener refills.
				mAdapter = new JobsBOMItemsAdapter(parent, R.layout.jobs_bom_item_list_item, mStockItemSummaries);
				mBOMListView.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mBaseRequestDataModel = new BaseRequestDataModel(parent.mUser.UserId, Installation.id(parent.getApplicationContext()));

		// Uses the header set by setBOMHeader, so it must be set before the fragment is created.
		getBOMLines(mBOMHeader);
	}

	public void getBOMLines(BillofMaterialsHeader bomHeader)
	{
		if (bomHeader != null)
		{

			if (mProgressDialog == null || !mProgressDialog.isShowing())
			{
				mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Fetching bill of materials...", true);

				// create the request parameters object
				JobsGetBOMItemsRequestDataModel o = new JobsGetBOMItemsRequestDataModel(mBaseRequestDataModel, bomHeader.Billcode, 1);
				// The request carries the base user and installation model, the header's bill code
				// and the literal 1.
				String sJSON = parent.gson.toJson(o);

				hc = ((ScannerSettingsApplication) parent.getApplicationContext()).getAppData().getHTTPClient();
				BasicHttpContext hcc = new BasicHttpContext();

				String sURL = ApplicationSettings.Instance().getServerString() + "RequestBillomatItemsForJobs/";

				JobsBOMItemsRequestResponseListener rrl = new JobsBOMItemsRequestResponseListener();
				NetworkComm nc = new NetworkComm(hc, hcc, rrl, 0, sJSON, sURL, "");

				nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
			}
		}
	}

	public class JobsBOMItemsRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int responseCode, String rString, Object caller)
		{
			// The server's oversize-result message stops processing with an alert and leaves both
			// lists unchanged.
			if (rString != null && rString.contains("The length of the string exceeds the value set on the maxJsonLength property"))
			{
				mProgressDialog.dismiss();

				parent.showAlert("Too many results found - please narrow the query in EXO");
				return;

			}

			JobsGetBOMItemsResponseDataModel msg = null;
			try
			{
				msg = parent.gson.fromJson(rString, JobsGetBOMItemsResponseDataModel.class);
			}
			catch (Exception e1)
			{
				// an unparseable response is reported as a missing connection below
			}

			mProgressDialog.dismiss();

			if (msg != null)
			{
				if (msg.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					mBOMLines.clear();
					// Both lists are cleared, so a success with no lines empties the display.
					mStockItemSummaries.clear();

					if (msg.BOMLines != null)
					{
						mBOMLines.addAll(msg.BOMLines);

						StockItemSummary ss;
						
						// One summary per line, in server order; fields not copied here keep their
						// defaults.
						for(BOMLine bomLine: mBOMLines)
						{
							ss = new StockItemSummary();
							
							ss.BOMSeqno = bomLine.Seqno;
							ss.StockCode = bomLine.Stockcode;
							ss.Qty = bomLine.Quantity;
							ss.Billcode = bomLine.Billcode;
							ss.Status = bomLine.Status;
							
							mStockItemSummaries.add(ss);
						}
					}

					// mAdapter must already exist from onActivityCreated.
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					parent.showAlert(msg.StatusMessage);
				}
			}
			else
			{
				// Both a null response and one that failed to parse reach this alert.
				parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
}
