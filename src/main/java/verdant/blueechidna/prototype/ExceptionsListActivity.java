/*
 * Shows the stock items that have exceptions at the current location, lets the user filter them,
 * and opens one for detail. onResume clears the search bar and fetches the list from the server
 * through NetworkComm. ExceptionsListRequestResponseListener then refills mItems, which the
 * adapter and doSearch share. Typing or scanning runs doSearch, which switches the adapter between
 * mItems and a newly built filtered list. Tapping a row requests that item's details, and
 * ExceptionsItemDetailsRequestResponseListener prepares the bin quantities before opening
 * ExceptionsItemDetailActivity. Both requests reuse the request model built in onCreate from the
 * User passed in the launching intent.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ExceptionItem;
import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsDataModel;
import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsMultibin;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ExceptionsItemDetailRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ExceptionsItemDetailsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ExceptionsListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ExceptionsListResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class ExceptionsListActivity extends BaseScanningFragmentActivity {

    protected static final String TAG = "ExceptionsListActivity";

    /**
     * Holds this activity so showExceptionItemDetails can start the detail screen through it.
     */
    private ExceptionsListActivity mContext;

    /**
     * Built once in onCreate from the user id and the installation id, and included in every
     * request this screen sends.
     */
    private BaseRequestDataModel mBaseRequestDataModel;
    /**
     * Fetched again from the application data before each request; it keeps the client used by the
     * most recent request.
     */
    private DefaultHttpClient hc;


    private boolean mAllowUncostedGoods = false;
    /**
     * Full list from the last successful fetch. It is cleared and refilled in place, so the
     * adapter created in configureUIFields keeps the same instance.
     */
    private ArrayList<ExceptionItem> mItems;
    /**
     * Result of the latest non-empty search; doSearch replaces it with a new list each time.
     */
    private ArrayList<ExceptionItem> mFilteredItemList;
    private ListView mUIFieldExceptionsListView;
    private ExceptionsItemAdapter mItemAdapter;
    private EditText mSearchBar;

    /**
     * Written by doSearch with the search bar text and whether the search came from a scan.
     */
    private String savedSearchText = "";
    private Boolean savedSearchScanned = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The keyboard stays hidden when the screen opens; searches can still arrive through
        // doScannedData.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.exceptions_list);

        // Get any parameters passed into the activity and do appropriate actions
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a serialized User under "user", because the request
        // model below reads its UserId.
        mUser = (User) bundle.getSerializable("user");

        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));


        configureUIFields();

    }


    @Override
    protected void onResume() {
        super.onResume();

        String titleString = ((ScannerSettingsApplication)this.getApplicationContext()).getAppData().getTitleStr() + " -EXCEPTIONS-";
        setTitle(titleString);

        // Setting empty text fires the TextWatcher, so doSearch restores the full list before the
        // new fetch starts.
        mSearchBar.setText("");

        // Runs on every resume, so the list is fetched again when returning from the detail screen
        // as well as on first display.
        refreshExceptionsList();

        mAllowUncostedGoods = false;
    }


    private void configureUIFields() {

        mUIFieldExceptionsListView = (ListView)findViewById(R.id.exceptions_results_list);

        mSearchBar = (EditText)findViewById(R.id.exceptions_list_search_value);
        mSearchBar.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Runs on every keystroke and on every programmatic setText call, and always as a
            // typed search rather than a scanned one.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                doSearch(mSearchBar.getText().toString(), false);
            }
        });


        Button clearSearchBtn = (Button)findViewById(R.id.exceptions_list_clear_search_btn);
        View.OnClickListener clearSearchBtnListener = new View.OnClickListener() {
            public void onClick(View v) {
                doClearSearchButtonOnClick(false);
            }
        };

        clearSearchBtn.setOnClickListener(clearSearchBtnListener);


        if (mUIFieldExceptionsListView != null) {

            mItems = new ArrayList<ExceptionItem>();
            mFilteredItemList = new ArrayList<ExceptionItem>();
            // The adapter starts on mItems itself, which is why the response listener refills that
            // list in place instead of replacing it.
            mItemAdapter = new ExceptionsItemAdapter(this, R.layout.exceptions_list_item, mItems);

            mUIFieldExceptionsListView.setAdapter(mItemAdapter);

        }


        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The item comes from the adapter, whose data set doSearch may have switched to
                // the filtered list, so the position matches the rows on screen.
                ExceptionItem item = mItemAdapter.getItem(position);

                getExceptionItemDetails(item);


            } // end onItemClick
        };

        mUIFieldExceptionsListView.setOnItemClickListener(itemClickListener);


    }


    /**
     * Fetches the exception list for the configured location; the reply is handled in
     * ExceptionsListRequestResponseListener.
     */
    private void refreshExceptionsList() {

        // Check if we are already requesting this
        if (mProgressDialog != null && mProgressDialog.isShowing())
            return;


        // While this dialog is showing it marks a request as in flight for the check above, until
        // the response listener dismisses it.
        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching Exceptions ...", true);


        ExceptionsListRequestDataModel requestDM = new ExceptionsListRequestDataModel(
                mBaseRequestDataModel,
                ApplicationSettings.Instance().getLocationId(this));

        String payload = gson.toJson(requestDM);

        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

        BasicHttpContext localContext = new BasicHttpContext();

        // Nothing is inserted between the server string and the action name, so the server string
        // must supply any separator.
        String urlStr = ApplicationSettings.Instance().getServerString() + "RequestExceptionsList/";

        NetworkComm.TaskResponseListener responseListener = new ExceptionsListRequestResponseListener();

        // The 0 is the request id passed back to onTaskResponse; neither listener reads it.
        NetworkComm networkComm = new NetworkComm(hc,
                localContext,
                responseListener,
                0,
                payload,
                urlStr, "");

        // The list fetch uses the background variant together with the progress dialog, while the
        // detail fetch uses startWithTimeLimit; both use the configured server timeout.
        networkComm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

    }


    /**
     * Requests details for a single stockcode at the current location; the reply goes to
     * ExceptionsItemDetailsRequestResponseListener.
     */
    private void getExceptionItemDetails(ExceptionItem item) {

        ExceptionsItemDetailRequestDataModel requestDM = new ExceptionsItemDetailRequestDataModel(
                mBaseRequestDataModel,
                ApplicationSettings.Instance().getLocationId(this),
                item.getStockcode());

        String payload = gson.toJson(requestDM);

        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

        BasicHttpContext localContext = new BasicHttpContext();

        String urlStr = ApplicationSettings.Instance().getServerString() + "RequestExceptionItemDetails/";

        NetworkComm.TaskResponseListener responseListener = new ExceptionsItemDetailsRequestResponseListener();

        NetworkComm networkComm = new NetworkComm(hc,
                localContext,
                responseListener,
                0,
                payload,
                urlStr, "");

        networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

    }


    private void showExceptionItemDetails(ExceptionItemDetailsDataModel itemDetails) {

        // The user and the current title, including the -EXCEPTIONS- suffix set in onResume,
        // travel as extras.
        Intent intent = new Intent(ExceptionsListActivity.this, ExceptionsItemDetailActivity.class);

        intent.putExtra("user", mUser);
        intent.putExtra("title", getTitle());

        // The item details are handed over through the application settings rather than intent extras
        ApplicationSettings.Instance().setActiveExceptionItem(itemDetails);

        mContext.startActivity(intent);
    }



    /**
     * Clearing the bar first fires the TextWatcher, which resets the adapter to the full list; the
     * scanned value is then matched as a barcode. The bar stays empty, so a scan filter is shown
     * with no visible search text. A null or empty scan only clears the bar.
     */
    @Override
    protected boolean doScannedData(char[] chars) {

        mSearchBar.setText("");

        if (chars != null && chars.length > 0) {


            String scannedValue = new String(chars);
            // Line feeds are stripped so the scanned value can equal a stored barcode exactly.
            scannedValue = CommonUtils.stripLineFeeds(scannedValue);

            doSearch(scannedValue, true);
        }

        return true;
    }


    /**
     * Clearing the text runs doSearch through the TextWatcher, which restores the full list.
     */
    private void doClearSearchButtonOnClick(boolean scanned) {

        mSearchBar.setText("");

    }


    /**
     * A typed search matches a case-insensitive substring of the stockcode, so "ab" matches
     * "XAB12". A scanned search needs a case-insensitive exact match on one of seven barcode
     * fields. When nothing matches, an error is shown and the full list comes back.
     */
    private void doSearch(String searchStr, Boolean scanned) {

        // Records the bar text rather than searchStr; for a scan the bar has just been cleared, so
        // this is empty.
        savedSearchText = mSearchBar.getText().toString();
        savedSearchScanned = scanned;

        // An empty search shows the full list, even when mItems is empty.
        if (searchStr == null || searchStr.equals("")) {
            mItemAdapter.updateDataSet(mItems);
            mItemAdapter.notifyDataSetChanged();
            return;
        }

        // With nothing loaded, the adapter is left as it is and no error is shown.
        if (mItems == null || mItems.size() < 1)
            return;


        ExceptionItem itemToCompare;

        // A new list each time, so the list the adapter currently holds is never changed while it
        // is being replaced.
        mFilteredItemList = new ArrayList<ExceptionItem>();

        // Search for Stockcode matching and add to item list
        if (!scanned) {

            for (int i=0; i<mItems.size(); i++) {
                itemToCompare = mItems.get(i);

                // Null entries are skipped in both branches.
                if (itemToCompare == null)
                    continue;

                if (itemToCompare.getStockcode().toLowerCase().contains(searchStr.toLowerCase()) || searchStr.equals("")) {
                    mFilteredItemList.add(itemToCompare);
                }

            } // end for loop search

        } else {

            // Search for a barcode matching the scanned value
            for (int i=0; i<mItems.size(); i++) {
                itemToCompare = mItems.get(i);

                if (itemToCompare == null)
                    continue;

                // Null barcode slots never match, because equalsIgnoreCase returns false for a
                // null argument.
                String[] barcodes = new String[7];
                barcodes[0] = itemToCompare.BARCODE1;
                barcodes[1] = itemToCompare.BARCODE2;
                barcodes[2] = itemToCompare.BARCODE3;
                barcodes[3] = itemToCompare.X_VERDANT_BARCODE4;
                barcodes[4] = itemToCompare.X_VERDANT_BARCODE5;
                barcodes[5] = itemToCompare.X_VARDANT_BARCODE6;
                barcodes[6] = itemToCompare.X_VERDANT_BARCODE7;

                for (String thisBarcode : barcodes) {

                    if (searchStr.equalsIgnoreCase(thisBarcode)) {
                        mFilteredItemList.add(itemToCompare);
                        // Stops at the first matching barcode so each item is added at most once.
                        break;
                    }

                }


            } // end for loop

        } // end if scanned


        if (mFilteredItemList != null && mFilteredItemList.size() > 0) {

            mItemAdapter.updateDataSet(mFilteredItemList);
            mItemAdapter.notifyDataSetChanged();
            mUIFieldExceptionsListView.invalidateViews();

        } else {

            if (scanned) {
                CommonUtils.displayErrorMsg("No exceptions found for scanned item.");
                // Only scans play the error sound; a typed search shows the message alone.
                CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
            }
            else {
                CommonUtils.displayErrorMsg("No exceptions found for searched item.");
            }

            // The full list is restored so that a failed search does not leave an earlier filter
            // on screen.
            mItemAdapter.updateDataSet(mItems);
            mItemAdapter.notifyDataSetChanged();
            mUIFieldExceptionsListView.invalidateViews();

        }

    }



    /**
     * Handles every outcome of the request started in refreshExceptionsList.
     */
    public class ExceptionsListRequestResponseListener implements NetworkComm.TaskResponseListener {
        public void onTaskResponse(int requestId, String response, Object data) {


            ExceptionsListResponseDataModel responseDataModel = null;

            // Dismissed before parsing so the dialog closes, and refreshExceptionsList can run
            // again, whatever the outcome.
            mProgressDialog.dismiss();


            try {

                // Any exception from Gson is swallowed, and a null or empty response also makes
                // fromJson return null.
                responseDataModel = gson.fromJson(response, ExceptionsListResponseDataModel.class);

            } catch (Exception e) {

            }

            // A null model means the response could not be parsed
            if (responseDataModel == null) {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
                return;
            }



            // Any status other than SUCCESS shows the server's status message instead.
            if (responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

                mItems.clear();
                // After the refill the adapter shows the full list, even if a filter was active.
                mItems.addAll(responseDataModel.Items);
                // The server decides whether uncosted goods are allowed, and each successful reply
                // passes the flag to the adapter.
                mItemAdapter.setAllowUncostedGoods(responseDataModel.AllowUncostedGoods);
                mItemAdapter.updateDataSet(mItems);
                mItemAdapter.notifyDataSetChanged();

            }

            else {

                showAlert(responseDataModel.StatusMessage);

            }

        }
    }



    /**
     * Handles the item detail reply and opens the detail screen only when the reply reports
     * success.
     */
    public class ExceptionsItemDetailsRequestResponseListener implements NetworkComm.TaskResponseListener {
        public void onTaskResponse(int requestId, String response, Object data) {


            ExceptionsItemDetailsResponseDataModel responseDataModel = null;


            try {

                responseDataModel = gson.fromJson(response, ExceptionsItemDetailsResponseDataModel.class);

            } catch (Exception e) {

            }

            // A null model means the response could not be parsed
            if (responseDataModel == null) {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
                return;
            }


            if (responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

                // Set a value of 0 for the NewQuantity of bins that have negative quantities
                for (ExceptionItemDetailsMultibin thisMultibinDetail : responseDataModel.ItemDetails.MultibinDetails) {

                    // NewQuantity starts at the current quantity but never below zero: Quantity 5
                    // gives 5, and Quantity -3 gives 0.
                    if (thisMultibinDetail.Quantity >= 0)
                        thisMultibinDetail.NewQuantity = thisMultibinDetail.Quantity;
                    else
                        thisMultibinDetail.NewQuantity = 0d;

                }


                showExceptionItemDetails(responseDataModel.ItemDetails);

            }

            else {

                // On failure the alert is shown and the list screen stays open.
                showAlert(responseDataModel.StatusMessage);

            }

        }
    }



}
