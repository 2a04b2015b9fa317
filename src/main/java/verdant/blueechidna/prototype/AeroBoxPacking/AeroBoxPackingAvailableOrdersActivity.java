/*
 * Lists the sales orders available for box packing, fetched again each time the screen resumes,
 * and opens the chosen one in AeroBoxPackingMainActivity. The full server list sits in
 * mAvailableOrders and is narrowed into mFilteredOrders, the list the row adapter shows: first by
 * search text, then, when per-user filtering is enabled and the options menu exists, by the picker
 * chosen through the menu and spinner. Typing, clearing, scanning, menu choices, spinner changes
 * and each server response all lead to doSelectButtonOnClick, which rebuilds mFilteredOrders in
 * place and notifies the adapter. A tapped row opens only if its order is unlocked or locked by
 * this user.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

import verdant.blueechidna.prototype.BaseScanningFragmentActivity;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DataModels.SalesOrderForBoxPacking;
import verdant.blueechidna.prototype.DataModels.ScanPackUserDataModel;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SalesOrderForBoxPackingResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAeroScanPack;

/**
 * @brief Class to retrieve all available orders for Aero Box Packing.
 * 
 * Class to retrieve all available orders for Aero Box Packing.
 * 
 * @details Class to retrieve all available orders for Aero Box Packing.
 * 
 */
public class AeroBoxPackingAvailableOrdersActivity extends BaseScanningFragmentActivity {

    private WebServiceAeroScanPack mWebService;					// Network communications with server
    /**
     * Complete order list from the last successful response; filtering never removes from it, so
     * every re-filter starts here.
     */
    private ArrayList<SalesOrderForBoxPacking> mAvailableOrders = new ArrayList<SalesOrderForBoxPacking>();
    /**
     * The same list object the row adapter was built on, so it is cleared and refilled in place
     * and the adapter notified; a new list would not reach the list view.
     */
    private ArrayList<SalesOrderForBoxPacking> mFilteredOrders = new ArrayList<SalesOrderForBoxPacking>();
    private ListView mAvailableOrdersListView;
    private AeroBoxPackingAvailableOrderAdapter mAvailableOrderAdapter;
    private Button btnClearSearch;
    private EditText mOrderNumberField;
    /**
     * Users returned with the orders, used to turn the spinner's chosen name into a staff number.
     */
    private ArrayList<ScanPackUserDataModel> mUsers = new ArrayList<ScanPackUserDataModel>();
    /**
     * Display names of mUsers in the same order, backing the spinner.
     */
    private ArrayList<String> mFilterUsers = new ArrayList<String>();
    private Spinner mFilterOrderSpinner;
    private LinearLayout mFilterOrderLayout;
    private String mSelectedUser;
    private ArrayAdapter<String> mUserFilterAdapter;
    private TextView mFilterOrderLabel;
    private MenuItem mMenuPreferences;
    /**
     * Null until the options menu is built with per-user filtering enabled; doSelectButtonOnClick
     * uses that to decide whether the user filter runs.
     */
    private MenuItem mMenuFilterMyOrders;
    private MenuItem mMenuFilterOtherOrders;
    private MenuItem mMenuFilterAllOrders;
    /**
     * Item ids for the options menu, matched in onOptionsItemSelected.
     */
    private final int iMENU_PREFERENCES = 10000001;
    private final int iMENU_FILTER_MY_ORDERS = 10000002;
    private final int iMENU_FILTER_OTHER_ORDERS = 10000003;
    private final int iMENU_FILTER_ALL_ORDERS = 10000004;

