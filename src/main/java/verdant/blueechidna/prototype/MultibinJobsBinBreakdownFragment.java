/*
 * Shows the bins that hold one stock item and lets the user pick one, either for a job or as the
 * source or destination bin of a multi-bin stock transfer. The owner must set the parent activity,
 * usage type, warehouse location and stock item before onCreate, which builds the request model
 * from the parent's user and immediately asks the server for the bin list. The reply fills
 * mStockItemSummaries, passes them to the parent's pending fragment, and installs a
 * MultiBinStocktakeStockBinBreakdownAdapter; onActivityCreated installs one too when the data
 * arrived before the view. Tapping a row hands that bin to the parent's doScanClick.
 */
package verdant.blueechidna.prototype;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class MultibinJobsBinBreakdownFragment extends Fragment
{
    private ListView mBinListView;
    private BaseFragmentActivity parent;
    private DefaultHttpClient hc;
    /**
     * Static, so one dialog is shared by every instance; while it is showing,
     * getStockTransferBinList returns without starting another request.
     */
    private static ProgressDialog mProgressDialog;

    private BaseRequestDataModel mBaseRequestDataModel;
    private ArrayList<StockItemSummary> mStockItemSummaries;
    private ApplicationSettings applicationSettings = ApplicationSettings.Instance();
    private ApplicationData.UsageType usageType;
    private StockItemSummary stockItem; // The stock item to get bin breakdowns for;
    private MultiBinStocktakeStockBinBreakdownAdapter mAdapter;

    /**
     * -1 means no warehouse location was set, and getStockTransferBinList throws in that case.
     */
    private int mLocation = -1;

    public MultibinJobsBinBreakdownFragment()
    {
    }

    protected void setUsageType(ApplicationData.UsageType value)
    {
        this.usageType = value;
    }

    protected void setParent(BaseFragmentActivity value)
    {
        this.parent = value;
    }

    public void setLocation(int location)
    {
        this.mLocation = location;
    }

    public int getLocation()
    {
        return this.mLocation;
    }

    protected StockItemSummary getStockItem()
    {
        return this.stockItem;
    }

    protected void setStockItem(StockItemSummary value)
    {
        this.stockItem = value;
    }

    protected MultiBinStocktakeStockBinBreakdownAdapter getAdapter()
    {
        return this.mAdapter;
    }

    protected ArrayList<StockItemSummary> getStockItemSummaries()
    {
        return mStockItemSummaries;
    }

    /**
     * Subtracts the given item's NewQty from Qty in every summary on the same bin SeqNo whose
     * stock code contains the item's code; for example, Qty 10 and NewQty 3 leave 7.
     */
    protected void updateStockItemQty(StockItemSummary stockItem)
    {
        for (StockItemSummary si : mStockItemSummaries)
        {
            if (si.StockCode.contains(stockItem.StockCode) &&si.Bin.SeqNo == stockItem.Bin.SeqNo)
                si.Qty -= stockItem.NewQty ;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.multibin_stocktake_bin_breakdown, container, false);

        mBinListView = (ListView) rootView.findViewById(R.id.multibin_stocktake_bin_list);

        // The header is added before any adapter is set, so it takes list position 0 and shifts
        // every row down by one.
        View header = View.inflate(parent, R.layout.multibin_stocktake_bin_breakdown_header, null);
        mBinListView.addHeaderView(header);

        mBinListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id)
                {
                    // this is to handle the header
                    StockItemSummary binBreakdown = (StockItemSummary) mBinListView.getItemAtPosition(position);
                    // The header was added without data, so getItemAtPosition returns null for it
                    // and a tap there does nothing.
                    if (binBreakdown == null)
                        return;

                    // For jobs, the parent must be a JobsSelectStockItemActivity, and the tapped
                    // row is passed on as a bin pick.
                    if (usageType == ApplicationData.UsageType.Jobs)
                    {
                        JobsSelectStockItemActivity jobsSelectStockItemActivity = (JobsSelectStockItemActivity) parent;
                        jobsSelectStockItemActivity.doScanClick(binBreakdown, JobsSelectStockItemActivity.AddItemStateEnum.Bin, null, null);
                    }
                    else if (usageType == ApplicationData.UsageType.MultiBinStockTransfer)
                    {
                        // For transfers, the parent must be a NewMultibinStockTransferActivity; in
                        // the destination step, a row whose bin SeqNo equals the item's own bin is
                        // refused with an alert, and any other row goes to doScanClick with the
                        // current add-item state.
                        NewMultibinStockTransferActivity newMultibinStockTransferActivity = (NewMultibinStockTransferActivity) parent;
                        if (newMultibinStockTransferActivity.getAddItemState() == JobsSelectStockItemActivity.AddItemStateEnum.ToBin && stockItem.Bin.SeqNo == binBreakdown.Bin.SeqNo)
                            newMultibinStockTransferActivity.showAlert("You cannot transfer an item into the same bin it came from.");
                        else
                            newMultibinStockTransferActivity.doScanClick(binBreakdown, newMultibinStockTransferActivity.getAddItemState());
                    }
                }
            }
        );

        final TextView txtTitle = (TextView) rootView.findViewById(R.id.multibin_stocktake_bin_list_txt);

        final Button btnBinExo = (Button) rootView.findViewById(R.id.multibin_stocktake_list_button_exo);
        final Button btnBinOther = (Button) rootView.findViewById(R.id.multibin_stocktake_list_button_other);
        final Button btnNewItem = (Button) rootView.findViewById(R.id.multibin_stocktake_list_button_new_item);

        TextView txtItemLastStocktake = (TextView) header.findViewById(R.id.multibin_stocktake_bin_list_last_stocktake);

        // Hide the buttons; stock transfers show the one they need below
        btnBinExo.setVisibility(View.GONE);
        btnBinOther.setVisibility(View.GONE);
        btnNewItem.setVisibility(View.GONE);

        // The title and the visible button depend on the transfer step: Bin is the source step and
        // ToBin the destination step; other usage types get a plain title.
        if (usageType == ApplicationData.UsageType.MultiBinStockTransfer)
        {
            // Shadows the field with the narrower activity type so the click listeners below can
            // call transfer-only methods.
            final NewMultibinStockTransferActivity parent = (NewMultibinStockTransferActivity)this.parent;

            if (parent.getAddItemState() == JobsSelectStockItemActivity.AddItemStateEnum.Bin)
            {
                txtTitle.setText(Html.fromHtml("<font color='#33B5E5'><b>FROM BIN</b></font>" + " - " + "Select a bin from a list of bins that contain: " + stockItem.StockCode));
                btnNewItem.setVisibility(View.VISIBLE);

                ((RelativeLayout.LayoutParams)mBinListView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.multibin_stocktake_list_button_new_item);
                // The rule added above places the list over the shown button, and requestLayout
                // applies the changed layout params.
                mBinListView.requestLayout();

                btnNewItem.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The new item button leaves through the activity's onBackPressed.
                        parent.onBackPressed();
                    }
                });
            }
            else if (parent.getAddItemState() == JobsSelectStockItemActivity.AddItemStateEnum.ToBin)
            {
                // The destination step is marked with a green divider one density-independent
                // pixel high, converted to pixels and rounded.
                ColorDrawable divider = new ColorDrawable(this.parent.getResources().getColor(R.color.green));

                mBinListView.setDivider(divider);
                mBinListView.setDividerHeight(Math.round(CommonUtils.pxFromDp(this.parent, 1)));

                txtTitle.setText(Html.fromHtml("<font color='#99CC00'><b>TO BIN</b></font>" + " - " + "Select a bin from a list of bins that contain: " + stockItem.StockCode));
                btnBinOther.setVisibility(View.VISIBLE);

                ((RelativeLayout.LayoutParams)mBinListView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.multibin_stocktake_list_button_other);
                mBinListView.requestLayout();

                btnBinOther.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        parent.openOtherBinFragment();
                    }
                });
            }
        }
        else
        {
            txtTitle.setText("Below is a list of bins that contain: " + stockItem.StockCode);
        }

        // The last stocktake column is not shown here
        txtItemLastStocktake.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Covers a reply that arrived before the view existed, since the reply handler only sets
        // an adapter when the list view is there. The Jobs usage type given to the adapter hides
        // its last stocktake column, matching the hidden header column.
        if (mBinListView != null && mStockItemSummaries != null)
        {
            mAdapter = new MultiBinStocktakeStockBinBreakdownAdapter(parent, R.layout.multibin_stocktake_bin_breakdown_item, mStockItemSummaries, ApplicationData.UsageType.Jobs);
            mBinListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so parent must already be set, and the request starts before
        // any view exists.
        mBaseRequestDataModel = new BaseRequestDataModel(parent.mUser.UserId, Installation.id(parent.getApplicationContext()));
        getStockTransferBinList();
    }

    /*
    * Handle retrieval of Stock Transfer Bin List
    */
    public void getStockTransferBinList()
    {
        // A showing dialog means a fetch is under way, so a repeat call is ignored.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            return;

        mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Fetching bins ...", true);

        int location = getLocation();
        if (location == -1)
            throw new RuntimeException("getStockTransferBinList: Please set warehouse location on creation.");

        StockTransferStockListRequestDataModel mStockTransferBinListRequestDataModel = new StockTransferStockListRequestDataModel(mBaseRequestDataModel, -1, -1, null, false, location, stockItem.StockCode);
        // Bin details are requested; later code reads each row's Bin fields: BinCode when
        // filtering, SeqNo on click, and BarCode in the adapter's barcode search.
        mStockTransferBinListRequestDataModel.IncludeBinDetails = true;

        String jsonRequest = parent.gson.toJson(mStockTransferBinListRequestDataModel);

        hc = ((ScannerSettingsApplication) parent.getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext hContext = new BasicHttpContext();

        // The request goes to RequestStockTransferStockList on the configured server with the
        // configured response time limit, and its reply arrives through the listener below.
        String requestString = ApplicationSettings.Instance().getServerString() + "RequestStockTransferStockList/";
        StockTransferBinListRequestResponseListener listener = new StockTransferBinListRequestResponseListener();

        NetworkComm mNetworkComm = new NetworkComm(hc, hContext, listener, 0, jsonRequest, requestString, "");
        mNetworkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /*
    * This responds to the RequestStockTransferStockList
    * request.
    */
    public class StockTransferBinListRequestResponseListener implements NetworkComm.TaskResponseListener
    {
        @Override
        public void onTaskResponse(int requestType, String responseString, Object asyncData)
        {
            StockTransferStockListResponseDataModel mStockTransferBinListResponseDataModel = null;

            try
            {
                // A reply that fails to parse is caught and leaves the model null, which is then
                // reported as a missing Wi-Fi connection.
                mStockTransferBinListResponseDataModel = parent.gson.fromJson(responseString, StockTransferStockListResponseDataModel.class);
            }
            catch (Exception e)
            {
            }

            // The dialog is dismissed before the result is checked, so every outcome ends the busy
            // state and lets a later fetch run.
            mProgressDialog.dismiss();

            if (mStockTransferBinListResponseDataModel != null)
            {
                if (mStockTransferBinListResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    // Each successful reply replaces the list outright, so earlier summaries and
                    // any adapter over them are dropped.
                    mStockItemSummaries = new ArrayList<StockItemSummary>();

                    if (mStockTransferBinListResponseDataModel.StockItems != null)
                    {
                        for (StockItemSummary si : mStockTransferBinListResponseDataModel.StockItems)
                        {
                            // Skip the source bin when choosing the destination bin
                            if (usageType == ApplicationData.UsageType.MultiBinStockTransfer)
                                if (((NewMultibinStockTransferActivity)parent).getAddItemState() == JobsSelectStockItemActivity.AddItemStateEnum.ToBin && stockItem.Bin.BinCode.equals(si.Bin.BinCode))
                                    continue;

                            mStockItemSummaries.add(si);
                        }
                    }

                    // Without a view yet, neither the parent's pending fragment nor the list is
                    // updated here; onActivityCreated later sets the adapter but does not update
                    // the pending fragment.
                    if (mBinListView != null)
                    {
                        if (usageType == ApplicationData.UsageType.Jobs)
                        {
                            JobsSelectStockItemActivity jobsSelectStockItemActivity = (JobsSelectStockItemActivity) parent;
                            jobsSelectStockItemActivity.getJobsPendingFragment().updateStockItemList(mStockItemSummaries, JobsSelectStockItemActivity.AddItemStateEnum.Bin);
                        }
                        else if (usageType == ApplicationData.UsageType.MultiBinStockTransfer)
                        {
                            NewMultibinStockTransferActivity newMultibinStockTransferActivity = (NewMultibinStockTransferActivity) parent;
                            newMultibinStockTransferActivity.getStockTransferPendingFragment().updateStockItemList(mStockItemSummaries, newMultibinStockTransferActivity.getAddItemState());
                        }

                        mAdapter = new MultiBinStocktakeStockBinBreakdownAdapter(parent, R.layout.multibin_stocktake_bin_breakdown_item, mStockItemSummaries, ApplicationData.UsageType.Jobs);
                        mBinListView.setAdapter(mAdapter);
                    }
                }
                else
                {
                    // A non-success status shows the server's own message and leaves the current
                    // list as it was.
                    parent.showAlert(mStockTransferBinListResponseDataModel.StatusMessage);
                }
            }
            else
            {
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
}
