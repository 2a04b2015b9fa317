/*
 * Shows the works orders fetched from a web service, filters them, and opens one for picking once
 * its ownership has been checked. onResume, the search button and the filter menu all call
 * getWorksOrders, and each response arrives in an inner listener class that parses the JSON with
 * gson. A typed, clicked or scanned order number goes through tryAndGetOrder, whose listener
 * stores it in miOrderNumber before loadOrder starts WorksOrdersSystemPickingActivity. A checked
 * row can also be sent back to the office. Every request method shares mProgressDialog as a busy
 * flag, so it returns early while another request's dialog is still showing.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.DataModels.WorkOrderSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.OrderResponseStatusEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.WorkOrdersResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.WorksOrderResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm.TaskResponseListener;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceWorksOrders;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;

public class WorkOrdersListActivity extends BaseScanningFragmentActivity {
    /**
     * Item ids compared in onOptionsItemSelected and onPrepareOptionsMenu; they only need to
     * differ from one another.
     */
    private final int iMENU_SEND_BACK_TO_OFFICE = 30303030;
    private final int iMENU_SHOW_SO_WORKS_ORDERS = 30303031;
    private final int iMENU_SHOW_STOCK_WORKS_ORDERS = 30303032;
    private final int iMENU_SHOW_ALL_ORDERS = 30303033;
    private final int iMENU_PREFERENCES = 30303034;
    private MenuItem mMenuPreferences;
    /**
     * These three filter items are created only when the custom print shop setting is on and stay
     * null otherwise, so code that reads them must check that setting first, as
     * GetWorksOrderResponseListener does.
     */
    private MenuItem mMenuShowSOWorksOrders;
    private MenuItem mMenuShowStockWorksOrders;
    private MenuItem mMenuShowAllOrders;

    private EditText mWorkOrderField;
    private ListView mWorkOrdersListView;
    private WorkOrdersAdapter mWorkOrdersAdapter;
    private ArrayList<WorkOrderSummary> mWorkOrders;
    private Button mButtonSearch;
    private WebServiceWorksOrders mWebService;


    /**
     * Order chosen for picking, or -1 for none. It is set only by
     * TryRequestWorksOrderForPickingListener, loadOrder refuses -1, and the list listener uses it
     * to reselect that order's row after a refresh.
     */
    private int miOrderNumber = -1;


    @Override
    protected boolean doScannedData(final char[] buffer) {

        String barcode, stripped;

        barcode = new String(buffer);

        if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
            BarcodeGS1Formatter gs1Barcode2DFormatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();

            gs1Barcode2DFormatter.setBarcode(barcode);
            stripped = gs1Barcode2DFormatter.getProductInfoFromBarcode();
            if (stripped != null) {
                mWorkOrderField.setText(stripped);

                try {
                    // The field is parsed only after it is set, so the operator sees the value
                    // that was checked.
                    tryAndGetOrder(Integer.parseInt(mWorkOrderField.getText().toString()));
                } catch (NumberFormatException ex) {
                    showAlert("Not a valid works order");
                }

            }
        } else {
            stripped = CommonUtils.stripLineFeeds(barcode);
            mWorkOrderField.setText(stripped);

            try {
                tryAndGetOrder(Integer.parseInt(mWorkOrderField.getText().toString()));
            } catch (NumberFormatException ex) {
                showAlert("Not a valid works order");
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.work_orders_list);

        // The launching intent must carry a serializable "user" extra; getExtras() returns null
        // when an intent has no extras, and this line would then throw.
        mUser = (User) getIntent().getExtras().getSerializable("user");

        // mUser and gson are not declared in this class, so they come from the base class; the web
        // service keeps the user for its requests.
        mWebService = new WebServiceWorksOrders(mUser, gson);

        mWorkOrderField = (EditText) findViewById(R.id.work_orders_list_select_txt);

        //Pressing ENTER, Done or Next within the text field runs the search
        TextView.OnEditorActionListener oeal = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives as IME_NULL with a KeyEvent. Checking for ACTION_DOWN
                // runs the search once per key press instead of once for the down and once for the
                // up event. Returning true consumes every editor action, including the ones
                // ignored here.
                if ((actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    doSearchButtonOnClick();
                }
                return true;
            }
        };

        mWorkOrderField.setOnEditorActionListener(oeal);


        mWorkOrders = new ArrayList<WorkOrderSummary>();

        mWorkOrdersListView = (ListView) findViewById(R.id.work_orders_list);

        // The header takes list position 0, so the code that reads the checked row subtracts one
        // header row to get an adapter index.
        View headerView = View.inflate(this, R.layout.work_orders_list_header, null);
        TextView headerField = (TextView) headerView.findViewById(R.id.work_orders_list_header_txt_custom_field);
        if (headerField != null) {
            headerField.setText(ConfigSettingsManager.getInstance().getWorksOrdersCustomField1Name());
        }

        // Passing false makes the header unselectable and unclickable. The header is added here,
        // before any adapter is set, which older Android versions require.
        mWorkOrdersListView.addHeaderView(headerView, null, false);


        mButtonSearch = (Button) findViewById(R.id.work_orders_list_search_button);
        if (mButtonSearch != null) {
            mButtonSearch.setEnabled(true);
            mButtonSearch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    doSearchButtonOnClick();
                }
            });
        }

        //noinspection ConstantConditions
        Button selectWorksOrderButton = (Button) findViewById(R.id.work_orders_list_select_button);
        if (selectWorksOrderButton != null) {
            selectWorksOrderButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Parses the typed text as an order number and runs the ownership check
                        // before any order is opened.
                        tryAndGetOrder(Integer.parseInt(mWorkOrderField.getText().toString()));
                    } catch (NumberFormatException ex) {
                        showAlert("Not a valid works order");
                    }
                }
            });
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        setTitle(((ScannerSettingsApplication) getApplicationContext()).getAppData().getTitleStr() + " -WORKS ORDERS-");

        // The list is fetched again on every resume, including the return from the picking screen,
        // with null meaning no search text.
        getWorksOrders(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        mMenuPreferences = menu.add(Menu.NONE, iMENU_PREFERENCES, Menu.NONE, "Preferences");

        menu.add(Menu.NONE, iMENU_SEND_BACK_TO_OFFICE, Menu.NONE, "Send Order Back To Office");

        if (ConfigSettingsManager.getInstance().getCustomPrintShopEnabled()) {
            // The filter items go in group 1. setGroupCheckable with exclusive set to true makes
            // them act as radio buttons, so checking one clears the others.
            mMenuShowSOWorksOrders = menu.add(1, iMENU_SHOW_SO_WORKS_ORDERS, Menu.NONE, "Show S/O works orders");
            mMenuShowStockWorksOrders = menu.add(1, iMENU_SHOW_STOCK_WORKS_ORDERS, Menu.NONE, "Show stock works orders");
            mMenuShowAllOrders = menu.add(1, iMENU_SHOW_ALL_ORDERS, Menu.NONE, "Show all orders");

            mMenuShowAllOrders.setChecked(true);

            menu.setGroupCheckable(1, true, true);

            // The saved choice is 1 for sales order works orders and 2 for stock works orders; any
            // other value, including the 3 that "Show all" saves, checks "Show all".
            switch (CommonUtils.getWorksOrderShowSOWorksOrders(this)) {
                case 1:
                    mMenuShowSOWorksOrders.setChecked(true);
                    break;
                case 2:
                    mMenuShowStockWorksOrders.setChecked(true);
                    break;
                default:
                    mMenuShowAllOrders.setChecked(true);
                    break;
            }

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each filter case saves the choice and checks its item, then fetches again with the field
        // text, or null when the field is empty. The fetch has to come after the check because
        // GetWorksOrderResponseListener filters by reading the items' checked states.
        switch (item.getItemId()) {
            case iMENU_SHOW_SO_WORKS_ORDERS:
                mMenuShowSOWorksOrders.setChecked(true);

                CommonUtils.saveWorksOrderShowSOWorksOrders(this, 1);

                String workOrderValue = mWorkOrderField.getText().toString();

                if (workOrderValue.length() < 1) {
                    getWorksOrders(null);
                } else {
                    getWorksOrders(mWorkOrderField.getText().toString());
                }
                return true;
            case iMENU_SHOW_STOCK_WORKS_ORDERS:

                CommonUtils.saveWorksOrderShowSOWorksOrders(this, 2);

                mMenuShowStockWorksOrders.setChecked(true);

                String workOrderValue2 = mWorkOrderField.getText().toString();

                if (workOrderValue2.length() < 1) {
                    getWorksOrders(null);
                } else {
                    getWorksOrders(mWorkOrderField.getText().toString());
                }


                return true;
            case iMENU_SHOW_ALL_ORDERS:

                CommonUtils.saveWorksOrderShowSOWorksOrders(this, 3);

                mMenuShowAllOrders.setChecked(true);

                String workOrderValue3 = mWorkOrderField.getText().toString();

                if (workOrderValue3.length() < 1) {
                    getWorksOrders(null);
                } else {
                    getWorksOrders(mWorkOrderField.getText().toString());
                }

                return true;
            case iMENU_PREFERENCES:
                showPreferences();
                return true;
            case iMENU_SEND_BACK_TO_OFFICE:
                sendIncompleteOrderBackToOffice();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Runs each time the menu is about to show, so "Send back" is enabled only while a data
        // row is checked.
        MenuItem item = menu.findItem(iMENU_SEND_BACK_TO_OFFICE);
        if (item != null) {
            item.setEnabled(isSendBackToOfficeEnabled());
        }

        return true;
    }


    private void doSearchButtonOnClick() {

        // Hides the soft keyboard through the focused view's window token before searching. With
        // no focused view or no window token, the keyboard is left as it is.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View vFocus = getCurrentFocus();
        if (vFocus != null) {

            IBinder ib = vFocus.getWindowToken();
            if (ib != null) {
                mgr.hideSoftInputFromWindow(ib, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }

        String workOrderValue = mWorkOrderField.getText().toString();

        // An empty field sends null, which fetches the list without a search term, instead of an
        // empty search string.
        if (workOrderValue.length() < 1) {
            getWorksOrders(null);
        } else {
            getWorksOrders(mWorkOrderField.getText().toString());
        }
    }

    @Override
    protected void doConfirmTakeOverOrder() {
        loadOrder(true);
    }

    protected void loadOrder(boolean forceTakeover) {
        // miOrderNumber is -1 when no ownership check has succeeded, so there is no order to open.
        if (miOrderNumber == -1) {
            showAlert("Attempting to load an uninitialized order");
            return;
        }

        Intent intent = new Intent(WorkOrdersListActivity.this, WorksOrdersSystemPickingActivity.class);
        intent.putExtra("OrderNumber", miOrderNumber);
        intent.putExtra("user", mUser);
        // The picking activity gets the order number, the user and whether it should take the
        // order over from its current holder.
        intent.putExtra("forceTakeover", forceTakeover);

        startActivity(intent);
    }


    /**
     * Returns without doing anything while any progress dialog is showing. For example, a second
     * tap on Search during a fetch is dropped, not queued. The search button stays disabled until
     * the response listener enables it again.
     */
    public void getWorksOrders(String searchText) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching work orders...", true);
        mButtonSearch.setEnabled(false);

        mWebService.RequestWorkOrders(searchText, new GetWorksOrderResponseListener());

    }

    public void tryAndGetOrder(int orderNum) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Checking order details ...", true);

        // The number travels with the listener, so miOrderNumber changes only when the response
        // arrives, and only for the order that was actually checked.
        mWebService.TryRequestWorksOrderForPicking(orderNum, new TryRequestWorksOrderForPickingListener(orderNum));
    }


    // Returns true if an order is selected in the list
    private boolean isSendBackToOfficeEnabled() {
        // The header is subtracted from the checked list position. A checked list position of 3
        // gives adapter index 2 and returns true. The header at position 0 gives -1, and no
        // checked row (INVALID_POSITION, -1) gives -2; both return false.
        if (mWorkOrdersListView == null) {
            return false;
        }
        int position = mWorkOrdersListView.getCheckedItemPosition();
        // Skip the list header row
        int iHeaderItems = 1;

        position -= iHeaderItems;

        return position >= 0;
    }

    protected void sendIncompleteOrderBackToOffice() {
        int position = mWorkOrdersListView.getCheckedItemPosition();
        int iHeaderItems = 1;

        position -= iHeaderItems;

        if (position < 0) {
            return;
        }
        // The index has the header removed, so it points into mWorkOrders through the adapter.
        final WorkOrderSummary item = mWorkOrdersAdapter.getItem(position);
        if (item == null) {
            return;
        }

        // "Yes" hands over to doSendBackToOfficeWithReason; "No" only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(WorkOrdersListActivity.this).setTitle("Really send order back?")
                .setMessage("Are you sure you want to send this order back to the office?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        doSendBackToOfficeWithReason();
                    }
                }).create();
        dialog.show();

    }

    @Override
    public  void  doConfirmSendBackToOffice(String reason) {
        int position = mWorkOrdersListView.getCheckedItemPosition();
        int iHeaderItems = 1;

        position -= iHeaderItems;

        if (position < 0) {
            return;
        }
        final WorkOrderSummary item = mWorkOrdersAdapter.getItem(position);
        if (item == null) {
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Sending order back to office ...", true);

        mWebService.RequestSendBackToOffice(item.SeqNo, reason, new SendOrderBackRequestResponseListener(item.SeqNo));
    }



    /**
     * Handles the list response. The dialog is dismissed first so that a later getWorksOrders call
     * is not blocked. Any parse exception is swallowed, so a malformed or absent response shows
     * the Wi-Fi message. A successful response rebuilds mWorkOrders and attaches a new adapter.
     */
    public class GetWorksOrderResponseListener implements TaskResponseListener {

        @Override
        public void onTaskResponse(int taskId, String response, Object tag) {

            mProgressDialog.dismiss();

            WorkOrdersResponseDataModel orderResp = null;

            try {
                orderResp = gson.fromJson(response, WorkOrdersResponseDataModel.class);
            } catch (Exception ex) {

            }

            mButtonSearch.setEnabled(true);
            if (orderResp != null) {
                if (orderResp.Status == OrderResponseStatusEnum.SUCCESS) {

                    mWorkOrders.clear();

                    int iPosition = -1;

                    if (orderResp.WorkOrders != null) {
                        int i = -1;
                        // With the print shop setting on, SalesOrdNo == -1 marks a stock order.
                        // The S/O filter drops those orders, the stock filter keeps only those,
                        // and "all" keeps every order. iPosition records where miOrderNumber
                        // lands. With the setting off every item is added, so the counter i equals
                        // the list index. For example, SeqNos 10, 11 and 12 with miOrderNumber 12
                        // give iPosition 2.
                        for (WorkOrderSummary item : orderResp.WorkOrders) {

                            i = i + 1;

                            if (ConfigSettingsManager.getInstance().getCustomPrintShopEnabled()) {
                                if (mMenuShowSOWorksOrders.isChecked() && item.SalesOrdNo == -1) {
                                    continue;
                                } else if (mMenuShowStockWorksOrders.isChecked() && item.SalesOrdNo != -1) {
                                    continue;
                                } else {
                                    mWorkOrders.add(item);
                                    // The miOrderNumber > 0 test stops the -1 "no order" value
                                    // from matching any row.
                                    if (miOrderNumber > 0 && item.SeqNo == miOrderNumber) {
                                        // After filtering, the index is the item's place in the
                                        // filtered list, not its place in the server's list.
                                        iPosition = mWorkOrders.size() - 1;
                                    }
                                }
                            } else {
                                mWorkOrders.add(item);
                                if (miOrderNumber > 0 && item.SeqNo == miOrderNumber) {
                                    iPosition = i;
                                }
                            }
                        }
                    }

                    if (mWorkOrdersListView != null) {
                        mWorkOrdersAdapter = new WorkOrdersAdapter(WorkOrdersListActivity.this, R.layout.work_orders_list_item, mWorkOrders);
                        mWorkOrdersListView.setAdapter(mWorkOrdersAdapter);

                        if (iPosition >= 0) {
                            mWorkOrdersListView.setSelection(iPosition);
                        }

                        mWorkOrdersAdapter.notifyDataSetChanged();

                        mWorkOrdersListView.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The header can't be clicked, so the clicked row is always a
                                // WorkOrderSummary. Its SeqNo is copied into the field for the
                                // Select button or the Enter key to use.
                                WorkOrderSummary Order = (WorkOrderSummary) parent.getItemAtPosition(position);

                                mWorkOrderField.setText(String.valueOf(Order.SeqNo));
                            }
                        });
                    }
                } else {
                    showAlert(orderResp.StatusMessage);
                }
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }

            // The field is cleared after every response, whether it succeeded, failed or could not
            // be parsed, so the search text is not kept.
            mWorkOrderField.setText("");
        }

    }

    public class TryRequestWorksOrderForPickingListener implements TaskResponseListener {


        /**
         * Order number captured when the request was made, so the response is applied to that
         * order even if the field has changed since.
         */
        private int miLocalOrderNumber;

        public TryRequestWorksOrderForPickingListener(int orderNumber) {
            miLocalOrderNumber = orderNumber;
        }

        @Override
        public void onTaskResponse(int taskId, String response, Object tag) {

            mProgressDialog.dismiss();

            WorksOrderResponseDataModel orderResp = null;

            try {
                orderResp = gson.fromJson(response, WorksOrderResponseDataModel.class);
            } catch (Exception ex) {

            }

            if (orderResp != null) {

                // On success the order is opened without a takeover. If another device or user
                // owns it, the number is kept and the user is asked to confirm a takeover. Any
                // other status, or a response that could not be parsed, resets miOrderNumber to -1
                // so loadOrder will refuse to open it.
                if (orderResp.Status == OrderResponseStatusEnum.SUCCESS) {

                    miOrderNumber = miLocalOrderNumber;
                    loadOrder(false);

                } else {

                    if (orderResp.Status == OrderResponseStatusEnum.ERROR_DEVICE_DOES_NOT_OWN_ORDER || orderResp.Status == OrderResponseStatusEnum.ERROR_USER_DOES_NOT_OWN_ORDER) {

                        miOrderNumber = miLocalOrderNumber;
                        confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_TAKE_OVER_ORDER, "This works order has already been allocated to another device or user.  Please confirm you would like to take over picking/checking.");
                        confirmFragment.show(getSupportFragmentManager(), "dialog");

                    } else {


                        miOrderNumber = -1;

                        showAlert(orderResp.StatusMessage);

                    }


                }


            } else {
                miOrderNumber = -1;
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }


        }
    }

    public class SendOrderBackRequestResponseListener implements TaskResponseListener {

        private int mLocalOrderNumber;

        public SendOrderBackRequestResponseListener(int orderNumber) {
            mLocalOrderNumber = orderNumber;
        }

        @Override
        public void onTaskResponse(int taskId, String response, Object tag) {
            // The dialog has to be dismissed before getWorksOrders runs below, or that call's busy
            // check would drop the refresh.
            mProgressDialog.dismiss();

            WorksOrderResponseDataModel orderResp = null;

            try {
                orderResp = gson.fromJson(response, WorksOrderResponseDataModel.class);
            } catch (Exception ex) {

            }

            if (orderResp != null) {
                if (orderResp.Status == OrderResponseStatusEnum.SUCCESS) {
                    showAlert("Order " + String.valueOf(mLocalOrderNumber) + " successfully sent back to office.  Remember to inform front office about this order!");

                    // The list is refreshed after a success or a server error, so the returned
                    // order disappears. A response that could not be parsed leaves the list as it
                    // is.
                    getWorksOrders(null);
                } else {
                    showAlert(orderResp.StatusMessage);
                    getWorksOrders(null);
                }
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }

    }


}
