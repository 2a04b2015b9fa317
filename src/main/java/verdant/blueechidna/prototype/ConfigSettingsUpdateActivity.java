/*
 * Lets a user browse and edit config settings held on the server: it fetches the full list, keeps
 * a filtered copy for display and sends one changed setting at a time. mItems holds every setting
 * from the last successful fetch, and mSelectedItems holds the subset whose name matches the
 * search box. The adapter is bound to mSelectedItems itself, so filtering refills that list and
 * calls notifyDataSetChanged. Requests go through NetworkComm with an inner listener, and a
 * visible progress dialog both shows the wait and blocks a second request. A successful update
 * triggers a refetch, which reapplies the current filter.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ConfigSetting;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.OrderResponseStatusEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.ConfigSettingUpdateRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ConfigSettingsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ConfigSettingsResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.NetworkComm.TaskResponseListener;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class ConfigSettingsUpdateActivity extends BaseFragmentActivity
{
	private ConfigSettingsUpdateActivity mContext;
	
	private String mTitle;
	/**
	 * Unfiltered settings from the latest fetch, and the source for every filter pass.
	 */
	private ArrayList<ConfigSetting> mItems;
	/**
	 * Filtered subset of mItems and the adapter's backing list; it must be changed in place, not
	 * reassigned, or the adapter keeps showing the old list.
	 */
	private ArrayList<ConfigSetting> mSelectedItems;
	private ConfigSettingUpdateAdapter mItemAdapter;
	private ListView mConfigSettingsListView;
	private EditText txtSearch;

	private DefaultHttpClient httpClient;
	private BaseRequestDataModel mBaseRequestDataModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.config_settings_activity);
		
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry "user" and "title" extras; with no extras, or no user,
		// these lines or the request model below throw.
		mUser = (User)extras.getSerializable("user");
		mTitle = (String)extras.getSerializable("title");
		
		mItems = new ArrayList<ConfigSetting>();
		mSelectedItems = new ArrayList<ConfigSetting>();
		
		setTitle(mTitle);

		ScannerSettingsApplication appClass = (ScannerSettingsApplication)getApplicationContext();
		appClass.getAppData();
		
		// Carries the user id and installation id; only the update request embeds it, while the
		// list request is built without it.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));
		
		// Setup the config settings list view.
		mConfigSettingsListView = (ListView)findViewById(R.id.config_settings_update_list);
		if(mConfigSettingsListView != null)
		{
			// The layout id passed here is not what rows use, because the adapter's getView
			// inflates its own layout.
			mItemAdapter = new ConfigSettingUpdateAdapter(this, R.layout.login_admin_list_item, mSelectedItems);
			mConfigSettingsListView.setAdapter(mItemAdapter);
			mConfigSettingsListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The position maps straight into mSelectedItems, since this list has no
					// header.
					ConfigSetting item = (ConfigSetting)parent.getItemAtPosition(position);
					showEditConfigSettingDialog(item);
					
				}});
			
		}
		
		Button btnSelect = (Button)findViewById(R.id.config_settings_select_setting_ok_button);
		
		txtSearch = (EditText)findViewById(R.id.config_settings_select_setting);
		txtSearch.setOnEditorActionListener(new OnEditorActionListener()
		{
	        public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event)
	        {
				// KEYCODE_UNKNOWN is zero, so the first clause matches an unspecified action id
				// with a key event whose action is zero (key down); Done and Next also run the
				// filter. True is returned for every action, telling the framework it was handled.
				if ((actionId == KeyEvent.KEYCODE_UNKNOWN && event != null && event.getAction() == KeyEvent.KEYCODE_UNKNOWN) ||
						actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_NEXT)
				{
					doFilterList();
				}

	            return true;
	        }
	    });
		
		btnSelect.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				doFilterList();
			}
		});

		// The first fetch starts here; the list stays empty until its response arrives.
		refreshConfigSettingList();
	}
	
	private void doFilterList()
	{
		// The keyboard is hidden only when a focused view with a window token exists.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if(view != null)
		{
			IBinder binder = view.getWindowToken();
			if(binder != null)
			{
				imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		// Matching is a case-insensitive substring test on Name, and an empty filter keeps
		// everything; for example "TIME" keeps a setting named "ServerResponseTimeout" but drops
		// "ScanMode". Every item needs a non-null Name or toLowerCase throws.
		String filterString = txtSearch.getText().toString();
		mSelectedItems.clear();
		for(ConfigSetting item : mItems)
		{	
			if(item.Name.toLowerCase().contains(filterString.toLowerCase()) ||
			   filterString.equals(""))
			{
				mSelectedItems.add(item);
			}
		}
		
		// Needed because the adapter's list was edited in place.
		mItemAdapter.notifyDataSetChanged();
	}
	
	private void showEditConfigSettingDialog(final ConfigSetting configSetting)
	{

		final Dialog dialog = new Dialog(this);
		// The dialog window is sized to fill the screen before its content is set.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.setContentView(R.layout.config_settings_dialog);
		dialog.setTitle("Edit Config Setting");

		final EditText txtConfigSettingValue = (EditText)dialog.findViewById(R.id.txt_config_setting_value);
		txtConfigSettingValue.setText(configSetting.Value);
		
		TextView txtConfigSettingName = (TextView)dialog.findViewById(R.id.txt_config_setting_name);
		txtConfigSettingName.setText(configSetting.Name);
		
		TextView txtConfigSettingDescription = (TextView)dialog.findViewById(R.id.txt_config_setting_description);
		txtConfigSettingDescription.setText(configSetting.Description);
		
		Button btnOk = (Button)dialog.findViewById(R.id.btn_config_setting_dialog_ok);
		btnOk.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String value = txtConfigSettingValue.getText().toString();
				// An empty value shows an alert and leaves the dialog open for correction;
				// whitespace alone is accepted.
				if(value.equals(""))
				{
					showAlert("You must enter a value.");
				}
				else
				{
					// A copy carrying the new value is sent, so the row on screen keeps its old
					// value until the refetch after a successful update replaces the list.
					ConfigSetting item = new ConfigSetting();
					item.Description = configSetting.Description;
					item.Id = configSetting.Id;
					item.Name = configSetting.Name;
					item.Value = value;
					
					// Dismissing first means the editor closes even when updateConfigSetting drops
					// the request because another one is pending.
					dialog.dismiss();
					updateConfigSetting(item);
				}
			}
		});

		Button btnCancel = (Button)dialog.findViewById(R.id.btn_config_setting_dialog_cancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	private void updateConfigSetting(ConfigSetting configSetting)
	{
		// Don't allow another request to be queued if one is already in progress.
		if(mProgressDialog == null || !mProgressDialog.isShowing())
		{
			// While this dialog shows, any further update or refresh call is skipped and the edit
			// it carried is discarded without notice; the response listener dismisses it.
			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Updating config setting...", true);
			
			// Create the request.
	    	ConfigSettingUpdateRequestDataModel updateUserConfigRequest = new ConfigSettingUpdateRequestDataModel(mBaseRequestDataModel, configSetting);
	
	        // Serialize the request.
	        String updateUserConfigRequestJson = this.gson.toJson(updateUserConfigRequest);
	
	        ScannerSettingsApplication appClass = (ScannerSettingsApplication)getApplicationContext();
	        // The HTTP client is taken from the application's shared data on each request, not
	        // created here.
	        httpClient = appClass.getAppData().getHTTPClient();
	        
	        // create a local execution context
			BasicHttpContext localContext = new BasicHttpContext();
	
			ConfigSettingUpdateResponseListener responseReceiver = new ConfigSettingUpdateResponseListener();
	
			String userName = "";
			
			// Construct the URL for the request.
			String urlString = ApplicationSettings.Instance().getServerString() + "RequestConfigSettingUpdate/";
			
			// Request type 0 and an empty user name are passed; the listener ignores the request
			// type, and the reply is handled by ConfigSettingUpdateResponseListener.
			NetworkComm requestTask = new NetworkComm(httpClient, localContext, responseReceiver, 0, updateUserConfigRequestJson, urlString, userName);
			
			// The timeout is read from ConfigSettingsManager each time a request starts.
			requestTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
	}
	
	private void refreshConfigSettingList()
	{
		// Don't allow another request to be queued if one is already in progress.
		if(mProgressDialog == null || !mProgressDialog.isShowing())
		{
			// Same guard as updateConfigSetting: a refresh asked for while another request is
			// pending is dropped.
			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching user details ...", true);
			
			// Create the request.
	    	ConfigSettingsRequestDataModel configSettingsRequest = new ConfigSettingsRequestDataModel();
	
	        // Serialize the request.
	        String configSettingsRequestJson = this.gson.toJson(configSettingsRequest);
	
	        ScannerSettingsApplication appClass = (ScannerSettingsApplication)getApplicationContext();
	        httpClient = appClass.getAppData().getHTTPClient();
	        
	        // create a local execution context
			BasicHttpContext localContext = new BasicHttpContext();
	
			ConfigSettingsResponseListener responseReceiver = new ConfigSettingsResponseListener();
	
			String userName = "";
			
			// Construct the URL for the request.
			String urlString = ApplicationSettings.Instance().getServerString() + "RequestConfigSettings/";
			
			// Posts to RequestConfigSettings/, and the reply is handled by
			// ConfigSettingsResponseListener.
			NetworkComm requestTask = new NetworkComm(httpClient, localContext, responseReceiver, 0, configSettingsRequestJson, urlString, userName);
			
			requestTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
	}
	
	/************************************ Inner Classes ******************************************************/
	public class ConfigSettingUpdateResponseListener implements TaskResponseListener
	{
		@Override
		public void onTaskResponse(int requestType, String jsonResult, Object info)
		{
			BaseResponseDataModel response = null;
			
			try
			{
				// A parse exception is swallowed and leaves response null, so any reply that
				// throws or parses to null gets the Wi-Fi alert below.
				response = gson.fromJson(jsonResult, BaseResponseDataModel.class);
			}
			catch(Exception e)
			{
				
			}
			
			// Dismissing before the status check lets refreshConfigSettingList pass its
			// progress-dialog guard on success; done after the refresh, the refetch would be
			// skipped.
			mProgressDialog.dismiss();

			if(response != null)
			{
				if(response.Status == OrderResponseStatusEnum.SUCCESS)
				{
					// Refetching replaces the whole list so the edited value appears.
					refreshConfigSettingList();
				}
				else
				{
					showAlert(response.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	public class ConfigSettingsResponseListener implements TaskResponseListener
	{
		@Override
		public void onTaskResponse(int requestType, String jsonResult, Object info)
		{
			ConfigSettingsResponseDataModel response = null;
			
			try
			{
				response = gson.fromJson(jsonResult, ConfigSettingsResponseDataModel.class);
			}
			catch(Exception e)
			{
				
			}
			
			// As in the update listener, the dialog is closed on every path, and a reply that
			// throws or parses to null shows the Wi-Fi alert.
			mProgressDialog.dismiss();

			if(response != null)
			{
				if(response.Status == OrderResponseStatusEnum.SUCCESS)
				{
					// Filter the list.
					String filterString = txtSearch.getText().toString();
					mItems.clear();
					mSelectedItems.clear();
					
					// A successful reply with no ConfigSettings leaves both lists empty.
					if(response.ConfigSettings != null)
					{
						for(ConfigSetting setting : response.ConfigSettings)
						{
							mItems.add(setting);
							if(setting.Name.toLowerCase().contains(filterString.toLowerCase()) || 
							   	filterString.equals(""))
								{
									mSelectedItems.add(setting);
								}
						}
					}

					mItemAdapter.notifyDataSetChanged();
				}
				else
				{
					showAlert(response.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}	
}
