/*
 * Lets the picker choose a replacement stock item for an order line and asks the server to confirm
 * the substitution. onCreate reads the line being replaced from the launching intent. A row click
 * in the inherited stock list records the chosen stock code and opens a quantity dialog.
 * OnEnterNumberComplete builds a PickingSubstitution, either at once or after a Yes/No prompt
 * depending on usage type, and getSubstituteItem posts it. The response listener hands the
 * substitution and the server's line, serial, batch and multi-bin data back to the caller as the
 * activity result, then finishes.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.PickingSubstitution;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickingSubstitutionRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickingSubstitutionResponseDataModel;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class PickingSystemSelectSubstituteItemActivity extends MultiBinStocktakeSelectStockActivity implements EnterNumberDialog.OnEnterNumberCompleteListener {

	/**
	 * The mToSubstitute fields describe the line being replaced and are set once in onCreate; the
	 * mSubstituteWith fields are filled by doScanClick and the quantity dialog.
	 */
	private String mToSubstituteStockCode;
	private double mToSubstituteQty;
	private int mToSubstituteOrderItemId;
	private String mSubstituteWithStockCode;
	private double mSubstituteWithQty;
	
	private int mOrderBackEndId;

	/**
	 * Kept in a field so the response listener can put the same substitution into the result
	 * intent; it is rebuilt before each request.
	 */
	private PickingSubstitution ps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Missing keys are not an error here: getDouble and getInt fall back to 0.
		Bundle b = getIntent().getExtras(); 
		
		mToSubstituteStockCode = (String)b.getSerializable("tosubstockcode");
		mToSubstituteQty = b.getDouble("tosubqty");
		mToSubstituteOrderItemId = b.getInt("tosuborderitemid");
		mOrderBackEndId = b.getInt("orderbackendid");
	}
	
	public void getSubstituteItem(PickingSubstitution ps){
		// A showing progress dialog marks a request in flight, so a second confirmation returns
		// without sending a duplicate.
		if (mProgressDialog != null && mProgressDialog.isShowing()){ return; }
		//Show progress dialog to prevent user trying to do another function whilst waiting
		mProgressDialog = ProgressDialog.show(this,"Please wait...", "Loading data ...", true);
	
		// The request carries the shared base request data, the substitution, this order's backend
		// id and the currently saved location id.
		PickingSubstitutionRequestDataModel reqData = new PickingSubstitutionRequestDataModel(mBaseRequestDataModel, ps, mOrderBackEndId, as.getLocationId(PickingSystemSelectSubstituteItemActivity.this));
		
        String json = gson.toJson(reqData);
        
        // Get an HttpClient 
        
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		HttpContext localContext = new BasicHttpContext();
    	String url = ApplicationSettings.Instance().getServerString() + "RequestGetPickingSubstitution/";
    	
    	//Start the request - the id is passed back to the listener
    	PickingSubstitutionRequestResponseListener listener = new PickingSubstitutionRequestResponseListener();
    	// The id 0 is handed back to onTaskResponse, which does not use it.
    	NetworkComm m = new NetworkComm(hc, localContext, listener, 0, json, url, "");
    	int responseTimeMS = ConfigSettingsManager.getInstance().getServerResponseTimeout();
    	m.startWithTimeLimit(responseTimeMS);
	}
	
	@Override 
	public void OnEnterNumberComplete(double number){
		//Store the quantity to substitute with and request the substitution
		mSubstituteWithQty = number;

		// In PickingAddItem usage the substitution is sent without asking; every other usage first
		// shows a confirmation dialog.
		if (getUsageType() == ApplicationData.UsageType.PickingAddItem){
		  	ps = new PickingSubstitution();
	       	ps.SubstituteToQty = mSubstituteWithQty;
	       	ps.SubstituteToStockCode = mSubstituteWithStockCode;
	       	ps.SubstitutedQty = mToSubstituteQty; 
	       	ps.SubstitutedStockCode = mToSubstituteStockCode;
	       	ps.SubstitutedOrderItemId = mToSubstituteOrderItemId;
	       	getSubstituteItem(ps);
		}
		else{
	        //Ask before loading!
	        AlertDialog.Builder adb = new AlertDialog.Builder(PickingSystemSelectSubstituteItemActivity.this);
	        adb.setTitle("Substitute Item");
	        // The replaced quantity is printed as a raw double, while the substitute quantity goes
	        // through the app's decimal format.
	        adb.setMessage("Substitute " + mToSubstituteQty + " " + mToSubstituteStockCode + " for " + as.getDecimalFormat().format(mSubstituteWithQty) + " " + mSubstituteWithStockCode + "?");
	        adb.setPositiveButton("Yes", new AlertDialog.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	ps = new PickingSubstitution();
	            	ps.SubstituteToQty = mSubstituteWithQty;
	            	ps.SubstituteToStockCode = mSubstituteWithStockCode;
	            	ps.SubstitutedQty = mToSubstituteQty; 
	            	ps.SubstitutedStockCode = mToSubstituteStockCode;
	            	ps.SubstitutedOrderItemId = mToSubstituteOrderItemId;
	            	getSubstituteItem(ps);
	            }});
	        adb.setNegativeButton("No", new AlertDialog.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            //Do nothing
	            }});
	        adb.setIcon(android.R.drawable.ic_dialog_alert);
	        adb.show();
		}
	}
		
	/**
	 * Override the action of clicking a scanned item's row
	 * @param item
	 */
	@Override
	protected void doScanClick(StockItemSummary item){
		// A null row is ignored, so no dialog opens and the chosen stock code is left unchanged.
		if (item != null){
			mSubstituteWithStockCode = item.StockCode;
		    EnterNumberDialog enterNumberDialog = new EnterNumberDialog();
		    enterNumberDialog.setTitle(item.StockCode);
		    enterNumberDialog.setParent(PickingSystemSelectSubstituteItemActivity.this);
		    enterNumberDialog.setListener(PickingSystemSelectSubstituteItemActivity.this);
		    // The summary's Qty is passed as the dialog's maximum for the substitute quantity.
		    enterNumberDialog.setMax(item.Qty);
		    enterNumberDialog.show(getSupportFragmentManager(), "enterNumberFragment");
		}
	}

	public class PickingSubstitutionRequestResponseListener implements NetworkComm.TaskResponseListener{

		/**
		 * A result that fails to parse as JSON leaves responseData null and is reported as a
		 * connection problem below.
		 */
		public void onTaskResponse(int id, String result, Object parameters) {
			//Method needs implementing as this is the interface for a used callback
	        PickingSubstitutionResponseDataModel responseData = null;
	        
	        try {
	        	responseData = gson.fromJson(result, PickingSubstitutionResponseDataModel.class);
	        }
	        catch (Exception ex){
	        	//Handled below
	        }
	        
	        //Hide dialog
	        mProgressDialog.dismiss();
	        
	        // Both a parse failure and an empty result end up here with the Wi-Fi message, and the
	        // screen stays open.
	        if (responseData != null){
		        if (responseData.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){	        	
		        	
		        	// Even on SUCCESS, a missing substitute line only shows an alert and keeps the
		        	// screen open for another choice.
		        	if (responseData.SubstituteOrderItem == null) {
		        		showAlert("Substitute item not found in database (could be a linked or inactive item)");
		        		return;
		        	}
		        	
		        	//Pass the substitution details back to the caller
		        	Intent intentSubstitution = new Intent();
		        	// The returned line is tagged with this order's backend id, the value the
		        	// picking adapter reads through getExoOrderNumber to group lines by order.
		        	responseData.SubstituteOrderItem.setExoOrderNumber(mOrderBackEndId);
		        	// The caller must read these five extra keys from the result intent.
		        	intentSubstitution.putExtra("substitute", ps);
		        	intentSubstitution.putExtra("suborderitem", responseData.SubstituteOrderItem);
		        	intentSubstitution.putExtra("subserials", responseData.ItemSerialNumbers);
		        	intentSubstitution.putExtra("subbatchcodes", responseData.ItemBatchNumbers);
		        	intentSubstitution.putExtra("submultibin", responseData.MultiBinList);
		        	setResult(RESULT_OK, intentSubstitution);
		        	finish();
		        }
		        else {
		        	// On a non-success status the server's message is shown and the activity stays
		        	// open.
		        	showAlert(responseData.StatusMessage);
		        }
	        }
	        else {
	        	showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
	        }
		}
	}
}
