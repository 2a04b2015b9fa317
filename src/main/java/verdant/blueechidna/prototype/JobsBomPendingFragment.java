/*
 * Keeps the stock items picked for a job's bills of materials until they are uploaded, and lets
 * the user filter, remove and upload them. Items arrive through addStockItemSummary and are merged
 * into mStockItems by stock code and BOM name. updateFilteredStockItemList then copies the entries
 * matching the spinner choice into mStockItemsFiltered, which the list adapter shows. Each add or
 * remove also pushes the quantity change back to the add-items fragment of the owning
 * JobsBomMainActivity. setParent must be called before onCreateView, because the adapter, the
 * dialogs, JSON handling and the BOM request all use the parent.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.BillofMaterialsHeader;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobStockItemsImportRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobStockItemsImportResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMHeadersResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsBomPendingFragment extends Fragment {
	/**
	 * Full pending list: it is what gets uploaded, and removal and merging work on it; the
	 * filtered list below only holds references to the same objects.
	 */
	private ArrayList<StockItemSummary> mStockItems = new ArrayList<StockItemSummary>();
	private ArrayList<StockItemSummary> mStockItemsFiltered = new ArrayList<StockItemSummary>();
	private JobsBomPendingListAdapter mAdapter;
	private ListView mListView;

	private ApplicationSettings as = ApplicationSettings.Instance();

	/**
	 * Static, so one dialog is shared by every instance; while it is showing,
	 * doUploadPendingItemsToExo returns at once and a second tap sends nothing.
	 */
	private static ProgressDialog mProgressDialog;
	private DefaultHttpClient hc;

	private BaseFragmentActivity mParent;
	/**
	 * The cast means the parent must be a JobsBomMainActivity, or a ClassCastException is thrown
	 * here.
	 */
	public void setParent(final BaseFragmentActivity mParent_) {
		mParent = mParent_;
		mJobsBomMainActivity = (JobsBomMainActivity)mParent_;
	}

	private BaseRequestDataModel mBaseRequestDataModel;
	private Spinner mBomSpinner;
	private ArrayList<BillofMaterialsHeader> mBOMs = new ArrayList<BillofMaterialsHeader>();

	private JobsBomMainActivity mJobsBomMainActivity;
	/**
	 * These labels sit in the spinner beside BOM codes and are told apart only by string equality
	 * in updateFilteredStockItemList.
	 */
	private String mBomFilterAllItems = "All Items";
	private String mBomFilterNonBomItems = "Non-BOM Items";
	private String mBomFilterEXOItems = "EXO Items";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a parent, mBaseRequestDataModel stays null and is serialized as it is by the
		// later requests.
		if(mParent != null) {
			mBaseRequestDataModel = new BaseRequestDataModel(
					mParent.mUser.UserId,
					Installation.id(mParent.getApplicationContext()));
		}
	}

	protected ArrayList<StockItemSummary> getPendingStockItems() {
		return mStockItems;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jobs_bom_pending_fragment, container, false);

		mListView = (ListView) view.findViewById(R.id.jobs_bom_pending_fragment_listview);
		mBomSpinner = (Spinner)view.findViewById(R.id.jobs_bom_pending_bom);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
				// The row object comes from the filtered list, but it is the same reference held
				// in mStockItems, so removal by reference finds it.
				final StockItemSummary stockitem = (StockItemSummary) parent.getItemAtPosition(pos);
				AlertDialog.Builder adb = new AlertDialog.Builder(mParent)
				.setTitle("Remove entry")
				.setMessage("Do you want to remove this entry from the list?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeStockItemSummary(stockitem);
						mAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert);
				adb.show();
			}
		});
		// Bound to mStockItemsFiltered, so the screen shows only the entries that match the
		// current spinner choice.
		mAdapter = new JobsBomPendingListAdapter(mParent, R.layout.jobs_pending_list_item, mStockItemsFiltered);
		mListView.setAdapter(mAdapter);

		Button upload = (Button) view.findViewById(R.id.jobs_bom_pending_fragment_upload_button);
		if(upload != null) {
			upload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The upload depends on the full list, not on what the filter shows, so it
					// runs even when the filtered view is empty.
					if(mStockItems.size() > 0) {
						doUploadPendingItemsToExo();
					}
				}});
		}

		mBomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				updateFilteredStockItemList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		// Sent each time the view is created; the spinner stays empty until the response fills it.
		getBOMsFromServer();
		return view;
	}

	private void updateFilteredStockItemList() {
		// Rebuilds the visible list from scratch, with checks in this order: "Non-BOM Items" keeps
		// entries whose BomName equals the activity's mBomNameForNonBomItem, "EXO Items" keeps
		// entries with a null or empty BomName, and any other choice keeps entries whose BomName
		// equals the selected BOM code. Because the branches are else-if, each entry is added at
		// most once.
		mStockItemsFiltered.clear();
		// The spinner is empty until the BOM list response arrives; all items are shown until then.
		Object selectedItem = mBomSpinner.getSelectedItem();
		String selectedBom = selectedItem != null ? selectedItem.toString() : mBomFilterAllItems;
		for(StockItemSummary sis: mStockItems){
			if(selectedBom.equals(mBomFilterAllItems)){
			mStockItemsFiltered.add(sis);
			}else if(selectedBom.equals(mBomFilterNonBomItems) && sis.BomName != null && sis.BomName.equals(mJobsBomMainActivity.mBomNameForNonBomItem)){
				mStockItemsFiltered.add(sis);
			}else if(selectedBom.equals(mBomFilterEXOItems) && (sis.BomName == null || sis.BomName.length() == 0) ){
				mStockItemsFiltered.add(sis);
			}else if(selectedBom.equals(sis.BomName)){
				mStockItemsFiltered.add(sis);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void addStockItemSummary(StockItemSummary sis, Batch selectedBatch, ArrayList<String> serialNoList, String bomName) {
		// The pending entry is a new object with the given BOM name. It gets a batch code only for
		// batch-tracked items, and serial codes only for serial-tracked items whose
		// isSerialTrackIn is true.
		StockItemSummary si = new StockItemSummary(sis);
		si.BomName = bomName;
		if(sis.IsBatchTracked) {
			if(selectedBatch != null) {
				si.BatchCode = selectedBatch.BatchCode;
			}
		} else if(sis.IsSerialTracked && sis.isSerialTrackIn()){
			if(serialNoList != null){
				for(String serialNo: serialNoList){
					si.SerialCodes.add(serialNo);
				}
			}
		}

		boolean found = false;
		for(StockItemSummary ssi : mStockItems) {
			// An entry with the same stock code and BOM name absorbs the new quantity: 2 already
			// pending plus a scan of 3 gives 5. The new object is then never added to the list.
			if(ssi.StockCode.equals(si.StockCode) && ssi.BomName.equals(si.BomName)) {
				found = true;
				ssi.NewQty += si.NewQty;
				mJobsBomMainActivity.updateAddItemsFragmentFromPending();
				break;
			}
		}
		if(!found) {
			mStockItems.add(si);
		}

		updateFilteredStockItemList();
		// Passes si, which carries only this scan's quantity, so the add-items fragment is
		// adjusted by the added amount and not by the merged total.
		updateStockItemSummaryInList(selectedBatch, si);
		mJobsBomMainActivity.playSound(BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
	}

	protected void removeStockItemSummary(StockItemSummary sis) {
		mStockItems.remove(sis);
		// Negating the quantity lets the same update path subtract instead of add: removing an
		// entry of 5 applies -5 to the add-items fragment. The object is already out of the list,
		// so the sign change is never shown.
		sis.NewQty = -sis.NewQty;

		Batch selectedBatch = null;
		// A Batch is rebuilt from the stored code only so the quantity update can target the same
		// batch; entries without a batch pass null.
		if(sis.BatchCode != null) {
			selectedBatch = new Batch();
			selectedBatch.BatchCode = sis.BatchCode;
		}

		updateStockItemSummaryInList(selectedBatch, sis);
		updateFilteredStockItemList();
		mJobsBomMainActivity.playSound(BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
	}

	private void updateStockItemSummaryInList(final Batch selectedBatch, final StockItemSummary sis) {
		mJobsBomMainActivity.updateStockItemQty(mJobsBomMainActivity.getJobsBomAddItemsFragment().getStockItems(), sis, selectedBatch, true);
		mJobsBomMainActivity.getJobsBomAddItemsFragment().getAdapter().notifyDataSetChanged();
		mJobsBomMainActivity.updateAddItemsFragmentFromPending();
	}

	/**
	 * Sends every pending entry, not only the filtered subset, together with the job number, the
	 * location id and the BOM quantity read from the add-items fragment.
	 */
	private void doUploadPendingItemsToExo() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}
		mProgressDialog = ProgressDialog.show(mParent, "Please wait...", "Uploading to EXO ...", true);

		// serialize stock items
		String msg;
		final JobStockItemsImportRequestDataModel jDataModel = new JobStockItemsImportRequestDataModel(
				mBaseRequestDataModel, 
				mStockItems,
				mJobsBomMainActivity.getJob().JobNo,
				as.getLocationId(mParent),
				mJobsBomMainActivity.getJobsBomAddItemsFragment().getBomQuantity());
		msg = mParent.gson.toJson(jDataModel);

		hc = ((ScannerSettingsApplication)mParent.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext hcontext = new BasicHttpContext();
		final NetworkComm.TaskResponseListener trl = new JobStockItemsImportRequestResponseListener();
		final String url = ApplicationSettings.Instance().getServerString() + "RequestDoJobStockItemsImport/";

		// The reply goes to JobStockItemsImportRequestResponseListener, which clears the lists
		// only on a success status.
		final NetworkComm comm = new NetworkComm(hc, hcontext, trl, 0, msg, url, "");
		comm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	/**
	 * The progress dialog is dismissed before any branch, so it closes in every case. An
	 * unparsable or null reply leaves res null and is reported as a missing Wi-Fi connection,
	 * whatever the status code. On success both lists are cleared and the summary fragment reloads
	 * the job's items.
	 */
	public class JobStockItemsImportRequestResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(final int statusCode, final String message, final Object context) {
			JobStockItemsImportResponseDataModel res = null;
			try {
				res = mParent.gson.fromJson(message, JobStockItemsImportResponseDataModel.class);
			} catch (Exception e) {
			}
			mProgressDialog.dismiss();
			if(res != null) {
				if(res.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					mStockItems.clear();
					mStockItemsFiltered.clear();
					mAdapter.notifyDataSetChanged();
					mJobsBomMainActivity.getJobsSummaryFragment().getJobItems();
					mParent.showAlert("Items successfully imported");
					mJobsBomMainActivity.playSound(BaseFragmentActivity.SoundEnum.PICK_ALL_DONE);
				} else {
					mParent.showAlert(res.StatusMessage);
					mJobsBomMainActivity.playSound(BaseFragmentActivity.SoundEnum.ATTENTION);
				}
			} else {
				mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
				mJobsBomMainActivity.playSound(BaseFragmentActivity.SoundEnum.ATTENTION);
			}
		}
	}

	/**
	 * Sends only the base request model (user and installation id); the reply fills the BOM
	 * spinner.
	 */
	public void getBOMsFromServer() {
		String msg = mParent.gson.toJson(mBaseRequestDataModel);
		hc = ((ScannerSettingsApplication)mParent.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext hcontext = new BasicHttpContext();
		final NetworkComm.TaskResponseListener bomListRequestResponseListener = new JobsBOMListRequestResponseListener();
		final String url = ApplicationSettings.Instance().getServerString()+"RequestBillomatHeadersForJobs/";
		final NetworkComm comm = new NetworkComm(hc, hcontext, bomListRequestResponseListener, 0, msg, url, "");
		comm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	public class JobsBOMListRequestResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(final int statusCode, final String message, final Object context) {
			String errMessage = null;
			// A reply containing this text is shown as a too-many-results alert, and the spinner
			// and BOM list are left unchanged.
			if(message != null && message.contains("The length of the string exceeds the value set on the maxJsonLength property")) {
				mParent.showAlert("Too many results found - please narrow the system stocktake query in EXO");
				return;
			}
			JobsGetBOMHeadersResponseDataModel res = null;
			try {
				res = mParent.gson.fromJson(message, JobsGetBOMHeadersResponseDataModel.class);
			} catch (Exception e) {
			}
			if(res != null) {
				if(res.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					mBOMs.clear();
					if(res.BOMHeaders != null) {
						mBOMs.addAll(res.BOMHeaders);
					}

					// Spinner order is "All Items", then each BOM code in the order the server
					// sent them, then "Non-BOM Items" and "EXO Items". Selecting position 0 starts
					// with every item shown.
					ArrayList<String> bomNames = new ArrayList<String>();
					bomNames.add(mBomFilterAllItems);
					for(BillofMaterialsHeader h : mBOMs) {
						bomNames.add(h.Billcode);
					}
					bomNames.add(mBomFilterNonBomItems);
					bomNames.add(mBomFilterEXOItems);
					ArrayAdapter<String> bomsAdapter = new ArrayAdapter<String>(mParent, android.R.layout.simple_list_item_1, bomNames);
					mBomSpinner.setAdapter(bomsAdapter);
					mBomSpinner.setSelection(0);
				} else {
					errMessage = res.StatusMessage;
				}
			} else {
				// A failed parse and a missing reply both end up here, so any unreadable response
				// is reported as a connection problem.
				errMessage = "There does not appear to be a Wi-Fi connection.  Please try again.";
			}

			if(errMessage != null) {
				mParent.showAlert(errMessage);
			}
		}
	}
}
