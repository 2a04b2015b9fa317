/*
 * Shows a dialog, titled with a stock code, where the user picks one of three barcode label
 * formats and a print quantity, then asks the server to print the labels. newInstance stores the
 * stock code and the screen type, and setBatchcode can add a batch code before a request goes out.
 * The select button turns the chosen radio button and the screen type into a print setup code. The
 * response listener reports the result through the hosting BaseFragmentActivity and then closes
 * the dialog.
 */
package verdant.blueechidna.prototype;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class PrintBarcodeDialog extends DialogFragment {

	/**
	 * The stock code is both the dialog title and the item to print, and dialogType picks the
	 * setup-code prefix used by the select button.
	 */
	public static PrintBarcodeDialog newInstance(String stockcode, PrintDialogType dialogType)
	{
		PrintBarcodeDialog barcodeDialog = new PrintBarcodeDialog();
		barcodeDialog.mStockcode = stockcode;
		barcodeDialog.meDialogType = dialogType;
		return barcodeDialog;
	}
	
	private String mStockcode;
	/**
	 * Stays null unless setBatchcode is called before a print request, and is passed to the
	 * request unchanged.
	 */
	private String mBatchcode = null;
	public void setBatchcode(String Batchcode)
	{
		mBatchcode = Batchcode;
	}
	
	/**
	 * GoodsReceipting picks the RECEIPTING_MENU_ prefix, and every other value, null included,
	 * falls to the STOCK_ENQUIRY_MENU_ prefix.
	 */
	public enum PrintDialogType
	{
		GoodsReceipting, StockEnquiry
	}
	private PrintDialogType meDialogType;
	
	@Override
	public View onCreateView(LayoutInflater li, ViewGroup parentLayout, Bundle savedInstanceState) 
	{
		 View v = li.inflate(R.layout.select_barcode_dialog, parentLayout, false);
         getDialog().setTitle(mStockcode);
         
         final RadioGroup rgBarcodes = (RadioGroup)v.findViewById(R.id.radioBarcodes);
         final RadioButton radioBarcode1 = (RadioButton)v.findViewById(R.id.radioBarcode1);
         final RadioButton radioBarcode2 = (RadioButton)v.findViewById(R.id.radioBarcode2);
         final RadioButton radioBarcode3 = (RadioButton)v.findViewById(R.id.radioBarcode3);
         
         final EditText txtPrintQty = (EditText)v.findViewById(R.id.editText_barcode_quantity);
         // The quantity starts at 1, so the user can print one label without typing.
         txtPrintQty.setText("1");
         
         // Slots 1 to 3 of the friendly names label the options that map to the BARCODE1 to
         // BARCODE3 setup codes below.
         radioBarcode1.setText(ConfigSettingsManager.getInstance().getBarcodeFriendlyName(1));
         radioBarcode2.setText(ConfigSettingsManager.getInstance().getBarcodeFriendlyName(2));
         radioBarcode3.setText(ConfigSettingsManager.getInstance().getBarcodeFriendlyName(3));
         
         Button selectButton = (Button)v.findViewById(R.id.btn_select_barcode);
         Button cancelButton = (Button)v.findViewById(R.id.btn_select_barcode_cancel);
         
         selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				int printQty;
				// Empty or non-numeric text ends the click silently and leaves the dialog open;
				// zero or negative numbers parse and are sent unchanged.
				try {
					printQty = Integer.parseInt(txtPrintQty.getText().toString());
				} catch (NumberFormatException ex) {
					return;
				}
				
				// With no option checked the id is -1 and no case matches, so nothing is sent. For
				// example, option 2 opened from StockEnquiry sends
				// STOCK_ENQUIRY_MENU_PRINT_BARCODE2.
				switch(rgBarcodes.getCheckedRadioButtonId())
				{
				case R.id.radioBarcode1:
					if (meDialogType == PrintDialogType.GoodsReceipting)
						sendPrintBarcodeRequest("RECEIPTING_MENU_PRINT_BARCODE1", printQty);
					else
						sendPrintBarcodeRequest("STOCK_ENQUIRY_MENU_PRINT_BARCODE1", printQty);
						
					break;
				case R.id.radioBarcode2:
					
					if (meDialogType == PrintDialogType.GoodsReceipting)
						sendPrintBarcodeRequest("RECEIPTING_MENU_PRINT_BARCODE2", printQty);
					else
						sendPrintBarcodeRequest("STOCK_ENQUIRY_MENU_PRINT_BARCODE2", printQty);
					break;
				case R.id.radioBarcode3:
					
					if (meDialogType == PrintDialogType.GoodsReceipting)
						sendPrintBarcodeRequest("RECEIPTING_MENU_PRINT_BARCODE3", printQty);
					else
						sendPrintBarcodeRequest("STOCK_ENQUIRY_MENU_PRINT_BARCODE3", printQty);
					break;
				}
			}
		});
         
         cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the dialog without sending any request.
				dismiss();
			}
		});

         return v;
     }
	
	/**
	 * The cast requires the host to be a BaseFragmentActivity, whose mUser and gson the request
	 * and listener use.
	 */
	public BaseFragmentActivity getBaseActivity() {
	    return (BaseFragmentActivity) super.getActivity();
	}
	
	private void sendPrintBarcodeRequest(String printSetupCode, int printQty)
	{
		// A new API client is built on each send from the host's current user and Gson instance.
		WebServiceAPI wAPI = new WebServiceAPI(getBaseActivity().mUser, getBaseActivity().gson);
		      
		// The dialog stays open after this call, and the listener closes it once the response is
		// handled.
		wAPI.RequestClarityLabelPrint(getActivity(), printSetupCode, -1, mStockcode, mBatchcode, printQty, new BarcodeReportRequestResponseListener(getBaseActivity()));
	}

	public class BarcodeReportRequestResponseListener implements NetworkComm.TaskResponseListener 
	{
   		/**
   		 * Kept so the callback can show messages and parse JSON through the activity captured when
   		 * the request was sent.
   		 */
   		private BaseFragmentActivity mActivity;
   		
   		public BarcodeReportRequestResponseListener(BaseFragmentActivity activity)
   		{
   			mActivity = activity;
   		}
   		
		@Override
		public void onTaskResponse(int responseId, String responseJson, Object responseType) {

			// rs stays null when parsing throws, and Gson also returns null for null or empty
			// input; both cases get the Wi-Fi message below.
			BaseResponseDataModel rs = null;
			try {
				
				rs = mActivity.gson.fromJson (responseJson, BaseResponseDataModel.class);

			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			if (rs!= null)
		    {
				if (rs.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					mActivity.showSuccess("Barcode print request sent successfully.");
				}
				else
				{
					// A parsed but unsuccessful response shows the server's own status message.
					mActivity.showAlert(rs.StatusMessage);
				}
		    }
		    else
		    {
		    	mActivity.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		    }
			
			// The user may already have closed the dialog with Cancel before the reply came, so it
			// is dismissed only while it is still attached.
			if (PrintBarcodeDialog.this.isAdded())
				PrintBarcodeDialog.this.dismiss();
		}
	}
}
