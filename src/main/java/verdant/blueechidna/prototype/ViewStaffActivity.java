/*
 * Shows a staff list fetched from the server and lets the user turn a chosen staff member into a
 * local user account. onCreate reads the logged-in user from the intent extras, builds the shared
 * base request from that user's id and the installation id, and fills the fixed role list. It then
 * binds the still-empty list and starts the staff-list request; when that request succeeds, the
 * list is rebound to the returned staff. Tapping a row opens a dialog whose controls edit a new
 * User, and saving posts it to the server and closes the activity once the server reports success.
 * Neither request starts while the inherited progress dialog is showing.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.app.ProgressDialog;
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

import verdant.blueechidna.prototype.DataModels.StaffSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.AddUserToLocalDBRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SendUserListResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StaffListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StaffListResponseDataModel;
import verdant.blueechidna.prototype.Utility.BaseTaskResponseListener;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class ViewStaffActivity extends BaseFragmentActivity {

    private ListView mStaffListView;
    /**
     * Backing list for both the adapter and the row-click handler. When the staff list arrives it
     * is replaced rather than refilled, and a new adapter is built from the replacement, so row
     * positions line up with this list.
     */
    private ArrayList<StaffSummary> mStaff = new ArrayList<StaffSummary>();
    private ViewStaffAdapter mAdapter;
    /**
     * Holds the logged-in user's id and this device's installation id; both requests built here
     * wrap it.
     */
    private BaseRequestDataModel mBaseRequestDataModel;
    /**
     * Role names in spinner order: position p stands for UserRoleId p + 1, so PICKER is 1, CHECKER
     * is 2 and PICKERCHECKER is 3.
     */
    private ArrayList<String> roles = new ArrayList<String>();
    private DefaultHttpClient hc;
    /**
     * Kept so the save request's success listener can close the dialog that started it.
     */
    private Dialog mUserDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_staff);
        setTitle("Add User");

        String androidId = Installation.id(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras holding a User under "user"; the inherited mUser
        // is what the base request is built from.
        mUser = (User) extras.getSerializable("user");

        // Must exist before loadUserList or any save, because both wrap it in their request.
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, androidId);

        roles.add("PICKER");
        roles.add("CHECKER");
        roles.add("PICKERCHECKER");

        // Binds the empty list first so the ListView has an adapter before data arrives; the
        // success listener binds it again with the fetched staff.
        setUpListView();
        loadUserList();
    }

    private void loadUserList() {
        // While a request is in flight its progress dialog is showing, so this guard stops a
        // second staff-list request from starting.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = ProgressDialog.show(ViewStaffActivity.this,
                "Please wait...", "Contacting server ...", true);

        // The HTTP client comes from the application object, so the app's Application class must
        // be ScannerSettingsApplication or this cast fails.
        hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        StaffListRequestDataModel requestDataModel = new StaffListRequestDataModel(mBaseRequestDataModel);

        String requestString = gson.toJson(requestDataModel);
        String requestURL = ApplicationSettings.Instance().getServerString() + "GetStaffList/";


        GetStaffResponseListener restCallListener = new GetStaffResponseListener(this);

        NetworkComm networkComm = new NetworkComm(
                hc
                , localContext
                , restCallListener
                , 0
                , requestString
                , requestURL
                , ""
        );

        // The request runs in the background, limited by the configured server timeout; its result
        // comes back through GetStaffResponseListener.
        networkComm.startInBackgroundWithTimeLimit(ConfigSettingsManager
                .getInstance()
                .getServerResponseTimeout());
    }

    private void setUpListView() {
        mStaffListView = (ListView) findViewById(R.id.view_staff_list);

        // If the layout has no list view, no adapter is created and no click handler is set.
        if(mStaffListView != null) {
            // The adapter copies the references into its own list. Replacing mStaff later
            // therefore needs a new adapter, which is why the success listener calls this method
            // again rather than only notifying the old adapter.
            mAdapter = new ViewStaffAdapter(this, R.layout.view_staff_list_item, mStaff);
            mStaffListView.setAdapter(mAdapter);

            mStaffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // pos indexes mStaff, the same list the current adapter was built from.
                    editUser(mStaff.get(pos));
                }
            });
        }
    }

    //region REST call response listeners

    public class GetStaffResponseListener extends BaseTaskResponseListener<StaffListResponseDataModel> {
        public GetStaffResponseListener(BaseFragmentActivity activity) { super(activity, StaffListResponseDataModel.class); }

        @Override
        public void successEvent() {
            super.successEvent();
            // The whole list is swapped for the response's StaffList, and rebinding makes the
            // ListView show it.
            mStaff = getData().StaffList;
            setUpListView();
        }
    }

    public class AddUserToLocalDBRequestResponseListener extends BaseTaskResponseListener<SendUserListResponseDataModel> {
        public AddUserToLocalDBRequestResponseListener(BaseFragmentActivity activity) { super(activity, SendUserListResponseDataModel.class); }

        @Override
        public void successEvent() {
            // The base listener's handling runs first; then the dialog is closed, a confirmation
            // is shown and the screen ends.
            super.successEvent();
            if (mUserDialog != null && mUserDialog.isShowing()) {
                mUserDialog.dismiss();
            }
            showAlert("Changes Saved");
            // After one user is saved the activity ends; the staff list is not fetched again.
            finish();
        }
    }

    //endregion

    private void editUser(StaffSummary po){
        // A fresh User is built from the selected row; nothing is written back to the
        // StaffSummary.
        final User user = new User();
        final Dialog dialog = new Dialog(ViewStaffActivity.this);
        dialog.setContentView(R.layout.user_details_dialog);
        mUserDialog = dialog;

        // The staff login id becomes the user's Name, and the staff number becomes the back-end
        // id.
        user.Name = po.LoginId;
        user.BackEndId = po.StaffNo;
        // Every access flag starts on and the role id starts at 3. The dialog therefore opens with
        // all five boxes ticked and PICKERCHECKER selected.
        user.AccessPickingSystem = true;
        user.AccessStocktakeSystem = true;
        user.AccessDeliverySignOffSystem = true;
        user.AccessGoodsReceiptedSystem = true;
        user.AccessStockAdjustSystem = true;
        user.UserRoleId = 3;


        dialog.setTitle("Create New User: " + user.Name);


        final EditText password = (EditText) dialog.findViewById(R.id.user_detail_password_field);
        final Spinner userRoleSpinner = (Spinner) dialog.findViewById(R.id.user_detail_role_spinner);
        final CheckBox pickCheckBox = (CheckBox) dialog.findViewById(R.id.user_detail_pick_checkbox);
        final CheckBox stockCheckBox = (CheckBox) dialog.findViewById(R.id.user_detail_stock_checkbox);
        final CheckBox goodsReceiptedCheckBox = (CheckBox) dialog.findViewById(R.id.user_detail_receipt_checkbox);
        final CheckBox signOffCheckBox = (CheckBox) dialog.findViewById(R.id.user_detail_sign_checkbox);
        final CheckBox chkStockAdjust = (CheckBox) dialog.findViewById(R.id.user_detail_stock_adjust_checkbox);
        final Button saveButton = (Button) dialog.findViewById(R.id.save_button);
        final Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        final ImageButton deleteButton = (ImageButton) dialog.findViewById(R.id.user_detail_delete_button);
        // Delete is hidden because this dialog only creates a user.
        deleteButton.setVisibility(View.GONE);

        // Role spinner
        ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(ViewStaffActivity.this, android.R.layout.simple_spinner_dropdown_item, roles);
        roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userRoleSpinner.setAdapter(roleAdapter);
        // Role id to spinner index: 3 - 1 = 2, which selects "PICKERCHECKER".
        userRoleSpinner.setSelection(user.UserRoleId - 1);
        userRoleSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                // The inverse mapping from spinner index to role id: index 0 (PICKER) stores 1.
                user.UserRoleId = pos + 1;
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        //Picking
        pickCheckBox.setChecked(user.AccessPickingSystem);
        // Each checkbox listener copies the box's state into user as it changes, so user holds
        // exactly what will be sent on save.
        pickCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.AccessPickingSystem = pickCheckBox.isChecked();
                mAdapter.notifyDataSetChanged();
            }
        });

        //Stocktake
        stockCheckBox.setChecked(user.AccessStocktakeSystem);
        stockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.AccessStocktakeSystem = stockCheckBox.isChecked();
                mAdapter.notifyDataSetChanged();
            }
        });

        //Goods Receipted
        goodsReceiptedCheckBox.setChecked(user.AccessGoodsReceiptedSystem);
        goodsReceiptedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.AccessGoodsReceiptedSystem = goodsReceiptedCheckBox.isChecked();
                mAdapter.notifyDataSetChanged();
            }
        });

        //Sign Off
        signOffCheckBox.setChecked(user.AccessDeliverySignOffSystem);
        signOffCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.AccessDeliverySignOffSystem = signOffCheckBox.isChecked();
                mAdapter.notifyDataSetChanged();
            }
        });

        //Stock Adjust
        chkStockAdjust.setChecked(user.AccessStockAdjustSystem);
        chkStockAdjust.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.AccessStockAdjustSystem = chkStockAdjust.isChecked();
                mAdapter.notifyDataSetChanged();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the User built here is dropped and nothing is
                // sent.
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every character counts toward the length, so "ab" is rejected and "abc"
                // accepted. The dialog is not dismissed here; on success it is dismissed and the
                // whole activity finishes.
                if(password.getText().toString().length() < 3){
                    showAlert("Password must be at least 3 characters long");
                } else {
                    //Add User to local database
                    user.UserPassword = password.getText().toString();
                    AddUserToLocalDB(user);
                }
            }
        });
        dialog.show();
    }

    private void AddUserToLocalDB(User u){
        // A null user sends nothing.
        if (u != null) {
            // Uses the same guard as loadUserList, so pressing save again while the request is
            // pending sends no second request.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return;
            }
            mProgressDialog = ProgressDialog.show(ViewStaffActivity.this,
                    "Please wait...", "Contacting server ...", true);

            // The request carries the shared base request together with the new user, including
            // the plain password text from the dialog.
            AddUserToLocalDBRequestDataModel requestDataModel = new AddUserToLocalDBRequestDataModel(mBaseRequestDataModel, u);
            String requestString = gson.toJson(requestDataModel);

            hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
            BasicHttpContext localContext = new BasicHttpContext();

            String requestURL = ApplicationSettings.Instance().getServerString() + "CreateUserInLocalDB/";

            AddUserToLocalDBRequestResponseListener restCallListener = new AddUserToLocalDBRequestResponseListener(this);

            NetworkComm networkComm = new NetworkComm(
                    hc
                    , localContext
                    , restCallListener
                    , 0
                    , requestString
                    , requestURL
                    , ""
            );

            // Only the listener's success path closes the dialog and finishes the activity; until
            // then the dialog stays open.
            networkComm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
        }
    }

}
