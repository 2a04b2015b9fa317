/*
 * Runs a rolling stocktake as a tabbed, swipeable screen with a stock item list page, a stock
 * adjust page and a purchase order page. onCreate reads the user, title and supplier number from
 * the launching intent, creates the three fragments once and points the first two back at this
 * activity. The pager adapter then returns those same instances by index. A scanned barcode goes
 * to the base class first; on the first page it then goes to an open batch dialog, or is matched
 * against the item list and clicked. undoStockAdjust edits the modified-item lists held by the
 * base class and refreshes both list adapters.
 */
package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class RollingStocktakeStockItemsActivity extends StocktakeFragmentActivity {
    private RollingStocktakePagerAdapter mAdapter;
    private ViewPager mViewPager;
    private ActionBar mActionBar;
    private int intSupplierNo;
    private String mTitle;
    private RollingStockItemListFragment mStockItemListFragment;
    private RollingStockAdjustFragment mStockAdjustFragment;
    private PurchaseOrderFragment mPurchaseOrderFragment;

    @Override
    protected void checkAllDone() {
        // The update button is only ever shown here, once the list fragment reports every item
        // done; nothing in this method hides it again.
        if (getItemListFragment().checkAllDone())
        {
            mStockAdjustFragment.setUpdateButtonVisibility(View.VISIBLE);
        }
    }

    @Override
    public RollingStockItemListFragment getItemListFragment() {
        return mStockItemListFragment;
    }

    public RollingStockAdjustFragment getStockAdjustFragment() {
        return mStockAdjustFragment;
    }

    @Override
    public void onBackPressed() {
        // The "no" button has a null listener, so it only closes the dialog and the screen stays
        // open.
        new AlertDialog.Builder(this)
        .setTitle("Really go back?")
        .setMessage("If you go back you will lose your changes.  Are you sure you want to go back?")
        .setNegativeButton(android.R.string.no, null)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Calling the outer class's super skips this override, so confirming leaves the
                // screen instead of showing the dialog again.
                RollingStocktakeStockItemsActivity.super.onBackPressed();
            }
        }).create().show();
    }

    @Override
    protected boolean doScannedData(char[] barcode_chars) {
        // The base class gets first chance at every scan; if it consumed the scan, nothing below
        // runs.
        if (super.doScannedData(barcode_chars))
            return true;

        //Only do the following if we are currently viewing the Stock Item list
        if (mViewPager != null && mViewPager.getCurrentItem() == 0) {

            // While the confirm dialog is showing, a scan only plays an attention sound and
            // returns false, so it is reported as not handled.
            if (confirmFragment != null && confirmFragment.getDialog()!= null &&  confirmFragment.getDialog().isShowing())
            {
                CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.ATTENTION);
                return false;
            }

            //Do any checking for the batch dialogs
            if (mStockItemListFragment.getBatchDialog() != null && mStockItemListFragment.getBatchDialog().getDialog() != null &&
                mStockItemListFragment.getBatchDialog().getDialog().isShowing()){
                // The item list's batch dialog is checked before the adjust page's batch dialog,
                // so if both are showing the scan goes to the list's dialog.
                scanBatch(barcode_chars, mStockItemListFragment.getBatchDialog());
            }
            else if (mStockAdjustFragment.getBatchDialog() != null && mStockAdjustFragment.getBatchDialog().getDialog() != null &&
                    mStockAdjustFragment.getBatchDialog().getDialog().isShowing())
            {
                scanBatch(barcode_chars, mStockAdjustFragment.getBatchDialog());
            }
            else if (mStockItemListFragment != null && mStockItemListFragment.getAdapter() != null) {
                // With 2D barcodes enabled, the scan is parsed as GS1; the product part finds the
                // item and the batch code is passed on with the click.
                if (ConfigSettingsManager.getInstance().getBarcode2DEnabled())
                {
                    BarcodeGS1Formatter gs1Formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
                    gs1Formatter.setBarcode(new String(barcode_chars));

                    StockItemSummary scannedItem = null;

                    String productBarcode = gs1Formatter.getProductInfoFromBarcode();
                    // If no product part can be extracted, no lookup happens and the scan ends in
                    // the no-match alert below.
                    if (productBarcode != null) {
                        scannedItem = mStockItemListFragment.getAdapter().findItemByBarcode(productBarcode.toCharArray());
                    }

                    if (scannedItem != null) {
                        // The matching row is selected first so it is visible, then handled as if
                        // the user had tapped it.
                        mStockItemListFragment.setSelection(scannedItem.Position);
                        //Process a click on this item
                        mStockItemListFragment.doListItemClicked(scannedItem.Position, gs1Formatter.getBatchCode());
                    }
                    else {
                        showAlert("No item listed has a matching barcode");
                        CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
                    }
                }
                else {
                    // Without 2D parsing, the raw scanned characters are the barcode and no batch
                    // code is passed.
                    StockItemSummary scannedItem = mStockItemListFragment.getAdapter().findItemByBarcode(barcode_chars);

                    if (scannedItem != null) {
                        mStockItemListFragment.setSelection(scannedItem.Position);
                        //Process a click on this item
                        mStockItemListFragment.doListItemClicked(scannedItem.Position, null);
                    }
                    else {
                        showAlert("No item listed has a matching barcode");
                        CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
                    }
                }
            }

            // On the first page a scan counts as handled even when no item matched, because the
            // alert and error sound have already been given.
            return true;
        }

        // On any other page, or with no pager, the scan is left unhandled.
        return false;
    }

    private void scanBatch(char[] barcode_chars, BatchSelectFragment batchSelectFragment) {
        // A 2D scan gives only its GS1 batch code to the dialog; a plain scan gives the whole text
        // with line feeds stripped.
        if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
            BarcodeGS1Formatter gs1Formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
            gs1Formatter.setBarcode(new String(barcode_chars));

            batchSelectFragment.doScanBatch(gs1Formatter.getBatchCode());

        } else {
            String barcode = CommonUtils.stripLineFeeds(new String(barcode_chars));

            batchSelectFragment.doScanBatch(barcode);
        }
    }

    public void finishActivity() {
        finish();
    }

    public void setupStockAdjustAdapter() {
        mStockAdjustFragment.setupAdapter();
    }

    @Override
    public void notifyStockAdjustListChanged() {
        mStockAdjustFragment.setupAdapter();
    }

    @Override
    public void notifyStockItemListChanged() {
        mStockItemListFragment.setupAdapter();
    }

    @Override
    public User getUser_2() {
        return mUser;
    }

    public int getSupplierNo() {
        return intSupplierNo;
    }

    /**
     * Only the first entry with a matching stock code is removed; the loop breaks right after
     * remove, so the index shift cannot skip an element, and later duplicates stay.
     */
    public void removeModifiedStockItem(ArrayList<StockItemsAdapter.ModifiedStockItem> list, String stockCode) {
        for(int i=0;i<list.size();i++) {
            if(list.get(i).getStockCode().equals(stockCode)) {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * The item is removed from both modified lists and both adapters are refreshed, so the list
     * page and the adjust page show the undo together.
     */
    public void undoStockAdjust(String stockCode) {
        removeModifiedStockItem(getModifiedStockItems(), stockCode);
        removeModifiedStockItem(getStockAdjustModifiedStockItems(), stockCode);
        mStockItemListFragment.getAdapter().notifyDataSetChanged();
        mStockAdjustFragment.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mAdapter = new RollingStocktakePagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        // A limit of 2 keeps the pages on either side of the current page alive; from the first
        // page, both other pages are kept, so their fragment state survives tab switches.
        mViewPager.setOffscreenPageLimit(2);

        mActionBar = getActionBar();

        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowTitleEnabled(false);

        ActionBar.TabListener tabListener = new ActionBar.TabListener()
        {
            public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft)
            {
                // Tab positions map straight to pager indices, so the order tabs are added must
                // match the adapter's index order.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft)
            {
            }

            public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft)
            {
            }
        };

        mActionBar.addTab(mActionBar.newTab().setText("Stock Items").setTabListener(tabListener));
        mActionBar.addTab(mActionBar.newTab().setText("Stock Adjust").setTabListener(tabListener));
        String plkey = ConfigSettingsManager.getInstance().getPurchaseOrderingLicenseKey();
        // The purchase order tab is added only when the configured purchase-ordering key equals a
        // fixed value.
        if(plkey!=null && plkey.equals("12345")) {
            mActionBar.addTab(mActionBar.newTab().setText("Purchase orders").setTabListener(tabListener));
        }

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry these three extras; a missing supplier number fails when
        // the null Integer is unboxed.
        mUser = (User) extras.getSerializable("user");
        mTitle = (String) extras.getSerializable("title");
        intSupplierNo = (Integer)extras.getSerializable("intSupplierNo");

        setTitle(mTitle);

        // Each fragment is created once per activity and returned by the pager adapter, so fields
        // set here (the parent activity) are what the pages use.
        mStockItemListFragment = new RollingStockItemListFragment();
        mStockItemListFragment.setParentActivity(this);
        mStockAdjustFragment = new RollingStockAdjustFragment();
        mStockAdjustFragment.setParentActivity(this);
        mPurchaseOrderFragment = new PurchaseOrderFragment();
    }

    public class RollingStocktakePagerAdapter extends FragmentStatePagerAdapter
    {
        public RollingStocktakePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int index)
        {
            // The same fragment instances are returned on every call; an out-of-range index falls
            // back to the stock item list.
            switch (index)
            {
                case 0:
                    return mStockItemListFragment;
                case 1:
                    return mStockAdjustFragment;
                case 2:
                    return mPurchaseOrderFragment;
                default:
                    return mStockItemListFragment;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The fragment is removed through its own fragment manager and the transaction is
            // committed at once, without calling the superclass.
            Fragment f = (Fragment) object;

            androidx.fragment.app.FragmentTransaction tr = f.getFragmentManager().beginTransaction();
            tr.remove(f);
            tr.commit();

        }

        @Override
        public int getCount()
        {
            return 3;
        }
    }
}
