package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.LoginAdminUserDetails;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LoginAdminForceUserLogoutRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LoginAdminForceUserLogoutResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.UserLoginAdminDetailsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.UserLoginAdminDetailsResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
* 
* Class:        LoginAdminActivity
* Description:  Inherits a BaseFragmentActivity and is responsible 
*               displaying login admin for users.  Will present a screen that 
*               has a current user list along with user activity information,
*               provide functionality for performing a user logout from the system,
*				and a button to perform a refresh of the user list.
*/
public class LoginAdminActivity extends BaseFragmentActivity {
	
	/**
	 * Kept so the response listeners can pass the activity to a new adapter, where "this" would be
	 * the listener.
	 */
	private LoginAdminActivity 				mContext; 
	private String 							mTitle;
	/**
	 * Set when a row is tapped and read later by the confirm dialog and the logout request, so it
	 * always refers to the last row tapped.
	 */
	private LoginAdminUserDetails 			mSelectedUser;
	private ListView 						mUserLoginListView;
	private Button 							mRefreshButton; 
	private LoginAdminUserAdapter 			mItemAdapter;
	private ArrayList<LoginAdminUserDetails> mItems;
	private DefaultHttpClient 				hc;
	
	private BaseRequestDataModel mBaseRequestDataModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mContext = this;
		
