/*
 * Lists the orders that are available to scan-pack at the configured location, and lets the user
 * narrow that list by order number or customer name, either typed or scanned. The orders are
 * fetched from the server through NetworkComm on every resume. mAvailableOrders holds the full
 * server result, while mFilteredOrders is the list the adapter draws from. Filtering rebuilds
 * mFilteredOrders from mAvailableOrders and then notifies the adapter. A fetch runs only when no
 * progress dialog is showing; the response listener dismisses the dialog and replaces both lists.
 * Tapping a row opens ScanPackActivity with the user, the screen title and the chosen order
 * summary.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.AvailableOrderSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.AvailableOrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.AvailableOrderResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class ScanPackAvailableOrdersActivity extends BaseScanningFragmentActivity {

    private ListView				mAvailableOrdersListView;
    private AvailableOrderAdapter   mAvailableOrderAdapter;
    private Button                  btnShowOrders;

    private EditText                mOrderNumberField;

    private DefaultHttpClient  hc;
    private BaseRequestDataModel mBaseRequestDataModel;

    /**
     * Full order list from the last successful fetch; filtering reads from it but never changes
     * it.
     */
    private ArrayList<AvailableOrderSummary> mAvailableOrders = new ArrayList<AvailableOrderSummary>();
    /**
     * The adapter is built on this exact list instance, so it must be cleared and refilled in
     * place, never reassigned, or notifyDataSetChanged would stop refreshing the list view.
     */
    private ArrayList<AvailableOrderSummary> mFilteredOrders = new ArrayList<AvailableOrderSummary>();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed on entry; the order number can still arrive from the
        // scanner through doScannedData.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.scan_pack_available_orders);

        // The launching intent must carry a serializable User under "user"; if there are no extras
        // at all, this line throws.
        mUser = (User) getIntent().getExtras().getSerializable("user");

        // Built once per screen and wrapped by every fetch request, carrying the user id and this
        // installation's id.
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));

        mOrderNumberField = (EditText) findViewById(R.id.landing_screen_order_number);

        TextView.OnEditorActionListener orderNumberListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Filters on a hardware Enter key-down (IME_NULL with an ACTION_DOWN event), on
                // Done, or on Next; returning true consumes every editor action, so Next does not
                // move the focus.
                if (actionId == EditorInfo.IME_NULL
                        && event != null && event.getAction() == KeyEvent.ACTION_DOWN || actionId ==  EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    // Filter the order list when done typing the order number.
                    doSelectButtonOnClick();
                }
                return true;
            }
        };

        btnShowOrders = (Button) findViewById(R.id.show_orders_button);
        btnShowOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSelectButtonOnClick();
            }
        });

        mOrderNumberField.setOnEditorActionListener(orderNumberListener);

        mAvailableOrdersListView = (ListView) findViewById(R.id.available_orders_list);

        if (mAvailableOrdersListView != null) {
            // With a header row present, ListView positions are shifted by one against
            // mFilteredOrders, so the click handler looks items up through
            // parent.getItemAtPosition instead of indexing the list.
            View vwHeader = View.inflate(this, R.layout.scan_pack_available_orders_list_header, null);
            mAvailableOrdersListView.addHeaderView(vwHeader);

            mAvailableOrderAdapter = new AvailableOrderAdapter(this, R.layout.scan_pack_available_orders_list_item, mFilteredOrders);
            mAvailableOrdersListView.setAdapter(mAvailableOrderAdapter);

            mAvailableOrdersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    AvailableOrderSummary summary = (AvailableOrderSummary) parent.getItemAtPosition(position);
                    // The header row has no data item, so tapping it yields null and is ignored.
                    if (summary == null) {
                        return;
                    }
                    Intent intent = new Intent(ScanPackAvailableOrdersActivity.this, ScanPackActivity.class);
                    intent.putExtra("user", mUser);
                    // Passes the title that onResume set, including the " -SCAN PACK-" suffix.
                    intent.putExtra("title", getTitle());
                    intent.putExtra("order", summary);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ApplicationData appData = ((ScannerSettingsApplication) getApplicationContext())
                .getAppData();

        this.setTitle(appData.getTitleStr() + " -SCAN PACK-");

        // Refetches on every resume, including when returning from ScanPackActivity. When the
        // response arrives, the listener refills mFilteredOrders with every order, so any text
        // left in the order field no longer matches what the list shows.
        getAvailableOrders();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles a barcode scan as order-number input, but only while no fetch dialog is showing; a
     * scan during a fetch returns false and is not acted on here.
     */
    @Override
    protected boolean doScannedData(char[] character_data) {
        boolean bBarcodeGetFinished = false;

        if(mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
            String newString = new String(character_data);

            // A null result after stripping line feeds is reported as a scan error, and the scan
            // still counts as finished.
            newString = CommonUtils.stripLineFeeds(newString);

            if(newString != null) {
                // The scanned value replaces whatever was typed, and the list is filtered at once.
                mOrderNumberField.setText(newString);

                doSelectButtonOnClick();
            }
            else {
                showAlert("Error scanning order number");
            }

            bBarcodeGetFinished = true;
        }

        return  bBarcodeGetFinished;
    }

    /**
     * Rebuilds the visible list from the full list. An order is kept when its OrderNo, as decimal
     * text, contains the entered text, or when its CustomerName contains it ignoring case. For
     * example, "12" keeps order 3125 and also a customer named "Shop 12". Empty text shows every
     * order.
     */
    private void doSelectButtonOnClick() {

            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard first, using the window token of whichever view currently has
            // focus.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            mFilteredOrders.clear();

            if(mOrderNumberField.getText().toString().length() > 0) {
                for (AvailableOrderSummary order : mAvailableOrders) {
                    if (String.valueOf(order.OrderNo).contains(mOrderNumberField.getText().toString()) || order.CustomerName.toUpperCase().contains(mOrderNumberField.getText().toString().toUpperCase())) {
                        mFilteredOrders.add(order);
                    }
                }
            }
            else {
                mFilteredOrders.addAll(mAvailableOrders);
            }

            mAvailableOrderAdapter.notifyDataSetChanged();

    }
    /**
     * The showing dialog acts as an in-flight guard: a second call made before the listener
     * dismisses it sends no request.
     */
    public void getAvailableOrders(){

        if(mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {

            mProgressDialog = ProgressDialog.show(ScanPackAvailableOrdersActivity.this, "Please wait...", "Fetching available orders ...", true);

            AvailableOrderRequestDataModel data = new AvailableOrderRequestDataModel(mBaseRequestDataModel);

            // The location id comes from application settings, so the server returns orders for
            // this device's configured location only.
            data.Location = ApplicationSettings.Instance().getLocationId(this);

            String message = gson.toJson(data);

            // Uses the application-wide HTTP client kept in ApplicationData, with a fresh context
            // for each request.
            this.hc = ((ScannerSettingsApplication) this.getApplicationContext())
                    .getAppData().getHTTPClient();

            BasicHttpContext localContext = new BasicHttpContext();

            String uri = ApplicationSettings.Instance().getServerString() + "RequestScanPackAvailableOrders/";

            AvailableOrderRequestResponseListener listener = new AvailableOrderRequestResponseListener();

            NetworkComm task = new NetworkComm(this.hc, localContext, listener, 0, message, uri, "");

            int serverResponseTimeout = ConfigSettingsManager.getInstance() .getServerResponseTimeout();

            // The timeout is read from ConfigSettingsManager at the moment of each request.
            task.startWithTimeLimit(serverResponseTimeout);
        }
    }

    /**
     * Callback for the fetch request; it must dismiss the progress dialog on every path, or later
     * fetches and scans stay blocked.
     */
    public class AvailableOrderRequestResponseListener implements NetworkComm.TaskResponseListener{

        @Override
        public void onTaskResponse(int responseCode, String response,
                                   Object extra) {

            AvailableOrderResponseDataModel availableOrderResponse = null;

            try {
                // A parse exception is swallowed and leaves the response null, so an unparsable
                // body and an empty body both fall through to the connection alert.
                availableOrderResponse = gson.fromJson(response, AvailableOrderResponseDataModel.class);
            } catch (Exception e) {}

            mProgressDialog.dismiss();

            if (availableOrderResponse != null) {

                // Only a SUCCESS status replaces the lists; any other status shows the server's
                // message and keeps the previously shown orders.
                if (availableOrderResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

                    mAvailableOrders.clear();
                    mFilteredOrders.clear();

                    // A success with no AvailableOrders leaves both lists empty, so the screen
                    // shows only the header.
                    if (availableOrderResponse.AvailableOrders != null) {
                        for (AvailableOrderSummary order : availableOrderResponse.AvailableOrders) {
                            mAvailableOrders.add(order);
                            mFilteredOrders.add(order);
                        }
                    }

                    mAvailableOrderAdapter.notifyDataSetChanged();
                }
                else {
                    showAlert(availableOrderResponse.StatusMessage);
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
}
