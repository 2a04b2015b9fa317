/*
 * Hosts a three-page pager (add items, pending, summary) kept in step with three action bar tabs,
 * and holds the fragments for those pages so adapters and dialogs can reach one another through
 * it. A scan is handled only while the add-items page is showing; it looks up the stock items in
 * that fragment. Picks put items into the pending fragment, either directly with a BOM quantity or
 * through a quantity dialog. The dialog's stock image is fetched over HTTP, and the reply is
 * routed back to the dialog that was current when it was requested. A screen wake lock is taken in
 * onCreate, released on pause and taken again on resume.
 */
package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.JobSummary;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsBomMainActivity extends BaseScanningFragmentActivity {


    private ActionBar mActionBar;
    private ViewPager mViewPager;

    private JobsBomAddItemsFragment  mJobsBomAddItemsFragment;
    private JobsBomPendingFragment   mJobsBomPendingFragment;
    private JobsBomSummaryFragment   mJobsBomSummaryFragment;

    private String    mTitle;
    private JobSummary mJob;
    private PowerManager.WakeLock mWakeLock;
    private DefaultHttpClient hc;
    private  BaseRequestDataModel mBaseRequestDataModel;
    private PagerAdapter mAdapter;
    private JobsBOMItemQtyDialog mItemQtyDialog;

    /**
     * Returns null until onCreate has built the fragments.
     */
    protected  JobsBomAddItemsFragment getJobsBomAddItemsFragment() {
        return mJobsBomAddItemsFragment;
    }

    protected  JobsBomSummaryFragment getJobsSummaryFragment() {
        return mJobsBomSummaryFragment;
    }

    protected JobSummary getJob() { return mJob ; }

    protected  JobsBomPendingFragment getJobsBomPendingFragment() { return  mJobsBomPendingFragment  ; }
    private ApplicationSettings as=  ApplicationSettings.Instance();


    @Override
    protected boolean doScannedData(char[] data) {
        // Stays false when the pager is missing or another page is showing, so the scan is
        // reported as not handled.
        boolean s = false;
        if (mViewPager != null) {
            if (mViewPager.getCurrentItem() == 0) {
                // The stripped text is used only when 2D barcodes are off; the 2D parser is given
                // the raw scanned characters instead.
                String content = CommonUtils.stripLineFeeds(new String(data));
                //a 2D barcode may be passed in, so strip out the stockcode if it contains one.
                if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
                    BarcodeGS1Formatter barcode2DParser = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
                    barcode2DParser.setBarcode(new String(data));
                    getStockItems(barcode2DParser.getStockCode(),true);
                } else
                    getStockItems(content,true);
                s = true;
            }
        }
        return s;
    }


    private void getStockItems(final String stockCode, boolean searchBins)
    {

        // Passes the search and the current location to the add-items fragment; every call from
        // this class sets searchBins to true.
        mJobsBomAddItemsFragment.getNonMultibinStockItems(stockCode, as.getLocationId(this), searchBins);
    }

    protected String mBomNameForNonBomItem = "N/A";

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The launching intent must carry "user", "title" and "job" extras; mUser is a field of
        // the base class and is needed just below for the request model.
        Bundle bun = this.getIntent().getExtras();

        mUser =  (User) bun.getSerializable("user");
        mTitle = (String) bun.getSerializable("title");


        mJob =  (JobSummary) bun.getSerializable("job");

        mActionBar = getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowTitleEnabled(false);

        // Holds the user id and installation id, and is reused for each stock image request.
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));

        // Each fragment is created once and given this activity as its parent; the pager adapter
        // returns these same instances.
        mJobsBomAddItemsFragment = new JobsBomAddItemsFragment() ;
        mJobsBomAddItemsFragment.setParent(this);

        mJobsBomPendingFragment = new JobsBomPendingFragment() ;
        mJobsBomPendingFragment.setParent(this);

        mJobsBomSummaryFragment = new JobsBomSummaryFragment();
        mJobsBomSummaryFragment.setParent(this);
        mJobsBomSummaryFragment.setJobSummary(mJob);

        mAdapter = new PagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);

        // With three pages, a limit of 2 keeps every page alive while any one is shown.
        mViewPager.setOffscreenPageLimit(2);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Keeps the selected tab in step when the page is changed by swiping.
                getActionBar().setSelectedNavigationItem(position);
                if (position == 0) {
                    // Each time the add-items page is selected its list is redrawn, so quantities
                    // changed on the other pages show there.
                    if (mJobsBomAddItemsFragment != null)
                        if (mJobsBomAddItemsFragment.getAdapter() != null)
                            mJobsBomAddItemsFragment.getAdapter().notifyDataSetChanged();
                }

            }
        });

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            public void onTabUnselected(ActionBar.Tab tab,
                                        android.app.FragmentTransaction ft) {
            }

            public void onTabSelected(ActionBar.Tab tab,
                                      android.app.FragmentTransaction ft) {
                // Moves the pager to the tab's index, so the tab order added below has to match
                // the page order in PagerAdapter.getItem.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabReselected(ActionBar.Tab tab,
                                        android.app.FragmentTransaction ft) {
            }

        };

        mActionBar.addTab(mActionBar.newTab().setText("Add Item").setTabListener(tabListener));
        mActionBar.addTab(mActionBar.newTab().setText("Pending").setTabListener(tabListener));
        mActionBar.addTab(mActionBar.newTab().setText("Summary").setTabListener(tabListener));

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired here and released in onPause; onResume runs right after onCreate, and its
        // isHeld check stops the lock being acquired twice.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mWakeLock != null && !mWakeLock.isHeld())
            mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
    }

    //region doPick functions
    protected void doScanPick(StockItemSummary item, String bomName, double bomItemQty )
    {
        // A null item is ignored; otherwise its NewQty is overwritten with the BOM quantity before
        // it is added to the pending list and selected in the add-items fragment.
        if (item != null) {

            item.NewQty = bomItemQty;


            mJobsBomPendingFragment.addStockItemSummary(item, null, null, bomName);
            mJobsBomAddItemsFragment.setSelectedStockItem(item);
        }
    }

    protected void doManualPick(StockItemSummary item, String bomName)
    {
        if (item != null) {
            // A manual pick lets the user enter the quantity in a dialog instead of taking the BOM
            // quantity.
            openItemQtyDialog(item, bomName);
        }
    }

    private void openItemQtyDialog(StockItemSummary item, String bomName)
    {
        // A new dialog replaces mItemQtyDialog each time, which the image listener compares
        // against to know whether its dialog is still the current one.
        mItemQtyDialog = new JobsBOMItemQtyDialog();
        mItemQtyDialog.setStockItem(item);
        mItemQtyDialog.setBomName(bomName);
        mItemQtyDialog.setParent(this);
        mItemQtyDialog.show(getSupportFragmentManager(), "JobsBOMItemQtyDialog");
    }


    public class StockImageRequestResponseListener implements NetworkComm.TaskResponseListener {
        /**
         * Captures the dialog that is current when the listener is created, that is, when
         * getStockImage builds the request.
         */
        private final JobsBOMItemQtyDialog mRequestDialog = mItemQtyDialog;

        @Override
        public void onTaskResponse(int taskId, String response, Object oTag) {
            StockImageResponseDataModel res  = null;
            try {
                // A reply that fails to parse ends up as null and is reported as a lost Wi-Fi
                // connection.
                res = gson.fromJson(response, StockImageResponseDataModel.class);
            }
            catch (Exception ex)
            {
                res = null;
                ex.printStackTrace();
            }
            if (res != null) {
                if (res.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // When the server reports NoImage, nothing is stored and no message is shown.
                    if (!res.NoImage) {
                        // The image goes to the dialog that was current when the request was made,
                        // and is shown only if that dialog is still the current one.
                        if (mRequestDialog != null) {
                            mRequestDialog.getStockItem().PictureBase64 = res.Base64Image;
                            // A reply for an older dialog still stores the image on that dialog's
                            // item, but only the current dialog's view is updated.
                            if (mRequestDialog == mItemQtyDialog)
                                mItemQtyDialog.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(
                                    mItemQtyDialog.getStockItem().PictureBase64));
                        }
                    }
                }
                else
                {
                    showAlert(res.StatusMessage);
                }
            }
            else
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");

        }
    }


    public void getStockImage(String stockCode)
    {
        // Uses the HTTP client shared through the application object rather than creating one per
        // request.
        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext hcContext = new BasicHttpContext();

        StockImageRequestDataModel req = new StockImageRequestDataModel(mBaseRequestDataModel,  stockCode);
        String url =  ApplicationSettings.Instance().getServerString() +  "RequestStockImage/";
        NetworkComm.TaskResponseListener responseListener = new StockImageRequestResponseListener();
        // Posts the request as JSON with task id 0; the reply goes to the listener above, and the
        // request is bounded by the configured server timeout.
        NetworkComm getAppVersionPost = new NetworkComm(
                hc, hcContext, responseListener, 0, gson.toJson(req), url, "");
        getAppVersionPost.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    protected  void updateStockItemQty(ArrayList<StockItemSummary> items, StockItemSummary psi, Batch pbi, boolean updateStockListNotBatches)
    {
        // Every entry whose StockCode matches psi is updated, so duplicate entries each get the
        // change.
        for (StockItemSummary item : items)
        {
            if (item.StockCode.equals(psi.StockCode))
            {
                // Batch-tracked items take this branch even if they are also serial tracked; pbi
                // must be non-null here, and its quantity is added to each batch with a matching
                // code.
                if (item.IsBatchTracked) {
                    for (Batch bi : item.Batches) {
                        if (bi.BatchCode.equals(pbi.BatchCode)) {
                            bi.Quantity += psi.NewQty;
                        }
                    }
                }
                else if (item.IsSerialTracked && item.isSerialTrackIn())
                {
                    for (String serialString : psi.SerialCodes)
                    {
                        // A negative NewQty returns psi's serials to the item's list, and zero or
                        // more removes them.
                        if (psi.NewQty < 0.0)
                            item.SerialCodes.add(serialString);
                        else
                            item.SerialCodes.remove(serialString);
                    }
                }
                if (updateStockListNotBatches) {
                    // Example: Qty 10 and NewQty -2 give 8; this runs for any tracking type
                    // whenever the flag is set.
                    item.Qty += psi.NewQty;
                }
            }
        }
    }

    //endregion

    //region interface

    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int arg0) {
            // Index 0 is add items, 1 pending and 2 summary, matching the tab order; any other
            // index falls through to the add-items fragment.
            switch (arg0) {
                case 0:
                    return mJobsBomAddItemsFragment;
                case 1:
                    return mJobsBomPendingFragment;
                case 2:
                    return mJobsBomSummaryFragment;

            }
            return mJobsBomAddItemsFragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs added in onCreate.
            return 3;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the fragment through its own fragment manager and commits at once instead of
            // calling the base implementation.
            Fragment fragment = (Fragment) object;
            FragmentManager manager = fragment.getFragmentManager();
            androidx.fragment.app.FragmentTransaction trans = manager.beginTransaction();
            trans.remove(fragment);
            trans.commit();
        }

    }

    protected void updateAddItemsFragmentFromPending()
    {
        // Hands the pending fragment's current items to the add-items fragment so it can update
        // its own list from them.
        mJobsBomAddItemsFragment.updateItemsFromPending(mJobsBomPendingFragment.getPendingStockItems());
    }

    //endregion

    protected void playSound(BaseFragmentActivity.SoundEnum id) {
        // Plays through the shared utility using the application context rather than this
        // activity.
        CommonUtils.getInstance().playSound(this.getApplicationContext(), id);
    }
}
