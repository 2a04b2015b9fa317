/*
 * Shows the batches that hold drums for the stockcode passed in the intent, and opens a details
 * screen for the batch that is tapped. getDrumBatches serialises a request built from the user,
 * the installation id and the stockcode, and posts it to the server's RequestDrumBatches endpoint
 * through NetworkComm with a time limit. It shows a progress dialog while it waits. The nested
 * listener parses the reply and dismisses the dialog. On success it rebinds the list with a new
 * adapter, and otherwise it shows an alert. The batches are fetched in onCreate and again in every
 * onResume, and the open progress dialog prevents overlapping requests.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DrumBatchesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DrumManagementBatchRequestDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class DrumManagementActivity extends BaseFragmentActivity {

	ListView mDrumListView;
	private DrumBatchAdapter mDrumBatchAdapter;
	private List<DrumBatchSummary> mDrumBatches;
	User mUser;
	String mTitle;
	private DefaultHttpClient hc;
	BaseRequestDataModel mBaseRequestDataModel;
	WebServiceAPI mWebService;
	String mStockcode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drum_management_list);

		// The intent must carry extras holding "user", "title" and "stockcode". Missing extras
		// cause a NullPointerException here or on mUser.UserId below.
		Bundle extras = getIntent().getExtras();
		mUser = (User) extras.getSerializable("user");
		mTitle = (String) extras.getSerializable("title");
		mStockcode = extras.getString("stockcode");
		
		mWebService = new WebServiceAPI(mUser, gson);
		
		setTitle(mTitle);
		
		TextView lblBatchHeader = (TextView) findViewById(R.id.drum_management_batch_header);
		lblBatchHeader.setText("Below is a Batches Containing Drums for: " + mStockcode);

        // Build the request datamodel
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
		
		mDrumListView = (ListView)findViewById(R.id.drum_batch_list);
		View header = View.inflate(this, R.layout.drum_management_batch_list_header, null);
		// The header is added as a non-selectable row. Because it takes position 0, the click
		// handler uses getItemAtPosition, which accounts for the header offset, so position 1 maps
		// to the first batch.
		mDrumListView.addHeaderView(header, null, false);
		
		mDrumListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				DrumBatchSummary clickedObj = (DrumBatchSummary) parent.getItemAtPosition(position);
				getBatchDetails(clickedObj);
				
			}
			
		});
		
		getDrumBatches();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// On first launch onResume follows onCreate while the first progress dialog is still
		// showing, so this call normally returns at the guard instead of sending a second request.
		getDrumBatches();
		
	}
	
	private void getBatchDetails(DrumBatchSummary dbs){
	 
		final Intent intent = new Intent(this, DrumManagementDetailsActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("title", this.getTitle());
		intent.putExtra("masterbatch", dbs.Masterbatch);
		intent.putExtra("subbatch",  dbs.Subbatch);
		// The details screen receives the stockcode from the clicked summary, not this activity's
		// mStockcode.
		intent.putExtra("stockcode", dbs.Stockcode);
		
		startActivity(intent);
	}
	
	 private void getDrumBatches(){
		 
		 // A visible progress dialog means a request is still pending, so a new one is not started
		 // until the listener dismisses it.
		 if (mProgressDialog != null && mProgressDialog.isShowing())
			  return;
		  
		  mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching Batches ...", true);
		  DrumManagementBatchRequestDataModel m = new DrumManagementBatchRequestDataModel(mBaseRequestDataModel, mStockcode,1);
		  String s = gson.toJson(m);
		  
		  // This cast requires the application object to be a ScannerSettingsApplication. The
		  // shared HTTP client comes from that object.
		  hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		  BasicHttpContext hctxt = new BasicHttpContext();
		  String webServiceUrl = ApplicationSettings.Instance().getServerString() + "RequestDrumBatches/";
		  DrumBatchesRequestResponseListener taskListener = new DrumBatchesRequestResponseListener();
		  NetworkComm task = new NetworkComm(hc, hctxt, taskListener, 0, s, webServiceUrl,"");
		  
		  task.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	  }
	 
	 public class DrumBatchesRequestResponseListener implements NetworkComm.TaskResponseListener{

			@Override
			public void onTaskResponse(int responseCode, String responseString,
					Object taskState) {
				
				DrumBatchesResponseDataModel oResponse = null;
				// Gson returns null without throwing for a null or empty response string. In that
				// case the default connection-error message is the one shown.
				String failureMessage = connError;
				
				 try{
					 // A parse failure leaves oResponse null and is reported as an unreadable
					 // server response.
					 oResponse = gson.fromJson(responseString, DrumBatchesResponseDataModel.class);
					}catch(Exception e){
						failureMessage = responseError;
					}
				 
				 // The dialog is dismissed before any branch runs, so success and failure both
				 // clear it and re-enable the getDrumBatches guard.
				 mProgressDialog.dismiss();
				 if(oResponse != null){
					 if(oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){
						 
						 // A new list is built on each success. A null DrumBatches yields an empty
						 // list, which clears the rows shown.
						 mDrumBatches = new ArrayList<DrumBatchSummary>();
						 
						 if(oResponse.DrumBatches != null){
							 for(DrumBatchSummary dbs : oResponse.DrumBatches){
								 mDrumBatches.add(dbs);
							 }
						 }
						 
						//populate adapter
						if(mDrumListView != null){
							mDrumBatchAdapter = new DrumBatchAdapter(DrumManagementActivity.this, R.layout.drum_management_batch_list_item, mDrumBatches);
							mDrumListView.setAdapter(mDrumBatchAdapter);
						}
						 
					 }else{
						 // A non-success status shows the server's own StatusMessage and leaves
						 // the previous list in place.
						 showAlert(oResponse.StatusMessage);
					 }
	                }else{
	                	showAlert(failureMessage);
	                }

			}

		}

}
