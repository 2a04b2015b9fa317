/*
 * Preferences screen that sets the stock location used by all modules. onCreate shows a progress
 * dialog, wires the save button and requests the location list from the server. The response
 * listener fills the spinner with a blank entry (Id -1) followed by the server's locations and
 * preselects the saved location. saveAndClose stores the selected location's Id and Code, returns
 * RESULT_OK and closes.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.DataModels.Location;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LocationsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LocationsResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class PrefsActivity extends BaseFragmentActivity {

	/**
	 * HTTP client taken from the shared application data rather than created here.
	 */
	private DefaultHttpClient hc;
	private Spinner locSpinner;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs);
        setTitle("Preferences");

		// If a progress dialog is already showing, onCreate returns here, so the spinner and save
		// button are not wired and no request is sent.
		if (mProgressDialog != null && mProgressDialog.isShowing()){ return; }
		//Show progress dialog to prevent user trying to do another function whilst waiting
		mProgressDialog = ProgressDialog.show(this,"Please wait...", "Loading data ...", true);  
        
        locSpinner = (Spinner)findViewById(R.id.prefs_spn_loc);
        
        Button save = (Button)findViewById(R.id.prefs_btn_save);
        // Confirmation is asked only when a location is already saved (id not -1); a first-time
        // choice is saved straight away.
        save.setOnClickListener(view -> {
        	//Prompt user before changing location if already set
			if (ApplicationSettings.Instance().getLocationId(getApplicationContext()) != -1){
	    	    AlertDialog.Builder alert = new AlertDialog.Builder(PrefsActivity.this);
	    	    alert.setTitle("Confirm Location Change");
	    	    alert.setMessage("Changing the location now will change it for all modules until it is changed again.  Are you sure you want to do this?");
	            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	saveAndClose();
	                }
	            });
	            // A null listener means No just dismisses the dialog and leaves the preference
	            // unchanged.
	            alert.setNegativeButton(android.R.string.no, null);
	            alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.show();
			}
			else { saveAndClose(); }
		});
        
        //Ask for location list
        LocationsRequestDataModel reqData = new LocationsRequestDataModel();
        
        // The request model is sent with no fields set.
        String json = gson.toJson(reqData);
        
        // Get an HttpClient 
        
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		HttpContext localContext = new BasicHttpContext();
    	String url = ApplicationSettings.Instance().getServerString() + "RequestStockLocations/";
    	
    	//Start the request - the id is passed back to the listener
    	LocationsResponseListener listener = new LocationsResponseListener(this);
    	NetworkComm m = new NetworkComm(hc, localContext, listener, 0, json, url, "");
    	int responseTimeMS = ConfigSettingsManager.getInstance().getServerResponseTimeout();
    	m.startWithTimeLimit(responseTimeMS);
    }
	
	public void saveAndClose(){
		// Until the location list has loaded the spinner has no selection, so Save does nothing.
		if (locSpinner.getSelectedItem() == null) { return; }
		// Picking the blank entry saves Id -1 and an empty Code, which the save button then treats
		// as no location set.
		CommonUtils.saveLocationPreference(PrefsActivity.this, ((Location)locSpinner.getSelectedItem()).Id);
		CommonUtils.saveLocationStrPreference(PrefsActivity.this, ((Location)locSpinner.getSelectedItem()).Code);
        
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    	finish(); //Close the screen
	}
	
	 /**
	  * The context passed to the constructor is not stored; the listener works through the
	  * enclosing activity's fields.
	  */
	 public class LocationsResponseListener implements NetworkComm.TaskResponseListener{

		 @SuppressWarnings("unused")
		public LocationsResponseListener(Context context){
			 
		 }
		 
			public void onTaskResponse(int id, String result, Object parameters) {
				//Method needs implementing as this is the interface for a used callback
		        LocationsResponseDataModel responseData = null;
		        
		        try {
		        	responseData = gson.fromJson(result, LocationsResponseDataModel.class);
		        }
		        catch (Exception ex){
		        	//Handled below
		        }
		        
		        //Hide dialog
		        mProgressDialog.dismiss();
		        
		        // A null response, from a parse failure or no result, is reported as a missing
		        // Wi-Fi connection.
		        if (responseData != null){
			        if (responseData.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){	        	
			        	// The blank entry is placed first so that index 0, the spinner's default,
			        	// means no location.
			        	Location admin = new Location();
			        	admin.Id = -1; admin.Code = ""; admin.Description = "";
			        	List<Location> locs = new ArrayList<Location>();
			        	locs.add(admin); locs.addAll(responseData.StockLocations);
						
			        	//BUILD SPINNER ARRAY:
				        ArrayAdapter<Location> adapter = new ArrayAdapter<>(PrefsActivity.this,
				                android.R.layout.simple_spinner_dropdown_item,
				                locs);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						locSpinner.setAdapter(adapter);
						
						int oldLoc = ApplicationSettings.Instance().getLocationId(PrefsActivity.this);
						// Example: with saved id 7 and server locations A (Id 5) and B (Id 7),
						// locs is [blank, A, B] and the loop selects index 2; a saved id of -1
						// keeps index 0.
						if (oldLoc > -1){
							for (int i = 0; i < locs.size(); i++){
								if (locs.get(i).Id == oldLoc){
									locSpinner.setSelection(i);
									break;
								}
							}
						}
			        }
			        else {
			        	// On a non-success status the spinner is left without an adapter, so Save
			        	// stays inert.
			        	showAlert(responseData.StatusMessage);
			        }
		        }
		        else {
		        	showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		        }
			}
		}
}
