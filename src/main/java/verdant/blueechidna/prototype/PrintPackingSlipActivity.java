/*
 * Lets the user type an order number and send its packing slip to a printer through the server.
 * The print button passes this activity to PrintingUtil.handlePrint as an IHandlePrinting.
 * handlePrinting then sends a print request for the typed order number while a progress dialog
 * shows. The response listener closes the progress dialog, then either reports success and
 * finishes the activity or shows an error.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.apache.http.impl.client.DefaultHttpClient;

import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PrintPackingSlipResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.PrintingUtil;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class PrintPackingSlipActivity extends BaseFragmentActivity implements IHandlePrinting 
{

	private BaseRequestDataModel mBaseRequestDataModel;
	
	private EditText txtOrderNumber;
	private DefaultHttpClient hc;
	private ApplicationSettings as = ApplicationSettings.Instance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_packing_slip);
        
        getIntent().getExtras();
        
		mBaseRequestDataModel = new BaseRequestDataModel(-1, Installation.id(getApplicationContext()));

		txtOrderNumber = (EditText)findViewById(R.id.print_order_number_txt);
		
		Button printBtn = (Button)findViewById(R.id.print_packing_slip_btn);
		
		printBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				showSelectPrinterDialog();
			}
		});
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();   
    	
    	 // The title is rebuilt on each resume from the shared app data, with " -PRINT-" appended.
    	 setTitle(((ScannerSettingsApplication)getApplicationContext()).getAppData().getTitleStr()+" -PRINT-");
    }
    
    private void showSelectPrinterDialog()
    {
    	PrintingUtil.handlePrint(this, this, null, false);
    }
    
    @Override
	public void handlePrinting(int printQue, Bundle extras) {
		
		sendPrintRequestToServer();
		
	}
    
    private void sendPrintRequestToServer()
	{
		// The regex "" matches only empty text, so an empty field sends nothing and shows no
		// message.
		if (!txtOrderNumber.getText().toString().matches(""))
		{
			int orderNumber = Integer.parseInt(txtOrderNumber.getText().toString());
		
			// A progress dialog that is showing means a request is already in flight, so repeated
			// taps are dropped until it closes.
			if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing()) )
			{
				mProgressDialog = ProgressDialog.show(this, "Please wait...", "Contacting server ...",true);

				WebServiceAPI wAPI = new WebServiceAPI(mUser, gson);
				
				// The order number goes with the MAIN_MENU_PRINT setup code, and the listener
				// reads the reply.
				wAPI.RequestClarityNormalPrint(this, "MAIN_MENU_PRINT", orderNumber, "", "", 0.0, new PrintPackingSlipRequestResponseListener());
			}
		}
	}
    
    public class PrintPackingSlipRequestResponseListener implements NetworkComm.TaskResponseListener 
	{
		@Override
		public void onTaskResponse(int responseId, String responseJson, Object responseType) 
		{
			PrintPackingSlipResponseDataModel rs = null;  
			String parseError = null;
	        
	        try {
	        	rs = gson.fromJson (responseJson, PrintPackingSlipResponseDataModel.class);
			}
	        catch(Exception ex){ parseError = ex.toString(); }
	        
			// The progress dialog is closed before any result is shown, whatever the outcome.
			mProgressDialog.dismiss();
		    
			if (rs != null)
		    {
		    	if (rs.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
		    	{
		    		// A SUCCESS status whose Success flag is false shows nothing and leaves the
		    		// activity open.
		    		if (rs.Success)
		    		{
		    			showAlert("Report sent to printer");
		    			finish();
		    		}
		    	}
		    	else
		    	{
		         	showAlert(rs.StatusMessage);
		    	}
		     }
		     else
		     {
		         // A parse failure shows the exception text, and no reply at all shows connError
		         // from the base activity.
		         showAlert(parseError != null ? parseError : connError);
		     }
		}
	}
}