    // User and devices details
    private BaseRequestDataModel mBaseRequestDataModel;
    private DefaultHttpClient hc;
    /**
     * The activity itself, for use inside anonymous listeners where this names the listener.
     */
    AeroBoxPackingAvailableOrdersActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.aero_box_packing_available_orders);

        // The starting intent must carry a serialized User under "user"; the web service, the
        // request model and the lock checks all use it.
        mUser = (User) getIntent().getExtras().getSerializable("user");

        // Default request data model, including user and device
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));

        mWebService = new WebServiceAeroScanPack(mUser, gson);

        // Hide the list progress bar
        ProgressBar ps = (ProgressBar) findViewById(R.id.aero_scanpack_list_progress);
        ps.setVisibility(View.GONE);

        // Order read or entered
        mOrderNumberField = (EditText) findViewById(R.id.landing_screen_order_number);
        // Every text change, including those made in code by onResume, the clear button and scans,
        // re-runs the filter.
        mOrderNumberField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                doSelectButtonOnClick();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mFilterOrderLayout = (LinearLayout) findViewById(R.id.scan_pack_order_filter_layout);
        mFilterOrderLabel = (TextView) findViewById(R.id.scan_pack_order_filter_label);
        mFilterOrderSpinner = (Spinner) findViewById(R.id.scan_pack_order_filter_spinner);
        // With per-user filtering off, the filter layout keeps its layout-defined visibility and
        // the menu gets no filter items.
        if (ConfigSettingsManager.getInstance().getScanPackFilterOrdersByUserEnabled()) {
            mFilterOrderLayout.setVisibility(View.VISIBLE);
            // 1 = my orders, 2 = another user's orders, 3 = all orders
            int iFilterType = CommonUtils.getScanPackFilterOrders(AeroBoxPackingAvailableOrdersActivity.this);
            switch (iFilterType) {
                case 1:
                    mFilterOrderLabel.setText("Showing only your picked orders");
                    mFilterOrderSpinner.setVisibility(View.GONE);
                    break;
                case 2:
                    mFilterOrderLabel.setText("Showing only picked orders for user ");
                    mFilterOrderSpinner.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mFilterOrderLabel.setText("Showing all picked orders");
                    mFilterOrderSpinner.setVisibility(View.GONE);
                    break;
            }
        }

        // The adapter wraps mFilterUsers directly, so the response listener refills that list and
        // notifies rather than building a new adapter.
        mUserFilterAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_large, mFilterUsers);
        mUserFilterAdapter.setDropDownViewResource(R.layout.spinner_item_large);
        mFilterOrderSpinner.setAdapter(mUserFilterAdapter);
        mFilterOrderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The name is saved so the response listener can read it back and reselect the
                // same user after a refresh.
                mSelectedUser = (String) mFilterOrderSpinner.getSelectedItem();
                CommonUtils.saveScanPackFilterSelectedUser(mContext, mSelectedUser);
                doSelectButtonOnClick();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Button to clear order number search text
        btnClearSearch = (Button) findViewById(R.id.show_orders_button);
        btnClearSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Emptying the field fires the text watcher, which shows all orders again.
                mOrderNumberField.setText("");
            }
        });

        // List view with available orders
        mAvailableOrdersListView = (ListView) findViewById(R.id.available_orders_list);
        if (mAvailableOrdersListView != null) {
            // ArrayAdapter
            mAvailableOrderAdapter = new AeroBoxPackingAvailableOrderAdapter(this, mUser.BackEndId, R.layout.aero_box_packing_available_orders_list_item, mFilteredOrders);
            mAvailableOrdersListView.setAdapter(mAvailableOrderAdapter);
            // Inflate a "Header" View for the ListView and add it.
            View header = View.inflate(this, R.layout.aero_box_packing_available_orders_list_header, null);
            // With a header added, position 0 is the header and getItemAtPosition maps later
            // positions past it to the matching order.
            mAvailableOrdersListView.addHeaderView(header);

            mAvailableOrdersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    if (position > 0) {

                        SalesOrderForBoxPacking available = (SalesOrderForBoxPacking) parent.getItemAtPosition(position);
                        if (available != null) {
                            // check to see if order is locked
                            if (available.LockedByStaffNo == -1 || available.LockedByStaffNo == mUser.BackEndId) {
                                // open the order to be packed
                                openOrder(available);
                            } else {
                                // order is locked by another staff member, so display a message to that effect
                                showAlert("Unable to open the order, as it is locked by " + available.LockedByStaffName + ".");
                            }
                        }
                    }
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        mMenuPreferences = menu.add(0, iMENU_PREFERENCES, 0, "Preferences");

        if (ConfigSettingsManager.getInstance().getScanPackFilterOrdersByUserEnabled()) {
            mMenuFilterMyOrders = menu.add(1, iMENU_FILTER_MY_ORDERS, 0, "Show My Orders");
            mMenuFilterOtherOrders = menu.add(1, iMENU_FILTER_OTHER_ORDERS, 0, "Show Another User's Orders");
            mMenuFilterAllOrders = menu.add(1, iMENU_FILTER_ALL_ORDERS, 0, "Show All Orders");
            // Group 1 becomes exclusively checkable, so checking one filter item unchecks the
            // other two.
            menu.setGroupCheckable(1, true, true);

            int iFilterType = CommonUtils.getScanPackFilterOrders(AeroBoxPackingAvailableOrdersActivity.this);
            switch (iFilterType) {
                case 1:
                    mMenuFilterMyOrders.setChecked(true);
                    break;
                case 2:
                    mMenuFilterOtherOrders.setChecked(true);
                    break;
                // Any stored value other than 1 or 2 checks Show All Orders.
                default:
                    mMenuFilterAllOrders.setChecked(true);
                    break;
            }
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case iMENU_PREFERENCES:
                // Display preferences
                showPreferences();
                return true;
            case iMENU_FILTER_MY_ORDERS:
                mMenuFilterMyOrders.setChecked(true);
                // Each filter choice saves its type (1 mine, 2 another user, 3 all), sets label
                // and spinner as onCreate does for that value, then re-filters the current list
                // without a server call.
                CommonUtils.saveScanPackFilterOrders(AeroBoxPackingAvailableOrdersActivity.this, 1);
                mFilterOrderLabel.setText("Showing only your picked orders");
                mFilterOrderSpinner.setVisibility(View.GONE);
                doSelectButtonOnClick();
                return true;
            case iMENU_FILTER_OTHER_ORDERS:
                mMenuFilterOtherOrders.setChecked(true);
                CommonUtils.saveScanPackFilterOrders(AeroBoxPackingAvailableOrdersActivity.this, 2);
                mFilterOrderLabel.setText("Showing only picked orders for user ");
                mFilterOrderSpinner.setVisibility(View.VISIBLE);
                doSelectButtonOnClick();
                return true;
            case iMENU_FILTER_ALL_ORDERS:
                mMenuFilterAllOrders.setChecked(true);
                CommonUtils.saveScanPackFilterOrders(AeroBoxPackingAvailableOrdersActivity.this, 3);
                mFilterOrderLabel.setText("Showing all picked orders");
                mFilterOrderSpinner.setVisibility(View.GONE);
                doSelectButtonOnClick();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @param order
     * @brief Open the order to be worked on.
     * @details Open the order to be worked on.
     */
    private void openOrder(SalesOrderForBoxPacking order) {

        // Passes the user, current title and chosen fields of the order as extras rather than the
        // order object.
        Intent intent = new Intent(AeroBoxPackingAvailableOrdersActivity.this, AeroBoxPackingMainActivity.class);

        intent.putExtra("user", mUser);
        intent.putExtra("title", getTitle());
        intent.putExtra("order", order.Seqno);
        intent.putExtra("name", order.Name);
        intent.putExtra("SessionNumber", order.SessionNumber);
        intent.putExtra("item-packing", order.RequireItemPacking);
        intent.putExtra("CustomField", order.CustomField);

        startActivity(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Start with an empty order search string so all available orders display
        mOrderNumberField.setText("");

        // Refresh the orders to display
        setTitle("SCANPACK: " + ((ScannerSettingsApplication) getApplicationContext()).getAppData().getTitleStr());
        getAvailableOrders();

    }

    /**
     * @brief Get the available orders from the server.
     * 
     *        Get the available orders from the server.
     */
    public void getAvailableOrders() {

        // ArrayAdapter.clear empties the list the adapter holds, mFilteredOrders, so rows vanish
        // during the request while mAvailableOrders keeps its old contents until the response.
        if (mAvailableOrderAdapter != null)
            mAvailableOrderAdapter.clear();

        // Show the list progress bar
        ProgressBar ps = (ProgressBar) findViewById(R.id.aero_scanpack_list_progress);
        ps.setVisibility(View.VISIBLE);

        // Asynchronous; the listener hides the progress bar and repopulates both lists.
        mWebService.RequestAeroScanPackGetSalesOrders(new AvailableOrderRequestResponseListener());

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected boolean doScannedData(char[] data) {

        // Scans are ignored while a progress dialog is showing.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            return true;

        if (data != null && data.length > 0) {

            // A null result after stripping line feeds is treated as a failed scan.
            String orderNumber = CommonUtils.stripLineFeeds(new String(data));
            if (orderNumber != null) {

                // Putting the scan in the search field filters the list through the text watcher,
                // even if it is not an order number.
                mOrderNumberField.setText(orderNumber);

                // Scanned an order number rather than a product or location,
                // select and open the order
                try {
                    // A non-numeric scan throws here and is caught below, staying only as search
                    // text.
                    int scannedOrderNumber = Integer.parseInt(orderNumber);
                    // Searches the full list, so a matching order opens even when the user filter
                    // hides it; scanning "1042" opens the order whose Seqno is 1042.
                    for (SalesOrderForBoxPacking pickOrder : mAvailableOrders) {
                        if (pickOrder.Seqno == scannedOrderNumber) {
                            // open the order to be packed
                            openOrder(pickOrder);

                            break;
                        }
                    }
                } catch (Exception ex) {
                    // not an order number, leave it as search text
                }

            } else {

                // error reading order number barcode
                showAlert("Error scanning order number");
            }
        }

        // Returns true for every input, including empty data.
        return true;
    }

    /****************************************************************************
     * Internal implementation.
     *
     ****************************************************************************/

    // Listener for the order query web service
    public class AvailableOrderRequestResponseListener implements NetworkComm.TaskResponseListener {

        /**
         * Runs whatever the outcome, so the progress bar is hidden first.
         */
        @Override
        public void onTaskResponse(int requestCode, String responseData, Object requestObject) {

            // Hide the list progress bar
            ProgressBar ps = (ProgressBar) findViewById(R.id.aero_scanpack_list_progress);
            ps.setVisibility(View.GONE);

            SalesOrderForBoxPackingResponseDataModel aeroPackingResponse = null;

            try {

                aeroPackingResponse = gson.fromJson(responseData, SalesOrderForBoxPackingResponseDataModel.class);

            } catch (Exception ex) {

                // Any parse failure leaves the response null, reported below as a connection
                // problem.
                aeroPackingResponse = null;
            }

            if (aeroPackingResponse != null) {

                if (aeroPackingResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

                    // Users are replaced wholesale on each success, keeping mFilterUsers
                    // index-aligned with mUsers.
                    mUsers.clear();
                    mFilterUsers.clear();
                    mUsers.addAll(aeroPackingResponse.Users);
                    for (ScanPackUserDataModel user : mUsers) {
                        mFilterUsers.add(user.Name);
                    }

                    mSelectedUser = CommonUtils.getScanPackFilterSelectedUser(mContext);

                    // set default selected user
                    for (int i = 0; i < mFilterUsers.size(); i++) {
                        // Exact name match; if none matches, the spinner keeps its current
                        // position.
                        if (mFilterUsers.get(i).equals(mSelectedUser)) {
                            mFilterOrderSpinner.setSelection(i);
                            break;
                        }
                    }
                    mUserFilterAdapter.notifyDataSetChanged();

                    // Both lists are rebuilt from the response; a null SalesOrders leaves them
                    // empty.
                    mAvailableOrders.clear();
                    mFilteredOrders.clear();
                    if (aeroPackingResponse.SalesOrders != null) {
                        for (SalesOrderForBoxPacking order : aeroPackingResponse.SalesOrders) {
                            mAvailableOrders.add(order);
                            mFilteredOrders.add(order);
                        }
                    }
                    mAvailableOrderAdapter.notifyDataSetChanged();

                    // If the order number is already entered then do the available orders selection
                    // logic now
                    doSelectButtonOnClick();

                } else {

                    // Alert the user regarding any error status and message in
                    // the returned data.
                    showAlert(aeroPackingResponse.StatusMessage);
                }

            } else {

                // Reached when the body is missing or fails to parse.
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }

        }

    }

    /**
     * Rebuilds mFilteredOrders from mAvailableOrders, then applies the user filter when the menu
     * has it, otherwise notifies the adapter directly.
     */
    private void doSelectButtonOnClick() {

        mFilteredOrders.clear();

        String sOrderSearch = mOrderNumberField.getText().toString().toLowerCase();
        // Search applies only from two characters up; "10" keeps order 2105 and an order named
        // "Store 10", while "1" or an empty field keeps every order.
        if (sOrderSearch.length() > 1) {
            // apply the filter based on order number and customer name
            for (SalesOrderForBoxPacking order : mAvailableOrders) {
                // A case-insensitive substring test on both sequence number and name.
                if (String.valueOf(order.Seqno).toLowerCase().contains(sOrderSearch) ||
                    String.valueOf(order.Name).toLowerCase().contains(sOrderSearch)) {
                    mFilteredOrders.add(order);
                }
            }

        } else {

            // show all orders
            mFilteredOrders.addAll(mAvailableOrders);
        }

        // mMenuFilterOtherOrders is set only when filtering is enabled and the menu exists, so
        // before that the user filter is skipped.
        if (mMenuFilterOtherOrders != null) {
            filterOrdersBySelectedUser();
        } else if (mAvailableOrderAdapter != null) {
            mAvailableOrderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Narrows mFilteredOrders in place to orders whose PickedByUserId equals the chosen staff id;
     * -1 keeps every order.
     */
    private void filterOrdersBySelectedUser() {

        ArrayList<SalesOrderForBoxPacking> filteredOrders = new ArrayList<SalesOrderForBoxPacking>();
        int iStaffId;

        // Another user uses the spinner's user, mine uses this user's BackEndId, all uses -1; a
        // spinner name matching no user also yields -1, so every order shows.
        if (mMenuFilterOtherOrders.isChecked()) {
            iStaffId = getSelectedFilterUserID();
        } else if (mMenuFilterMyOrders.isChecked()) {
            iStaffId = mUser.BackEndId;
        } else {
            iStaffId = -1;
        }

        for (SalesOrderForBoxPacking order : mFilteredOrders) {
            if (iStaffId == -1 || iStaffId == order.PickedByUserId) {
                filteredOrders.add(order);
            }
        }

        // Copied back into the same list object so the adapter keeps its reference.
        mFilteredOrders.clear();
        mFilteredOrders.addAll(filteredOrders);
        mAvailableOrderAdapter.notifyDataSetChanged();
    }

    private int getSelectedFilterUserID() {

        int iStaffId = -1;
        if (mMenuFilterOtherOrders != null && mMenuFilterOtherOrders.isChecked()) {
            for (ScanPackUserDataModel user : mUsers) {
                if (user.Name.equals(mSelectedUser)) {
                    iStaffId = user.StaffNo;
                    break;
                }
            }
        }

        // -1 when the other-user filter is unchecked or no user has the saved name; callers treat
        // it as no filter.
        return iStaffId;
    }

}
