/*
 * Lists the job lines that still have quantity left to pick against the quote, and lets the user
 * pick them by tapping a row or by typing a code and pressing search. Like the pending fragment,
 * it receives its host through setParent before onCreate and filters the host's shared job-line
 * list into mJobLines, which its adapter shows. A tap goes through pickLine to the host's
 * doManualPick. pickJobItem adds the picked quantity to the line and rebuilds both this list and
 * the pending fragment's list so the two stay consistent.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

import verdant.blueechidna.prototype.DataModels.IH_JobLine;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.Utility.Installation;

public class JobsIHQuoteFragment extends Fragment {
    private BaseFragmentActivity mParent;
    private JobsIHMainActivity mJobsIHMainActivity;
    private BaseRequestDataModel mBaseRequestDataModel;

    /**
     * The adapter wraps this same list object, so populateJobLinesForQuote rebuilds it in place.
     */
    private ArrayList<IH_JobLine> mJobLines = new ArrayList<IH_JobLine>();
    private JobsIHQuoteListAdapter mAdapter;
    private ListView mListView;

    private TextView mProductLabel;
    private EditText mProductEditText;
    private TextView mQtyLabel;
    private Button mSearchButton;

    private ApplicationSettings as = ApplicationSettings.Instance();
    private DefaultHttpClient hc;

    private static ProgressDialog mProgressDialog = null;

    public void setParent(BaseFragmentActivity parent) {
        mParent = parent;
        mJobsIHMainActivity = (JobsIHMainActivity)parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built only when setParent ran before onCreate.
        if (mParent != null)
            mBaseRequestDataModel = new BaseRequestDataModel(mParent.mUser.UserId, Installation.id(mParent.getApplicationContext()));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.jobs_ih_quote_fragment, container, false);

        // Views and listeners are wired only when a host has been set; without one, the inflated
        // layout is returned as is.
        if (mParent != null) {
            mProductLabel = (TextView) rootView.findViewById(R.id.jobs_ih_quote_product_label);
            mProductEditText = (EditText) rootView.findViewById(R.id.jobs_ih_quote_product);
            mSearchButton = (Button) rootView.findViewById(R.id.jobs_ih_quote_search_button);

            mListView = (ListView) rootView.findViewById(R.id.jobs_ih_quote_list);

            mQtyLabel = (TextView) rootView.findViewById(R.id.jobs_ih_quote_list_header_qty);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    // Taps go through pickLine, which can refuse the pick under its stock and
                    // quantity rules.
                    pickLine((IH_JobLine) a.getItemAtPosition(i));
                }
            });

            mAdapter = new JobsIHQuoteListAdapter(mParent, R.layout.jobs_bom_add_items_list_item, mJobLines);
            mListView.setAdapter(mAdapter);

            mProductEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent key) {
                    // The key event is read only when actionId is IME_NULL; for Done or Next the
                    // event can be null, so the order of these checks matters.
                    if (((actionId == EditorInfo.IME_NULL) && (key.getAction() == KeyEvent.ACTION_DOWN)) ||
                            ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))) {
                        hideKeyboard();
                    }
                    // Returning true consumes every editor action, not only the ones that hide the
                    // keyboard.
                    return true;
                }
            });

            if (mSearchButton != null) {
                mSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideKeyboard();
                        // The typed text takes the same path through the host as a scanned
                        // barcode.
                        mJobsIHMainActivity.handleScannedBarcode(mProductEditText.getText().toString(), true);
                    }
                });
            }
        }

        // Fills the list from the host's job lines each time the view is created, so it shows
        // current quantities.
        if (mParent != null)
            populateJobLinesForQuote();

        return rootView;
    }

    /**
     * Hides the soft keyboard for whichever view has focus in the host; it does nothing when no
     * view is focused or the focused view has no window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mParent.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hide the keyboard
        View view = mParent.getCurrentFocus();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null)
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Picks the line as a tap on it does; false when the tap rules refuse it. Tap rules: kit
     * headers are ignored. A non-lookup component needs on-hand stock covering what remains; for
     * example, quote 5 with 2 picked needs at least 3. A plain lookup line stops once picked
     * reaches quote. A plain stocked line needs stock above zero.
     */
    protected boolean pickLine(IH_JobLine itemLine) {
        // Kit parent lines can't be picked directly
        if (itemLine.LINETYPE == 1)
            return false;

        if (itemLine.LINETYPE == 2 && !itemLine.StockItemSummary.IsLookup) {
            double codeOnHand = mJobsIHMainActivity.getStockOnHand(itemLine.STOCKCODE);
            if (codeOnHand < (itemLine.QUOTE_QTY - itemLine.PICKED_QTY))
                return false;
        }

        if (itemLine.LINETYPE == 0) {
            if (itemLine.StockItemSummary.IsLookup) {
                if (itemLine.PICKED_QTY >= itemLine.QUOTE_QTY)
                    return false;
            } else {
                double codeOnHand = mJobsIHMainActivity.getStockOnHand(itemLine.STOCKCODE);
                if (codeOnHand <= 0.0)
                    return false;
            }
        }

        ((JobsIHMainActivity) mParent).doManualPick(itemLine);
        // True means only that the tap rules allowed the pick and the host was asked to do it.
        return true;
    }

    /**
     * Returns the live list the adapter shows.
     */
    protected ArrayList<IH_JobLine> getJobLines() {
        return mJobLines;
    }

    /**
     * Rebuilds the quote list. For any line of a kit (KITSEQNO above -1, header or component) the
     * kit's fully-picked flag decides first: a fully picked kit hides all its lines, and otherwise
     * each line shows when TO_QUOTE_QTY minus PICKED_QTY is above zero. Plain lines use only that
     * remaining-quantity test. It needs the adapter from onCreateView. Example: kit 4 with
     * components remaining 0 and 1 shows the second component, plus the header if the header has
     * quantity left.
     */
    public void populateJobLinesForQuote()
    {
        ArrayList<KitFullyPicked> kits = new ArrayList<KitFullyPicked>();

        mJobLines.clear();

        for (IH_JobLine jobLine : mJobsIHMainActivity.getJobLines())
        {
            if (jobLine.KITSEQNO > -1)
            {
                KitFullyPicked kit = new KitFullyPicked(jobLine.KITSEQNO);

                // The flag is computed for the first line seen for a kit. Later lines of the
                // same kit reuse that stored object and its flag.
                int kitIndex = kits.indexOf(kit);
                if (kitIndex < 0)
                {
                    kit.FullyPicked = isKitFullyPicked(kit.KitSeqno);
                    kits.add(kit);
                }
                else
                {
                    kit = kits.get(kitIndex);
                }

                if (!kit.FullyPicked)
                {
                    if ((jobLine.TO_QUOTE_QTY - jobLine.PICKED_QTY) > 0.0)
                        mJobLines.add(jobLine);
                }
            }
            else
            {
                if ((jobLine.TO_QUOTE_QTY - jobLine.PICKED_QTY) > 0.0)
                    mJobLines.add(jobLine);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * True unless some component (LINETYPE 2) of the kit has TO_QUOTE_QTY above PICKED_QTY; a kit
     * without component lines counts as fully picked, so its header is hidden too.
     */
    private boolean isKitFullyPicked(int kitSeqNo)
    {
        boolean bRet = true;

        for (IH_JobLine jobLine : mJobsIHMainActivity.getJobLines())
        {
            if (jobLine.KITSEQNO == kitSeqNo && jobLine.LINETYPE == 2)
            {
                if ((jobLine.TO_QUOTE_QTY - jobLine.PICKED_QTY) > 0.0)
                {
                    bRet = false;
                    break;
                }
            }
        }

        return bRet;
    }

    /**
     * Per-kit cache entry; equals matches on KitSeqno alone, so indexOf finds the entry made for
     * an earlier line of the same kit.
     */
    private class KitFullyPicked
    {
        public int KitSeqno;
        public boolean FullyPicked;

        public KitFullyPicked(int kitSeqno)
        {
            KitSeqno = kitSeqno;
            FullyPicked = false;
        }

        @Override
        public boolean equals(Object e)
        {
            return ((KitFullyPicked)e).KitSeqno == KitSeqno;
        }
    }


    /**
     * Adds to the picked quantity on the shared line object, then rebuilds both fragments' lists
     * so the change shows in each. Example: to-quote 3 and picked 2, picking 1 leaves 0 remaining,
     * so the line drops from this list and shows in the pending one.
     */
    public void pickJobItem(IH_JobLine line, double pickedQty)
    {
        line.PICKED_QTY += pickedQty;

        populateJobLinesForQuote();
        mJobsIHMainActivity.getJobsIHPendingFragment().populateJobLinesForQuote();
    }

    protected JobsIHQuoteListAdapter getAdapter() {
        return mAdapter;
    }

    protected void setSelectedStockItem(IH_JobLine itemLine) {
    }



    /**
     * Asks the host to refresh only once this fragment's view exists.
     */
    public void populateList() {
        if (mListView != null) {
            mJobsIHMainActivity.updateAddItemsFragmentFromPending();
        }
    }

    protected void updateItemsFromPending(ArrayList<IH_JobLine> pendingItems) {
    }
}
