/*
 * Shows one job's stock items, lets the user tick them, and sends the ticks back to the server.
 * Creating the view fetches bill-of-materials headers. A successful response fills the spinner
 * with "All Items", each Billcode and then two extra filters, and only then requests the job's
 * items. Items go into mStockItems, and the spinner selection copies the matching ones into
 * mStockItemsFiltered, the list the adapter shows. A static progress dialog doubles as the busy
 * flag: a save in flight makes an item fetch wait and run again when the save response arrives.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.BillofMaterialsHeader;
import verdant.blueechidna.prototype.DataModels.JobSummary;
import verdant.blueechidna.prototype.DataModels.JobsBomTransactionChecked;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobItemsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobItemsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsBomSaveProgressRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsBomSaveProgressResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMHeadersResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsBomSummaryFragment extends Fragment {
    /**
     * Must run before onCreate, which reads mParent.mUser. The cast throws ClassCastException
     * unless the parent is a JobsBomMainActivity.
     */
    public void setParent(BaseFragmentActivity parent) {
        mParent = parent;
        mJobsBomMainActivity = (JobsBomMainActivity) parent;
    }

    private BaseFragmentActivity mParent;
    private JobsBomMainActivity mJobsBomMainActivity;
    /**
     * Every item from the last successful job-items response, whatever the spinner shows; saving
     * reads this list.
     */
    private ArrayList<StockItemSummary> mStockItems = new ArrayList<StockItemSummary>();
    /**
     * The adapter is built over this exact list object, so it is cleared and refilled in place,
     * never replaced.
     */
    private ArrayList<StockItemSummary> mStockItemsFiltered = new ArrayList<StockItemSummary>();
    private ArrayList<BillofMaterialsHeader> mBOMs = new ArrayList<BillofMaterialsHeader>();

    /**
     * Static, so all instances of this fragment share it; whether it is showing is what
     * getJobItems and doSaveButton test for a request in flight.
     */
    private static ProgressDialog mProgressDialog;
    private DefaultHttpClient hc;
    /**
     * Set when getJobItems is blocked by a showing dialog, and cleared by the save response
     * listener when it reruns the fetch.
     */
    private boolean mJobItemsPending = false;

    private ListView mListView;
    private JobsBomSummaryListAdapter mAdapter;


    private JobSummary mJobSummary;
    private BaseRequestDataModel mBaseRequestDataModel;

    private Spinner mBomSpinner;

    /**
     * Spinner labels that updateFilteredStockItemList compares against the selected text before it
     * tries a BOM Billcode match.
     */
    private String mBomFilterAllItems = "All Items";
    private String mBomFilterNonBomItems = "Non-BOM Items";
    private String mBomFilterEXOItems = "EXO Items";



    /**
     * Must be called before onCreateView, which reads JobCode and JobTitle; JobNo is sent in the
     * item and save requests.
     */
    public void setJobSummary(JobSummary jobSummary){
        mJobSummary = jobSummary;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Carries the user id and installation id, and is the base of every request this fragment
        // sends.
        mBaseRequestDataModel =
                new BaseRequestDataModel(
                        mParent.mUser.UserId,
                        Installation.id(mParent.getApplicationContext())
                       );


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.jobs_bom_summary_fragment, container,false);

        mListView = (ListView)v.findViewById(R.id.jobs_bom_summary_stock_items_list);

        TextView tv_jobcode = (TextView)v.findViewById(R.id.jobs_bom_summary_jobcode);
        TextView tv_jobtitle = (TextView)v.findViewById(R.id.jobs_bom_summary_jobtitle);

        Button bt_save = (Button)v.findViewById(R.id.jobs_bom_summary_save_button);
        mBomSpinner = (Spinner)v.findViewById(R.id.jobs_bom_summary_bom);


        tv_jobcode.setText(mJobSummary.JobCode);
        tv_jobtitle.setText(mJobSummary.JobTitle);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSaveButton();
            }
        });

        // Shares mStockItemsFiltered by reference, so later refills only need
        // notifyDataSetChanged.
        mAdapter = new JobsBomSummaryListAdapter(mParent, R.layout.jobs_bom_summary_list_item, mStockItemsFiltered);

        mListView.setAdapter(mAdapter);

        mBomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each change of filter rebuilds the visible list from the full item list; the
                // server is not asked again.
                updateFilteredStockItemList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts the chain: BOM headers, then the spinner entries, then the job items.
        getBOMsFromServer();

        return v;
    }

    /**
     * Keeps the items that match the spinner text. "Non-BOM Items" keeps items whose BomName
     * equals the activity's mBomNameForNonBomItem. "EXO Items" keeps items with a null or empty
     * BomName. Any other text keeps items whose BomName equals it; for example, selecting "A"
     * keeps items with BomName "A".
     */
    private void updateFilteredStockItemList(){
        mStockItemsFiltered.clear();
        // update stock list when bom selection is changed
        String selectedBom = mBomSpinner.getSelectedItem().toString();

        // The branches are else-if, so each item is added at most once even if several conditions
        // hold.
        for(StockItemSummary i : mStockItems){
            if(selectedBom.equals(mBomFilterAllItems)){
                mStockItemsFiltered.add(i);
            }
            else if(selectedBom.equals(mBomFilterNonBomItems) && i.BomName != null && i.BomName.equals(mJobsBomMainActivity.mBomNameForNonBomItem)){
                mStockItemsFiltered.add(i);
            }
            else if(selectedBom.equals(mBomFilterEXOItems) && (i.BomName == null || i.BomName.length() == 0)){
                mStockItemsFiltered.add(i);
            }
            else if(selectedBom.equals(i.BomName)){
                mStockItemsFiltered.add(i);
            }

        }

        // Without this the ListView keeps drawing the old rows.
        mAdapter.notifyDataSetChanged();
    }

    public void getJobItems(){

        // A dialog that is already showing means a fetch or save is in progress, so this call is
        // marked pending and repeated when the save response arrives.
        if( mProgressDialog==null || (mProgressDialog!=null && !mProgressDialog.isShowing()) ){
            mProgressDialog = ProgressDialog.show(mParent, "Please wait...", "Fetching job history ...", true);
        } else {
            mJobItemsPending = true;
            return;
        }

        // Asks for the items of this job only, by JobNo.
        JobItemsRequestDataModel requestDataModel = new JobItemsRequestDataModel(mBaseRequestDataModel, mJobSummary.JobNo);

        String json = mParent.gson.toJson(requestDataModel);

        hc = ((ScannerSettingsApplication) mParent.getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext hcc = new BasicHttpContext();

        String url = ApplicationSettings.Instance().getServerString() + "RequestJobItems/";
        JobItemsRequestResponseListener jobItemsRequestResponseListener = new JobItemsRequestResponseListener();

        NetworkComm com = new NetworkComm(hc, hcc, jobItemsRequestResponseListener, 0, json , url, "");

        // The reply goes to JobItemsRequestResponseListener, which dismisses the dialog opened
        // above.
        com.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

    }

    /**
     * Sends the Checked flag of every item and shows a dialog until the reply arrives.
     */
    private void doSaveButton(){

        // A tap while any request is showing the dialog is dropped; unlike getJobItems, it is not
        // marked pending.
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            return;
        }

        mProgressDialog = ProgressDialog.show(mParent, "Please wait...", "Saving progress ...", true);


        ArrayList<JobsBomTransactionChecked> jobsBomTransactionChecked = new ArrayList<JobsBomTransactionChecked>();

        // Loops over the full list, not the filtered one, so ticks on items hidden by the current
        // filter are saved too.
        for(StockItemSummary i : mStockItems){
            JobsBomTransactionChecked checked = new JobsBomTransactionChecked();
            checked.JobTransactionSeqno = i.JobTransactionSeqno;
            checked.Checked = i.Checked;
            jobsBomTransactionChecked.add(checked);
        }

        JobsBomSaveProgressRequestDataModel requestDataModel = new JobsBomSaveProgressRequestDataModel(mBaseRequestDataModel, mJobSummary.JobNo, jobsBomTransactionChecked);
        String json = mParent.gson.toJson(requestDataModel);

        hc = ((ScannerSettingsApplication)mParent.getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext hcc = new BasicHttpContext();

        String url = ApplicationSettings.Instance().getServerString() + "RequestSaveJobsBomProgress/";
        JobBomSaveProgressRequestResponseListener jobBomSaveProgressRequestResponseListener = new JobBomSaveProgressRequestResponseListener();
        NetworkComm com = new NetworkComm(hc, hcc, jobBomSaveProgressRequestResponseListener, 0, json , url, "");
        com.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

    }

    /**
     * Shows no progress dialog, so it neither waits for nor blocks the busy check in the other two
     * requests.
     */
    public void getBOMsFromServer(){

        // The body is just the user and installation ids; no job is named.
        String json = mParent.gson.toJson(mBaseRequestDataModel);

        hc = ((ScannerSettingsApplication)mParent.getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext hcc = new BasicHttpContext();

        String url = ApplicationSettings.Instance().getServerString() + "RequestBillomatHeadersForJobs/";
        JobsBOMListRequestResponseListener jobsBOMListRequestResponseListener = new JobsBOMListRequestResponseListener();
        NetworkComm com = new NetworkComm(hc, hcc, jobsBOMListRequestResponseListener, 0, json , url, "");
        com.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * A reply that fails to parse leaves the model null and is reported as a missing Wi-Fi
     * connection.
     */
    public class JobItemsRequestResponseListener implements NetworkComm.TaskResponseListener {
        @Override
        public void onTaskResponse(int responseCode, String result, Object extra) {

            JobItemsResponseDataModel responseDataModel = null;
            try{
                responseDataModel = mParent.gson.fromJson(result, JobItemsResponseDataModel.class);
            }
            catch(Exception e){

            }

            // Dismissed before anything else, so the busy check lets the next request start
            // whatever the outcome.
            mProgressDialog.dismiss();
            if(responseDataModel!=null){
                if(responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){

                    // The old items are replaced only on SUCCESS; a failure status leaves the
                    // previous list in place.
                    mStockItems.clear();
                    if(responseDataModel.StockItems!=null){
                        for(StockItemSummary i : responseDataModel.StockItems){
                            mStockItems.add(i);
                        }
                    }

                    // Rebuilds the filtered list so the new items appear under the current spinner
                    // choice.
                    updateFilteredStockItemList();
                    mAdapter.notifyDataSetChanged();
                }
                else{
                    mParent.showAlert(responseDataModel.StatusMessage);
                }

            }
            else{
                mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }

        }
    }

    /**
     * Handles the save reply, reporting the outcome with an alert and a sound.
     */
    public class JobBomSaveProgressRequestResponseListener implements NetworkComm.TaskResponseListener {
        @Override
        public void onTaskResponse(int responseCode, String result, Object extra) {

            JobsBomSaveProgressResponseDataModel responseDataModel = null;
            try{
                responseDataModel = mParent.gson.fromJson(result, JobsBomSaveProgressResponseDataModel.class);
            }
            catch(Exception e){

            }

            mProgressDialog.dismiss();
            // Runs a fetch deferred during the save, after the dismiss so the dialog check in
            // getJobItems passes. It runs whether or not the save succeeded.
            if(mJobItemsPending){
                mJobItemsPending = false;
                getJobItems();
            }
            if(responseDataModel!=null){
                if(responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){

                    // A success gives the PICK_ALL_DONE sound; a failure status or unparsable
                    // reply gives ATTENTION.
                    mJobsBomMainActivity.playSound(BaseFragmentActivity.SoundEnum.PICK_ALL_DONE);
                    mParent.showAlert("Progress has been saved!");
                }
                else{
                    mParent.showAlert(responseDataModel.StatusMessage);
                    mJobsBomMainActivity.playSound(BaseFragmentActivity.SoundEnum.ATTENTION);
                }

            }
            else{
                mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
                mJobsBomMainActivity.playSound(BaseFragmentActivity.SoundEnum.ATTENTION);
            }

        }
    }

    /**
     * On success, fills the spinner and then starts the job-items fetch.
     */
    public class JobsBOMListRequestResponseListener implements NetworkComm.TaskResponseListener {
        @Override
        public void onTaskResponse(int responseCode, String result, Object extra) {

            // The raw text is checked before parsing, because the server reports this size limit
            // as text that will not parse as the model.
            if(result != null && result.contains("The length of the string exceeds the value set on the maxJsonLength property")){
                mParent.showAlert("Too many results found - please narrow the system stocktake query in EXO");
                return;
            }

            JobsGetBOMHeadersResponseDataModel responseDataModel = null;
            try{
                responseDataModel = mParent.gson.fromJson(result, JobsGetBOMHeadersResponseDataModel.class);
            }
            catch(Exception e){

            }

            if(responseDataModel!=null){
                if(responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){

                    mBOMs.clear();

                    if(responseDataModel.BOMHeaders!=null){
                        mBOMs.addAll(responseDataModel.BOMHeaders);
                    }

                    // Spinner order, for BOMs "A" and "B": All Items, A, B, Non-BOM Items, EXO
                    // Items.
                    List<String> bomBillcodes = new ArrayList<>();
                    bomBillcodes.add(mBomFilterAllItems);

                    for(BillofMaterialsHeader bom : mBOMs){
                        bomBillcodes.add(bom.Billcode);
                    }

                    bomBillcodes.add(mBomFilterNonBomItems);
                    bomBillcodes.add(mBomFilterEXOItems);

                    ArrayAdapter bomAdapter = new ArrayAdapter(mParent,android.R.layout.simple_list_item_1, bomBillcodes);
                    mBomSpinner.setAdapter(bomAdapter);
                    // Starts on "All Items", so the first filtered list holds every item.
                    mBomSpinner.setSelection(0);

                    // Fetched only after the spinner has entries, so updateFilteredStockItemList
                    // has a selected item to read.
                    getJobItems();

                }
                else{
                    mParent.showAlert(responseDataModel.StatusMessage);
                }

            }
            else{
                mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }

        }
    }
}
