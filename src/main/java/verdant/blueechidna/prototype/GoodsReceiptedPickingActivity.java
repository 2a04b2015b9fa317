/*
 * Runs goods receipting for one or more purchase orders held in shared app data, with three pager
 * tabs: lines still to receipt, lines already receipted, and a summary. Scans enter through
 * doScannedData. It sends each scan either to an open batch or serial dialog, or to a line matched
 * by barcode, which then passes through tryScanPickItem, doPreviewScanPick and scanPickItem. A
 * line moves from the to-receipt fragment to the receipted fragment once nothing remains to
 * receipt. Manual picks go through a number dialog into doPreviewManualPick and doManualPick.
 * Submitting posts the first order in the response list, removes it on success and repeats for the
 * rest with the returned seqno; going back posts an order-status update and then finishes. A
 * static progress dialog blocks a submit or go-back request while another is still in flight.
 */
package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedBatchCodePickedQty;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedGoodsReceivedLine;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedGoodsReceivedLineBatchExpiry;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderHeader;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderLine;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedStockSerialDataModel;
import verdant.blueechidna.prototype.DataModels.StockManagementUpdateDataModel;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.GoodsReceiptedExtrasItemRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.GoodsReceiptedExtrasItemResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.GoodsReceiptedGoBackRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.GoodsReceiptedPurchaseOrderResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.GoodsReceiptedSubmitGoodsReceivedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubmitResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.PrintingUtil;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;
import verdant.blueechidna.prototype.Views.GoodsReceiptedNumberPickerDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;

/**
 * Receives completion callbacks from the batch dialog, the serial dialog and the number keypad,
 * and from the printer choice through handlePrinting.
 */
