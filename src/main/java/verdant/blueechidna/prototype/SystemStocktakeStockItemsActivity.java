/*
 * Runs a stocktake screen as a pager with tabs for a stock item list, a stock adjust page and,
 * when a configured key matches, a purchase order tab. The activity holds the complete list of
 * stock item summaries that barcode lookups and the completion check read. Scanner input goes
 * first to the base class, then to an open batch dialog, then to a barcode match that opens item
 * details. Undo removes a stock code from both modified-item lists and refreshes both fragment
 * adapters. onCreate must run before scanning or undo, because it creates the fragments these
 * paths call.
 */
package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class SystemStocktakeStockItemsActivity extends StocktakeFragmentActivity
{
	private boolean mRegisterScanner = false;

	private SystemStocktakePagerAdapter mAdapter;
	private android.app.ActionBar mActionBar;
	private SystemStockItemListFragment mStockItemListFragment;
	private SystemStockAdjustFragment mStockAdjustFragment;
	private PurchaseOrderFragment mPurchaseOrderFragment;
	private ViewPager mViewPager;

	private String mTitle;

	/**
	 * Full set of items for this stocktake; lookups and isAllDone scan it, and setCompleteList
	 * replaces the reference rather than copying it.
	 */
	private ArrayList<StockItemSummary> arCompleteList = new ArrayList<StockItemSummary>();


	public ArrayList<StockItemSummary> getCompleteList()
	{
		return arCompleteList;
	}

	public void setCompleteList(ArrayList<StockItemSummary> completeList)
	{
		this.arCompleteList = completeList;
	}

	@Override
	public void onBackPressed()
	{
		// Backing out discards changes, so the base back handling runs only after the user
		// confirms; choosing no just closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("Really go back?")
				.setMessage("If you go back you will lose your changes.  Are you sure you want to go back?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						SystemStocktakeStockItemsActivity.super.onBackPressed();
					}
				}).create().show();
	}

	/**
	 * True only when every item in the complete list has a modified entry with the same stock
	 * code. A null modified list counts as not done, while an empty complete list returns true.
	 */
	public boolean isAllDone()
	{
		ArrayList<StockItemsAdapter.ModifiedStockItem> modifiedList = getModifiedStockItems();
		if (modifiedList == null )
			return false;
		//any item still to process?
		for (StockItemSummary stocktakeItem : getCompleteList())
		{
			boolean found = false;

			for (StockItemsAdapter.ModifiedStockItem modifiedItem : modifiedList)
			{
				if (stocktakeItem.StockCode.equals(modifiedItem.getStockCode()))
				{
					found = true;
					break;
				}
			}

			if (!found)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Turns on the stock adjust update button each time it is called.
	 */
	protected void checkAllDone()
	{
		mStockAdjustFragment.setUpdateButtonEnabled(true);
	}


	/**
	 * With 2D barcodes on, the shared GS1 formatter is loaded with the scan and its batch code
	 * goes to the dialog; otherwise the raw scan minus line feeds is used.
	 */
	private void scanBatch(char[] data, BatchSelectFragment mBatchDialog)
	{
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled())
		{
			BarcodeGS1Formatter parser = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			parser.setBarcode(new String(data));
			mBatchDialog.doScanBatch(parser.getBatchCode());
		}
		else
		{
			mBatchDialog.doScanBatch(CommonUtils.stripLineFeeds(new String(data)));
		}
	}

	@Override
	protected boolean doScannedData(char[] data)
	{
		// If the base class consumes the scan, returning true tells the caller the input was
		// handled.
		if (super.doScannedData(data))
			return true;

		// ignore input if for some reason this fragment hasnt been initialised, or we've got an alert up
		if (mViewPager != null && mViewPager.getCurrentItem() == 0)
		{
			// determine if dialog is showing - we don't want to receive whilst the dialog is busy
			if (confirmFragment != null &&
					confirmFragment.getDialog() != null &&
					confirmFragment.getDialog().isShowing())
			{
				// A visible confirm dialog blocks scans: the attention sound plays and the method
				// falls through to return false.
				CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.ATTENTION);
			}
			else
			{
				// process data only if the activity will accept it.
				if (this.mStockItemListFragment.getBatchDialog() != null &&
						this.mStockItemListFragment.getBatchDialog().getDialog() != null &&
						this.mStockItemListFragment.getBatchDialog().getDialog().isShowing())
				{
					// Batch dialogs take priority over item matching, and the list fragment's
					// dialog is checked before the adjust fragment's.
					scanBatch(data, this.mStockItemListFragment.getBatchDialog());
					return true;
				}
				else if (mStockAdjustFragment.getBatchDialog() != null &&
						mStockAdjustFragment.getBatchDialog().getDialog() != null &&
						mStockAdjustFragment.getBatchDialog().getDialog().isShowing())
				{
					scanBatch(data, mStockAdjustFragment.getBatchDialog());
					return true;
				}
				else if (this.mStockItemListFragment != null &&
						this.mStockItemListFragment.getAdapter() != null)
				{
					StockItemSummary matchedItem = null;
					// Without 2D barcodes the raw scan is compared with each item's barcodes, and
					// the item derives the quantity passed to showDetails from the full scan text.
					if (!ConfigSettingsManager.getInstance().getBarcode2DEnabled())
					{
						matchedItem = getItemFromBarcode(data);
						if (matchedItem != null)
						{
							mStockItemListFragment.showDetails(matchedItem, true, matchedItem.getQuantityToPickFromBarcode(String.valueOf(data)));
						}
						else
						{
							//show alert that no params matched.
							showAlert("No item listed has a matching barcode");
							CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
						}
						return true;
					}
					else // 2D barcodes
					{
						//do a match based on GS1 specs for 2d barcodes
						BarcodeGS1Formatter parser = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
						// 2D mode looks up an item only when the GS1 parse yields product info.
						parser.setBarcode(new String(data));

						// When the GS1 parse gives no product info, matchedItem stays null and the
						// no-match alert below runs; the quantity still comes from the original
						// scan, not the product info.
						if (parser.getProductInfoFromBarcode() != null)
						{
							matchedItem = getItemFromBarcode(parser.getProductInfoFromBarcode().toCharArray());
						}

						if (matchedItem != null)
						{
							mStockItemListFragment.showDetails(matchedItem, true, matchedItem.getQuantityToPickFromBarcode(String.valueOf(data)));
						}
						else
						{
							//show alert that no params matched.
							showAlert("No item listed has a matching barcode");
							CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
						}
						return true;
					}

				}
			}
		}
		// Reached when there is no pager, a page other than the first is showing, the confirm
		// dialog is up, or the list fragment has no adapter.
		return false;
	}

	/**
	 * Linear search that returns the first item whose isBarcode accepts the text, or null if none
	 * does.
	 */
	public StockItemSummary getItemFromBarcode(char[] barcode)
	{
		//check against barcodes
		for (StockItemSummary matchedItem : this.arCompleteList)
		{
			if (matchedItem.isBarcode(String.valueOf(barcode)))
			{
				return matchedItem;
			}
		}

		return null;
	}


	/**
	 * Removes only the first entry whose stock code equals the given value; breaking right after
	 * the removal avoids skipping the element that shifts into its index.
	 */
	public void removeModifiedStockItem(ArrayList<StockItemsAdapter.ModifiedStockItem> modifiedList, String guid)
	{
		for (int i = 0; i < modifiedList.size(); i++)
		{
			StockItemsAdapter.ModifiedStockItem modifiedItem = modifiedList.get(i);
			if (modifiedItem.getStockCode().equals(guid))
			{
				modifiedList.remove(i);
				break;
			}
		}
	}


	/**
	 * Both lists lose the entry before the adapters are notified, so each page redraws without it.
	 */
	public void undoStockAdjust(String stockCode)
	{
		removeModifiedStockItem(getModifiedStockItems(), stockCode);
		removeModifiedStockItem(getStockAdjustModifiedStockItems(), stockCode);

		// update item in each of the lists
		mStockItemListFragment.getAdapter().notifyDataSetChanged();
		mStockAdjustFragment.getAdapter().notifyDataSetChanged();
	}



	public SystemStockItemListFragment getItemListFragment()
	{
		return mStockItemListFragment;
	}

	public void notifyStockAdjustListChanged()
	{
		mStockAdjustFragment.setupAdapter();
	}

	public void notifyStockItemListChanged()
	{
		mStockItemListFragment.setupAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// setup main pager
		mAdapter = new SystemStocktakePagerAdapter(getSupportFragmentManager());


		mViewPager = (ViewPager)findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		// With three pages, a limit of two keeps every page retained, so the fragment fields stay
		// attached while the user swipes.
		mViewPager.setOffscreenPageLimit(2);

		mActionBar = getActionBar();
		mActionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setDisplayShowTitleEnabled(false);

		ActionBar.TabListener tabListener = new android.app.ActionBar.TabListener()
		{
			public void onTabReselected(android.app.ActionBar.Tab tab, FragmentTransaction ft)
			{
			}

			public void onTabSelected(android.app.ActionBar.Tab tab, FragmentTransaction ft)
			{
				// Selecting a tab moves the pager to the matching page; nothing here moves the tab
				// when the page is swiped.
				mViewPager.setCurrentItem(tab.getPosition());
			}

			public void onTabUnselected(android.app.ActionBar.Tab tab, FragmentTransaction ft)
			{
			}
		};

		ActionBar.Tab tab = mActionBar.newTab()
				.setText("Stock items")
				.setTabListener(tabListener);

		mActionBar.addTab(tab);

		tab = mActionBar.newTab()
				.setText("Stock adjust")
				.setTabListener(tabListener);

		mActionBar.addTab(tab);


		// add purchase ordering tabs - only if a valid license key has been entered
		String purchaseOrderingLicenseKey = ConfigSettingsManager.getInstance().getPurchaseOrderingLicenseKey();
		// The purchase order tab is added only when the configured key is non-null and equals the
		// fixed string.
		if (purchaseOrderingLicenseKey != null &&
				purchaseOrderingLicenseKey.equals("12345"))
		{
			tab = mActionBar.newTab()
					.setText("Purchase orders")
					.setTabListener(tabListener);

			mActionBar.addTab(tab);
		}
        
		// The launching intent must carry extras holding the user and title; without an extras
		// bundle this line throws.
		Bundle b = getIntent().getExtras();
		mUser = (User)b.getSerializable("user");
		mTitle = (String)b.getSerializable("title");

		setTitle(mTitle);        
        
        // The pager adapter hands out these same instances by position, so they must exist before
        // any page is requested.
        mStockItemListFragment = new SystemStockItemListFragment();
		mStockItemListFragment.setParentActivity(this);

		mStockAdjustFragment = new SystemStockAdjustFragment();
		mStockAdjustFragment.setParentActivity(this);

		mPurchaseOrderFragment = new PurchaseOrderFragment();
	}

	public void setupStockAdjustAdapter()
	{
		mStockAdjustFragment.setupAdapter();
	}


	public class SystemStocktakePagerAdapter extends FragmentStatePagerAdapter
	{
		public SystemStocktakePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions 0 to 2 map to the three fragments, and any other position falls back to
			// the list fragment.
			switch(position)
			{
				case 0:
					return mStockItemListFragment;
				case 1:
					return mStockAdjustFragment;
				case 2:
					return mPurchaseOrderFragment;
			}

			return mStockItemListFragment;
		}

		/**
		 * Removes the fragment from its manager instead of saving its state, so a page dropped by
		 * the pager is discarded.
		 */
		@Override
		public void destroyItem (ViewGroup container, int position, Object object)
		{
			Fragment f = ((Fragment)object);
			androidx.fragment.app.FragmentTransaction trans = f.getFragmentManager().beginTransaction();
			trans.remove(f);
			trans.commit();
		}

		@Override
		public int getCount() {
			return 3;
		}
	}


}
