/*
 * Shows the server's user list for the signed-in user and lets them edit or delete a user through
 * a dialog, posting each change back to the server. onCreate reads the "user" extra, builds the
 * shared BaseRequestDataModel from that user's id and the installation id, and starts the list
 * request; onResume clears the list and requests it again. Every request serializes a request
 * model with gson, posts it through NetworkComm to a page under the configured server URL, and
 * hands the reply to one of three inner listeners. Those listeners close the shared progress
 * dialog, parse the reply and then rebuild the list view or report the outcome; a delete also
 * starts a fresh list load.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DeleteUserRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SendUserListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SendUserListResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.UserListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.UserListResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class ManageUsersActivity extends BaseFragmentActivity
{


	private UsersAdapter		mAdapter;
	/**
	 * Replaced rather than refilled when a list arrives, so the adapter from setUpListView has to
	 * be recreated to see the new instance.
	 */
	private ArrayList<User>		mUsers		= new ArrayList<User>();
	/**
	 * Spinner choices for the edit dialog; their order matters because the chosen position plus
	 * one is stored as the role id.
	 */
	private ArrayList<String>	roles		= new ArrayList<String>();
	private DefaultHttpClient hc;
	/**
	 * Carries the signed-in user's id and the installation id into every request model built here,
	 * so it must be set in onCreate before any request starts.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;

	/**
	 * Kept so that anonymous listeners, where this means the listener, can pass the activity as an
	 * Intent context.
	 */
	private ManageUsersActivity mThis;

	private ListView mManageUsersListView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_users);

		setTitle("Manage Users");

		mThis = this;

		String installationID = Installation.id(getApplicationContext());
		Bundle b = getIntent().getExtras();
		// The starting Intent must carry a serialized User under "user"; with no extras at all,
		// getExtras returns null and this line throws.
		this.mUser = (User) b.getSerializable("user");


		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, installationID);

		roles.add("PICKER");
		roles.add("CHECKER");
		roles.add("PICKERCHECKER");

		loadUserList();
		configureAddUserButton();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Emptying the current list before reloading keeps stale users from being shown or clicked
		// while the new request is in flight.
		if (mUsers != null)
		{
			mUsers.clear();

			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}

		loadUserList();
	}

	private void loadUserList()
	{
		// A dialog that is already showing is reused instead of stacking a second one, and the
		// request is sent either way, unlike the save and delete paths.
		if (mProgressDialog == null || !mProgressDialog.isShowing())
		{
			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Contacting server ...", true);
		}
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext hc2 = new BasicHttpContext();

		UserListRequestDataModel oUserListRequestDataModel = new UserListRequestDataModel(mBaseRequestDataModel);
		String strPostData = gson.toJson(oUserListRequestDataModel);

		String strServerURL = ApplicationSettings.Instance().getServerString();
		String strServerPage = "RequestUserList/";

		LoadUserListResponseListener task_sync_list = new LoadUserListResponseListener();

		// The reply goes to LoadUserListResponseListener, which rebuilds the list view from it.
		NetworkComm oNetworkComm = new NetworkComm(hc, hc2, task_sync_list, 0, strPostData, strServerURL + strServerPage, "");
		oNetworkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	private void setUpListView()
	{
		// Runs after every list reply; a new adapter is bound each time because mUsers now points
		// to a different list object.
		mManageUsersListView = (ListView)findViewById(R.id.manage_users_list);

		if (mManageUsersListView != null)
		{
			mAdapter = new UsersAdapter(this, R.layout.manage_users_list_item, mUsers);
			mManageUsersListView.setAdapter(mAdapter);

			mManageUsersListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long id)
				{
					// Row positions index straight into mUsers, which backs the adapter, so the
					// clicked row and the edited user match.
					editUser(mUsers.get(position));
				}
			});
		}
	}

	/**
	 * Launch a new activity where the user can select existing staff from the list of all current staff.
	 */
	private void configureAddUserButton()
	{
		// The current user is passed on under "user", the same key onCreate reads, so the launched
		// screen receives the user this one was started with.
		final Button addStaffUserButton = (Button) findViewById(R.id.add_local_user_from_staff_table_button);

		addStaffUserButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
        Intent i = new Intent(mThis, ViewStaffActivity.class);

  			Bundle b = new Bundle();
  			b.putSerializable("user", mUser);
        i.putExtras(b);

  			startActivity(i);
			}
		});
	}

	/**
	 * The checkbox and spinner listeners below write to a copy of the chosen user, and the
	 * original in mUsers is updated only through CopyFrom when Save is pressed.
	 */
	private void editUser(final User _oLocalUser)
	{
		final User original = _oLocalUser;
		final User oLocalUser = new User(_oLocalUser);

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.user_details_dialog);
		dialog.setTitle(original.Name);

		final EditText password = ((EditText) dialog.findViewById(R.id.user_detail_password_field));
		final Spinner roleSpinner = (Spinner) dialog.findViewById(R.id.user_detail_role_spinner);

		final CheckBox pickCheckBox = (CheckBox) dialog.findViewById(R.id.user_detail_pick_checkbox);
		final CheckBox stockCheckBox = (CheckBox) dialog.findViewById(R.id.user_detail_stock_checkbox);
		final CheckBox receiptCheckBox = (CheckBox) dialog.findViewById(R.id.user_detail_receipt_checkbox);
		final CheckBox signOffCheckBox = (CheckBox) dialog.findViewById(R.id.user_detail_sign_checkbox);
		final CheckBox chkStockAdjust = (CheckBox) dialog.findViewById(R.id.user_detail_stock_adjust_checkbox);

		Button save = (Button) dialog.findViewById(R.id.save_button);
		Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
		ImageButton delete = (ImageButton) dialog.findViewById(R.id.user_detail_delete_button);

		password.setText(oLocalUser.UserPassword);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, roles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roleSpinner.setAdapter(adapter);
		// Preselects the user's current role by its name; the spinner then reports positions in
		// the order of the roles list.
		roleSpinner.setSelection(adapter.getPosition(original.UserRole.Name));
		roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
			{
				oLocalUser.UserRole.Name = roleSpinner.getSelectedItem().toString();
				// The role id is the position plus one, so PICKER maps to 1, CHECKER to 2 and
				// PICKERCHECKER to 3.
				oLocalUser.UserRoleId = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
			}
		});

		// Each box starts from the original's flag and writes its new state to the copy whenever
		// it is toggled.
		pickCheckBox.setChecked(original.AccessPickingSystem);
		pickCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				oLocalUser.AccessPickingSystem = pickCheckBox.isChecked();
			}
		});

		stockCheckBox.setChecked(original.AccessStocktakeSystem);
		stockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				oLocalUser.AccessStocktakeSystem = stockCheckBox.isChecked();
			}
		});

		receiptCheckBox.setChecked(original.AccessGoodsReceiptedSystem);
		receiptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				oLocalUser.AccessGoodsReceiptedSystem = receiptCheckBox.isChecked();
			}
		});

		signOffCheckBox.setChecked(original.AccessDeliverySignOffSystem);
		signOffCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				oLocalUser.AccessDeliverySignOffSystem = signOffCheckBox.isChecked();
			}
		});

		chkStockAdjust.setChecked(original.AccessStockAdjustSystem);
		chkStockAdjust.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				oLocalUser.AccessStockAdjustSystem = chkStockAdjust.isChecked();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The password is read from the field at save time rather than tracked by a
				// listener, and it overwrites whatever CopyFrom set.
				original.CopyFrom(oLocalUser);
				original.UserPassword = password.getText().toString();

				// The row is refreshed before the server answers, so the list shows the edit even
				// if the save later fails.
				mAdapter.notifyDataSetChanged();
				sendUserToServer(original);
				dialog.dismiss();

			}
		});

		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The edit dialog stays open behind the confirmation and is dismissed only if the
				// deletion is confirmed.
				promptDelete(original, dialog);
			}
		});

		dialog.show();
	}

	private void promptDelete(final User user, final Dialog initial)
	{
		new AlertDialog.Builder(this).setTitle("Delete User")
				.setMessage("Are you sure you want to delete this user from Blue Echidna?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						deleteUser(user);
						initial.dismiss();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	private void deleteUser(User user)
	{
		if (user != null)
		{
			// Only one request runs at a time: if a progress dialog is showing, the delete is
			// dropped without notice.
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				return;
			}

			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Contacting server ...", true);

			DeleteUserRequestDataModel oDeleteUserRequestDataModel = new DeleteUserRequestDataModel(mBaseRequestDataModel, user);
			String strPostData = gson.toJson(oDeleteUserRequestDataModel);

			hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
			BasicHttpContext hc2 = new BasicHttpContext();

			String strServerURL = ApplicationSettings.Instance().getServerString();
			String strServerPage = "DeleteUser/";

			DeleteUserRequestResponseListener task_user_list = new DeleteUserRequestResponseListener();

			// The reply goes to DeleteUserRequestResponseListener, which reloads the list whatever
			// the outcome.
			NetworkComm oNetworkComm = new NetworkComm(hc, hc2, task_user_list, 0, strPostData, strServerURL + strServerPage, "");
			oNetworkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
	}

	private void sendUserToServer(User user)
	{
		if (user != null)
		{
			// As with delete, a save made while another request shows its dialog is skipped, even
			// though the local list already holds the edit.
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				return;
			}

			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Contacting server ...", true);

			SendUserListRequestDataModel oSendUserListRequestDataModel = new SendUserListRequestDataModel(mBaseRequestDataModel, user);
			String strPostData = gson.toJson(oSendUserListRequestDataModel);

			hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
			BasicHttpContext hc2 = new BasicHttpContext();

			String strServerURL = ApplicationSettings.Instance().getServerString();
			String strServerPage = "SendUserList/";

			sendUserToServerRequestResponseListener task_user_list = new sendUserToServerRequestResponseListener();

			NetworkComm oNetworkComm = new NetworkComm(hc, hc2, task_user_list, 0, strPostData, strServerURL + strServerPage, "");
			oNetworkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
	}

	public class sendUserToServerRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int reqCode, String responseStringData, Object innerLogicID)
		{
			// Dismissed first so that the error path and the success path both leave no dialog
			// behind.
			mProgressDialog.dismiss();

			SendUserListResponseDataModel oSendUserListResponseDataModel = null;

			try
			{
				// A reply that fails to parse shows the generic responseError; a null result,
				// which gson returns for empty input, is treated as lost connectivity.
				oSendUserListResponseDataModel = gson.fromJson(responseStringData, SendUserListResponseDataModel.class);
			}
			catch (Exception e)
			{

				ManageUsersActivity.this.showAlert(responseError);
				return;
			}

			if (oSendUserListResponseDataModel != null)
			{
				if (oSendUserListResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					showSuccess("User has been updated");
				}
				else
				{
					ManageUsersActivity.this.showAlert(oSendUserListResponseDataModel.StatusMessage);
				}
			}
			else
			{
				ManageUsersActivity.this.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	public class DeleteUserRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int reqCode, String responseStringData, Object innerLogicID)
		{
			// Parse errors are swallowed here, leaving the model null, so such a reply falls
			// through to the connectivity message below.
			SendUserListResponseDataModel oSendUserListResponseDataModel = null;

			try
			{
				oSendUserListResponseDataModel = gson.fromJson(responseStringData, SendUserListResponseDataModel.class);
			}
			catch (Exception e)
			{

			}

			mProgressDialog.dismiss();

			// The list is cleared and reloaded on every reply, success or not, so the screen shows
			// the server's state after any delete attempt.
			mUsers.clear();
			mAdapter.notifyDataSetChanged();
			loadUserList();

			if (oSendUserListResponseDataModel != null)
			{
				if (oSendUserListResponseDataModel.Status.name() == "SUCCESS")
				{
					showSuccess("User has been deleted");
				}
				else
				{
					ManageUsersActivity.this.showAlert(oSendUserListResponseDataModel.StatusMessage);
				}
			}
			else
			{
				ManageUsersActivity.this.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	public class LoadUserListResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int reqCode, String responseStringData, Object innerLogicID)
		{
			mProgressDialog.dismiss();

			UserListResponseDataModel oUserListResponseDataModel = null;

			try
			{
				// A parse failure leaves the model null and is handled as a failed load below.
				oUserListResponseDataModel = gson.fromJson(responseStringData, UserListResponseDataModel.class);
			}
			catch (Exception e)
			{

			}

			if (oUserListResponseDataModel != null && oUserListResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
			{
				// mUsers now refers to the list object from the reply, so any earlier adapter no
				// longer tracks it.
				mUsers = oUserListResponseDataModel.UserList;
			}
			else
			{
				// On any failure the screen shows an empty list and an alert rather than the
				// previous users.
				mUsers = new ArrayList<User>();
				ManageUsersActivity.this.showAlert("Error receiving user list.");
			}

			// The adapter and click handler are rebuilt on each reply, after mUsers has been
			// reassigned.
			setUpListView();

		}
	}
}