public class GoodsReceiptedPickingActivity extends BasePickingFragmentActivity implements
		GoodsReceiptedSerialNumberFragment.OnGoodsReceiptedSerialTrackingCompleteListener,
		GoodsReceiptedBatchNumberFragment.OnBatchPickingCompleteListener,
		NumberKeypadDialogFragment.OnNumberKeypadCompleteListener, IHandlePrinting {
	private PSPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ActionBar mActionBar;
	private Menu menu;

	/**
	 * Kept so doScannedData can tell whether the serial dialog is showing and send scans into it.
	 */
	private GoodsReceiptedSerialNumberFragment mSerialTrackerFragment;

	/**
	 * Set before the serial dialog opens; OnGoodsReceiptedSerialTrackingComplete reads it to
	 * choose doManualPick (true) or scanPickItem (false).
	 */
	private boolean mSerialTrackingManualMode;

	/**
	 * Kept so doScannedData can route scans into the batch dialog, and so onBatchPickingComplete
	 * can read getScanPickItem from it.
	 */
	private GoodsReceiptedBatchNumberFragment mBatchTrackerFragment;

	private GoodsReceiptedToPickFragment mToPickFragment;
	private GoodsReceiptedPickedFragment mPickedFragment;
	private GoodsReceiptedSummaryFragment mSummaryFragment;
	/**
	 * Filled once in onCreate from the response list, so sendGoBack still reports every order even
	 * after submitted orders have been removed from that list.
	 */
	private ArrayList<Integer> mPurchaseOrderNumbers;
	/**
	 * Stays 0 until a submit succeeds while more orders remain; after that it holds the server's
	 * seqno so later submits attach to the same receipt.
	 */
	private int mGoodsReceiptedInwardsGoodsHeaderSeqno;
	private WebServiceAPI moWebService;
	private ArrayList<GoodsReceiptedPurchaseOrderLine> mPurchaseOrderLines;
	private GoodsReceiptedPurchaseOrderHeader mPurchaseOrderHeader;
	private BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * Stays 0 unless the intent carries "shipment_no"; it is copied into every submit request.
	 */
	private int mShipmentNumber = 0;
	/**
	 * Defaults to true unless the intent carries "append_to_receipt"; it is sent as
	 * AppendToReceipt on submit.
	 */
	private boolean mAppendToRecipt = true;
	private DefaultHttpClient hc;
	private ApplicationSettings as = ApplicationSettings.Instance();
	protected static final String TAG = "GoodsReceiptedActivity";
	int mDatePickerYear;
	int mDatePickerMonth;
	int mDatePickerDay;
	/**
	 * Static, so it is shared by all instances; while it is showing, sendGoBack and
	 * doSubmitInternal return without sending anything.
	 */
	protected static ProgressDialog mProgressDialog;
	/**
	 * Acquired at the end of onCreate and released only in GoBackResponseListener.
	 */
	private PowerManager.WakeLock wl;

	public GoodsReceiptedToPickFragment getToPickFragment() {
		return mToPickFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		setContentView(R.layout.main);

		// Order numbers are captured here, before any submit removes orders from the shared
		// response list.
		mPurchaseOrderNumbers = new ArrayList<Integer>();
		for (GoodsReceiptedPurchaseOrderResponseDataModel poResponse : getAppData()
				.getGoodsReceiptedOrderResponseList()) {
			mPurchaseOrderNumbers.add(poResponse.PurchaseOrderHeader.PurchaseOrderNumber);
		}

		Bundle extras = getIntent().getExtras();

		// Reloads the known-serial list from each line's existing serials, so validateSerialNumber
		// treats serials already in stock as duplicates.
		GenerateStockSerialList();

		// Extras must be non-null and contain "user", because mUser is dereferenced a few lines
		// below.
		mUser = (User) extras.getSerializable("user");

		if (extras.containsKey("shipment_no"))
			mShipmentNumber = extras.getInt("shipment_no");

		if (extras.containsKey("append_to_receipt"))
			mAppendToRecipt = extras.getBoolean("append_to_receipt");

		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
		moWebService = new WebServiceAPI(mUser, gson);
		mToPickFragment = new GoodsReceiptedToPickFragment();
		mPickedFragment = new GoodsReceiptedPickedFragment();
		mSummaryFragment = new GoodsReceiptedSummaryFragment();

		// Gives the picked fragment an empty list. This has to run after the fragments are
		// constructed above, because the helper skips a null fragment.
		loadPurchaseOrderIntoView();

		mAdapter = new PSPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);

		// With three pages, a limit of 2 keeps every page alive, so the fragment fields keep their
		// views while the user swipes.
		mViewPager.setOffscreenPageLimit(2);

		/** This handles sliding between fragments and updating the tabs on the action bar **/
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between different app sections, select the corresponding tab.
				getActionBar().setSelectedNavigationItem(position);
				// Tab 0 refreshes the to-receipt list and falls back to the receipted list only if
				// the to-receipt adapter is not ready yet.
				switch (position) {
				case 0:
					if (mToPickFragment != null && mToPickFragment.getAdapter() != null)
						mToPickFragment.getAdapter().notifyDataSetChanged();
					else if (mPickedFragment != null && mPickedFragment.getAdapter() != null)
						mPickedFragment.getAdapter().notifyDataSetChanged();
					break;
				case 1:
					if (mPickedFragment != null && mPickedFragment.getAdapter() != null)
						mPickedFragment.getAdapter().notifyDataSetChanged();
					break;
				case 2:
					// Recomputes the totals each time the summary page is shown, because picks on
					// the other tabs change them.
					mSummaryFragment.refreshData();
					break;
				}
			}
		});

		mActionBar = getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setDisplayShowTitleEnabled(false); // this line to remove the
														// title in the action bar
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// show the given tab
				mViewPager.setCurrentItem(tab.getPosition());
				// The exceptions and Stock Management items only make sense for the to-receipt
				// tab; the helper does nothing until the menu exists.
				if (tab.getPosition() == 0)
					showHideExceptionsMenuItem(true);
				else {
					showHideExceptionsMenuItem(false);
				}

			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		mActionBar.addTab(mActionBar.newTab().setText("To Receipt").setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab().setText("Receipted").setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab().setText("Summary").setTabListener(tabListener));

		// A screen-dim wake lock is held for the whole receipting session; GoBackResponseListener
		// releases it.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();
	}

	private void showHideExceptionsMenuItem(boolean bShow) {
		if (menu != null) {
			menu.findItem(R.id.action_exceptions).setVisible(bShow);
			// 202021 is the Stock Management item added in onCreateOptionsMenu.
			menu.findItem(202021).setVisible(bShow);
		}
	}

	/**
	 * Clears the shared serial list before re-adding, so calling this again does not duplicate
	 * entries. Lines whose ExistingSerialNumbers is null add nothing.
	 */
	private void GenerateStockSerialList() {
		ArrayList<GoodsReceiptedPurchaseOrderLine> lines = getAppData().getGoodsReceiptedPurchaseOrderLines();
		getAppData().getGoodsReceiptedStockSerialList().clear();
		for (GoodsReceiptedPurchaseOrderLine line : lines) {
			if (line.ExistingSerialNumbers != null) {
				for (String serial : line.ExistingSerialNumbers) {
					getAppData().addGoodsReceiptedStockSerial(line.Stockcode, serial);
				}
			}

		}
	}

	/**
	 * Leaving needs confirmation. On yes, the activity finishes only after the go-back request
	 * gets a response.
	 */
	public void onBackPressed() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.goods_receipted_back_button_warning_header))
				.setMessage(getResources().getString(R.string.goods_receipted_back_button_warning_text))
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendGoBack(true);
					}
				}).create();

		dialog.show();

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so showHideExceptionsMenuItem can toggle items when tabs change.
		this.menu = menu;

		MenuInflater inflater = getMenuInflater();
		// The print barcodes item, and so R.id.action_clarity_barcodes, exists only when this
		// config flag is on.
		if (ConfigSettingsManager.getInstance().enableGoodsReceiptingPrintClarityBarcodes())
			inflater.inflate(R.menu.clarity_barcodes_menu, menu);

		inflater.inflate(R.menu.exceptions_menu, menu);
		super.onCreateOptionsMenu(menu);

		// These literal ids are matched in onOptionsItemSelected and showHideExceptionsMenuItem.
		menu.add(0, 202020, 0, "Stop Receipting");

		menu.add(0, 202021, 0, "Stock Management");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 202020:
			stopPicking();
			return true;
		case 202021:
			// Request code 1 is matched in onActivityResult. The stockcode comes from the line
			// currently selected in the to-receipt list.
			Intent intent = new Intent(this, StockManagementActivity.class);
			intent.putExtra("user", mUser);
			intent.putExtra("stockcode", mToPickFragment.getSelectedOrderLine().Stockcode);
			startActivityForResult(intent, 1);
			return true;
		case R.id.action_clarity_barcodes:
			showSelectBarcodeDialog();
			return true;
		case R.id.action_exceptions:
			openExceptionsDialog();
			// This uses break instead of return, so the base class also sees the exceptions item.
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	    Log.d(TAG, "onPause");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only results for request code 1 with RESULT_OK are applied; a missing ColumnDataList is
		// ignored.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			ArrayList<StockManagementUpdateDataModel> updatedData = (ArrayList<StockManagementUpdateDataModel>) intent
					.getSerializableExtra("ColumnDataList");
			if (updatedData != null)
				processStockManagementUpdates(updatedData);
		}
	}

	/**
	 * Writes returned column values onto the line selected now. Column names are upper-cased
	 * first, so "barcode1" matches "BARCODE1", and unknown columns are skipped. Quantity columns
	 * go through Double.parseDouble, so a non-numeric value throws NumberFormatException.
	 */
	private void processStockManagementUpdates(ArrayList<StockManagementUpdateDataModel> updatedData) {
		GoodsReceiptedPurchaseOrderLine selectedLine = mToPickFragment.getSelectedOrderLine();
		for (StockManagementUpdateDataModel updatedField : updatedData) {
			if ("BARCODE1".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode1 = updatedField.NewDataValue;
			else if ("X_VERDANT_BARCODE1_QTY".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode1Qty = Double.parseDouble(updatedField.NewDataValue);
			else if ("BARCODE2".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode2 = updatedField.NewDataValue;
			else if ("X_VERDANT_BARCODE2_QTY".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode2Qty = Double.parseDouble(updatedField.NewDataValue);
			else if ("BARCODE3".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode3 = updatedField.NewDataValue;
			else if ("X_VERDANT_BARCODE3_QTY".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode3Qty = Double.parseDouble(updatedField.NewDataValue);
			else if ("X_VERDANT_BARCODE4".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode4 = updatedField.NewDataValue;
			else if ("X_VERDANT_BARCODE4_QTY".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode4Qty = Double.parseDouble(updatedField.NewDataValue);
			else if ("X_VERDANT_BARCODE5".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode5 = updatedField.NewDataValue;
			else if ("X_VERDANT_BARCODE5_QTY".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode5Qty = Double.parseDouble(updatedField.NewDataValue);
			else if ("X_VERDANT_BARCODE6".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode6 = updatedField.NewDataValue;
			else if ("X_VERDANT_BARCODE6_QTY".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode6Qty = Double.parseDouble(updatedField.NewDataValue);
			else if ("X_VERDANT_BARCODE7".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode7 = updatedField.NewDataValue;
			else if ("X_VERDANT_BARCODE7_QTY".equals(updatedField.ColumnName.toUpperCase()))
				selectedLine.Barcode7Qty = Double.parseDouble(updatedField.NewDataValue);
		}

		getToPickFragment().getAdapter().notifyDataSetChanged();
	}

	@Override
	public WebServiceAPI getWebService() {
		return moWebService;
	}

	@Override
	protected boolean doScannedData(char[] values) {

		// Returns false (scan not handled) whenever the pager is not on the to-receipt tab. The
		// order of checks below gives open dialogs priority over line matching.
		if (mViewPager == null || mViewPager.getCurrentItem() != 0)
			return false;

		String barCode;

		if (mBatchTrackerFragment != null && mBatchTrackerFragment.getDialog() != null
				&& mBatchTrackerFragment.getDialog().isShowing()) {
			// With 2D barcodes enabled, the GS1 formatter pulls out only the batch part; otherwise
			// the whole scan is used, with line feeds stripped.
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
				BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
				formatter.setBarcode(new String(values));
				barCode = formatter.getBatchCode();
			} else
				barCode = CommonUtils.stripLineFeeds(new String(values));

			mBatchTrackerFragment.setBatchNumber(barCode);
			return true;
		} else if (mSerialTrackerFragment != null && mSerialTrackerFragment.getDialog() != null
				&& mSerialTrackerFragment.getDialog().isShowing()) {
			// The same as the batch branch, but the serial number is taken from the GS1 data.
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
				BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
				formatter.setBarcode(new String(values));
				barCode = formatter.getSerialNo();
			} else
				barCode = CommonUtils.stripLineFeeds(new String(values));
			mSerialTrackerFragment.setSerialNumber(barCode);
			return true;
		} else if (confirmFragment != null && confirmFragment.getDialog() != null
				&& confirmFragment.getDialog().isShowing()) {
			// While a confirmation is pending, the scan is not applied and only an attention sound
			// plays.
			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.ATTENTION);
			return true;
		}

		// In 2D mode the product code finds the line. An empty batch code becomes null, so
		// doPreviewScanPick treats it as no scanned batch. If the formatter yields no product
		// code, nothing happens and the method still returns true.
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
			BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			formatter.setBarcode(new String(values));
			String productCode = formatter.getProductInfoFromBarcode();
			if (productCode != null) {
				GoodsReceiptedPurchaseOrderLine iwgInfo = mToPickFragment.getAdapter().findItemByBarcode(
						productCode.toCharArray());
				if (iwgInfo != null) {
					Calendar expiryDate = formatter.getExpiryDate();
					if (formatter.getBatchCode().equals(""))
						tryScanPickItem(iwgInfo, null, expiryDate, formatter.getSerialNo(), new String(values));
					else
						tryScanPickItem(iwgInfo, formatter.getBatchCode(), expiryDate, formatter.getSerialNo(),
								new String(values));
				} else {
					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
				}
			}
		} else {

			// A plain scan matches the raw characters against the to-receipt lines and expands the
			// hit so later steps act on it.
			GoodsReceiptedPurchaseOrderLine iwgInfo = mToPickFragment.getAdapter().findItemByBarcode(values);
			if (iwgInfo != null) {
				mToPickFragment.getAdapter().setExpanded(iwgInfo);
				tryScanPickItem(iwgInfo, null, null, null, new String(values));
			} else {

				// With overscan enabled, a barcode found among the receipted lines is moved back
				// for another pick. If nothing was left to receipt on it, its batch code is reset
				// so a new batch can be entered. A barcode found nowhere is looked up on the
				// server as an extra item.
				if (ConfigSettingsManager.getInstance().getOverscanReceiptingEnabled()) {
					iwgInfo = mPickedFragment.getAdapter().findItemByBarcode(values);
					if (iwgInfo != null) {
						if (iwgInfo.getToPickQty() == 0)
							iwgInfo.resetBatchCode();
						mPickedFragment.removeItem(iwgInfo);
						mToPickFragment.addItem(iwgInfo);
						mToPickFragment.getAdapter().setExpanded(iwgInfo);
						tryScanPickItem(iwgInfo, null, null, null, new String(values));
					} else {
						searchForExtrasItem(values);
					}
				} else
					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);

			}
		}

		return true;
	}

	/**
	 * Asks the server for an item by barcode and by the first order's supplier. The reply is
	 * handled asynchronously by ExtrasItemResponseListener.
	 */
	private void searchForExtrasItem(char[] values) {
		String barCode = CommonUtils.stripLineFeeds(new String(values));
		GoodsReceiptedPurchaseOrderHeader orderHeader = getAppData().getGoodsReceiptedOrderResponseList().get(0).PurchaseOrderHeader;

		GoodsReceiptedExtrasItemRequestDataModel extrasItemRequestDataModel = new GoodsReceiptedExtrasItemRequestDataModel(
				mBaseRequestDataModel, barCode, orderHeader.SupplierNumber);
		String urlString = ApplicationSettings.Instance().getServerString() + "RequestGetGoodsReceiptedExtrasItem/";

		// The listener gets the raw scan, line feeds included, for the later pick, while the
		// request body uses the stripped barcode.
		NetworkComm.TaskResponseListener listener = new ExtrasItemResponseListener(new String(values));
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

		NetworkComm nc = new NetworkComm(hc, new BasicHttpContext(), listener, 0, gson.toJson(extrasItemRequestDataModel),
				urlString, "");
		nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	public class ExtrasItemResponseListener implements NetworkComm.TaskResponseListener {
		private String barCode;

		public ExtrasItemResponseListener(String barCode) {
			this.barCode = barCode;
		}

		@Override
		public void onTaskResponse(int taskId, String response, Object data) {
			GoodsReceiptedExtrasItemResponseDataModel goodsReceiptedExtrasItem = null;
			try {
				goodsReceiptedExtrasItem = gson.fromJson(response, GoodsReceiptedExtrasItemResponseDataModel.class);
				if (goodsReceiptedExtrasItem != null) {
					// ItemNotFound from the server only plays the error sound; no line is added.
					if (goodsReceiptedExtrasItem.ItemNotFound) {
						CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
					} else {
						GoodsReceiptedPurchaseOrderResponseDataModel poResponse = getAppData().getGoodsReceiptedOrderResponseList()
								.get(0);
						ArrayList<GoodsReceiptedPurchaseOrderLine> orderLines = poResponse.PurchaseOrderLines;
						// The extra item becomes a new line under the first order's header. It is
						// appended to that order's lines, so getGoodsReceivedRequest will submit
						// it.
						GoodsReceiptedPurchaseOrderLine iwgInfo = new GoodsReceiptedPurchaseOrderLine(
								poResponse.PurchaseOrderHeader, goodsReceiptedExtrasItem);
						iwgInfo.setAppData(getAppData());
						// Serials the server reports for a serial-tracked extra are registered as
						// known, so scanning one of them again counts as a duplicate.
						if (iwgInfo.isSerialTrackIn()) {
							if (goodsReceiptedExtrasItem.ItemSerialNumbers != null) {
								for (String serialNumber : goodsReceiptedExtrasItem.ItemSerialNumbers) {
									iwgInfo.ExistingSerialNumbers.add(serialNumber);
									getAppData().addGoodsReceiptedStockSerial(iwgInfo.Stockcode, serialNumber);
								}
							}
						}
						orderLines.add(iwgInfo);
						mToPickFragment.addItem(iwgInfo);
						mToPickFragment.getAdapter().setExpanded(iwgInfo);
						// The expanded line is read back and null-checked before picking, in case
						// setExpanded did not select the new line.
						iwgInfo = mToPickFragment.getAdapter().getExpanded();

						if (iwgInfo != null) {
							tryScanPickItem(iwgInfo, null, null, null, barCode);
						}
					}

				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * bScanPickItem travels into the dialog and comes back through getScanPickItem in
	 * onBatchPickingComplete, where it decides whether one unit is picked automatically.
	 */
	protected void doShowBatchNumberDialogBox(String batchNumber, Calendar calendar, boolean bRequiresExpiryDate,
			boolean bScanPickItem) {
		// Create and show the dialog.
		mBatchTrackerFragment = GoodsReceiptedBatchNumberFragment.newInstance(this, batchNumber, calendar, bRequiresExpiryDate, bScanPickItem);
		mBatchTrackerFragment.show(getSupportFragmentManager(), "batchNumber");
	}

	private void loadPurchaseOrderIntoView() {
		loadPurchaseOrderIntoPickedView();
	}

	/**
	 * Starts the receipted tab empty; lines reach it only as they are picked.
	 */
	private void loadPurchaseOrderIntoPickedView() {
		if (mPickedFragment != null) {
			mPickedFragment.setPurchaseOrderLines(new ArrayList<GoodsReceiptedPurchaseOrderLine>());
		}
	}

	/**
	 * Shows a confirmation of the pause kind; doConfirmPausePicking below sends the go-back
	 * request.
	 */
	protected void stopPicking() {
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_PAUSE_PICKING,
				"Are you sure you want to stop picking this order?");
		dialog.show(this.getSupportFragmentManager(), "dialog");
	}

	@Override
	protected void doConfirmPausePicking() {
		// Also reached from showOkDialog after the final order is submitted.
		sendGoBack(true);
	}

	/**
	 * Returns at once while a progress dialog is showing, so repeated taps don't send a second
	 * request. The copied mPurchaseOrderNumbers list includes orders already submitted.
	 */
	protected void sendGoBack(boolean bFinish) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Updating order status ...", true);

		ArrayList<GoodsReceiptedPurchaseOrderResponseDataModel> items = getAppData().getGoodsReceiptedOrderResponseList();
		ArrayList<Integer> orders = new ArrayList<Integer>();
		for (Integer item : mPurchaseOrderNumbers) {
			orders.add(item);
		}

		GoodsReceiptedGoBackRequestDataModel dataModel = new GoodsReceiptedGoBackRequestDataModel(mBaseRequestDataModel, orders);

		String json = gson.toJson(dataModel);
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		HttpContext localContext = new BasicHttpContext();
		String urlString = ApplicationSettings.Instance().getServerString() + "RequestGoodsReceivedUpdateOrderStatus/";
		NetworkComm.TaskResponseListener listener = new GoBackResponseListener(bFinish);
		NetworkComm nc = new NetworkComm(hc, localContext, listener, 0, json, urlString, "");
		nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	/**
	 * The response body is ignored, because GenericResponseListener does nothing. Any response
	 * dismisses the progress dialog, releases the wake lock and optionally finishes.
	 */
	public class GoBackResponseListener extends GenericResponseListener {
		boolean finish;

		public GoBackResponseListener(boolean finish) {
			this.finish = finish;
		}

		@Override
		public void onTaskResponse(int taskId, String response, Object data) {
			super.onTaskResponse(taskId, response, data);
			mProgressDialog.dismiss();
			wl.release();
			if (finish)
				finish();
		}
	}

	/**
	 * With print-on-submit enabled, PrintingUtil picks a printer and calls handlePrinting, with
	 * the notes carried in the bundle; otherwise submission uses printer id -1.
	 */
	public void doSubmit(String Notes) {
		if (ConfigSettingsManager.getInstance().enableClarityPrintSubmitIWG()) {
			Bundle extras = new Bundle();
			extras.putString("Notes", Notes);
			PrintingUtil.handlePrint(this, this, extras, false);
		} else
			doSubmitInternal(-1, Notes);
	}

	@Override
	public void handlePrinting(int printer, Bundle extras) {
		doSubmitInternal(printer, extras.getString("Notes"));
	}

	/**
	 * Always submits entry 0 of the response list. mPurchaseOrderHeader and mPurchaseOrderLines
	 * are set here first because getGoodsReceivedRequest reads them.
	 */
	private void doSubmitInternal(int printerId, String Notes) {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Submitting order ...", true);

		ArrayList<GoodsReceiptedPurchaseOrderResponseDataModel> items = getAppData().getGoodsReceiptedOrderResponseList();
		GoodsReceiptedPurchaseOrderResponseDataModel responseDataModel = items.get(0);
		mPurchaseOrderHeader = responseDataModel.PurchaseOrderHeader;
		mPurchaseOrderHeader.Notes = Notes;
		mPurchaseOrderLines = responseDataModel.PurchaseOrderLines;

		GoodsReceiptedSubmitGoodsReceivedRequestDataModel dataModel = getGoodsReceivedRequest();
		dataModel.PrinterId = printerId;
		dataModel.AppendToReceipt = mAppendToRecipt;
		// The first submit takes the seqno of the first order whose header seqno is not -1.
		// Example: orders A(-1) and B(57) give 57. If all are -1, the field keeps its default.
		// Later submits reuse the seqno returned by the previous success.
		if (mGoodsReceiptedInwardsGoodsHeaderSeqno == 0) {
			for (GoodsReceiptedPurchaseOrderResponseDataModel po : getAppData().getGoodsReceiptedOrderResponseList()) {
				if (po.PurchaseOrderHeader.InwardsGoodsHeaderSeqno != -1) {
					dataModel.InwardsGoodsSeqno = po.PurchaseOrderHeader.InwardsGoodsHeaderSeqno;
					break;
				}

			}
		} else
			dataModel.InwardsGoodsSeqno = mGoodsReceiptedInwardsGoodsHeaderSeqno;
		dataModel.Location = ApplicationSettings.Instance().getLocationId(ApplicationSettings.Instance().getAppContext());
		dataModel.ShipmentNumber = mShipmentNumber;

		// The request is flagged final only when the order being sent is the last one in the list.
		if (getAppData().getGoodsReceiptedOrderResponseList().size() == 1) {
			dataModel.FinalOrderToSubmit = true;
		}

		String json = gson.toJson(dataModel);
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		HttpContext localContext = new BasicHttpContext();
		String urlString = ApplicationSettings.Instance().getServerString() + "RequestGoodsReceivedSubmit/";
		// Notes are kept in the listener so follow-on submits for the remaining orders reuse them.
		NetworkComm.TaskResponseListener listener = new SubmitGoodsReceivedResponseListener(GoodsReceiptedPickingActivity.this, Notes);
		NetworkComm nc = new NetworkComm(hc, localContext, listener, 0, json, urlString, "");
		nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

	}

	/**
	 * Requires mPurchaseOrderHeader and mPurchaseOrderLines to be set by doSubmitInternal before
	 * it is called.
	 */
	private GoodsReceiptedSubmitGoodsReceivedRequestDataModel getGoodsReceivedRequest() {
		GoodsReceiptedSubmitGoodsReceivedRequestDataModel dataModel = new GoodsReceiptedSubmitGoodsReceivedRequestDataModel(
				mBaseRequestDataModel);
		dataModel.GoodsReceivedHeader.PurchaseOrderNumber = mPurchaseOrderHeader.PurchaseOrderNumber;
		dataModel.GoodsReceivedHeader.Notes = mPurchaseOrderHeader.Notes;
		dataModel.GoodsReceivedHeader.Location = ApplicationSettings.Instance().getLocationId(
				ApplicationSettings.Instance().getAppContext());

		// Attach the serial numbers received on the submitted order lines (not those already in stock)
		ArrayList<GoodsReceiptedStockSerialDataModel> stockSerialList = getAppData().getGoodsReceiptedStockSerialList();
		if (stockSerialList != null) {
			// A shared serial is attached only if its stockcode matches a line and the serial is
			// in that line's new list. Serials loaded from existing stock share the list but are
			// not in any new list, so they are left out.
			for (GoodsReceiptedPurchaseOrderLine line : mPurchaseOrderLines) {
				for (GoodsReceiptedStockSerialDataModel stockSerial : stockSerialList) {
					if (line.Stockcode.equals(stockSerial.StockCode) && line.getNewStockSerialList().contains(stockSerial.SerialNumber))
						dataModel.GoodsReceivedHeader.StockSerialList.add(stockSerial);
				}
			}
		}

		// One received line is built per order line, extras included, with its picked quantity,
		// exception quantities and one batch entry per picked batch.
		for (GoodsReceiptedPurchaseOrderLine line : mPurchaseOrderLines) {
			GoodsReceiptedGoodsReceivedLine receivedLine = new GoodsReceiptedGoodsReceivedLine();
			receivedLine.Seqno = line.Seqno;
			receivedLine.TotalPickedQty = line.getPickedQty();
			receivedLine.ExceptionsDamagedGoodsQuantity = line.ExceptionsDamagedGoodsQuantity;
			receivedLine.ExceptionsExpiryDateQuantity = line.ExceptionsExpiryDateQuantity;
			receivedLine.ExceptionsIncorrectSupplyQuantity = line.ExceptionsIncorrectSupplyQuantity;
			receivedLine.Stockcode = line.Stockcode;
			receivedLine.QA_Required = line.QA_Required;
			for (GoodsReceiptedBatchCodePickedQty batchQty : line.getBatchExpiryList()) {
				GoodsReceiptedGoodsReceivedLineBatchExpiry batchExpiry = new GoodsReceiptedGoodsReceivedLineBatchExpiry();
				batchExpiry.BatchCode = batchQty.getBatchCode();
				batchExpiry.PickedQty = batchQty.getPickedQty();
				// Expiry is looked up on the header by batch and stockcode; a null result is sent
				// as a null date.
				Calendar expiryDate = line.getPurchaseOrderHeader().getExpiryDate(batchExpiry.BatchCode, line.Stockcode);
				if (expiryDate != null)
					batchExpiry.ExpiryDate = expiryDate.getTime();
				else
					batchExpiry.ExpiryDate = null;
				receivedLine.BatchExpiryList.add(batchExpiry);
			}
			dataModel.GoodsReceivedLines.add(receivedLine);
		}
		return dataModel;
	}

	public class SubmitGoodsReceivedResponseListener implements NetworkComm.TaskResponseListener {
		private String Notes;

		public SubmitGoodsReceivedResponseListener(Context context, String Notes) {
			this.Notes = Notes;
		}

		@Override
		public void onTaskResponse(int taskId, String response, Object data) {
			// Dismissing first matters: a follow-on doSubmit would otherwise find the dialog still
			// showing and return without sending.
			mProgressDialog.dismiss();
			SubmitResponseDataModel responseDataModel = null;
			try {
				responseDataModel = gson.fromJson(response, SubmitResponseDataModel.class);
			} catch (Exception e) {
			}
			if (responseDataModel != null) {
				if (responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
					// The submitted order is removed. Each success removes one order, so the chain
					// stops when the list is empty and the receipt number is shown instead.
					getAppData().getGoodsReceiptedOrderResponseList().remove(0);
					if (getAppData().getGoodsReceiptedOrderResponseList().size() > 0) {
						mGoodsReceiptedInwardsGoodsHeaderSeqno = responseDataModel.InwardsGoodsSeqno;
						doSubmit(Notes);
					} else {
						showOkDialog("P/O Receipt", "Purchase Order(s) have been allocated to IWG Receipt #"
								+ responseDataModel.InwardsGoodsSeqno);
					}
				} else {
					// On failure the order stays in the list and the summary's submit button is
					// re-enabled for a retry; an unparseable reply is treated the same way.
					showAlert(responseDataModel.StatusMessage);
					mSummaryFragment.enableSubmitButton();
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
				mSummaryFragment.enableSubmitButton();
			}
		}
	}

	/**
	 * Does nothing with the response; subclasses such as GoBackResponseListener call it and then
	 * add their own handling.
	 */
	public class GenericResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String response, Object data) {
		}
	}

	/**
	 * OK leads through doConfirmPausePicking to sendGoBack(true), so closing the final receipt
	 * dialog ends the session.
	 */
	private void showOkDialog(String title, String message) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(GoodsReceiptedPickingActivity.this);
		builder1.setTitle(title);

		TextView content = new TextView(this);
		content.setText(message);

		builder1.setView(content);
		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				doConfirmPausePicking();
				// Send back

			}
		});

		AlertDialog alert11 = builder1.show();
	}

	/**
	 * Expands and scrolls to the line first, because doPreviewScanPick and the confirm callbacks
	 * act on the expanded line, not on the parameter. Example: 0.5 left to receipt asks for
	 * confirmation; 1 or more, or 0, skips that check. An inactive line asks once until
	 * setCanPickInactiveItem is called.
	 */
	protected void tryScanPickItem(final GoodsReceiptedPurchaseOrderLine line, String batchNumber, Calendar aExpiryDate,
			String serialNumber, final String fullBarcode) {

		int pos = mToPickFragment.getAdapter().getPosition(line);
		if (pos != -1) {
			mToPickFragment.getAdapter().setExpanded(pos);
			mToPickFragment.getAdapter().notifyDataSetChanged();
			mToPickFragment.getListView().smoothScrollToPosition(pos);
		}

		double toPickQty = line.getToPickQty();

		if (toPickQty > 0 && toPickQty < 1) {
			String message = "This item is not a whole product.  Please confirm you have only picked "
					+ String.valueOf(toPickQty) + ".";
			confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_PICK_NOT_WHOLE_QUANTITY, message, fullBarcode);
			confirmFragment.show(getSupportFragmentManager(), "dialog");
		} else if (!line.ItemIsActive && !line.getCanPickInactiveItem()) {
			String message = "This item is not active.  Please confirm you would like to pick it.";
			confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_INACTIVE, message, fullBarcode);
			confirmFragment.show(getSupportFragmentManager(), "dialog");
		} else {
			doPreviewScanPick(batchNumber, aExpiryDate, serialNumber, fullBarcode);
		}

	}

	/**
	 * The overscan test adds the new quantity to what is already picked. Example: 9 picked plus 2
	 * against an order of 10 gives 11, which is blocked unless overscan is enabled. The move check
	 * below runs after either branch.
	 */
	protected void scanPickItem(GoodsReceiptedPurchaseOrderLine line, String fullBarcode, double quantity) {

		if (line.getPickedQty() + quantity > line.OrderQuantity && ConfigSettingsManager.getInstance().getOverscanReceiptingEnabled() == false) {
			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
			showAlert("You cannot overscan this item");
		} else {
			if (line.scanPick(fullBarcode, quantity, this) == false)
				showAlert("You must select a batch number");
			else {
				mToPickFragment.setBatchCode(line.getBatchCode());

				if (line.getExpiryDate() != null)
					mToPickFragment.setExpiryDate(line.getExpiryDate().toString());
			}
		}

		// Extra items never move to the receipted tab here; only order lines with nothing left do.
		if (line.getToPickQty() == 0 && line.mExtraItem == false) {
			mToPickFragment.removeItem(line);
			mPickedFragment.addItem(line);
			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
		} else
			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);

		mToPickFragment.getAdapter().notifyDataSetChanged();
	}

	/**
	 * For serial-tracked lines, multiple-serial mode skips the quantity and opens the serial
	 * dialog; otherwise the picker is capped at 1. Other lines are capped at what remains, or at
	 * 99999 when the remainder is negative or overscan is on.
	 */
	protected void manualPickItem(GoodsReceiptedPurchaseOrderLine line) {
		if (line.isSerialTrackIn()) {
			if (ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled() == true)
				doPreviewManualPick(null);
			else
				showNumberPickerDialog(0, 1);
		} else
			showNumberPickerDialog(0, line.getToPickQty() < 0 || ConfigSettingsManager.getInstance().getOverscanReceiptingEnabled() ? 99999
					: line.getToPickQty());
	}

	/**
	 * Picks the whole remaining quantity in one step, with no barcode.
	 */
	protected void pickAll(GoodsReceiptedPurchaseOrderLine line) {
		scanPickItem(line, null, line.getToPickQty());
	}

	/**
	 * Null is passed only by manualPickItem for a serial-tracked line, which takes the dialog
	 * branch, so the Double is unboxed only in the else branch.
	 */
	public void doPreviewManualPick(Double aQuantityOverride) {
		GoodsReceiptedPurchaseOrderLine line = mToPickFragment.getAdapter().getExpanded();

		if (line.isSerialTrackIn()) {
			mSerialTrackingManualMode = true;
			showSerialTrackerDialog();
		} else {
			mSerialTrackingManualMode = false;
			doManualPick(aQuantityOverride, null);
		}
	}

	private double getQuantityToPickFromBarcode(GoodsReceiptedPurchaseOrderLine line, final String fullBarcode) {
		return line.getQuantityToPickFromBarcode(fullBarcode);
	}

	public void doPreviewScanPick(String batchNumber, Calendar expiryDate, String serialNumber, final String fullBarcode) {
		GoodsReceiptedPurchaseOrderLine line = mToPickFragment.getAdapter().getExpanded();
		double quantityToPick = getQuantityToPick(fullBarcode, line);
		if (line.isSerialTrackIn()) {
			if (validateSerialNumber(serialNumber, line.Stockcode)) {
				OnGoodsReceiptedSerialTrackingComplete(serialNumber);
			} else {
				mSerialTrackingManualMode = true;
				showSerialTrackerDialog();
			}
		} else {
			if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled() == false) {
				if (line.RequiresBatchNumber && (line.getBatchCode() == null && batchNumber == null)) {
					doShowBatchNumberDialogBox(null, line.getExpiryDate(), line.RequiresExpiryDate, true);
					return;
				}
				line.setBatchCodeAndExpiryDate(batchNumber, expiryDate);
			}
			mSerialTrackingManualMode = false;
			scanPickItem(line, null, quantityToPick);
		}
	}

	/**
	 * The quantity is 1 per scan unless custom quantities are enabled; then the line works it out
	 * from the full barcode.
	 */
	private double getQuantityToPick(final String fullBarcode, GoodsReceiptedPurchaseOrderLine line) {
		double quantityToPick = 1;
		if (ConfigSettingsManager.getInstance().isScanPickCustomQtysEnabled()) {
			quantityToPick = getQuantityToPickFromBarcode(line, fullBarcode);

		}
		return quantityToPick;
	}

	/** This handles creating and displaying the serial number tracker dialog box **/
	void showSerialTrackerDialog() {
		// Create and show the dialog.
		mSerialTrackerFragment = GoodsReceiptedSerialNumberFragment.newInstance(this);
		mSerialTrackerFragment.setApplicationData(getAppData());
		mSerialTrackerFragment.show(getSupportFragmentManager(), "serialDialog");
	}

	/**
	 * Moves a line to the receipted tab without changing its quantities.
	 */
	protected void donePickItem(GoodsReceiptedPurchaseOrderLine line) {
		mToPickFragment.removeItem(line);
		mPickedFragment.addItem(line);
		CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
		mToPickFragment.getAdapter().notifyDataSetChanged();
	}

	/**
	 * For serial-tracked lines, the line's new serials are removed from the shared list so they
	 * can be scanned again. Then quantities and exceptions are reset before the line goes back.
	 */
	protected void unPickItem(GoodsReceiptedPurchaseOrderLine line) {
		if (line.isSerialTrackIn()) {
			for (String serialNumber : line.getNewStockSerialList()) {
				getAppData().removeGoodsReceiptedStockSerial(line.Stockcode, serialNumber);
			}

			line.clearStockSerialList();
		}

		line.resetItem();
		line.resetExceptions();
		mPickedFragment.removeItem(line);
		resetItem(line);
	}

	/**
	 * Order lines return to the to-receipt tab with the first row expanded. Extras are removed
	 * from the first order's lines instead, so they are no longer submitted.
	 */
	protected void resetItem(GoodsReceiptedPurchaseOrderLine line) {
		if (line.mExtraItem == false) {
			mToPickFragment.addItem(line);
			mToPickFragment.getAdapter().setExpanded(0);
		} else
			getAppData().getGoodsReceiptedOrderResponseList().get(0).PurchaseOrderLines.remove(line);

		CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
	}

	/**
	 * Confirmation callbacks act on whichever line is expanded now and do nothing if none is.
	 */
	@Override
	public void doConfirmPickNotWholeQuantityPositiveClick(String barCode) {
		GoodsReceiptedPurchaseOrderLine line = mToPickFragment.getAdapter().getExpanded();
		if (line != null) {
			scanPickItem(line, null, getQuantityToPick(barCode, line));
		}
	}

	@Override
	public void doConfirmInactivePositiveClick(String barCode) {
		GoodsReceiptedPurchaseOrderLine line = mToPickFragment.getAdapter().getExpanded();
		if (line != null) {
			// Marks the line so tryScanPickItem won't ask about it being inactive again.
			line.setCanPickInactiveItem();
			scanPickItem(line, null, getQuantityToPick(barCode, line));
		}
	}

	/**
	 * If manualPick refuses, the alert depends on whether the line needs a batch or a serial. The
	 * line counts as done when what remains is non-negative and below one display unit. Example: a
	 * depth of 2 gives 0.01, so 0.004 remaining moves the line, while a negative remainder keeps
	 * it.
	 */
	public void doManualPick(final double quantity, String serialNumber) {
		GoodsReceiptedPurchaseOrderLine line = mToPickFragment.getAdapter().getExpanded();
		if (line.manualPick(quantity, serialNumber, this) == false) {
			if (line.RequiresBatchNumber)
				showAlert("You must select a batch number");
			else if (line.isSerialTrackIn()) {
				showAlert("You must select a serial number");
			}

			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);

		} else {
			if (line.getToPickQty() < (1 / (Math.pow(10, as.getDecimalDisplayDepth()))) && line.mExtraItem == false
					&& line.getToPickQty() >= 0) {
				mToPickFragment.removeItem(line);
				mPickedFragment.addItem(line);
				CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
			} else
				CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
		}

		mToPickFragment.getAdapter().notifyDataSetChanged();
	}

	void showNumberPickerDialog(double aStartValue, double aEndValue) {
		// Create and show the dialog.
		int pickWheelMode = ConfigSettingsManager.getInstance().getPickingWheelMode();
		// Mode -1 always uses the wheel. A positive mode uses the wheel only when the end value
		// fits within it; anything else gets the keypad. Example: mode 20 with end 12 gives the
		// wheel, end 50 gives the keypad, and mode 0 always gives the keypad.
		if (pickWheelMode != -1 && (pickWheelMode <= 0 || !(aEndValue <= pickWheelMode))) {
			showNumberEntryDialog(aStartValue, aEndValue);
		} else {
			GoodsReceiptedNumberPickerDialogFragment dlg = GoodsReceiptedNumberPickerDialogFragment.newInstance(aStartValue, aEndValue);
			dlg.show(getSupportFragmentManager(), "numberDialog");

		}

	}

	/**
	 * The keypad reports back through OnNumberKeypadComplete, which goes on to
	 * doPreviewManualPick.
	 */
	void showNumberEntryDialog(double aStartValue, double aEndValue) {
		NumberKeypadDialogFragment dlg = NumberKeypadDialogFragment.newInstance(this, aStartValue, aEndValue, 0);
		dlg.show(getSupportFragmentManager(), "numberDialog");
	}

	/**
	 * Returns the activity's own fragment instances, so the fields above always refer to what the
	 * pager shows. destroyItem removes the fragment through its manager instead of letting the
	 * base adapter keep its state.
	 */
	public class PSPagerAdapter extends FragmentStatePagerAdapter {

		public PSPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case 0:

				return mToPickFragment;

			case 1:
				return mPickedFragment;
			case 2:
				return mSummaryFragment;
			default:
				// Any unexpected index falls back to the to-receipt fragment.
				return mToPickFragment;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int id, Object object) {
			Fragment f = (Fragment) object;
			androidx.fragment.app.FragmentTransaction trans = f.getFragmentManager().beginTransaction();
			trans.remove(f);
			trans.commit();
		}

		@Override
		public int getCount() {
			// Three pages, matching the three action bar tabs added in onCreate.
			return 3;
		}
	}

	/**
	 * Takes the first remaining order's supplier, or "" once every order has been submitted.
	 */
	protected String getSupplier() {
		ArrayList<GoodsReceiptedPurchaseOrderResponseDataModel> items = getAppData().getGoodsReceiptedOrderResponseList();

		if (items.size() > 0)
			return items.get(0).PurchaseOrderHeader.SupplierName;

		return "";

	}

	/**
	 * Built from the current response list, so it shrinks as orders are submitted.
	 */
	protected int[] getOrderNumbers() {
		ArrayList<GoodsReceiptedPurchaseOrderResponseDataModel> items = getAppData().getGoodsReceiptedOrderResponseList();
		int[] orders = new int[items.size()];
		for (int i = 0; i < items.size(); i++) {
			GoodsReceiptedPurchaseOrderResponseDataModel item = items.get(i);
			orders[i] = item.PurchaseOrderHeader.PurchaseOrderNumber;
		}
		return orders;
	}

	/**
	 * Returns the first order's notes that are not blank after trimming, or "" if none are.
	 */
	protected String getInwardsGoodsNotes() {
		for (GoodsReceiptedPurchaseOrderResponseDataModel model : getAppData().getGoodsReceiptedOrderResponseList()) {
			if (model.PurchaseOrderHeader.Notes != null && model.PurchaseOrderHeader.Notes.trim().length() > 0)
				return model.PurchaseOrderHeader.Notes;
		}
		return "";
	}

	/**
	 * The totals below walk every line returned by getGoodsReceivedPurchaseOrderLines; the summary
	 * reads them.
	 */
	protected double getTotalOrdered() {
		double nQuantity = 0;
		ArrayList<GoodsReceiptedPurchaseOrderLine> items = getAppData().getGoodsReceiptedPurchaseOrderLines();
		for (GoodsReceiptedPurchaseOrderLine line : items) {
			nQuantity += line.OrderQuantity;
		}
		return nQuantity;
	}

	protected double getTotalScanned() {
		double nScanned = 0;
		ArrayList<GoodsReceiptedPurchaseOrderLine> items = getAppData().getGoodsReceiptedPurchaseOrderLines();
		for (GoodsReceiptedPurchaseOrderLine line : items) {
			nScanned += line.getPickedQty();
		}
		return nScanned;
	}

	protected double getTotalPreviouslyScanned() {
		double nPreviouslyScanned = 0;
		ArrayList<GoodsReceiptedPurchaseOrderLine> items = getAppData().getGoodsReceiptedPurchaseOrderLines();
		for (GoodsReceiptedPurchaseOrderLine line : items) {
			nPreviouslyScanned += line.PreviouslyScannedQuantity;
		}
		return nPreviouslyScanned;
	}

	/**
	 * Adds the damaged, expiry-date and incorrect-supply quantities of every line.
	 */
	protected double getTotalExceptions() {
		double nExceptions = 0;
		ArrayList<GoodsReceiptedPurchaseOrderLine> items = getAppData().getGoodsReceiptedPurchaseOrderLines();
		for (GoodsReceiptedPurchaseOrderLine line : items) {
			nExceptions += line.ExceptionsDamagedGoodsQuantity;
			nExceptions += line.ExceptionsExpiryDateQuantity;
			nExceptions += line.ExceptionsIncorrectSupplyQuantity;
		}
		return nExceptions;
	}

	@Override
	public void onBatchPickingComplete(String batchNumber, Calendar aExpiryDate) {
		// The batch and expiry go onto the expanded line, not necessarily the line the dialog was
		// opened for.
		GoodsReceiptedPurchaseOrderLine line = mToPickFragment.getAdapter().getExpanded();
		line.setBatchCodeAndExpiryDate(batchNumber, aExpiryDate);
		mToPickFragment.getAdapter().notifyDataSetChanged();
		// One unit is picked automatically only when the dialog came from a scan and custom scan
		// quantities are off; otherwise the user picks separately.
		if (mBatchTrackerFragment.getScanPickItem() && ConfigSettingsManager.getInstance().isScanPickCustomQtysEnabled() == false) {
			scanPickItem(line, null, 1.0);
		}

	}

	@Override
	public void OnGoodsReceiptedSerialTrackingComplete(String serialNumber) {
		// Empty results are ignored. A serial is registered both in the shared list (for duplicate
		// checks) and on the line (for submission) before the pick.
		if (serialNumber != null && serialNumber.length() > 0) {
			GoodsReceiptedPurchaseOrderLine line = mToPickFragment.getAdapter().getExpanded();
			getAppData().addGoodsReceiptedStockSerial(line.Stockcode, serialNumber);
			line.addStockSerial(serialNumber);
			// In multiple-serial mode an open dialog gets the refreshed serial list for this
			// stockcode, so the user sees each serial as it is added.
			if (ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled() == true && mSerialTrackerFragment != null
					&& mSerialTrackerFragment.getDialog() != null && mSerialTrackerFragment.getDialog().isShowing())
				mSerialTrackerFragment.updateSerialList(getAppData().getGoodsReceiptedSerialNumbersForStockcode(line.Stockcode));

			// Manual mode picks one unit through doManualPick; otherwise the serial is passed as
			// the barcode to scanPickItem.
			if (mSerialTrackingManualMode)
				doManualPick(1, serialNumber);
			else
				scanPickItem(line, serialNumber, 1.0);
		}
	}

	/**
	 * Rejects a null or empty serial, the dialog's placeholder label, and any serial already known
	 * for the stockcode.
	 */
	private Boolean validateSerialNumber(String serialNumber, String stockCode) {
		if (serialNumber == null || serialNumber.length() == 0)
			return false;

		if (serialNumber.equals(getResources().getString(R.string.serial_tracking_dialog_required_label)))
			return false;

		boolean bDuplicate = getAppData().isGoodsReceiptedStockSerialKnown(stockCode, serialNumber);

		return !bDuplicate;
	}

	@Override
	public void OnNumberKeypadComplete(double quantity) {
		// Keypad quantities go through the same preview step as other manual picks.
		doPreviewManualPick(quantity);
	}

	private void showSelectBarcodeDialog() {
		// Uses the stockcode of the line currently selected in the to-receipt list.
		PrintBarcodeDialog dialog = PrintBarcodeDialog.newInstance(mToPickFragment.getSelectedOrderLine().Stockcode,
				PrintBarcodeDialog.PrintDialogType.GoodsReceipting);
		dialog.show(getFragmentManager(), "dialog");
	}

	public void openExceptionsDialog() {
		GoodsReceiptedExceptionsDialogFragment fragment = new GoodsReceiptedExceptionsDialogFragment();
		// The dialog gets the to-receipt fragment and its selected line; the exception quantities
		// it records are later summed and submitted.
		fragment.setPrev(getToPickFragment());
		fragment.setLine(getToPickFragment().getSelectedOrderLine());
		fragment.show(getSupportFragmentManager(), "GoodsReceiptedExceptionsDialogFragment");
	}

	/**
	 * Alerts only on a non-success status or an unparseable reply; success is silent.
	 */
	public class BatchcodePrintRequestResponseListener implements NetworkComm.TaskResponseListener {

		public BatchcodePrintRequestResponseListener(Context context) {

		}

		@Override
		public void onTaskResponse(int taskId, String response, Object data) {
			BaseResponseDataModel part = null;
			try {
				part = gson.fromJson(response, BaseResponseDataModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (part != null) {
				if (part.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					showAlert(part.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	public void sendPrintReceiptedBatchcodeRequest(String clarityBarcode, String batchCode, double quantity){
		// Sends printer id -1 and the stockcode of the line currently selected in the to-receipt
		// list.
		getWebService().RequestClarityLabelPrint(this, clarityBarcode, -1, mToPickFragment.getSelectedOrderLine().Stockcode,
				batchCode, quantity, new BatchcodePrintRequestResponseListener(this));
	}

	@Override
	public void handleStockImage(StockImageResponseDataModel stockImage) {
		for (GoodsReceiptedPurchaseOrderLine orderLine : getToPickFragment().getAdapter().getItems()) {
			// Stockcodes are matched case-insensitively, and only on to-receipt lines that have no
			// picture yet, so an existing image is never replaced.
			if (orderLine != null && orderLine.Stockcode.equalsIgnoreCase(stockImage.Stockcode)) {
				if (orderLine.PictureBase64 == null) {
					orderLine.PictureBase64 = stockImage.Base64Image;
					orderLine.NoImage = stockImage.NoImage;
					getToPickFragment().getAdapter().notifyDataSetChanged();
				}
			}
		}
	}
}
