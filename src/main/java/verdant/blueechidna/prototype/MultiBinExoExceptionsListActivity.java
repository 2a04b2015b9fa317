/*
 * Lists the multi-bin stock exceptions for the current location and lets the user resolve one by
 * overwriting either its EXO or its BE quantity with the other. onCreate binds the list and calls
 * refreshItemList, which posts a JSON request; its listener fills mItems and binds a fresh
 * adapter. Tapping an updateable row opens MultibinExoExceptionsDialog, which calls
 * showConfirmDialog, and a Yes there runs doUpdateExonetQuantity; on success its listener removes
 * the row and restores the scroll position. Both requests share mProgressDialog, which blocks a
 * second request while one is pending, and mSelectedStockItem, which carries the tapped row
 * through the dialogs.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.MultibinExoException;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.MultibinExoExceptionRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.MultibinExoExceptionResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.MultibinExoExceptionsStockAdjustRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.MultibinExoExceptionsStockAdjustResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class MultiBinExoExceptionsListActivity extends BaseFragmentActivity
{
	private MultiBinExoExceptionsListActivity mContext;
	private	ListView	mMultibinExoExceptionsListView;
	private	ArrayList<MultibinExoException>	mItems;
	private	MultibinExoExceptionsItemAdapter mItemAdapter;
	private DefaultHttpClient hc;
	private	BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * Holds the row last tapped, which showConfirmDialog, doUpdateExonetQuantity and the
	 * stock-adjust listener all read. The listener removes whatever row this holds when the
	 * response arrives.
	 */
	private MultibinExoException mSelectedStockItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.multibin_exo_exceptions_list);

		Bundle extras = getIntent().getExtras();
		// The launching Intent must carry a serializable User under "user". With no extras,
		// getExtras returns null and this line throws.
		mUser = (User) extras.getSerializable("user");
		// Both requests built in this class embed this base model of user id plus installation id.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));

		mMultibinExoExceptionsListView = (ListView)findViewById(R.id.multibin_exo_exceptions_item_list);
		if (mMultibinExoExceptionsListView != null)
		{
			mItems = new ArrayList<MultibinExoException>();
			mItemAdapter = new MultibinExoExceptionsItemAdapter(this, R.layout.multibin_exo_exceptions_list_item, mItems);
			mMultibinExoExceptionsListView.setAdapter(mItemAdapter);
			
			mMultibinExoExceptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
		        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
		        {
		        	// The tapped row is kept in a field because the chooser dialog and the
		        	// confirmation steps that follow read it from here rather than taking it as an
		        	// argument.
		        	mSelectedStockItem = (MultibinExoException)parent.getItemAtPosition(position);
		        	
		        	if(mSelectedStockItem.IsUpdateable)
		        	{
		    			MultibinExoExceptionsDialog dialog = new MultibinExoExceptionsDialog(MultiBinExoExceptionsListActivity.this);
		    			dialog.show();
		        	}
		        	else
		        	{
		        		// Each non-greedy match captures the text between one SEQNO tag pair. For
		        		// SalesOrders "<SEQNO>12</SEQNO><SEQNO>15</SEQNO>" the loop adds "Sales
		        		// Order: 12" and "Sales Order: 15". DOTALL lets a value span line breaks.
		        		// A null field adds nothing, so a row with no listed orders shows only the
		        		// heading.
		        		Pattern pattern = Pattern.compile("<SEQNO>(.+?)</SEQNO>",
		        				Pattern.DOTALL);
		        		String sMessage = "This stock item cannot be adjusted because of the following open orders:\r\n\r\n";
		        		if(mSelectedStockItem.SalesOrders != null)
		        		{
		        			Matcher matcher = pattern.matcher(mSelectedStockItem.SalesOrders);
		        			while(matcher.find())
		        			{
		        				sMessage += "Sales Order: " + matcher.group(1) + "\r\n";
		        			}
		        		}
		        		if(mSelectedStockItem.Receipts != null)
		        		{
		        			Matcher matcher = pattern.matcher(mSelectedStockItem.Receipts);
		        			while(matcher.find())
		        			{
		        				sMessage += "Purchase Order: " + matcher.group(1) + "\r\n";
		        			}
		        		}
		        		if(mSelectedStockItem.WorksOrders != null)
		        		{
		        			Matcher matcher = pattern.matcher(mSelectedStockItem.WorksOrders);
		        			while(matcher.find())
		        			{
		        				sMessage += "Works Order: " + matcher.group(1) + "\r\n";
		        			}
		        		}
		        		
		        		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MultiBinExoExceptionsListActivity.this);
						alertBuilder.setTitle("Multi-bin Exception");
						alertBuilder.setMessage(sMessage);
						alertBuilder.setCancelable(true);
						alertBuilder.setNeutralButton(android.R.string.ok, 
								new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int id) 
									{
										dialog.cancel();		                 
									}
								});
						final AlertDialog alert = alertBuilder.create();
						alert.show();
		        	}
				}
			});
		}

		// Runs even when the list view is absent; the response listener then fills mItems without
		// binding it to anything.
		refreshItemList();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ApplicationData appData = ((ScannerSettingsApplication) getApplicationContext()).getAppData();
		setTitle(appData.getTitleStr() + " -EXCEPTIONS-");
	}

	public void refreshItemList()
	{
		// A showing progress dialog means a request is pending, so a second call returns without
		// sending another.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			return;
		}

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching item details ...", true);

		MultibinExoExceptionRequestDataModel requestDataModel = new MultibinExoExceptionRequestDataModel(
				mBaseRequestDataModel, 
				ApplicationSettings.Instance().getLocationId(this));
				
		// The request carries the base model and the location id from ApplicationSettings. The
		// reply is delivered to the listener passed to NetworkComm, not returned here.
		String strJSONPost = gson.toJson(requestDataModel);			
				
		//send the JSON POST		
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		String strURL = ApplicationSettings.Instance().getServerString() + "RequestMultibinExoExceptions/";
		NetworkComm.TaskResponseListener trl = new MultibinExoExceptionsRequestResponseListener();
		NetworkComm ntc = new NetworkComm(hc, localContext, trl, 0, strJSONPost, strURL, "");
		
		//Don't wait for ever for the server to reply, set a sensible timeout
		int responseTimeoutSeconds = ConfigSettingsManager.getInstance().getServerResponseTimeout();
		ntc.startWithTimeLimit(responseTimeoutSeconds);		
	}

	public class MultibinExoExceptionsRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int statusCode, String response, Object tag) 
		{
			MultibinExoExceptionResponseDataModel oRsp = null;
			
			try
			{
				oRsp = gson.fromJson(response, MultibinExoExceptionResponseDataModel.class);
			}
			catch (Exception e)
			{
				// An unparseable response is treated as no response
			}

			// Dismissed before any branch so the guard on mProgressDialog lets the next refresh or
			// update start. A null oRsp is reported as a missing Wi-Fi connection.
			mProgressDialog.dismiss();			
			if (oRsp != null)
			{
				if (oRsp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					if (oRsp.Exceptions != null)
					{
						// Fetched exceptions are appended after whatever mItems already holds. A
						// null Exceptions list adds nothing, but the view is still rebound.
						for (MultibinExoException rsp : oRsp.Exceptions)					
						{
							mItems.add(rsp);
						}
					}
					
					if (mMultibinExoExceptionsListView != null)
					{
						// A new adapter is built because the adapter reads from its own copy of
						// mItems made at construction and does not see later additions.
						mItemAdapter = new MultibinExoExceptionsItemAdapter(mContext, R.layout.multibin_exo_exceptions_list_item, mItems);
						mMultibinExoExceptionsListView.setAdapter(mItemAdapter);
					}
				}
				else
				{
					showAlert(oRsp.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	
	/**
	 * Selects which side is overwritten: EXONET replaces the EXO quantity with the BE quantity,
	 * and BLUE_ECHIDNA does the reverse. The same choice picks the endpoint in
	 * doUpdateExonetQuantity.
	 */
	public enum ExoExceptionsType
	{
		EXONET,
		BLUE_ECHIDNA,
	}
	
	
	protected void showConfirmDialog(final ExoExceptionsType exoExceptionsType)
	{

		if (this.mSelectedStockItem != null)
		{
			StringBuilder msg = new StringBuilder();
			// With EXO_Qty 5.0 and BE_Qty 3.0, EXONET asks "Overwrite EXO quantity for Stockcode
			// [X] FROM [5.0] TO [3.0] ?", while BLUE_ECHIDNA shows FROM [3.0] TO [5.0].
			if(exoExceptionsType == ExoExceptionsType.EXONET)
			{
				msg.append("Overwrite EXO quantity for Stockcode [");
				msg.append(this.mSelectedStockItem.Stockcode);
				msg.append("] FROM [");
				msg.append(Double.toString(this.mSelectedStockItem.EXO_Qty));
				msg.append("] TO [");
				msg.append(Double.toString(this.mSelectedStockItem.BE_Qty));
				msg.append("] ?");
			}
			else if(exoExceptionsType == ExoExceptionsType.BLUE_ECHIDNA)
			{
				msg.append("Overwrite BLUE_ECHIDNA quantity for Stockcode [");
				msg.append(this.mSelectedStockItem.Stockcode);
				msg.append("] FROM [");
				msg.append(Double.toString(this.mSelectedStockItem.BE_Qty));
				msg.append("] TO [");
				msg.append(Double.toString(this.mSelectedStockItem.EXO_Qty));
				msg.append("] ?");
			}
			else
			{
				showAlert("Unknown ExoExceptionsType");
				return;
			}
			
			// One listener serves both buttons and carries the type forward, since onClick is told
			// only which button was pressed.
			ExoExceptionsClickListener exoExceptionsClickListener = new ExoExceptionsClickListener(exoExceptionsType);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg.toString()).setPositiveButton("Yes", exoExceptionsClickListener).setNegativeButton("No", exoExceptionsClickListener).show();
		}
	}

	
	private class ExoExceptionsClickListener implements DialogInterface.OnClickListener 
	{
		private ExoExceptionsType exoExceptionsType;

		protected ExoExceptionsClickListener(ExoExceptionsType exoExceptionsType)
		{
			this.exoExceptionsType = exoExceptionsType;
		}
		
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {	        
	        // Only Yes starts the update; No does nothing beyond the dialog closing.
	        switch (which)
	        {
	    	    case DialogInterface.BUTTON_POSITIVE:
	    	    {
	    	    	doUpdateExonetQuantity(this.exoExceptionsType);
	    	    	break;
	    	    }
	    	    case DialogInterface.BUTTON_NEGATIVE:
	    	    {
	    	    	break;
	    	    }
	        }
	    }
	}
	
	
	private void doUpdateExonetQuantity(ExoExceptionsType exoExceptionsType)
	{
		// Shares the pending-request guard with refreshItemList, so an update cannot start while a
		// fetch or another update is running.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			return;
		}

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Updating item details ...", true);

		// The request holds only the base model, the stock code and the location. The direction of
		// the adjustment is carried only by the URL chosen below.
		MultibinExoExceptionsStockAdjustRequestDataModel requestDataModel = new MultibinExoExceptionsStockAdjustRequestDataModel(
				mBaseRequestDataModel,
				this.mSelectedStockItem.Stockcode,
				ApplicationSettings.Instance().getLocationId(this));
				
		String strJSONPost = gson.toJson(requestDataModel);			
				
		//send the JSON POST		
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		
		String strURL = ApplicationSettings.Instance().getServerString();
		if(exoExceptionsType == ExoExceptionsType.EXONET)
		{
			strURL += "RequestMultibinExoExceptionsStockAdjust/";
		}
		else if(exoExceptionsType == ExoExceptionsType.BLUE_ECHIDNA)
		{
			strURL += "RequestMultibinExoExceptionsBEStockAdjust";
		}
		else
		{
			showAlert("Unknown ExoExceptionsType");
			return;
		}
		
		// The first visible row is captured now so the listener can scroll back to it after the
		// list is rebuilt.
		NetworkComm.TaskResponseListener trl = new MultibinExoExceptionsStockAdjustRequestResponseListener(mMultibinExoExceptionsListView.getFirstVisiblePosition());
		NetworkComm ntc = new NetworkComm(hc, localContext, trl, 0, strJSONPost, strURL, "");
		
		//Don't wait for ever for the server to reply, set a sensible timeout
		int responseTimeoutSeconds = ConfigSettingsManager.getInstance().getServerResponseTimeout();
		ntc.startWithTimeLimit(responseTimeoutSeconds);		
	}
	
	
	public class MultibinExoExceptionsStockAdjustRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		private int position = 0;

		public MultibinExoExceptionsStockAdjustRequestResponseListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onTaskResponse(int statusCode, String response, Object tag) 
		{
			MultibinExoExceptionsStockAdjustResponseDataModel oRsp = null;
			
			try
			{
				oRsp = gson.fromJson(response, MultibinExoExceptionsStockAdjustResponseDataModel.class);
			}
			catch (Exception e)
			{
				// An unparseable response is treated as no response
			}

			mProgressDialog.dismiss();			
			if (oRsp != null)
			{
				if (oRsp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// Removes the tapped row from the activity's list; List.remove(Object) matches
					// it with equals.
					mItems.remove(mSelectedStockItem);
					if (mMultibinExoExceptionsListView != null)
					{
						// Restore Scroll Position
						View v = mMultibinExoExceptionsListView.getChildAt(position - mMultibinExoExceptionsListView.getFirstVisiblePosition());
						int top = (v == null) ? 0 : (v.getTop());

						mItemAdapter = new MultibinExoExceptionsItemAdapter(mContext, R.layout.multibin_exo_exceptions_list_item, mItems);
						mMultibinExoExceptionsListView.setAdapter(mItemAdapter);
						
						mMultibinExoExceptionsListView.setSelectionFromTop(position, top);
					}
					showSuccess("Stock item has been updated successfully.");
				}
				else if (oRsp.Status  == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_SERIALS_DO_NOT_MATCH ||
						oRsp.Status  == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_CANNOT_SYNC_EXCEPTIONS )
				{
					new AlertDialog.Builder(MultiBinExoExceptionsListActivity.this)
			        .setTitle("Error")
			        .setMessage(oRsp.StatusMessage)
			        .setPositiveButton("OK", null)
			        .setIcon( android.R.drawable.ic_dialog_alert)
			        .show();
				}
				else
				{
					showAlert(oRsp.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}	
}
