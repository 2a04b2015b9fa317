/*
 * Shows the job lines already picked but not yet committed, lets the user undo a pick with a long
 * press, and uploads the pending lines to the server. The host activity is handed in through
 * setParent before onCreate. populateJobLinesForQuote filters the host's shared job-line list into
 * mJobLines, which the list adapter displays directly. Un-picking zeroes a line in that shared
 * list, then rebuilds both this list and the quote fragment's list. Upload first checks that each
 * kit shown is complete, then serialises the lines to JSON and posts them through NetworkComm, and
 * IHJobLinesSubmitResponseListener handles the reply.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.IH_JobLine;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.IHJobLinesSubmitRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.IHJobLinesSubmitResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsIHPendingFragment extends Fragment {
    /**
     * Host activity, set by setParent; it is the context for the adapter, the progress dialog and
     * the network call.
     */
    private BaseFragmentActivity mParent;
    /**
     * The same object as mParent, cast to the job activity; it gives access to the shared job
     * lines and to the sibling fragments.
     */
    private JobsIHMainActivity mJobsIHMainActivity;
    /**
     * Holds the user id and installation id; built in onCreate and sent with each upload.
     */
    private BaseRequestDataModel mBaseRequestDataModel;

    /**
     * Filtered subset of the host's job lines; the adapter wraps this same list object, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<IH_JobLine> mJobLines = new ArrayList<IH_JobLine>();
    private JobsIHPendingListAdapter mAdapter;
    private ListView mListView;

    private ApplicationSettings as = ApplicationSettings.Instance();
    private DefaultHttpClient hc;

    /**
     * Static, so one dialog is shared by every instance of this fragment;
     * doUploadPendingItemsToExo treats a showing dialog as an upload in progress.
     */
    private static ProgressDialog mProgressDialog = null;

    public void setParent(BaseFragmentActivity parent) {
        mParent = parent;
        mJobsIHMainActivity = (JobsIHMainActivity)parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built only when setParent ran before onCreate; otherwise the field stays null.
        if (mParent != null)
            mBaseRequestDataModel = new BaseRequestDataModel(mParent.mUser.UserId, Installation.id(mParent.getApplicationContext()));
    }

    /**
     * Returns the live list itself, so callers see later rebuilds and clears.
     */
    protected ArrayList<IH_JobLine> getPendingStockItems() {
        return mJobLines;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.jobs_ih_pending_fragment, container, false);

        mListView = (ListView)rootView.findViewById(R.id.jobs_ih_pending_fragment_listview);
        mAdapter = new JobsIHPendingListAdapter(mParent, R.layout.jobs_pending_list_item, mJobLines);
        mListView.setAdapter(mAdapter);

        Button uploadButton = (Button)rootView.findViewById(R.id.jobs_ih_pending_fragment_upload_button);
        if (uploadButton != null)
        {
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is validated or sent while the pending list is empty.
                    if (mJobLines.size() > 0)
                        validatePendingKits();
                }
            });
        }

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= 0)
                {
                    // Remembered for the action mode callback, which un-picks this line if the
                    // user chooses that menu item.
                    mSelectedUnpickLine = (IH_JobLine) mListView.getItemAtPosition(i);
                    // Kit parent lines (line type 1) can't be un-picked
                    if (mSelectedUnpickLine != null && mSelectedUnpickLine.LINETYPE != 1) {
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                    }
                }

                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });

        return rootView;
    }

    /**
     * The contextual action bar currently shown; onDestroyActionMode sets it back to null.
     */
    private ActionMode mActionMode;
    private IH_JobLine mSelectedUnpickLine;
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.picked_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Only un-pick applies here, so the close-container entry from the same menu resource
            // is hidden.
            MenuItem item = menu.findItem(R.id.action_close_container);
            menu.findItem(R.id.action_un_pick);

            item.setVisible(false);
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean bRet = false;

            switch (item.getItemId()) {
                case R.id.action_un_pick:
                    // Matches by reference; this works because mJobLines holds the very objects
                    // from the host's list, and the selected line came from it.
                    for (IH_JobLine line : mJobsIHMainActivity.getJobLines()) {
                        if (line == mSelectedUnpickLine)
                        {
                            // With its picked quantity at zero, the line drops out of the pending
                            // list on rebuild and reappears in the quote list when its to-quote
                            // quantity is above zero.
                            line.PICKED_QTY = 0.0;
                            populateJobLinesForQuote();
                            mJobsIHMainActivity.getJobsIHQuoteFragment().populateJobLinesForQuote();
                            mJobsIHMainActivity.playSound(BaseFragmentActivity.SoundEnum.PICK_ALL_DONE);
                        }
                    }
                    mode.finish(); // Action picked, so close the CAB
                    bRet = true;
                    break;
                default:
                    break;
            }
            return bRet;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
        }
    };


    /**
     * Rebuilds the pending list from the host's job lines. A kit header (KITSEQNO above -1,
     * LINETYPE 1) is added once per kit, and only if some component of that kit has a picked
     * quantity. Every other line, kit components included, is added when its own picked quantity
     * is above zero. Example: kit 3 with components picked 1 and 0 yields the header and the first
     * component only.
     */
    public void populateJobLinesForQuote()
    {
        ArrayList<KitPartiallyPicked> kits = new ArrayList<KitPartiallyPicked>();

        mJobLines.clear();

        for (IH_JobLine jobLine : mJobsIHMainActivity.getJobLines())
        {
            if (jobLine.KITSEQNO > -1 && jobLine.LINETYPE == 1)
            {
                KitPartiallyPicked kit = new KitPartiallyPicked(jobLine.KITSEQNO);

                // KitPartiallyPicked.equals compares KitSeqno, so a second header with the same
                // kit number is skipped.
                if (!kits.contains(kit))
                {
                    kit.PartiallyPicked = isKitPartiallyPicked(kit.KitSeqno);
                    kits.add(kit);

                    if (kit.PartiallyPicked)
                        mJobLines.add(jobLine);
                }
            }
            else
            {
                if (jobLine.PICKED_QTY > 0.0)
                    mJobLines.add(jobLine);
            }
        }

        // The list can be rebuilt before onCreateView has created the adapter, so the refresh is
        // skipped in that case.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * True as soon as one component line (LINETYPE 2) of the kit has a picked quantity above zero;
     * false for a kit with nothing picked or with no component lines.
     */
    private boolean isKitPartiallyPicked(int kitSeqNo)
    {
        boolean bRet = false;

        for (IH_JobLine jobLine : mJobsIHMainActivity.getJobLines())
        {
            if (jobLine.KITSEQNO == kitSeqNo && jobLine.LINETYPE == 2)
            {
                if (jobLine.PICKED_QTY > 0.0)
                {
                    bRet = true;
                    break;
                }
            }
        }

        return bRet;
    }


    /**
     * True unless some component of the kit has picked less than its QUOTE_QTY; a kit with no
     * component lines counts as fully picked. Example: components quoted 2 and 1, picked 2 and 0,
     * give false. Unlike the quote fragment's check, this one compares against QUOTE_QTY rather
     * than TO_QUOTE_QTY.
     */
    private boolean isKitFullyPicked(int kitSeqNo)
    {
        boolean bRet = true;

        for (IH_JobLine jobLine : mJobsIHMainActivity.getJobLines())
        {
            if (jobLine.KITSEQNO == kitSeqNo && jobLine.LINETYPE == 2)
            {
                if (jobLine.PICKED_QTY < jobLine.QUOTE_QTY)
                {
                    bRet = false;
                    break;
                }
            }
        }

        return bRet;
    }

    /**
     * Checks each kit header in the pending list and stops at the first incomplete kit with an
     * error message. The upload starts only when every kit passes, and the result says whether all
     * passed.
     */
    private boolean validatePendingKits()
    {
        boolean bRet = true;

        for (IH_JobLine jobLine : mJobLines)
        {
            if (jobLine.KITSEQNO > -1 && jobLine.LINETYPE == 1)
            {
                if (!isKitFullyPicked(jobLine.KITSEQNO))
                {
                    bRet = false;
                    CommonUtils.displayErrorMsg("Kit " + jobLine.STOCKCODE + " has not been fully picked.  Only complete kits can be committed to the job.");
                    break;
                }
            }
        }

        if (bRet)
            doUploadPendingItemsToExo();

        return bRet;
    }

    /**
     * Per-kit record used while rebuilding the list; equals compares only KitSeqno, so list
     * lookups find the earlier record for the same kit.
     */
    private class KitPartiallyPicked
    {
        public int KitSeqno;
        public boolean PartiallyPicked;

        public KitPartiallyPicked(int kitSeqno)
        {
            KitSeqno = kitSeqno;
            PartiallyPicked = false;
        }

        @Override
        public boolean equals(Object e)
        {
            return ((KitPartiallyPicked)e).KitSeqno == KitSeqno;
        }
    }

    private void doUploadPendingItemsToExo()
    {
        // The dialog doubles as the in-progress flag: a second tap while it is showing returns
        // without sending again.
        if (mProgressDialog == null || !mProgressDialog.isShowing())
        {
            mProgressDialog = ProgressDialog.show(mParent,"Please wait...","Uploading to EXO ...", true);
        } else
            return;   // Bail out if an upload is already in progress.

        // The request carries the user and installation ids, every pending line, and the location
        // id from settings.
        IHJobLinesSubmitRequestDataModel requestDataModel = new IHJobLinesSubmitRequestDataModel(mBaseRequestDataModel, mJobLines, as.getLocationId(mParent));

        Gson gson = mParent.gson;
        String content = gson.toJson(requestDataModel);

        hc = ((ScannerSettingsApplication) mParent.getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        // Task id given to NetworkComm; the same parameter appears as task_id in onTaskResponse.
        int technicianSubmitIHJobLines = 0;
        String url =  ApplicationSettings.Instance().getServerString() + "RequestSubmitIHJobLines/";

        IHJobLinesSubmitResponseListener submitResponseListener = new IHJobLinesSubmitResponseListener();
        NetworkComm wsT = new NetworkComm(hc, localContext, submitResponseListener, technicianSubmitIHJobLines, content, url,"");

        // The send is bounded by the configured server response timeout, and the reply arrives in
        // IHJobLinesSubmitResponseListener.
        wsT.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }


    /**
     * Handles the upload reply. It closes the progress dialog in every case and then reports
     * success, a server error, or no usable reply.
     */
    public class IHJobLinesSubmitResponseListener implements NetworkComm.TaskResponseListener {
        public IHJobLinesSubmitResponseListener()
        {
        }

        @Override
        public void onTaskResponse(int task_id, String result, Object data) {

            IHJobLinesSubmitResponseDataModel entries = null;

            try {
                Gson gson = mParent.gson;
                // Any parse failure leaves entries null, which is reported below in the same way
                // as no reply.
                entries = gson.fromJson(result, IHJobLinesSubmitResponseDataModel.class);
            }
            catch (Exception ex) {
                // Failed
            }

            // Dismissed before any branch, so the showing check no longer blocks the next upload.
            mProgressDialog.dismiss();

            if (entries != null) {
                if (entries.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // On success the pending list is emptied, the summary fragment reloads its
                    // items and the job activity closes.
                    mJobLines.clear();
                    mAdapter.notifyDataSetChanged();
                    mJobsIHMainActivity.getJobsIHSummaryFragment().getJobItems();
                    mParent.showAlert("Items successfully imported");
                    mJobsIHMainActivity.playSound(BaseFragmentActivity.SoundEnum.PICK_ALL_DONE);
                    mJobsIHMainActivity.finish();
                }
                else
                {
                    // For a non-success status, the server's own status message is shown.
                    mParent.showAlert(entries.StatusMessage);
                    mJobsIHMainActivity.playSound(BaseFragmentActivity.SoundEnum.ATTENTION);
                }
            } else {
                mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
                mJobsIHMainActivity.playSound(BaseFragmentActivity.SoundEnum.ATTENTION);
            }
        }
    }
}
