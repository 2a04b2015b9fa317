/*
 * Lets the user look up stock items either by typed or scanned text or by choosing a bill of
 * materials from a spinner, and shows the matches in a list whose rows open a details screen.
 * onCreate builds the views and wires the listeners, and onResume loads the bill headers into the
 * spinner while none are held. Each request is turned into JSON, posted through NetworkComm, and
 * handled by an inner listener that dismisses the progress dialog and refills the shared
 * mStockItems list behind the adapter. A progress dialog that is still showing blocks a new
 * request, so only one request of this screen runs at a time.
 */
package verdant.blueechidna.prototype;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.BOMLine;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.BillofMaterialsHeader;
import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMHeadersResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMItemsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMItemsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockEnquiryRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockItemsResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.JuiceProductsHelper;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Scanning screen; scan input arrives through doScannedData, which the base activity calls.
 */
public class StockEnquirySearchActivity extends BaseScanningFragmentActivity {
    /**
     * Built once in onCreate from the user id and installation id, then wrapped into every request
     * this screen sends.
     */
    private BaseRequestDataModel mBaseRequestDataModel;
    private EditText mStockItemField;
    private Button mSearchButton;
    /**
     * The one list behind mStockEnquiryAdapter; every path clears and refills it in place, so the
     * adapter keeps pointing at the same instance and only needs notifyDataSetChanged.
     */
    private List<StockItemSummary> mStockItems;
    private ListView mStockItemsListView;
    private StockEnquirySearchAdapter mStockEnquiryAdapter;
    /**
     * Fetched again from the application data before each request, so the client held here is
     * whichever one the application handed out last.
     */
    private DefaultHttpClient hc;
    private Boolean mRegisterScanner = false;
    private Context mContext;
    /**
     * Request code passed to startActivityForResult for the details screen and matched again in
     * onActivityResult.
     */
    private final int STOCK_ENQUIRY_DETAILS_ACTIVITY = 99;

    /**
     * Holds the drum parsed from the last scan when the hint setting is on; only its Stockcode is
     * used on this screen.
     */
    private DrumBatchSummary mJPDrum = null;


    // save the search to refresh when returning from the preference window
    private String savedSearchText;
    /**
     * Whether the saved search came from the scanner, so a refresh after preferences applies the
     * same barcode filtering as the first run.
     */
    private boolean savedSearchScanned;

    private TextView mBomLabel;
    private Spinner mBomSpinner;
    private TextView mMaxBomLabel;
    private CheckBox mBomCheckbox;
    private TextView mSearchLabel;

    /**
     * Bill headers from the server; while this stays empty, onResume asks again, so an empty or
     * failed reply means a new fetch on every resume.
     */
    private ArrayList<BillofMaterialsHeader> mBOMs = new ArrayList<BillofMaterialsHeader>();

    private String mTitle;
    /**
     * Filled from the bill items reply; each line is also copied into mStockItems for display.
     */
    private ArrayList<BOMLine> mBOMLines = new ArrayList<BOMLine>();

    /**
     * Relies on the menu filled by the superclass holding both item ids, since findItem would
     * return null otherwise and the setVisible calls would throw.
     */
    public boolean onCreateOptionsMenu(Menu mainMenu) {
        super.onCreateOptionsMenu(mainMenu);
        MenuItem binlocationItem = mainMenu.findItem(R.id.action_changebinlocation);
        binlocationItem.setVisible(false);

        MenuItem preferencesItem = mainMenu.findItem(R.id.action_preferences);
        preferencesItem.setVisible(true);

        return true;
    }

    //------------------------------Receiving the scan-----------------------------------------------------

    @Override
    protected boolean doScannedData(char[] scanData) {
        // The scan takes one of three paths: through the 2D GS1 formatter, through the
        // JPStringToDrum parser, or with line feeds stripped, and then a search runs in every
        // case.
        String tmpStr = new String(scanData);
        if(ConfigSettingsManager.getInstance().getBarcode2DEnabled()){
            BarcodeGS1Formatter barcodeFormatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
            barcodeFormatter.setBarcode(tmpStr);
            // If the formatter finds no product info it returns null, the field keeps its previous
            // text, and the search below runs on that old text.
            tmpStr = barcodeFormatter.getProductInfoFromBarcode();
            if(tmpStr != null){
                mStockItemField.setText(tmpStr);
            }
        }
        else{
            if(ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint()){
                // The whole scan string is parsed into a drum and only its stock code goes into
                // the search field.
                mJPDrum = new JuiceProductsHelper().JPStringToDrum(tmpStr);
                tmpStr = mJPDrum.Stockcode;
            }
            else{
                //remove all LF CR from the scanned data
                tmpStr = CommonUtils.stripLineFeeds(tmpStr);
            }

            mStockItemField.setText(tmpStr);
        }
        // Passing true makes the response listener keep only items whose isBarcode accepts the
        // searched text.
        doSearchButtonOnClick(true);
        return true;
    }

