/*
 * Asks for a destination bin as free text and sends the drums selected in
 * DrumManagementDetailsActivity to the RequestDrumTransfer endpoint, along with the parent's stock
 * code and batch names. The parent link comes from setParent, or otherwise from the host activity
 * when the view is built. onCreateView must run before UpdateDrumLocation, because it sets the bin
 * field, the drum snapshot and the base request. A successful reply replaces the parent's drum
 * list and adapter with the returned drums, the same way the status dialog does.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.DrumTransferRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DrumBatchesResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class DrumTransferDialog extends DialogFragment {
    private EditText mBinLocation;
    private ListView mBinList;
    private DrumManagementDetailsActivity mParent;
    private WebServiceAPI mWebService;
    private ArrayList<Bin> mBins;
    private BaseRequestDataModel mBaseRequestDataModel;
    private DefaultHttpClient hc;
    private ArrayList<String> mSelectedDrums;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.drum_transfer_dialog, container,false);
        // Falls back to the host activity when setParent has not supplied a parent.
        if (mParent == null && getActivity() instanceof DrumManagementDetailsActivity) {
            mParent = (DrumManagementDetailsActivity) getActivity();
        }
        // The selection is captured when the view is built. Later changes in the parent list do
        // not affect this transfer. A rebuilt host has no drum list yet, so nothing is selected.
        mSelectedDrums = mParent.mDrumBatchAdapter != null ? mParent.getSelectedDrumList() : new ArrayList<String>();
        // The bin location is typed freely; no list of bins is consulted before sending.
        mBinLocation = (EditText)view.findViewById(R.id.drum_status_dialog_bin_editText);
        // This dereferences mParent, so it must already be set, by setParent or from the host activity.
        mBaseRequestDataModel = new BaseRequestDataModel(mParent.mUser.UserId, Installation.id(mParent.getApplicationContext()));


        Button cancelButton = (Button)view.findViewById(R.id.drum_status_dialog_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        Button updateButton = (Button)view.findViewById(R.id.drum_status_dialog_update_btn);
        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The request is started before dismiss, and its reply is handled through mParent
                // rather than this dialog's views.
                UpdateDrumLocation();
                dismiss();
            }
        });


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog is used here, after the dialog has been created.
        getDialog().setTitle("Transfer Drum Location");
    }

    @Override
    public void onResume() {
        // Width and height are set to wrap content on each resume, before the base onResume runs.
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    protected void setParent(DrumManagementDetailsActivity parent){
        mParent = parent;
    }

    /**
     * Sends the bin text exactly as typed, even when empty. For example, bin "B7" with drums "12"
     * and "15" posts drumList [12, 15] and bin location "B7".
     */
    public void UpdateDrumLocation(){
        String binLocation = mBinLocation.getText().toString();
        ArrayList<Integer> drumList = new ArrayList<Integer>();
        String stockcode = mParent.getStockcode();
        String masterBatch = mParent.getMasterBatch();
        String subBatch = mParent.getSubBatch();

        for (String drum : mSelectedDrums){
            // Each entry must be a decimal integer string, which is how the parent stores drum
            // numbers.
            drumList.add(Integer.parseInt(drum));
        }

        // The constant 1 is passed as given, matching the other drum requests.
        DrumTransferRequestDataModel DSRDM = new DrumTransferRequestDataModel(mBaseRequestDataModel,stockcode, 1, masterBatch, subBatch, drumList, binLocation);
        String jsonString = mParent.gson.toJson(DSRDM);
        hc = ((ScannerSettingsApplication) mParent.getApplicationContext()).getAppData().getHTTPClient();
        HttpContext localContext = new BasicHttpContext();

        String serverString = ApplicationSettings.Instance().getServerString();
        // The endpoint name is appended to the server string with no separator added.
        String urlToCall = serverString + "RequestDrumTransfer/";

        DrumUpdateStatusRequestResponseListener networkCommResponseHandler =
                new DrumUpdateStatusRequestResponseListener();
        NetworkComm comm = new NetworkComm(hc, localContext, networkCommResponseHandler, 0,
                jsonString, urlToCall, "");

        comm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());




    }



    /**
     * Handles the reply the same way as the status dialog's listener: it is parsed as a drum
     * batches response and drives the parent's list.
     */
    public class DrumUpdateStatusRequestResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int taskId, String responseString,
                                   Object userData) {
            DrumBatchesResponseDataModel dbDataModel = null;
            try {
                dbDataModel = mParent.gson.fromJson(responseString, DrumBatchesResponseDataModel.class);
            }
            catch (Exception e) {
                // If there's an exception, dbDataModel will be null
            }
            // Dismisses the parent's shared progress dialog on every reply path.
            mParent.mProgressDialog.dismiss();
            if (dbDataModel != null) {
                if (dbDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // The call was successful, so we want to populate the list with items
                    mParent.mDrumBatches = new ArrayList<DrumBatchSummary>();
                    if (dbDataModel.DrumBatches != null) {
                        for (DrumBatchSummary summaryItem : dbDataModel.DrumBatches) {
                            mParent.mDrumBatches.add(summaryItem);
                        }
                    }
                    if (mParent.mDrumListView != null) {
                        mParent.mDrumBatchAdapter = new DrumBatchDetailsAdapter(mParent.mContext,
                                R.layout.drum_management_details_item, mParent.mDrumBatches);
                        mParent.mDrumListView.setAdapter(mParent.mDrumBatchAdapter);
                    }
                } else {
                    mParent.showAlert(dbDataModel.StatusMessage);
                }
            } else {
                mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

}
