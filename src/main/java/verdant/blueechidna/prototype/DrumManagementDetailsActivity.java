/*
 * Shows the drums of one master batch and sub-batch, taken from the intent extras, and lets the
 * user select drums and open dialogs that change their status or move them to another bin.
 * onCreate reads the extras, wires the buttons and the header checkbox, and calls getDrums. The
 * reply listener for getDrums fills mDrumBatches and installs a new DrumBatchDetailsAdapter on the
 * list. The status and transfer dialogs read the selection, stock code and batch names through the
 * public getters, and on success they replace mDrumBatches and the adapter themselves. getBinList
 * requests the bin list separately, and its listener stores the result in mBins.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DrumBatchesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DrumManagementBatchDetailsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class DrumManagementDetailsActivity extends BaseFragmentActivity {

	
	/**
	 * The batch names and stock code come from the intent extras and are sent unchanged in the
	 * drum requests made here and in both dialogs.
	 */
	String mTitle,mMasterBatch, mSubBatch,mStockcode;
	Button mUpdateButton,mTransferButton;
	/**
	 * Holds the header checkbox state after each click and is exposed through isSelectAll.
	 */
	Boolean bSelectAll = false;
	ListView mDrumListView;
    /**
     * Public because the dialogs' reply listeners replace this list and mDrumBatchAdapter
     * directly.
     */
    public List<DrumBatchSummary> mDrumBatches;
	public DrumBatchDetailsAdapter mDrumBatchAdapter;
    WebServiceAPI mWebService;
    private DefaultHttpClient hc;
    /**
     * Each dialog is created on first use and reused afterwards, so its parent link is set only
     * once.
     */
    private DrumStatusUpdateDialog mDrumStatusDialog;
    private DrumTransferDialog mDrumTransferDialog;
    User mUser;
    BaseRequestDataModel mBaseRequestDataModel;
    /**
     * Application context, which the dialogs' listeners pass when they build a replacement
     * adapter.
     */
    Context mContext;
    /**
     * Stays null until a bin list reply succeeds; a failed or non-success reply leaves the
     * previous list in place.
     */
    ArrayList<Bin> mBins;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drum_management_details);

        // The activity expects extras holding "user", "title", "masterbatch", "subbatch" and
        // "stockcode"; mUser is dereferenced further down.
        Bundle bundle = getIntent().getExtras();
        mUser = (User) bundle.getSerializable("user");
        // The title is read with getSerializable and cast, so it must be stored as a String.
        mTitle = (String) bundle.getSerializable("title");
        
        mMasterBatch = bundle.getString("masterbatch");
        mSubBatch = bundle.getString("subbatch");
        mStockcode = bundle.getString("stockcode");

        mWebService = new WebServiceAPI(mUser, gson);
        mContext = getApplicationContext();
        setTitle(mTitle);
        TextView tView = (TextView)findViewById(R.id.drum_management_details_header);
        // For example, master batch "MB1" and sub-batch "S2" show "Bin Location and Sub-batch:
        // MB1, S2".
        tView.setText("Bin Location and Sub-batch: " + mMasterBatch + ", " + mSubBatch);
        
            mUpdateButton = (Button)findViewById(R.id.drum_management_details_update_btn);
            // The null checks let a layout without these buttons still load.
            if (mUpdateButton != null) {
            	mUpdateButton.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View v) {
            			showStatusDialog();
            			// Update status
            		}
            	});
            }
            
            mTransferButton = (Button)findViewById(R.id.drum_management_details_transfer_btn);
            if (mTransferButton != null) {
            	mTransferButton.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View v) {
            			showTransferDialog();
            			// Show transfer dialog
            		}
            	});
            }
            
            // Built once from the user id and the installation id, and wrapped into every request
            // this screen and its dialogs send.
            mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));
            mDrumListView = (ListView)findViewById(R.id.drum_batch_details_list);
            View header = View.inflate(DrumManagementDetailsActivity.this, R.layout.drum_management_details_batch_list_header, null);
            // The header occupies list position 0. On older platform versions a header must be
            // added before any adapter is set.
            mDrumListView.addHeaderView(header);
            // The drum selection is kept in the adapter's selectedDrums, which both the select-all
            // handler and getSelectedDrumList use.
            mDrumListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // The fetch starts before the select-all listener is attached. A click that comes
            // before the reply finds mDrumBatchAdapter null and only records bSelectAll.
            getDrums();
            
            final CheckBox cbSelectAll = (CheckBox)findViewById(R.id.drum_management_details_hdr_checkbox);
            cbSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Check to see if the checkbox for the header was pressed
                int count = mDrumListView.getCount();
                bSelectAll = cbSelectAll.isChecked();
                // Every drum in the adapter, on screen or not, is selected or cleared; the rows
                // are then redrawn from the selection.
                    if (mDrumBatchAdapter != null) {
                        mDrumBatchAdapter.selectedDrums.clear();
                        for (int i = 0; bSelectAll && i < mDrumBatchAdapter.getCount(); i++){
                            // Drum numbers are stored as decimal strings, so drum 12 becomes "12",
                            // which the dialogs parse back with Integer.parseInt.
                            mDrumBatchAdapter.selectedDrums.add(Integer.toString(mDrumBatchAdapter.getItem(i).DrumNumber));
                        }
                        mDrumBatchAdapter.notifyDataSetChanged();
                    }
                }
            });



        }

    private void getDrums() {
        // Returns early while a progress dialog is showing, so a second call during a fetch is
        // dropped; the reply listener dismisses the dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            return;
        String message = "Fetching Batches ...";
        mProgressDialog = ProgressDialog.show(this, "Please wait...", message, true);

        // The request carries the shared base request, the batch names, the stock code and the
        // constant 1 as given.
        DrumManagementBatchDetailsRequestDataModel batchDetailsDataModel = new DrumManagementBatchDetailsRequestDataModel(mBaseRequestDataModel, mMasterBatch, mSubBatch, mStockcode, 1);
        String jsonString = gson.toJson(batchDetailsDataModel);
        // The HTTP client is shared through the application object, which must be a
        // ScannerSettingsApplication for this cast to succeed.
        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
        HttpContext localContext = new BasicHttpContext();

        String serverString = ApplicationSettings.Instance().getServerString();
        // The endpoint name is appended to the server string with no separator added.
        String urlToCall = serverString + "RequestDrumDetails/";

        DrumBatchesRequestResponseListener networkCommResponseHandler =
                new DrumBatchesRequestResponseListener();
        NetworkComm comm = new NetworkComm(hc, localContext, networkCommResponseHandler, 0,
                jsonString, urlToCall, "");

        // The request is bounded by the configured server response timeout, and its outcome
        // arrives in DrumBatchesRequestResponseListener.
        comm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

    }

    /**
     * Follows the same request pattern as getDrums, but shows no progress dialog and has no
     * in-progress guard; the constant 1 and a single space are passed as given.
     */
    public void getBinList(){
        StockTransferBinListRequestDataModel binListRequestDataModel = new StockTransferBinListRequestDataModel(mBaseRequestDataModel, 1, " ");
        String jsonString = gson.toJson(binListRequestDataModel);
        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
        HttpContext localContext = new BasicHttpContext();

        String serverString = ApplicationSettings.Instance().getServerString();
        String urlToCall = serverString + "RequestStockTransferBinList/";

        BinListResponseListener networkCommResponseHandler =
                new BinListResponseListener();
        NetworkComm comm = new NetworkComm(hc, localContext, networkCommResponseHandler, 0,
                jsonString, urlToCall, "");

        comm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Creates the dialog on first use and links it to this activity before showing it; the dialog
     * takes a snapshot of the selection when its view is built.
     */
    public void showStatusDialog(){
    	if (mDrumStatusDialog == null){
    		mDrumStatusDialog = new DrumStatusUpdateDialog();
    		mDrumStatusDialog.setParent(this);
    	}
    	mDrumStatusDialog.show(this.getSupportFragmentManager(), "dialog");
    }
    
    public void showTransferDialog(){
    	if (mDrumTransferDialog == null){
    		mDrumTransferDialog = new DrumTransferDialog();
    		mDrumTransferDialog.setParent(this);
    	}
    	mDrumTransferDialog.show(this.getSupportFragmentManager(), "dialog");
    }
    
    /**
     * Requires mDrumBatchAdapter to be set, which happens only after a successful drum reply; the
     * dialogs check it for null before they call this.
     */
    public ArrayList<String> getSelectedDrumList(){
    	return mDrumBatchAdapter.getSelectedDrums();
    }
    
    public String getStockcode(){
    	return mStockcode;
    }
    
    public String getMasterBatch(){
    	return mMasterBatch;
    	
    }
    
    public String getSubBatch(){
    	return mSubBatch;
    }
    
    public boolean isSelectAll(){
    	return bSelectAll;
    }
    
    /**
     * Starts a bin list request and returns mBins as it stands at that point.
     * BinListResponseListener assigns mBins when it handles a successful reply.
     */
    public ArrayList<Bin> getBins(){
    	getBinList();
    	return mBins;
    }

  

    /**
     * Handles the drum details reply. It dismisses the progress dialog, then either rebuilds the
     * list or shows one of three alerts.
     */
    public class DrumBatchesRequestResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int taskId, String responseString,
                                   Object userData) {
            // A parse failure leaves this null and is reported separately from a connection problem.
            DrumBatchesResponseDataModel dbDataModel = null;
            boolean parseFailed = false;
            try {
                dbDataModel = gson.fromJson(responseString, DrumBatchesResponseDataModel.class);
            }
            catch (Exception e) {
                // If there's an exception, dbDataModel will be null
                parseFailed = true;
            }
            // Dismissed on every reply path, which lets getDrums run again.
            mProgressDialog.dismiss();
            if (dbDataModel != null) {
                // A parsed reply with any other status shows the server's StatusMessage and keeps
                // the current list and adapter.
                if (dbDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // The call was successful, so we want to populate the list with items
                    mDrumBatches = new ArrayList<DrumBatchSummary>();
                    if (dbDataModel.DrumBatches != null) {
                        for (DrumBatchSummary summaryItem : dbDataModel.DrumBatches) {
                            mDrumBatches.add(summaryItem);
                        }
                    }
                    if (mDrumListView != null) {
                        mDrumBatchAdapter = new DrumBatchDetailsAdapter(DrumManagementDetailsActivity.this,
                                R.layout.drum_management_details_item, mDrumBatches);
                        // A new adapter replaces the old one, and select-all and
                        // getSelectedDrumList then work on it.
                        mDrumListView.setAdapter(mDrumBatchAdapter);
                    }
                } else {
                    showAlert(dbDataModel.StatusMessage);
                }
            } else if (parseFailed) {
                showAlert(responseError);
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Handles the bin list reply. Unlike the drum listener, it dismisses no progress dialog and
     * changes no view.
     */
    public class BinListResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int taskId, String responseString,
                                   Object userData) {

            // Parse failures and non-success replies are reported, and mBins keeps its
            // previous value.
            StockTransferBinListResponseDataModel dbDataModel = null;
            try {
                dbDataModel = gson.fromJson(responseString, StockTransferBinListResponseDataModel.class);
            }
            catch (Exception e) {
                // If there's an exception, dbDataModel will be null
            }
            if (dbDataModel != null) {
                if (dbDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // The call was successful, so we want to populate the list with items
                    mBins = new ArrayList<Bin>();
                    if (dbDataModel.Bins != null) {
                        for (Bin summaryItem : dbDataModel.Bins) {
                            mBins.add(summaryItem);
                        }
                    }

                } else {
                    showAlert(dbDataModel.StatusMessage);
                }
            } else {
                showAlert("The bin list could not be loaded.  Please try again.");
            }
        }
    }

 }
