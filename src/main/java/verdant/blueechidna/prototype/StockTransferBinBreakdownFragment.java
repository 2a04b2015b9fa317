/*
 * Shows the bins that hold one stock item for a multi-bin stock transfer, loaded from the server,
 * and passes the bin the user taps back to the hosting activity. The host must call setParent,
 * setStockItem and setLocation, plus the replenishment setters if needed, before the fragment is
 * created, because onCreate builds the request and starts the fetch at once. The response listener
 * filters and sorts mStockItemSummaries, may auto-select the replenish bin, hands the list to the
 * pending fragment and binds the list view. onActivityCreated binds the list only if the data was
 * already loaded when it runs. A static progress dialog both shows that a fetch is running and
 * blocks a second fetch from starting.
 */
package verdant.blueechidna.prototype;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class StockTransferBinBreakdownFragment extends Fragment {
	protected StockTransferBinBreakdownAdapter mAdapter;
	protected BaseFragmentActivity mParent;
	protected ListView mBinListView;
	protected ArrayList<StockItemSummary> mStockItemSummaries;

	/**
	 * Static, so it is shared by every instance; getStockTransferBinList returns early while any
	 * instance's dialog is showing.
	 */
	private static ProgressDialog mProgressDialog;
	private DefaultHttpClient hc;
	private BaseRequestDataModel mBaseRequestDataModel;
	private ApplicationSettings as = ApplicationSettings.Instance();
	private String mReplenishBincode;
	private StockItemSummary stockItem;
	
	/**
	 * -1 means not yet set; getStockTransferBinList throws a RuntimeException if it is still -1.
	 */
	private int mLocation = -1;
	/**
	 * Sort direction for the next header click; it flips after each click.
	 */
	private boolean mSortAscending = true;
	/**
	 * When true, the replenish bin stays in the list and is picked automatically once the bins
	 * arrive.
	 */
	private boolean mDoReplenishment = false;
	
	protected void setParent(BaseFragmentActivity parent) {
		mParent = parent;
	}
	
	public void setReplenishBincode(String replenishBincode) {
		mReplenishBincode = replenishBincode;
	}
	
	public void setDoReplenishment(boolean doReplenishment) {
		mDoReplenishment = doReplenishment;
	}

	public void setLocation(int location) {
		mLocation = location;
	}

	public int getLocation() {
		return mLocation;
	}

	protected StockItemSummary getStockItem() {
		return stockItem;
	}
	
	protected void setStockItem(StockItemSummary stockItem) {
		this.stockItem = stockItem;
	}
	
	protected StockTransferBinBreakdownAdapter getAdapter() {
		return mAdapter;
	}
	protected ArrayList<StockItemSummary> getStockItemSummaries() {
		return mStockItemSummaries;
	}
	
	/**
	 * Subtracts summary.NewQty from every entry whose StockCode contains summary.StockCode and
	 * whose bin SeqNo matches, e.g. Qty 10 with NewQty 3 leaves 7.
	 */
	protected void updateStockItemQty(StockItemSummary summary) {
		for (StockItemSummary item : mStockItemSummaries) {
			if (item.StockCode.contains(summary.StockCode)
					&& item.Bin.SeqNo == summary.Bin.SeqNo) {
				// Remove the selected quantity from the pending bin.
				item.Qty -= summary.NewQty;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.stock_transfer_bin_breakdown,
				container, false);
		// The host must be a NewMultibinStockTransferActivity, or this cast throws
		// ClassCastException.
		NewMultibinStockTransferActivity parent = (NewMultibinStockTransferActivity)mParent;
		
		mBinListView = (ListView) rootView.findViewById(R.id.multibin_stocktake_bin_list);
		// Depending on whether its from van to bin or the opposite direction,
		// the data displayed in the list is different.
		// In addition, the header we display differs between a serial tracked
		// item and a batch tracked item.
		// Display a different header depending on whether if it's batch or
		// quantity tracked.
		View header;
		// The batch header is used only outside ToBin mode and only for batch-tracked items; only
		// that header has a clickable batch code column for sorting.
		if (parent.getAddItemState() != JobsSelectStockItemActivity.AddItemStateEnum.ToBin
				&& stockItem.isBatchTracked()) {
			header = View.inflate(mParent,
					R.layout.stock_transfer_bin_breakdown_batch_header, null);
			TextView binCode = (TextView) header
					.findViewById(R.id.multibin_stocktake_bin_list_batch_code);
			binCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					// Sorts with the current flag and then flips it, so the first click sorts
					// ascending and the second descending.
					sortByBatchAndBinCode(mSortAscending);
					mSortAscending = !mSortAscending;
					mAdapter.notifyDataSetChanged();
				}
			});
		}
		else {
			header = View.inflate(mParent,
					R.layout.stock_transfer_bin_breakdown_header, null);
		}
		// Added here, before either place that calls setAdapter. The header row carries null data,
		// which the click handler relies on.
		mBinListView.addHeaderView(header);
		mBinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header row occupies position 0, so getItemAtPosition returns null there.
				StockItemSummary listItem = (StockItemSummary)mBinListView.getItemAtPosition(position);
				if (listItem == null) {
					// Ignore; user has clicked on the header.
					return;
				}
				// Copies the required-to-van quantity from the item being transferred onto the
				// chosen bin row, so the activity receives it with the selection.
				if (ConfigSettingsManager.getInstance()
						.getIHJobEnabled()) {
					listItem.IHRequiredTransferToVanQty = getStockItem().IHRequiredTransferToVanQty;
				}
				
				NewMultibinStockTransferActivity activity = (NewMultibinStockTransferActivity)mParent;
				// In ToBin mode, a bin with the same SeqNo as the source bin is refused with an
				// alert.
				if (activity.getAddItemState() == JobsSelectStockItemActivity.AddItemStateEnum.ToBin && stockItem.Bin.SeqNo == listItem.Bin.SeqNo) {
					activity.showAlert("You cannot transfer an item into the same bin it came from.");
					return;
				}
				activity.doScanClick(listItem, activity.getAddItemState());
			}
		});
		
		// Hide the new and other item buttons.
		Button button = (Button) rootView.findViewById(R.id.multibin_stocktake_list_button_other);
		// Only bins can be chosen here, so the new-item and other-item buttons are hidden.
		button.setVisibility(View.GONE);
		button = (Button) rootView.findViewById(R.id.multibin_stocktake_list_button_new_item);
		button.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the data has not arrived yet, the response listener binds the adapter later instead.
		if(mBinListView!=null && mStockItemSummaries!=null) {
			mAdapter = new StockTransferBinBreakdownAdapter(mParent,
					R.layout.multibin_stocktake_bin_breakdown_item,
					mStockItemSummaries);
			mBinListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads mParent.mUser, so setParent must already have been called.
		super.onCreate(savedInstanceState);
		// Construct Base Request Object.
		mBaseRequestDataModel = new BaseRequestDataModel(
				mParent.mUser.UserId,
				Installation.id(mParent.getApplicationContext()));

		// Start loading bins.
		getStockTransferBinList();
	}
	
	public void getStockTransferBinList() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}
		mProgressDialog = ProgressDialog.show(mParent, "Please wait...",
				"Fetching bins ...", true);
		
		// This check runs after the progress dialog is shown, so a missing location throws while
		// the dialog is visible.
		int location = getLocation();
		if (location == -1) {
			throw new RuntimeException("getStockTransferBinList: Please set warehouse location on creation.");
		}
		StockTransferStockListRequestDataModel stockTransferStockListRequestDataModel = new StockTransferStockListRequestDataModel(
				mBaseRequestDataModel, -1, -1, null, false, location, stockItem.StockCode);
		// Asks the server to include bin details for each stock row of the given item and
		// location.
		stockTransferStockListRequestDataModel.IncludeBinDetails = true;
		String reqJson = mParent.gson.toJson(stockTransferStockListRequestDataModel);

		// The HTTP client comes from the application object, so requests share it.
		ScannerSettingsApplication scannerSettingsApplication = (ScannerSettingsApplication) mParent
				.getApplicationContext();
		hc = scannerSettingsApplication.getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString()
				+ "RequestStockTransferStockList/";
		NetworkComm.TaskResponseListener taskResponseListener = new StockTransferBinListRequestResponseListener();
		// Request code 0. The server response timeout comes from ConfigSettingsManager.
		new NetworkComm(hc, localContext, taskResponseListener, 0, reqJson,
				url, "").startWithTimeLimit(ConfigSettingsManager.getInstance()
				.getServerResponseTimeout());
	}

	public class StockTransferBinListRequestResponseListener implements
			NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int requestCode, String response,
				Object retentionObject) {
			StockTransferStockListResponseDataModel resp = null;
			// A JSON parse failure leaves resp null, which takes the no-connection branch below.
			try {
				resp = mParent.gson.fromJson(response,
						StockTransferStockListResponseDataModel.class);
			} catch (Exception ex) {
				resp = null;
			}
			// Dismissed before the response is checked, so the dialog closes on success and on
			// every error.
			mProgressDialog.dismiss();
			if (resp != null) {
				// Populate stock item summaries if success.
				if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// Replaced on each successful response; if StockItems is null the list stays
					// empty and is not sorted.
					mStockItemSummaries = new ArrayList<StockItemSummary>();
					if (resp.StockItems != null) {
						// Leave out the bin being transferred from, and the replenish
						// bin unless a replenishment is being done.
						for (StockItemSummary stockItemSummary : resp.StockItems) {
							boolean skip = false;
							// In ToBin mode, the source bin is left out by matching BinCode.
							if (((NewMultibinStockTransferActivity)mParent).getAddItemState() == JobsSelectStockItemActivity.AddItemStateEnum.ToBin &&
									stockItem.Bin.BinCode.equals(stockItemSummary.Bin.BinCode)) {
								skip = true;
							}
							// Entries in the replenish bin are left out when no replenishment is
							// being done.
							if (mReplenishBincode != "" && !mDoReplenishment &&
									stockItemSummary.BinCode != null && stockItemSummary.BinCode.equals(mReplenishBincode) ) {
								skip = true;
							}
							if (!skip) {
								mStockItemSummaries.add(stockItemSummary);
							}
						}
						// Uses the current direction, so a reload keeps the order the user last
						// picked.
						sortByBatchAndBinCode(mSortAscending);
					}
					// During a replenishment, the first entry in the replenish bin is passed to
					// doScanClick, and the break stops any later match.
					if (mReplenishBincode != "" && mDoReplenishment) {
						for (StockItemSummary item : mStockItemSummaries) {
							if (item.BinCode != null && item.BinCode.equals(mReplenishBincode)) {
								NewMultibinStockTransferActivity activity = (NewMultibinStockTransferActivity)mParent;
								activity.doScanClick(item, activity.getAddItemState());
								break;
							}
						}
					}
					
					// The view may not exist yet if the response arrives before onCreateView;
					// onActivityCreated binds the list in that case.
					if (mBinListView != null) {

						NewMultibinStockTransferActivity activity = (NewMultibinStockTransferActivity)mParent;
						// The pending fragment receives the same filtered list along with the
						// current direction.
						activity.getStockTransferPendingFragment()
								.updateStockItemList(mStockItemSummaries, activity.getAddItemState());
						// In ToBin mode the adapter is built from getUniqueBins; otherwise it uses
						// mStockItemSummaries directly.
						if (activity.getAddItemState() == JobsSelectStockItemActivity.AddItemStateEnum.ToBin) {
							mAdapter = new StockTransferBinBreakdownAdapter(
									mParent,
									R.layout.multibin_stocktake_bin_breakdown_item,
									getUniqueBins());
							mBinListView.setAdapter(mAdapter);
						} else {
							mAdapter = new StockTransferBinBreakdownAdapter(
									mParent,
									R.layout.multibin_stocktake_bin_breakdown_item,
									mStockItemSummaries);
							mBinListView.setAdapter(mAdapter);
						}
					}
				} else {
					// Application level error.
					mParent.showAlert(resp.StatusMessage);
				}
			} else {
				// Reached when the response is missing or cannot be parsed.
				mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Returns the filtered summary list that the ToBin adapter displays.
	 */
	private ArrayList<StockItemSummary> getUniqueBins() {
		return mStockItemSummaries;
	}

	/**
	 * Orders rows by batch code, ignoring case, then by bin code when the batch codes tie or
	 * either is null. For example, rows (b1, A2) and (B1, a1) tie on batch, so a1 sorts before A2
	 * when ascending. Descending uses the reverse of the same comparator.
	 */
	private void sortByBatchAndBinCode(boolean sortAscending) {
		// Does nothing before the first successful load.
		if (mStockItemSummaries == null) {
			return;
		}
		Comparator<StockItemSummary> itemSummaryCompartor = new Comparator<StockItemSummary>() {
			@Override
			public int compare(StockItemSummary lhs, StockItemSummary rhs) {
				int ret = 0;
				// If either batch code is null, the batch comparison is skipped and ret stays 0,
				// so the bin code decides the order.
				if (lhs.BatchCode != null && rhs.BatchCode != null) {
					ret = lhs.BatchCode.compareToIgnoreCase(rhs.BatchCode);
				}
				
				if (lhs.BinCode != null && rhs.BinCode != null) {
					if (ret == 0) {
						ret = lhs.BinCode.compareToIgnoreCase(rhs.BinCode);
					}
				}
				return ret;
			}
		};

		if (sortAscending) {
			Collections.sort(mStockItemSummaries, itemSummaryCompartor);
		}
		if (!sortAscending) {
			Collections.sort(mStockItemSummaries, Collections.reverseOrder(itemSummaryCompartor));
		}
	}

}