    //-------------------------------------------------------------------------------------------------------

    protected void onResume() {
        super.onResume();
        ScannerSettingsApplication appState = ((ScannerSettingsApplication) getApplicationContext());
        mTitle = appState.getAppData().getTitleStr();
        setTitle(mTitle + " -STOCK ENQUIRY-");

        // The bill headers are fetched only while none are held, so returning to this screen does
        // not reload a list that is already filled.
        if (mBOMs.size() == 0){
            getBOMsFromServer();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.stock_enquiry_search);

        // Requires a serializable "user" extra; starting this activity without one throws here.
        mUser = (User) getIntent().getExtras().getSerializable("user");
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));

        mStockItemField = (EditText) findViewById(R.id.stock_enquiry_search_et);
        // Enter key-down, Done or Next runs the same search as the button, with scanned false so
        // no barcode filtering is applied.
        TextView.OnEditorActionListener pickItemNoChangeListener =
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // do submit when...
                        if ((actionId == EditorInfo.IME_NULL  // enter key
                                && event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                                || (actionId == EditorInfo.IME_ACTION_DONE)
                                || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                            doSearchButtonOnClick(false);
                            // consume the event either way so the field keeps focus
                            return true;
                        }
                        return true;
                    }
                };
        mStockItemField.setOnEditorActionListener(pickItemNoChangeListener);
        mStockItems = new ArrayList<StockItemSummary>();
        mStockItemsListView = (ListView) findViewById(R.id.stock_enquiry_list);

        // Added as a list header, so it takes position 0; getItemAtPosition returns null for it,
        // and stockItemsListOnItemClick ignores null, which makes a tap on the header do nothing.
        View stockItemsListHeaderView = View.inflate(this, R.layout.stock_enquiry_search_header, null);

        TextView textView = (TextView) stockItemsListHeaderView.findViewById(R.id.txtBinCode);
        // With multibin enabled the bin code column is hidden in the header.
        if(ConfigSettingsManager.getInstance().getEnableMultibin()){
            textView.setVisibility(View.GONE);
        }

        mStockItemsListView.addHeaderView(stockItemsListHeaderView);

        mStockEnquiryAdapter = new StockEnquirySearchAdapter(this, R.layout.stock_items_screen_list_item, mStockItems);
        mStockItemsListView.setAdapter(mStockEnquiryAdapter);

        mSearchButton = (Button) findViewById(R.id.stock_enquiry_search_btn);
        if (mSearchButton != null) {
            mSearchButton.setEnabled(true);
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doSearchButtonOnClick(false);
                }
            });
        }

        mStockItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition is used instead of indexing mStockItems because the header
                // shifts every row position by one.
                StockItemSummary stockItem = (StockItemSummary) parent.getItemAtPosition(position);

                stockItemsListOnItemClick(stockItem);
            }
        });

        mBomLabel = (TextView) findViewById(R.id.stock_enquiry_bom_label);
        mBomSpinner = (Spinner) findViewById(R.id.stock_enquiry_bom);
        mMaxBomLabel = (TextView) findViewById(R.id.stock_enquiry_max_bom);
        mBomCheckbox = (CheckBox) findViewById(R.id.stock_enquiry_bom_checkbox);
        mSearchLabel = (TextView) findViewById(R.id.stock_enquiry_search_lbl);

        // Switches between text search (field and button shown) and bill search (spinner and max
        // label shown); both directions clear the field, the results and the max label so nothing
        // from the other mode stays on screen.
        mBomCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mSearchLabel.setVisibility(View.GONE);
                    mStockItemField.setVisibility(View.GONE);
                    mBomLabel.setVisibility(View.VISIBLE);
                    mBomSpinner.setVisibility(View.VISIBLE);
                    mMaxBomLabel.setVisibility(View.VISIBLE);
                    mSearchButton.setVisibility(View.INVISIBLE);

                    // Puts the spinner back on its "No selection" placeholder at position 0.
                    mBomSpinner.setSelection(0);
                    mSearchButton.setVisibility(View.INVISIBLE);
                }
                else{
                    mSearchLabel.setVisibility(View.VISIBLE);
                    mStockItemField.setVisibility(View.VISIBLE);
                    mBomLabel.setVisibility(View.GONE);
                    mBomSpinner.setVisibility(View.GONE);
                    mMaxBomLabel.setVisibility(View.GONE);
                    mSearchButton.setVisibility(View.VISIBLE);
                }
                mStockItemField.setText("");
                mStockItems.clear();
                mStockItemsListView.setAdapter(mStockEnquiryAdapter);
                mMaxBomLabel.setText("");
                mStockEnquiryAdapter.notifyDataSetChanged();
            }
        });

        // The ArrayAdapter reports each item's position as its id, so an id above 0 means a real
        // bill code and not the "No selection" placeholder at position 0.
        mBomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mBomSpinner.getSelectedItemId() > 0){
                    mStockItemsListView.setAdapter(mStockEnquiryAdapter);
                    String bill = mBomSpinner.getSelectedItem().toString();
                    // The spinner text is the bill code itself, sent as the search text; scanned
                    // is false, so every returned item is kept.
                    getStockItemsByBom(bill,false);
                }
                else{
                    // Choosing the placeholder empties the list and the max label without sending
                    // any request.
                    mStockItems.clear();
                    mStockItemsListView.setAdapter(mStockEnquiryAdapter);
                    mMaxBomLabel.setText("");
                    mStockEnquiryAdapter.notifyDataSetChanged();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Checking and then unchecking runs the checkbox listener at least once into its unchecked
        // branch, whatever state the layout starts in, so the screen always opens in text search
        // mode with the bill views hidden.
        mBomCheckbox.setChecked(true);
        mBomCheckbox.setChecked(false);

    }

    /**
     * Opens the details screen for the tapped item, passing user, title, stock code and pick-face
     * bin; the new bin it returns is applied in onActivityResult.
     */
    private void stockItemsListOnItemClick(StockItemSummary stockItem){
        if (stockItem != null) {
            Intent intent = new Intent(this, StockEnquiryDetailsActivity.class);
            intent.putExtra("user", mUser);
            intent.putExtra("title", getTitle());
            intent.putExtra("stockcode", stockItem.StockCode);
            intent.putExtra("pickfacebin", stockItem.PickFaceBin);
            startActivityForResult(intent, STOCK_ENQUIRY_DETAILS_ACTIVITY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On success, every listed item whose stock code matches the returned one gets the new bin
        // code, so the row updates without a new search.
        if(requestCode==STOCK_ENQUIRY_DETAILS_ACTIVITY){
            if (resultCode == Activity.RESULT_OK) {
                String stockcode          = data.getStringExtra("stockCode");
                String newBincode       = data.getStringExtra("newBinCode");
                for(StockItemSummary stock:mStockItems){
                    if(stock.StockCode.equals(stockcode)){
                        stock.BinCode=newBincode;
                        if(mStockEnquiryAdapter!=null){
                            mStockEnquiryAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        // After preferences closes with OK, the saved search runs again with its original scanned
        // flag; a saved text shorter than 3 characters, or none at all, is not rerun.
        if (requestCode == PREFS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (savedSearchText != null && savedSearchText.length() >= 3) {
                    getStockItems(savedSearchText, savedSearchScanned);
                }
            }
        }
    }

    private void doSearchButtonOnClick(boolean scanned) {
        // Searches need at least 3 characters; for example "AB" only shows the alert and sends
        // nothing.
        if (mStockItemField.getText().toString().length() < 3) {
            showAlert("Please enter at least 3 characters of a stock code or item description.");
            return;
        }

        // save the search in case we return from preferences
        savedSearchText = mStockItemField.getText().toString();
        savedSearchScanned=scanned;

        // The request is sent before the keyboard is hidden; hiding is skipped when no view has
        // focus or the view has no window token.
        getStockItems(mStockItemField.getText().toString(),scanned);
        //Hide keyboard

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            IBinder token = view.getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void getStockItems(String stockItemStr, boolean scanned) {

        // While a progress dialog is showing, another request is still in flight, and this call
        // returns without searching.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        // The dialog and the disabled button stay in place until the response listener dismisses
        // and re-enables them.
        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching stock items ...", true);
        mSearchButton.setEnabled(false);

        // The request carries the base user data, the search text and the current location id.
        StockEnquiryRequestDataModel stockEnquiryRequestDataModel = new StockEnquiryRequestDataModel(mBaseRequestDataModel,
                stockItemStr, ApplicationSettings.Instance().getLocationId(this));

        CommonUtils.logToFile(mContext, "Picking - StockEnquirySearch Start JSON conversion");
        String mPickOrder = gson.toJson(stockEnquiryRequestDataModel);
        CommonUtils.logToFile(mContext, "Picking - StockEnquirySearch End JSON conversion");

        ScannerSettingsApplication appState = ((ScannerSettingsApplication) getApplicationContext());
        hc = appState.getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        String url = ApplicationSettings.Instance().getServerString() + "RequestStockEnquiry/";

        // The listener keeps the search text and scanned flag, because it needs them to filter the
        // reply.
        NetworkComm.TaskResponseListener requestResponseListener = new StockItemsRequestResponseListener(stockItemStr,scanned);
        NetworkComm networkTask = new NetworkComm(hc, localContext, requestResponseListener, 0, mPickOrder, url, "");
        CommonUtils.logToFile(mContext, "Stock Enquiry Search Start Request conversion");
        // The call is limited by the server response timeout from configuration.
        networkTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Same flow as getStockItems but posts to the bill endpoint with the bill code as the search
     * text; replies go to the same listener, which also sets the max BOMs label.
     */
    public void getStockItemsByBom(String bomStr, boolean scanned) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching stock items ...", true);
        mSearchButton.setEnabled(false);

        StockEnquiryRequestDataModel stockEnquiryRequestDataModel = new StockEnquiryRequestDataModel(mBaseRequestDataModel,
                bomStr, ApplicationSettings.Instance().getLocationId(this));

        String postStr = gson.toJson(stockEnquiryRequestDataModel);

        ScannerSettingsApplication appState = ((ScannerSettingsApplication) getApplicationContext());
        hc = appState.getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        String url = ApplicationSettings.Instance().getServerString() + "RequestStockEnquiryBom/";

        NetworkComm.TaskResponseListener requestResponseListener = new StockItemsRequestResponseListener(bomStr,scanned);
        NetworkComm networkTask = new NetworkComm(hc, localContext, requestResponseListener, 0, postStr, url, "");
        networkTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Posts only the base user data, with no search text, and fills the bill spinner from the
     * reply.
     */
    public void getBOMsFromServer() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching bill of materials...", true);

        String mJobsBOMsRequestStr = gson.toJson(mBaseRequestDataModel);

        ScannerSettingsApplication appState = ((ScannerSettingsApplication) getApplicationContext());
        hc = appState.getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        String url = ApplicationSettings.Instance().getServerString() + "RequestBillomatHeadersForJobs/";

        NetworkComm.TaskResponseListener requestResponseListener = new JobsBOMListRequestResponseListener();
        NetworkComm networkTask = new NetworkComm(hc, localContext, requestResponseListener, 0, mJobsBOMsRequestStr, url, "");
        networkTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * A null bill name sends nothing; otherwise the bill lines are fetched and shown as list rows
     * by BOMItemsRequestResponseListener.
     */
    public void getBOMLines(String bomName) {
        if (bomName != null){
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return;
            }
            mProgressDialog = ProgressDialog.show(mContext, "Please wait...", "Fetching bill of materials...", true);

            JobsGetBOMItemsRequestDataModel jobsGetBOMItemsRequestDataModel = new JobsGetBOMItemsRequestDataModel(mBaseRequestDataModel,
                    bomName,ApplicationSettings.Instance().getLocationId(mContext));
            String mJobsBOMItemsRequestStr = gson.toJson(jobsGetBOMItemsRequestDataModel);

            ScannerSettingsApplication appState = ((ScannerSettingsApplication) getApplicationContext());
            hc = appState.getAppData().getHTTPClient();
            BasicHttpContext localContext = new BasicHttpContext();
            String url = ApplicationSettings.Instance().getServerString() + "RequestBillomatItemsForJobs/";

            NetworkComm.TaskResponseListener requestResponseListener = new BOMItemsRequestResponseListener(bomName);
            NetworkComm networkTask = new NetworkComm(hc, localContext, requestResponseListener, 0, mJobsBOMItemsRequestStr, url, "");
            networkTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
        }
    }


    /**
     * Handles replies for both the text search and the bill search, filling mStockItems and
     * showing alerts for the user.
     */
    public class StockItemsRequestResponseListener implements NetworkComm.TaskResponseListener {
        private String searchTxt;
        private boolean scanned;

        public StockItemsRequestResponseListener(String stockItemStr,boolean scan) {
            this.searchTxt=stockItemStr;
            this.scanned=scan;
        }

        @Override
        public void onTaskResponse(int responseCode, String result, Object tasknextObj) {
            // The list is emptied before the reply is checked, so any failure below leaves an
            // empty list on screen.
            mStockItems.clear();
            mStockEnquiryAdapter.notifyDataSetChanged();
            // A null result, or one containing the serializer's maxJsonLength error text, is
            // reported as too many results.
            if (result == null || result.contains("The length of the string exceeds the value set on the maxJsonLength property")){
                mProgressDialog.dismiss();
                mSearchButton.setEnabled(true);
                showAlert("Too many results found, please narrow your query!");
                return;
            }

            StockItemsResponseDataModel stockItemsResponseDataModel = null;
            try {
                // A reply that cannot be parsed logs the parser message and shows the shared
                // response error alert.
                stockItemsResponseDataModel = gson.fromJson(result, StockItemsResponseDataModel.class);
            } catch (Exception e) {
                mProgressDialog.dismiss();
                mSearchButton.setEnabled(true);
                CommonUtils.logToFile(mContext, "Stock Enquiry Search response parse error: " + e.getMessage());
                showAlert(responseError);
                return;
            }
            mProgressDialog.dismiss();
            mSearchButton.setEnabled(true);

            // A null model, as when parsing yields nothing, is reported as a lost Wi-Fi
            // connection.
            if (stockItemsResponseDataModel != null) {
                if (stockItemsResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    if (stockItemsResponseDataModel.StockItems == null) ;
                    else {

                        for (StockItemSummary s:stockItemsResponseDataModel.StockItems) {
                            // Typed searches keep every returned item; scanned searches keep only
                            // items whose isBarcode accepts the scanned text.
                            if(!scanned) {
                                mStockItems.add(s);
                            } else {
                                if(s.isBarcode(searchTxt)) {
                                    mStockItems.add(s);
                                }
                            }
                        }
                    }
                    // The field still holds the searched text here, because it is cleared only at
                    // the end of this method.
                    if(mStockItems.size()==0) {
                        showAlert("No results for " + mStockItemField.getText().toString());
                    }
                    if (mStockItemsListView != null) {
                        mStockEnquiryAdapter.notifyDataSetChanged();
                    }
                    // Exactly one match opens its details screen at once; for example, a scan that
                    // matches one barcode goes straight to details.
                    if(mStockItems.size() == 1){
                        stockItemsListOnItemClick(mStockItems.get(0));
                    }
                    // Only bill searches set bomSearch, and then the max quantity from the server
                    // is shown in the label.
                    if(stockItemsResponseDataModel.bomSearch){
                        mMaxBomLabel.setText("MAX BOMS: " + stockItemsResponseDataModel.bomQty);
                    }
                } else {
                    showAlert(stockItemsResponseDataModel.StatusMessage);
                }
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
            // The field is cleared after every reply that reaches this point, whether it succeeded
            // or not.
            mStockItemField.setText("");
            CommonUtils.logToFile(mContext, "Stock Enquiry Detils End Request conversion");
        }
    }

    /**
     * Fills the bill spinner from the header reply; a null result is not caught here and goes on
     * to parsing.
     */
    public class JobsBOMListRequestResponseListener implements NetworkComm.TaskResponseListener {
        @Override
        public void onTaskResponse(int responseCode, String resultStr, Object tasknextObj) {
            if (resultStr != null && resultStr.contains("The length of the string exceeds the value set on the maxJsonLength property")){
                mProgressDialog.dismiss();
                showAlert("Too many results found - please narrow the system stocktake query in EXO");
                return;
            }
            JobsGetBOMHeadersResponseDataModel jobsGetBOMHeadersResponseDataModel = null;
            try {
                jobsGetBOMHeadersResponseDataModel = gson.fromJson(resultStr, JobsGetBOMHeadersResponseDataModel.class);
            } catch (Exception e) {
                mProgressDialog.dismiss();
                CommonUtils.logToFile(mContext, "Stock Enquiry BOM headers parse error: " + e.getMessage());
                showAlert("The bill of materials response could not be read.  Please try again.");
                return;
            }
            mProgressDialog.dismiss();

            if (jobsGetBOMHeadersResponseDataModel != null) {
                if (jobsGetBOMHeadersResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

                    // Cleared before adding, so a repeated fetch replaces the headers and does not
                    // append duplicates.
                    mBOMs.clear();

                    if (jobsGetBOMHeadersResponseDataModel.BOMHeaders == null)
                        ;
                    else {
                        mBOMs.addAll(jobsGetBOMHeadersResponseDataModel.BOMHeaders);
                    }

                    // The spinner lists the placeholder first and then the bill codes in server
                    // order, so spinner position i above 0 matches mBOMs.get(i - 1); for example,
                    // headers A and B give "No selection", "A", "B".
                    List<String> billcodeList = new ArrayList<>();
                    billcodeList.add("No selection");
                    for (BillofMaterialsHeader bomHeader : mBOMs) {
                        billcodeList.add(bomHeader.Billcode);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_list_item_1, billcodeList);

                    // A new adapter resets the spinner to position 0, the placeholder, so no bill
                    // search starts until the user chooses one.
                    mBomSpinner.setAdapter(adapter);
                } else {
                    showAlert(jobsGetBOMHeadersResponseDataModel.StatusMessage);
                }
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Turns the lines of one bill into StockItemSummary rows, each tagged with the bill name given
     * at construction.
     */
    public class BOMItemsRequestResponseListener implements NetworkComm.TaskResponseListener {

        private String mBomName;

        public BOMItemsRequestResponseListener(String bomName) {
            this.mBomName = bomName;
        }

        @Override
        public void onTaskResponse(int responseCode, String resultStr, Object tasknextObj) {
            if (resultStr == null)
                return;
            if (resultStr.contains("The length of the string exceeds the value set on the maxJsonLength property")){
                mProgressDialog.dismiss();
                showAlert("Too many results found - please narrow the query in EXO");
                return;
            }

            JobsGetBOMItemsResponseDataModel jobsGetBOMItemsResponseDataModel = null;
            try {
                // A parse failure leaves the model null, which leads to the Wi-Fi alert below.
                jobsGetBOMItemsResponseDataModel = gson.fromJson(resultStr, JobsGetBOMItemsResponseDataModel.class);
            } catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (jobsGetBOMItemsResponseDataModel != null) {
                if (jobsGetBOMItemsResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // Both lists are cleared only on success, so a failed reply leaves the
                    // previous rows showing.
                    mBOMLines.clear();
                    mStockItems.clear();

                    if (jobsGetBOMItemsResponseDataModel.BOMLines == null)
                        ;
                    else {
                        mBOMLines.addAll(jobsGetBOMItemsResponseDataModel.BOMLines);

                        // Each bill line becomes one row with Qty and NewQty set to 0 and
                        // BomLineQty taken from the line quantity.
                        for (BOMLine bomLine : mBOMLines) {
                            StockItemSummary bomItem = new StockItemSummary();
                            bomItem.BOMSeqno = bomLine.Seqno;
                            bomItem.StockCode = bomLine.Stockcode;
                            bomItem.Qty = 0;
                            bomItem.NewQty = 0;
                            bomItem.Billcode = bomLine.Billcode;
                            bomItem.Status = bomLine.Status;
                            bomItem.setDescription(bomLine.Description);
                            bomItem.Pack = bomLine.Pack;
                            bomItem.BomName = mBomName;
                            bomItem.BinCode = bomLine.Bincode;
                            bomItem.BomLineQty = bomLine.Quantity;

                            mStockItems.add(bomItem);
                        }

                        // Rows are sorted by stock code before being shown, so the server's line
                        // order is not kept.
                        Collections.sort(mStockItems, new StockItemComparator());
                        mStockEnquiryAdapter.notifyDataSetChanged();

                    }
                } else {
                    showAlert(jobsGetBOMItemsResponseDataModel.StatusMessage);
                }
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Orders items by String.compareTo on StockCode, which is case-sensitive and character by
     * character, so "B10" sorts before "B9" and uppercase sorts before lowercase; a null StockCode
     * throws.
     */
    public class StockItemComparator implements Comparator<StockItemSummary> {

        @Override
        public int compare(StockItemSummary stockItem1, StockItemSummary stockItem2) {
            return stockItem1.StockCode.compareTo(stockItem2.StockCode);
        }
    }


}
