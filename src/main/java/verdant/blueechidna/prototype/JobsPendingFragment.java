/*
 * Keeps the list of stock items the user has picked as pending in one of three flows: jobs,
 * non-multibin stock transfer or multibin stock transfer. The flow is chosen by the usage type,
 * which must be set before setParent, and setParent must run before onCreate and onCreateView
 * because both read the parent. Adding or removing an entry copies or negates the summary and
 * pushes the quantity change into the parent's other lists, bin breakdowns and batch dialog,
 * refreshing each adapter. The button submits the list: an import request for jobs, or the
 * parent's transfer dialog for transfers. Each submit serializes the list with the parent's Gson,
 * posts it through NetworkComm under the configured timeout, and an inner listener parses the
 * reply, clears the list on success and shows an alert.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobStockItemsImportRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobStockItemsImportResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.NonMultibinStockTransferRequestDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsPendingFragment extends Fragment
{
	/**
	 * Fetched again from the application data at each submit rather than kept from creation.
	 */
	private DefaultHttpClient hc;
	private BaseFragmentActivity parent;
	/**
	 * Only the one of these three typed parents that matches uType is set by setParent; the other
	 * two stay null, so every call through them sits behind a uType check.
	 */
	private JobsSelectStockItemActivity jobsParent;
	private NonMultibinStockTransferActivity stockTransferParent;
	private NewMultibinStockTransferActivity multibinStockTransferParent;
	private ListView mStockListView;
	private ArrayList<StockItemSummary> mStockItems;
	private BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * Static, so one progress dialog is shared by all instances; while it is showing, each submit
	 * method returns early, which blocks a second request until a listener dismisses it.
	 */
	private static ProgressDialog mProgressDialog;
	private JobItemsPendingAdapter mAdapter;
	/**
	 * Must be set through setUsageType before setParent, because setParent picks its cast from
	 * this value.
	 */
	private ApplicationData.UsageType uType;
	private ApplicationSettings as = ApplicationSettings.Instance();
	
	
	public JobsPendingFragment()
	{
		// Created here so the adapter and getStockItems never see a null list, even before any
		// item is added.
		mStockItems = new ArrayList<StockItemSummary>();
	}
	
	public void setUsageType(ApplicationData.UsageType t)
	{
		uType = t;
	}
	
	protected ArrayList<StockItemSummary> getStockItems(){
		return mStockItems;
	}
	
	/**
	 * Casts the activity to the typed parent for the current flow; an unset usage type, or any
	 * type other than the three handled here, throws.
	 */
	protected void setParent(BaseFragmentActivity a)
	{
		parent = a;
		if (uType == ApplicationData.UsageType.Jobs) {
			jobsParent = (JobsSelectStockItemActivity)a;
		} else if (uType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
			stockTransferParent = (NonMultibinStockTransferActivity)a;
		} else if (uType == ApplicationData.UsageType.MultiBinStockTransfer) {
			multibinStockTransferParent = (NewMultibinStockTransferActivity)a;
		} else {
			throw new RuntimeException("Unhandled usage type");
		}
		
	}

	/**
	 * Builds a fresh summary instead of storing ssi, so the pending entry is separate from the row
	 * it came from. With source NewQty 3, the entry holds 3, and that 3 is then pushed into the
	 * parent's lists by updateStockItemSummaryInList.
	 */
	protected void addStockItemSummary(StockItemSummary ssi, Batch batch, ArrayList<String> checkedSerialCodes, JobsSelectStockItemActivity.AddItemStateEnum st, boolean increase) {
		StockItemSummary s = new StockItemSummary();
		s.StockCode = ssi.StockCode;
		s.setDescription(ssi.getDescription());
		s.NewQty = ssi.NewQty;
		s.Status = ssi.Status;
		// Bins are cloned only when multibin is enabled and the status is "S" in either case; the
		// to-bin is also cloned in the multibin transfer flow.
		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			if (ssi.Status.toUpperCase().equals("S")) {
				s.BinCode = ssi.BinCode;
				s.Bin = ssi.Bin.clone();
				if (uType == ApplicationData.UsageType.MultiBinStockTransfer)
					s.ToBin = ssi.ToBin.clone();
			}
		}
		// A batch-tracked item takes the chosen batch's code, falling back to the source's code
		// when no batch is given; a serial-tracked-in item copies each checked serial code
		// instead.
		if (ssi.IsBatchTracked) {
			s.BatchCode = batch != null ? batch.BatchCode : ssi.BatchCode;
		} else if (ssi.IsSerialTracked && ssi.isSerialTrackIn()) {
			for (String s2 : checkedSerialCodes) {
				s.SerialCodes.add(s2);
			}
		}
		// The entry is appended before the quantity update, so the lists refreshed below already
		// see it.
		mStockItems.add(s);
		updateStockItemSummaryInList (batch, st, s);    
		// Adding to a to-bin in the multibin flow sends the user back to the from-bin fragment.
		if ((st == JobsSelectStockItemActivity.AddItemStateEnum.ToBin || st == JobsSelectStockItemActivity.AddItemStateEnum.ToBinOtherBin) && uType == ApplicationData.UsageType.MultiBinStockTransfer) {
			//once the item is added to a to bin, jump all the way back to
			// the from bin fragment
			multibinStockTransferParent.goBackToFromBinFragment();		
		}
		// In the jobs flow the bin breakdown is closed once an item is added.
		if (jobsParent != null)
			jobsParent.closeBinBreakdownFragment();
	}

	/**
	 * Replays every pending entry against a newly loaded list so its quantities account for items
	 * already pending. The batch is rebuilt from the stored code alone; for a usage type with no
	 * branch here, nothing is applied.
	 */
	protected void updateStockItemList(ArrayList<StockItemSummary> toBeUpdated, JobsSelectStockItemActivity.AddItemStateEnum st) {
		for (StockItemSummary s : mStockItems) {
			Batch b = null;
			if (s.BatchCode != null) {
				b = new Batch();
				b.BatchCode = s.BatchCode;
			}
			if (uType == ApplicationData.UsageType.Jobs) {
				jobsParent.updateStockItemQty(toBeUpdated, s, b, st, true);
			} else if (uType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
				stockTransferParent.updateStockItemQty(toBeUpdated, s, b, true);
			} else if (uType == ApplicationData.UsageType.MultiBinStockTransfer) {
				multibinStockTransferParent.updateStockItemQty(toBeUpdated, s, b, st, true);
			}
		}
	}
	
	/**
	 * Applies each pending entry to a bin list through the multibin parent, so it relies on the
	 * multibin flow having set that parent.
	 */
	protected void updateBins(ArrayList<Bin> toBeUpdated){
		for (StockItemSummary s : mStockItems) {
			multibinStockTransferParent.updateBinQty(toBeUpdated, s);
		}
	}
	
	/**
	 * Replays only entries with ss's stock code, and in Bin state only those in the bin with the
	 * same SeqNo; StockItem state matches any bin, and other states match nothing. A batch-tracked
	 * entry is applied only when its batch code is among ss's batches, and the break stops after
	 * the first match, so each entry is applied at most once.
	 */
	protected void updateBatchOrSerialQuantitiesForStockItem(ArrayList<StockItemSummary> toBeUpdated,JobsSelectStockItemActivity.AddItemStateEnum st, StockItemSummary ss) {
		for (StockItemSummary s : mStockItems) {
			if (s.StockCode.equals(ss.StockCode) &&
				((st == JobsSelectStockItemActivity.AddItemStateEnum.Bin && s.Bin.SeqNo == ss.Bin.SeqNo) || st == JobsSelectStockItemActivity.AddItemStateEnum.StockItem))
			{
				if (ss.IsBatchTracked) {
					for (Batch b : ss.Batches) {
						if (b.BatchCode.equals(s.BatchCode)) {
							Batch b2 = null;
							if (s.BatchCode != null) {
								b2 = new Batch();
								b2.BatchCode = s.BatchCode;
							}
							if (uType == ApplicationData.UsageType.Jobs) {
								jobsParent.updateStockItemQty(toBeUpdated, s, b2, st, false);
							} else if (uType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
								stockTransferParent.updateStockItemQty(toBeUpdated, s, b2, false);
							} else if (uType == ApplicationData.UsageType.MultiBinStockTransfer) {
								multibinStockTransferParent.updateStockItemQty(toBeUpdated, s, b2, st, false);
							}
							break;
						}
					}
				} else if (ss.IsSerialTracked && ss.isSerialTrackIn()) {
					if (uType == ApplicationData.UsageType.Jobs) {
						jobsParent.updateStockItemQty(toBeUpdated, s, null, st, false);
					} else if (uType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
						stockTransferParent.updateStockItemQty(toBeUpdated, s, null, false);
					} else if (uType == ApplicationData.UsageType.MultiBinStockTransfer) {
						multibinStockTransferParent.updateStockItemQty(toBeUpdated, s, null, st, false);
					}
				}
			}
		}
	}
	
	/**
	 * Pushes ss into the flow's main selection list, then into bin breakdown lists depending on
	 * the add state, then into any open batch dialog. Each list update is followed by
	 * notifyDataSetChanged so the visible list redraws.
	 */
	private void updateStockItemSummaryInList(Batch batch, JobsSelectStockItemActivity.AddItemStateEnum st, StockItemSummary ss) {
		if (uType == ApplicationData.UsageType.Jobs) {
			jobsParent.updateStockItemQty(jobsParent.getJobsSelectStockItemFragment().getStockItems(), ss, batch, JobsSelectStockItemActivity.AddItemStateEnum.StockItem, true);
			jobsParent.getJobsSelectStockItemFragment().getAdapter().notifyDataSetChanged();
		} else if (uType == ApplicationData.UsageType.JobsBOM) {
			jobsParent.updateStockItemQty(jobsParent.getJobsBOMItemFragment().getStockItems(), ss, batch, JobsSelectStockItemActivity.AddItemStateEnum.StockItem, true);
			jobsParent.getJobsBOMItemFragment().getAdapter().notifyDataSetChanged();
		} else if (uType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
			stockTransferParent.updateStockItemQty(stockTransferParent.getStockTransferSelectStockItemFragment().getStockItems(), ss, batch, true);
			stockTransferParent.getStockTransferSelectStockItemFragment().getAdapter().notifyDataSetChanged();
		} else if (uType == ApplicationData.UsageType.MultiBinStockTransfer) {
			multibinStockTransferParent.updateStockItemQty(multibinStockTransferParent.getStockTransferSelectStockItemFragment().getStockItems(), ss, batch, JobsSelectStockItemActivity.AddItemStateEnum.StockItem, true);	
			multibinStockTransferParent.getStockTransferSelectStockItemFragment().getAdapter().notifyDataSetChanged();
			// With the IH job setting on, the multibin flow also steps back once the item is
			// applied.
			if (ConfigSettingsManager.getInstance().getIHJobEnabled()) {
				this.getActivity().onBackPressed();
			}
		}

		// The jobs bin breakdown is updated only in Bin state and only while that fragment exists.
		if (st == JobsSelectStockItemActivity.AddItemStateEnum.Bin && uType == ApplicationData.UsageType.Jobs && jobsParent.getBinBreakdownFragment() != null) {
			jobsParent.updateStockItemQty(jobsParent.getBinBreakdownFragment().getStockItemSummaries(), ss,batch, JobsSelectStockItemActivity.AddItemStateEnum.Bin,true);
			jobsParent.getBinBreakdownFragment().getAdapter().notifyDataSetChanged();
		}
		
		// In the multibin flow the from-bin breakdown is always updated; the to-bin breakdown and
		// the other-bin list are updated only when they exist.
		if ( (st == JobsSelectStockItemActivity.AddItemStateEnum.Bin || st == JobsSelectStockItemActivity.AddItemStateEnum.ToBin || st == JobsSelectStockItemActivity.AddItemStateEnum.ToBinOtherBin)
				&& uType == ApplicationData.UsageType.MultiBinStockTransfer) {
			multibinStockTransferParent.updateStockItemQty(multibinStockTransferParent.getBinBreakdownFragment().getStockItemSummaries(), ss, batch, JobsSelectStockItemActivity.AddItemStateEnum.Bin, true);
			multibinStockTransferParent.getBinBreakdownFragment().getAdapter().notifyDataSetChanged();	
			if (multibinStockTransferParent.getToBinBreakdownFragment() != null) {
				multibinStockTransferParent.updateStockItemQty(multibinStockTransferParent.getToBinBreakdownFragment().getStockItemSummaries(), ss, batch, JobsSelectStockItemActivity.AddItemStateEnum.ToBin, true);
				multibinStockTransferParent.getToBinBreakdownFragment().getAdapter().notifyDataSetChanged();
			}
			if (multibinStockTransferParent.getToBinOtherBinFragment() != null && multibinStockTransferParent.getToBinOtherBinFragment().getBins() != null) {
				multibinStockTransferParent.updateBinQty(multibinStockTransferParent.getToBinOtherBinFragment().getBins(), ss);	
				multibinStockTransferParent.getToBinOtherBinFragment().getAdapter().notifyDataSetChanged();
			}
		}
		
		//the batch select dialog may be open: refresh its data too
		MultiBinStockTransferBatchSelectDialog dialog = null;
		// No branch here selects a dialog for JobsBOM, so dialog stays null for that type.
		if (uType == ApplicationData.UsageType.Jobs) {
			dialog = jobsParent.getBatchSelectDialog();
		} else if (uType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
			dialog = stockTransferParent.getBatchSelectDialog();
		} else if (uType == ApplicationData.UsageType.MultiBinStockTransfer) {
			dialog = multibinStockTransferParent.getBatchSelectDialog();
		}
		// Null when no batch dialog is open.
		if (dialog != null) {
			dialog.getAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes the entry and negates its NewQty so the same update path subtracts it: an entry of 5
	 * becomes -5 and the parent's lists drop by 5. The removed object itself keeps the negated
	 * value.
	 */
	protected void removeStockItemSummary(StockItemSummary s) {
		mStockItems.remove(s);
		s.NewQty = -s.NewQty;
		Batch b = null;
		if (s.BatchCode != null) {
			b = new Batch();
			b.BatchCode = s.BatchCode;
		}
		if (uType == ApplicationData.UsageType.Jobs) {
			updateStockItemSummaryInList(b, jobsParent.getAddItemState(), s);
		} else if (uType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
			// The non-multibin flow always passes StockItem state; the other flows use the
			// parent's current add state.
			updateStockItemSummaryInList(b, JobsSelectStockItemActivity.AddItemStateEnum.StockItem, s);
		} else if (uType == ApplicationData.UsageType.MultiBinStockTransfer) {
			updateStockItemSummaryInList(b, multibinStockTransferParent.getAddItemState(), s);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.jobs_system_pending, container, false);
		mStockListView = (ListView)v.findViewById(R.id.jobs_pending_list);
		// Inflated with the parent as context, which needs setParent to have run first.
		View header = View.inflate(parent, R.layout.jobs_pending_list_header, null);
		TextView binHeader = (TextView)header.findViewById(R.id.jobs_pending_list_header_bin);
		// The bin column is shown only when multibin is enabled.
		if (!ConfigSettingsManager.getInstance().getEnableMultibin()) {
			binHeader.setVisibility(View.GONE);
		}
		
		//adjust headers if it is a multibin stock transfer
		TextView toBinHeader = (TextView)header.findViewById(R.id.jobs_pending_list_header_to_bin);
		TextView descHeader = (TextView)header.findViewById(R.id.jobs_pending_list_header_desc);
		// A multibin transfer hides the description column, relabels the bin column "From Bin" and
		// shows the to-bin column.
		if (uType == ApplicationData.UsageType.MultiBinStockTransfer) {
			descHeader.setVisibility(View.GONE);
			binHeader.setText("From Bin");
			toBinHeader.setVisibility(View.VISIBLE);
		}
		
		// The header occupies position 0 of the list, which the click handler skips.
		mStockListView.addHeaderView(header);
		
		mStockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header; getItemAtPosition resolves any other position to its
				// pending entry.
				if (position > 0) {
					final StockItemSummary ss = (StockItemSummary)parent.getItemAtPosition(position);
					// Uses the fragment's parent field; the listener's own parent parameter
					// shadows it, hence the qualified name.
					new AlertDialog.Builder(JobsPendingFragment.this.parent)
							.setTitle("Remove entry")
							.setMessage("Do you want to remove this entry from the list?")
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { 
									removeStockItemSummary(ss);
									// This adapter is refreshed here because
									// removeStockItemSummary refreshes only the other lists.
									mAdapter.notifyDataSetChanged();
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { 
									// do nothing
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
			}			
		});
		// The button may be missing from the layout, hence the null checks below.
		Button b = (Button)v.findViewById(R.id.jobs_add_pending_items_button);
		// Jobs and JobsBOM submit through doExoImport; the transfer flows relabel the button and
		// open the parent's transfer dialog.
		if (uType == ApplicationData.UsageType.Jobs || uType == ApplicationData.UsageType.JobsBOM) {
			if (b != null) {
				b.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						doExoImport();
					}
					});
			}
		} else if (uType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
			if (b != null) {
				b.setText("Transfer Items");
				b.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						stockTransferParent.showTransferDialog();
					}
				});
			}
		} else if (uType == ApplicationData.UsageType.MultiBinStockTransfer) {
			if (b != null) {
				b.setText("Transfer Items");
				b.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						multibinStockTransferParent.showTransferDialog();
					}
				});
			}
		}
		
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
				
		if (mStockListView != null && mStockItems != null)
		{
			// The adapter wraps mStockItems directly, so later changes to the list show after
			// notifyDataSetChanged.
			mAdapter = new JobItemsPendingAdapter(parent, R.layout.jobs_pending_list_item, mStockItems,uType);
			mStockListView.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Every request model in this class wraps this base model, which holds the parent's user
		// id and the installation id.
		mBaseRequestDataModel = new BaseRequestDataModel(
				parent.mUser.UserId,
				Installation.id(parent.getApplicationContext()));
	}
	
	/**
	 * Allowed only for jobs usage types. Sends the pending list with the job number and the
	 * location id to the import endpoint under request id 0.
	 */
	public void doExoImport(){
		
		if (uType != ApplicationData.UsageType.Jobs && uType != ApplicationData.UsageType.JobsBOM) {
			throw(new RuntimeException("Wrong usage type for this method"));
		}
		// Returns while a submit is in flight so one tap cannot send the same list twice.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		
		mProgressDialog = ProgressDialog.show(parent, "Please wait...", "performing import ...", true);
		JobStockItemsImportRequestDataModel jsiirdm = new 
				JobStockItemsImportRequestDataModel(mBaseRequestDataModel, mStockItems,jobsParent.getJob().JobNo, as.getLocationId(parent),-1);
		String requestString = parent.gson.toJson(jsiirdm);
		hc = ((ScannerSettingsApplication) parent.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		
		String uri = ApplicationSettings.Instance().getServerString() + "RequestDoJobStockItemsImport/";
		
		JobStockItemsImportRequestResponseListener l = new JobStockItemsImportRequestResponseListener();
        NetworkComm n = new NetworkComm(hc, localContext,l,0, requestString, uri, "");
        n.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	public void doMultiBinStockTransfer(int toBinId) {
		if (uType != ApplicationData.UsageType.MultiBinStockTransfer) {
			throw(new RuntimeException("Wrong usage type for this method"));
		}
	}
	
	/**
	 * Sends the pending list with the parent's from-location, the target location and the reason
	 * to the non-multibin endpoint; it shares the same in-flight guard.
	 */
	public void doStockTransfer(int toLocationId, int reasonId) {
		if (uType != ApplicationData.UsageType.NonMultiBinStockTransfer) {
			throw(new RuntimeException("Wrong usage type for this method"));
		}
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		
		mProgressDialog = ProgressDialog.show(parent, "Please wait...", "performing transfer...", true);
		NonMultibinStockTransferRequestDataModel nmbstrrdm = new 
				NonMultibinStockTransferRequestDataModel(mBaseRequestDataModel, mStockItems,stockTransferParent.getFromLocation(), toLocationId, reasonId,"");
		String requestString = parent.gson.toJson(nmbstrrdm);
		hc = ((ScannerSettingsApplication) parent.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		
		String uri = ApplicationSettings.Instance().getServerString() + "RequestDoNonMultibinStockTransfer/";
		
		NonMultibinStockTransferRequestResponseListener l = new NonMultibinStockTransferRequestResponseListener();
        NetworkComm n = new NetworkComm(hc, localContext,l,0, requestString, uri, "");
        n.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	/**
	 * Uses the same request model and endpoint as the non-multibin transfer, marked by
	 * ForMultibin.
	 */
	public void doMultibinStockTransfer(int toLocationId, String toLocationName){
		if (uType != ApplicationData.UsageType.MultiBinStockTransfer) {
			throw(new RuntimeException("Wrong usage type for this method"));
		}
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		
		mProgressDialog = ProgressDialog.show(parent, "Please wait...", "performing transfer...", true);
		NonMultibinStockTransferRequestDataModel nmbstrrdm = new 
				NonMultibinStockTransferRequestDataModel(mBaseRequestDataModel, mStockItems,multibinStockTransferParent.getFromLocation(), multibinStockTransferParent.getToLocation(), toLocationId, toLocationName);
		// Must be set before toJson so the flag is in the payload.
		nmbstrrdm.ForMultibin = true;
		String requestString = parent.gson.toJson(nmbstrrdm);
		hc = ((ScannerSettingsApplication) parent.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		
		String uri = ApplicationSettings.Instance().getServerString() + "RequestDoNonMultibinStockTransfer/";
		
		MultibinStockTransferRequestResponseListener l = new MultibinStockTransferRequestResponseListener();
        NetworkComm n = new NetworkComm(hc, localContext,l,0, requestString, uri, "");
        n.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	/**
	 * A parse failure is swallowed and leaves the model null, which shows the connection alert. On
	 * success the list is cleared and the summary fragment reloads the job items.
	 */
	public class JobStockItemsImportRequestResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestId, String responseContent, Object sender) {
			JobStockItemsImportResponseDataModel jsiirdm = null;
			try {
				jsiirdm = parent.gson.fromJson(responseContent, JobStockItemsImportResponseDataModel.class);
			}catch(Exception ex){}
			// Dismissed before any alert; this also reopens the in-flight guard for the next
			// submit.
			mProgressDialog.dismiss();
			if (jsiirdm != null) {
				if (jsiirdm.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){
					mStockItems.clear();
					mAdapter.notifyDataSetChanged();
					jobsParent.getJobsSummaryFragment().getJobItems(true);
					parent.showAlert("Items successfully imported");
				}
				else {
					parent.showAlert(jsiirdm.StatusMessage);
				}
			}
			else {
				parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * A parse failure shows the error alert and, because brdm stays null, the connection alert as
	 * well. On success the list is cleared and the parent activity finishes.
	 */
	public class NonMultibinStockTransferRequestResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestId, String responseContent, Object sender) {
			BaseResponseDataModel brdm = null;
			try {
				brdm = parent.gson.fromJson(responseContent, BaseResponseDataModel.class);
			}catch(Exception ex){
				parent.showAlert("An error has occurred during the transfer process");
			}
			mProgressDialog.dismiss();
			if (brdm != null) {
				if (brdm.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){
					mStockItems.clear();
					mAdapter.notifyDataSetChanged();
					parent.showAlert("Items successfully transferred");
					parent.finish();
				}
				else {
					parent.showAlert(brdm.StatusMessage);
				}
			}
			else {
				parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * On success the select fragment is flagged to search again, then the activity finishes when
	 * the IH job setting is on, and otherwise steps back.
	 */
	public class MultibinStockTransferRequestResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestId, String responseContent, Object sender) {
			BaseResponseDataModel brdm = null;
			try {
				brdm = parent.gson.fromJson(responseContent, BaseResponseDataModel.class);
			}catch(Exception ex){
				parent.showAlert("An error has occurred during the transfer process");
			}
			mProgressDialog.dismiss();
			if (brdm != null) {
				if (brdm.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){
					mStockItems.clear();
					mAdapter.notifyDataSetChanged();
					parent.showAlert("Items successfully transferred");
					if(multibinStockTransferParent != null) {
						multibinStockTransferParent.getStockTransferSelectStockItemFragment().autoSearchRequired = true;
					}
					if (ConfigSettingsManager.getInstance().getIHJobEnabled()) {
						parent.finish();
					} else {
							parent.onBackPressed();
					}
				}
				else {
					parent.showAlert(brdm.StatusMessage);
				}
			}
			else {
				parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	
	
}
