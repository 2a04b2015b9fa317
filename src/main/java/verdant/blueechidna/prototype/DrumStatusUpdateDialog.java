/*
 * Lets the user pick one of four statuses for the drums selected in DrumManagementDetailsActivity
 * and sends them to the RequestDrumStatusUpdate endpoint. The parent link comes from setParent, or
 * otherwise from the host activity when the view is built. onCreateView must run before
 * UpdateDrums, because it sets the spinner, the drum snapshot and the base request. On a
 * successful reply the listener replaces the parent's drum list and adapter with the returned
 * drums; other replies show an alert through the parent.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.DrumStatusRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DrumBatchesResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class DrumStatusUpdateDialog extends DialogFragment{
	
	private TextView mDrumText;
	private Spinner mStatusSpinner;
	private DrumManagementDetailsActivity mParent;
    private WebServiceAPI mWebService;
    /**
     * Drum numbers as strings, copied from the parent's selection in onCreateView.
     */
    private ArrayList<String> mSelectedDrums;
    private ArrayList<Integer> iDrumList;
    private BaseRequestDataModel mBaseRequestDataModel;
    private DefaultHttpClient hc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.drum_status_dialog, container,false);
        // Falls back to the host activity when setParent has not supplied a parent.
        if (mParent == null && getActivity() instanceof DrumManagementDetailsActivity) {
            mParent = (DrumManagementDetailsActivity) getActivity();
        }
        // This dereferences mParent, so it must already be set, by setParent or from the host activity.
        mBaseRequestDataModel = new BaseRequestDataModel(mParent.mUser.UserId, Installation.id(mParent.getApplicationContext()));


        mDrumText = (TextView)view.findViewById(R.id.drum_status_dialog_text);
		mStatusSpinner = (Spinner)view.findViewById(R.id.drum_status_spinner);
		List<String> spinnerArray =  new ArrayList<String>();
		// The chosen item's text is sent as the new status, so these exact strings are what the
		// server receives.
		spinnerArray.add("Available");
		spinnerArray.add("Quarantine");
		spinnerArray.add("Waiting Clearance");
		spinnerArray.add("Committed");		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getActivity(),android.R.layout.simple_spinner_item, spinnerArray);
		mStatusSpinner.setAdapter(spinnerArrayAdapter);
        String drumText = "Enter the new status for drums: ";
		// The selection is captured when the view is built, and UpdateDrums uses this snapshot.
		// For example, drums "3" and "7" give "Enter the new status for drums: 3, 7, ", with a
		// trailing separator. An empty selection leaves only the prompt.
		// A rebuilt host has no drum list yet, so nothing is selected.
		mSelectedDrums = mParent.mDrumBatchAdapter != null ? mParent.getSelectedDrumList() : new ArrayList<String>();
        for (String drum : mSelectedDrums){
        	drumText += drum + ", ";
        }
        
        mDrumText.setText(drumText);
        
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
                UpdateDrums();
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
        getDialog().setTitle("Select New Status");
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
    
    /**
     * Called by the parent before the first show; it is protected, so only same-package classes or
     * subclasses can set it.
     */
    protected void setParent(DrumManagementDetailsActivity parent){
    	mParent = parent;
    }

    /**
     * Takes the spinner's current item and the drum snapshot, then posts them with the parent's
     * stock code and batch names. For example, "Quarantine" with drums "4" and "9" gives drumList
     * [4, 9] and status "Quarantine".
     */
    public void UpdateDrums(){
        String newStatus = mStatusSpinner.getSelectedItem().toString();
        ArrayList<Integer> drumList = new ArrayList<Integer>();
        String stockcode = mParent.getStockcode();
        String masterBatch = mParent.getMasterBatch();
        String subBatch = mParent.getSubBatch();

        for (String drum : mSelectedDrums){
            // Each entry must be a decimal integer string, which is how the parent stores drum
            // numbers.
            drumList.add(Integer.parseInt(drum));
        }

        // The constant 1 is passed as given, as in the parent's drum request.
        DrumStatusRequestDataModel DSRDM = new DrumStatusRequestDataModel(mBaseRequestDataModel,stockcode, 1, masterBatch, subBatch, drumList, newStatus);
        String jsonString = mParent.gson.toJson(DSRDM);
        hc = ((ScannerSettingsApplication) mParent.getApplicationContext()).getAppData().getHTTPClient();
        HttpContext localContext = new BasicHttpContext();

        String serverString = ApplicationSettings.Instance().getServerString();
        String urlToCall = serverString + "RequestDrumStatusUpdate/";

        DrumUpdateStatusRequestResponseListener networkCommResponseHandler =
                new DrumUpdateStatusRequestResponseListener();
        NetworkComm comm = new NetworkComm(hc, localContext, networkCommResponseHandler, 0,
                jsonString, urlToCall, "");

        comm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());




    }



    /**
     * Parses the reply as a drum batches response, the same shape the parent's drum fetch uses.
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
