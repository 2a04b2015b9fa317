/*
 * Lets the user search suppliers by name and opens the rolling stocktake for the chosen one. A
 * typed name is posted to the server. The listener then replaces the list adapter with the
 * returned suppliers, alerts on no results or errors, and clears the search field. Tapping a
 * supplier starts either the multi-bin stock selection or the rolling stock items screen,
 * depending on the multi-bin setting, and passes the user, title and supplier account number.
 * mUser, the progress dialog, the JSON converter and showAlert are inherited; mUser is set here
 * from the launching intent.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.SupplierSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SuppliersRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SuppliersResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class RollingStocktakeSelectSupplierActivity extends BaseFragmentActivity {

    private ListView mSuppliersListView;
    private List<SupplierSummary> mSuppliers;
    private SuppliersAdapter mSuppliersAdapter;
    private String mTitle;
    private RollingStocktakeSelectSupplierActivity mParent;
    private EditText mSupplierField;
    private BaseRequestDataModel mBaseRequestDataModel;
    private DefaultHttpClient hc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParent = this;
        setContentView(R.layout.stocktake_system_select_supplier);
        // Get variables from bundled information
        Bundle extras = getIntent().getExtras();
        // Both extras are read without checks, so the launching intent must carry a serializable
        // user under "user" and the title under "title"; the user id then seeds the base model of
        // every request.
        mUser = (User) extras.getSerializable("user");
        mTitle = (String) extras.getSerializable("title");
        setTitle(mTitle);
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
        mSupplierField = (EditText) findViewById(R.id.stocktake_system_select_supplier);
        TextView.OnEditorActionListener l = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key-down (IME_NULL with an event), Done and Next all run the
                // search; returning true consumes every action.
                if ((actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        || actionId == EditorInfo.IME_ACTION_DONE // 6
                        || actionId == EditorInfo.IME_ACTION_NEXT // 5
                        ) {
                    doSearchButtonOnClick();
                }
                return true;
            }
        };
        mSupplierField.setOnEditorActionListener(l);
        mSuppliersListView = (ListView) findViewById(R.id.available_suppliers_list);
        // Inflate & Assign the header
        View header = View.inflate(this,R.layout.suppliers_list_header,null);
        // The header takes list position 0, and getItemAtPosition returns null for it, so the
        // click handler's null check skips header taps.
        mSuppliersListView.addHeaderView(header);

        Button ok = (Button) findViewById(R.id.stocktake_system_select_supplier_ok_button);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doSearchButtonOnClick();
                }
            });
        }
        mSuppliersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position,
                                    long id) {
                SupplierSummary summary = (SupplierSummary) parentView.getItemAtPosition(position);
                if (summary != null) {
                        // With multi-bin enabled, the supplier goes to the multi-bin screen, which
                        // also receives the usage type; otherwise it goes to the rolling stock
                        // items screen, which gets no usage type extra. Both receive the
                        // supplier's Acc_No under "intSupplierNo".
                        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
                        Intent intent = new Intent(RollingStocktakeSelectSupplierActivity.this, MultiBinStocktakeSelectStockActivity.class);
                        intent.putExtra("user", mUser);
                        intent.putExtra("title", getTitle());
                        intent.putExtra("intSupplierNo", summary.Acc_No);
                        intent.putExtra("usagetype", ApplicationData.UsageType.RollingStocktake);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(RollingStocktakeSelectSupplierActivity.this, RollingStocktakeStockItemsActivity.class);
                        intent.putExtra("user", mUser);
                        intent.putExtra("title", getTitle());
                        intent.putExtra("intSupplierNo", summary.Acc_No);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void doSearchButtonOnClick () {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            IBinder binder = focusedView.getWindowToken();
            if (binder != null) {
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Unlike the stock item search, an empty field sends no request and only shows an alert.
        if (mSupplierField.getText().toString().length() < 1) {
            showAlert("Please enter a supplier name.");
        } else {
            getSuppliers(mSupplierField.getText().toString());
        }
    }

    public void getSuppliers(String searchText) {
        // Drops the search while a previous request's dialog is still showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching suppliers ...", true);
        SuppliersRequestDataModel req = new SuppliersRequestDataModel(mBaseRequestDataModel, searchText);
        String orderRequestJson = gson.toJson(req);
        hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        String url = ApplicationSettings.Instance().getServerString()  + "RequestSuppliers/";

        SupplierRequestResponseListener response = new SupplierRequestResponseListener();
        NetworkComm nc = new NetworkComm(hc, localContext, response, 0, orderRequestJson, url, "");
        nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

    }

    public class SupplierRequestResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int taskId, String response, Object objData) {

            SuppliersResponseDataModel suppliersResponseDataModel = null;

            try {
                suppliersResponseDataModel = gson.fromJson(response, SuppliersResponseDataModel.class);
            } catch (Exception ex) {
                // unparseable response is handled as no connection below
            }

            // Dismissed before branching so that a later search is not blocked, whatever the
            // outcome.
            mProgressDialog.dismiss();
            if (suppliersResponseDataModel != null) {
                if (suppliersResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // A null Suppliers array is treated as an empty result.
                    mSuppliers = new ArrayList<SupplierSummary>();

                    if (suppliersResponseDataModel.Suppliers != null) {
                        for (SupplierSummary summary : suppliersResponseDataModel.Suppliers) {
                            mSuppliers.add(summary);
                        }
                    }

                    // Zero suppliers raises an alert and still installs the empty adapter, which
                    // clears earlier results; the alert text reads the field before it is cleared
                    // below.
                    if (mSuppliers.size() == 0) {
                        showAlert("No results for " + mSupplierField.getText().toString());
                    }
                    if (mSuppliersListView != null) {
                        mSuppliersAdapter = new SuppliersAdapter(mParent, R.layout.suppliers_screen_list_item, mSuppliers);
                        mSuppliersListView.setAdapter(mSuppliersAdapter);
                    }
                } else {
                    showAlert(suppliersResponseDataModel.StatusMessage);
                }
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
            // Runs on every outcome (success, server error or no connection), so the name must be
            // typed again for the next search.
            mSupplierField.setText("");

        }
    }
}
