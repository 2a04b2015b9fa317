/*
 * Lists shipment headers from the server and lets the user pick one by tapping a row, typing, or
 * scanning its sequence number, then opens GoodsReceiptedPurchaseOrderActivity for it.
 * getShipments runs on every resume and refresh click. It shows the static progress dialog,
 * disables refresh, and sends a JSON request whose ShipmentRequestResponseListener rebuilds the
 * list. Each listener remembers the dialog that was current when it was made and drops its
 * response once that dialog is no longer current. The launching intent must supply a "user" extra.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ShipmentHdrModel;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ShipmentHdrRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ShipmentHdrResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class ShipmentActivity extends BaseScanningFragmentActivity 
{
	private static final String TAG = "ShipementActivity";
	private Button mButtonRefresh;
	/**
	 * Static, so it is shared by every instance; it also marks which request is current.
	 */
	protected static ProgressDialog mProgressDialog;
	private DefaultHttpClient hc;
	private ShipmentListAdapter mAdapter;
	private List<ShipmentHdrModel> mShipments;
	private ListView mListView;
	private Button mSelectShipmentButton;
	private EditText mShipmentNumberEditText;
	/**
	 * Alias for this, used as the Context inside anonymous listeners.
	 */
	private ShipmentActivity mParent;
	private BaseRequestDataModel mBaseRequestDataModel;
	protected User mUser;
	
	/**
	 * Fills the shipment field with the scan stripped of line feeds, and reports true to the base
	 * class whether or not the scan was usable.
	 */
	@Override
	protected boolean doScannedData(char[] aScannedDataChar) 
	{
		String sScannedData = CommonUtils.stripLineFeeds(new String(aScannedDataChar));
		if(sScannedData != null)
		{
			mShipmentNumberEditText.setText(sScannedData);
		}
		else
		{
			showAlert("Error scanning shipment number");
		}
		return true;
	}


	/**
	 * Reloads the list on every resume, so returning from receipting shows fresh data.
	 */
	protected void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume");

		String titleStr = ( (ScannerSettingsApplication)getApplicationContext() ).getAppData().getTitleStr();
		
		this.setTitle(titleStr + " -SHIPMENT-");
		getShipments();
	}
	
	protected void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause");
	}
	
	/**
	 * Setting the dialog to null makes any pending listener see a mismatch and discard its
	 * response.
	 */
	protected void onDestroy()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		super.onDestroy();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 Log.d(TAG, "onCreate");
		 mParent = this;
		 
		 // Both the extras and the deserialized User are dereferenced, so a missing "user" extra
		 // throws here.
		 mUser = (User) getIntent().getExtras().getSerializable("user");
		 mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
		 setContentView(R.layout.activity_shipments);
		 
		 mButtonRefresh = (Button) findViewById(R.id.shipment_show_shipments_button);
		 if (mButtonRefresh != null)
		 {
			 mButtonRefresh.setEnabled(true);
			 mButtonRefresh.setOnClickListener(new View.OnClickListener()
			 {
				@Override
				public void onClick(View view) 
				{
					getShipments();
				}
			 });
		 }
		 
		 mSelectShipmentButton = (Button) findViewById(R.id.shipment_select_shipment_button);
		 if (mSelectShipmentButton != null)
		 {
			 mSelectShipmentButton.setOnClickListener(new View.OnClickListener()
			 {
				@Override
				public void onClick(View view) 
				{
					doSelectShipmentButtonOnClick();
				}
			 });
		 }
		 
		 mListView = (ListView) findViewById(R.id.shipments_list);
		 mShipmentNumberEditText = (EditText) findViewById(R.id.shipment_text);
	}
	
	/**
	 * Hides the soft keyboard, then matches the field text against each shipment's Seqno as a
	 * string.
	 */
	private void doSelectShipmentButtonOnClick()
	{
		//Force the virtual keyboard away
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) 
		{  
			IBinder ibinder = view.getWindowToken();
			if (ibinder != null)
			{
				imm.hideSoftInputFromWindow(ibinder,  
					InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		if (mShipmentNumberEditText != null)
		{
			int lShipmentSeqno = 0;
			if (mShipmentNumberEditText.getText().toString().length() < 1)
			{
				showAlert("Please select a shipment.");
			}
			else
			{
				if (mShipments != null)
				{
					for (ShipmentHdrModel lShipment : mShipments)
					{
						// Compares decimal text, so "42" matches Seqno 42 but "042" does not.
						if (String.valueOf(lShipment.Seqno).equals(mShipmentNumberEditText.getText().toString()))
						{
							lShipmentSeqno = lShipment.Seqno;
							break;
						}
					}
				}
				// A Seqno of zero or less counts as not found, as does any entry typed before the
				// first successful load.
				if (lShipmentSeqno > 0)
				{
					startGoodsReceiptingActivity(lShipmentSeqno);
					mShipmentNumberEditText.setText("");
				}
				else
				{
					String lErrorMsg = "The shipment number is not recognised";
					showAlert(lErrorMsg);
				}
			}
		}
	}
	
	private void startGoodsReceiptingActivity(int aShipmentSeqno)
	{
		// Passes the user, the current title and the chosen sequence number on to the receipting
		// screen.
		Intent lGoodsReceiptedShipmentActivity = new Intent( mParent, GoodsReceiptedPurchaseOrderActivity.class );
		lGoodsReceiptedShipmentActivity.putExtra("user",       mUser);
		lGoodsReceiptedShipmentActivity.putExtra("title",      this.getTitle());
		lGoodsReceiptedShipmentActivity.putExtra("shipment_no", aShipmentSeqno);
		mParent.startActivity(lGoodsReceiptedShipmentActivity);
	}
	
	
	public class ShipmentRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		/**
		 * Built in getShipments right after the new dialog is shown, so it captures that request's
		 * dialog.
		 */
		private final ProgressDialog mRequestDialog = mProgressDialog;
		
		public void onTaskResponse(final int requestCode, final String response, final Object aParam)
		{
			// A stale response from an earlier request or a destroyed activity is ignored.
			if (mRequestDialog != mProgressDialog)
			{
				return;
			}
			ShipmentHdrResponseDataModel lShipmentHdrResponseDataModel = null;
			// Used when the response parses to null; replaced by responseError only if parsing
			// throws.
			String lErrorMsg = connError;
			try
			{
				// A parse failure leaves the model null and is reported as an unreadable response.
				lShipmentHdrResponseDataModel = gson.fromJson(response, ShipmentHdrResponseDataModel.class);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Could not parse shipment response", e);
				lErrorMsg = responseError;
			}
			
			// Runs for every response to the current request, so the progress dialog closes and
			// refresh is re-enabled whatever the outcome.
			mProgressDialog.dismiss();
			mButtonRefresh.setEnabled(true);

			if (lShipmentHdrResponseDataModel != null)
			{
				if (lShipmentHdrResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// The list is rebuilt on each successful response, and a null ShipmentHdrs
					// gives an empty list.
					mShipments = new ArrayList<ShipmentHdrModel>();
					if (lShipmentHdrResponseDataModel.ShipmentHdrs != null)
					{
						for (ShipmentHdrModel lCurShipment : lShipmentHdrResponseDataModel.ShipmentHdrs)
						{
							mShipments.add(lCurShipment);
						}
					}
					
					if(mListView != null)
					{
						mAdapter = new ShipmentListAdapter(mParent, R.layout.shipment_list_item, mShipments);
						mListView.setAdapter(mAdapter);
						// A tap copies the row's Seqno into the field; opening the shipment still
						// needs the select button.
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								ShipmentHdrModel lItem = (ShipmentHdrModel) parent.getItemAtPosition(position);
								if (lItem != null && mShipmentNumberEditText != null)
								{
									mShipmentNumberEditText.setText(Integer.toString(lItem.Seqno));
								}
							}
						});
					}
				}
				else
				{
					showAlert(lShipmentHdrResponseDataModel.StatusMessage);
				}
			}
			else
			{
				showAlert(lErrorMsg);
			}
		}
	}
	
	
	public void getShipments()
	{
		// No new request starts while the dialog is showing, so repeated refresh clicks cannot
		// overlap.
		if (mProgressDialog == null || !mProgressDialog.isShowing())
		{
			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading shipments...", true);
			mButtonRefresh.setEnabled(false);
			
			ShipmentHdrRequestDataModel lShipmentHdrRequestDataModel = new ShipmentHdrRequestDataModel(mBaseRequestDataModel);
	
			//Create the request string
			String data = gson.toJson(lShipmentHdrRequestDataModel);
			
			//Setup network communication
			hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient(); 	
			BasicHttpContext localContext = new BasicHttpContext();
			String url = ApplicationSettings.Instance().getServerString() + "RequestShipmentHeaders/";
			
			ShipmentRequestResponseListener lTaskListener = new ShipmentRequestResponseListener();
	
			NetworkComm lNetworkComm = new NetworkComm(hc, localContext, lTaskListener, 0, data, url, "");
			// The time limit comes from configuration, the same setting the serial dialog uses.
			lNetworkComm.startWithTimeLimit( ConfigSettingsManager.getInstance().getServerResponseTimeout() );
		}
	}
	
	

}