		//set initial layout state
		//this is necessary in order to prevent keyboard from floating up
		//and blocking out desired contents
		this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.login_admin_summary);
		
		// The starting intent must carry a "user" and a "title" extra; with no extras at all this
		// bundle is null and the reads below fail.
		Bundle bundle = this.getIntent().getExtras();
		
		mUser = (User)bundle.getSerializable("user");
		mTitle = (String)bundle.getSerializable("title");
		mItems = new ArrayList<LoginAdminUserDetails>();
		
		this.setTitle(mTitle);
		
		//make sure we have latest copy of appdata
		ScannerSettingsApplication application = 
		  (ScannerSettingsApplication)this.getApplicationContext();
		
		application.getAppData();
		
		//set base request data model values
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));

		//set up user login list view
		mUserLoginListView = (ListView)findViewById(R.id.login_admin_summary_user_list);
		
		// Without the list view there is no adapter and no tap handling, and the response listener
		// skips redrawing the list.
		if (mUserLoginListView != null){
			mItemAdapter = new LoginAdminUserAdapter(this,
					R.layout.login_admin_list_item,
					mItems);
			
			mUserLoginListView.setAdapter(mItemAdapter);
			
			mUserLoginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
			
					mSelectedUser = (LoginAdminUserDetails) parent.getItemAtPosition(position);
					
					PromptToLogoutUser();
					
				}			
			});
		}
		
		//setup refresh button
		mRefreshButton = (Button)findViewById(R.id.login_admin_summary_refresh_button);
		
		if (null != mRefreshButton){
			mRefreshButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					
					//fetch login admin user list
					
					RefreshUserList();
				}
				
			});
		}
		
		//fetch initial login admin user list
		
		RefreshUserList();
	}
		
	private void PromptToLogoutUser(){
		new AlertDialog.Builder(LoginAdminActivity.this)
		.setTitle("Logout user " + mSelectedUser.Username + " ?")
		.setMessage("Users should not be forcibly logged out unless you are sure they are no longer using the system.  " +
				"Proceed with the logout?")
		.setNegativeButton(android.R.string.no, null)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
		
				//perform user logout
				PerformUserLogout();
				
			}
		}).create().show();
								
	}
	
	private void PerformUserLogout(){
		
		//display progress dialog
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}

		mProgressDialog = ProgressDialog.show(LoginAdminActivity.this,
				"Please wait...", "Removing user login ...", true);

		//build login admin force user logout request object
		LoginAdminForceUserLogoutRequestDataModel loginAdminForceUserLogoutRequestDataModel = 
				new LoginAdminForceUserLogoutRequestDataModel(mBaseRequestDataModel,
						"BE_ADMIN",
						mSelectedUser.Username,
						mSelectedUser.DeviceId);

		// generate json from object
		String jsonData = gson.toJson(loginAdminForceUserLogoutRequestDataModel);

		//get default http client
		ScannerSettingsApplication application = (ScannerSettingsApplication) this
				.getApplicationContext();

		hc = application.getAppData().getHTTPClient();

		//create http context
		BasicHttpContext localContext = new BasicHttpContext();

		// create the URI
		String url = ApplicationSettings.Instance().getServerString() + "RequestLoginAdminForceUserLogout/";

		// create response listener
		NetworkComm.TaskResponseListener responseListener = new LoginAdminForceUserLogoutResponseListener();

		// initialize send task
		NetworkComm task = new NetworkComm(hc, localContext,
				responseListener, 0, jsonData, url, "");

		// start with the configured server response timeout
		task.startWithTimeLimit(ConfigSettingsManager.getInstance()
				.getServerResponseTimeout());
		
	}
	
	private void RefreshUserList(){
		
		//display progress dialog
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}

		mProgressDialog = ProgressDialog.show(LoginAdminActivity.this,
				"Please wait...", "Fetching user details ...", true);

		//build user request object
		UserLoginAdminDetailsRequestDataModel userLoginAdminDetailsRequestDataModel = 
				new UserLoginAdminDetailsRequestDataModel(mBaseRequestDataModel,
						"BE_ADMIN");

		// generate json from object
		String jsonData = gson.toJson(userLoginAdminDetailsRequestDataModel);

		//get default http client
		ScannerSettingsApplication application = (ScannerSettingsApplication) this
				.getApplicationContext();

		hc = application.getAppData().getHTTPClient();

		//create http context
		BasicHttpContext localContext = new BasicHttpContext();

		// create the URI
		String url = ApplicationSettings.Instance().getServerString() + "RequestLoginAdminDetails/";

		// create response listener
		NetworkComm.TaskResponseListener responseListener = new LoginAdminResponseListener();

		// initialize send task
		NetworkComm task = new NetworkComm(hc, localContext,
				responseListener, 0, jsonData, url, "");

		// start with the configured server response timeout
		task.startWithTimeLimit(ConfigSettingsManager.getInstance()
				.getServerResponseTimeout());
		
	}
	
	public class LoginAdminForceUserLogoutResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestCode, String jsonResponse,
				Object objParam) {

			// check response for error message
			LoginAdminForceUserLogoutResponseDataModel loginAdminForceUserLogoutResponseDataModel = null;
			
			try {
				
				loginAdminForceUserLogoutResponseDataModel = gson.fromJson(
						jsonResponse,
						LoginAdminForceUserLogoutResponseDataModel.class);
				
			} catch (Exception ex) {}

			// Dismiss must come before the refresh below, or RefreshUserList would see the dialog
			// still showing and return without fetching.
			mProgressDialog.dismiss();
			
			// A null, empty or unparseable response leaves the model null and is reported as a
			// lost connection.
			if (loginAdminForceUserLogoutResponseDataModel == null) {

				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
				return;
			}
			
			// On success the list is fetched again so the logged-out entry drops off; on failure
			// the list is left as it was.
			if (loginAdminForceUserLogoutResponseDataModel.Status == 
					BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

				//refresh user list
				
				RefreshUserList();
				
			}else{
				
				showAlert(loginAdminForceUserLogoutResponseDataModel.StatusMessage);
				return;
			}
		}
	}
	
	public class LoginAdminResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestCode, String jsonResponse,
				Object objParam) {

			// check response for error message
			UserLoginAdminDetailsResponseDataModel userLoginAdminDetailsResponseDataModel = null;
			
			try {
				
				userLoginAdminDetailsResponseDataModel = gson.fromJson(
						jsonResponse,
						UserLoginAdminDetailsResponseDataModel.class);
				
			} catch (Exception ex) {
				// an unparseable response leaves the model null
			}

			mProgressDialog.dismiss();
			
			if (userLoginAdminDetailsResponseDataModel == null) {

				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
				return;
			}
			
			if (userLoginAdminDetailsResponseDataModel.Status == 
					BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

				//clear items first
				mItems.clear();
				
				if (userLoginAdminDetailsResponseDataModel.UserDetailsList != null)
				{
					for (LoginAdminUserDetails loginAdminUserDetails : userLoginAdminDetailsResponseDataModel.UserDetailsList) {

						mItems.add(loginAdminUserDetails);

					}
				}

				if (mUserLoginListView != null){
					// A new adapter is needed because the adapter draws from its own copy of the
					// items, which would not see the changes just made to mItems.
					mItemAdapter = new LoginAdminUserAdapter(mContext,
							R.layout.login_admin_list_item,
							mItems);
					
					mUserLoginListView.setAdapter(mItemAdapter);
					
				}
				
			}else{
				
				showAlert(userLoginAdminDetailsResponseDataModel.StatusMessage);
				return;
			}
	
		}
	}
}
