package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsDataModel;
import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsEXOBatches;
import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsMultibin;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Dialogs.SelectBinActivity;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ExceptionsCommitRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ExceptionsCommitResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class ExceptionsItemDetailActivity extends BaseScanningFragmentActivity
implements BatchTrackingFragment.OnBatchTrackingCompleteListener{
	
	protected static final String TAG = "ExceptionDetailActivity";
	ExceptionsItemDetailActivity mContext;
	
	private BaseRequestDataModel mBaseRequestDataModel;
	
	private HashMap<ExceptionItemDetailsEXOBatches, List<ExceptionItemDetailsMultibin>> mExpandableListChildItems;
	
	private ExceptionItemDetailsDataModel mExceptionItemDetails;
	
	//Stock trans list
	private ExceptionsItemDetailStockTransAdapter mExceptionsStockTransAdapter;
	
	//Uncosted Details
	private ExceptionsItemDetailUncostedAdapter mExceptionsUncostedAdapter;
	
	//Multibin list
	private ExceptionsItemDetailMultibinExpandableAdapter mExceptionsMultibinAdapter;
	
	private TextView mUIFieldExceptionsBatchHdrLabel;
	private TextView mUIFieldExceptionsBeforeSummaryStockcode;
	private TextView mUIFieldExceptionsSummaryDesc;
	private TextView mUIFieldExceptionsBeforeSummaryEXOQty;
	private TextView mUIFieldExceptionsBeforeSummaryBEQty;
	private TextView mUIFieldExceptionsAfterSummaryBEQty;

	/**
	 * These ids only need to be unique within this activity's menu and activity results.
	 */
	final int iMENU_SELECT_OTHER_BIN = 303031;
	final int iSELECT_OTHER_BIN_ACTIVITY = 1000;
	private String mNewBin;
	private BatchTrackingFragment mBatchTrackerFragment;
	
	//UI Fields for the extra info layout and the listview and buttons
	private LinearLayout mUIFieldExceptionsExtraInfoLayout;
	private LinearLayout mUIFieldExceptionsStockTransLayoutHdr;
	private TextView mUIFieldExceptionsUncostedLabel;
	private LinearLayout mUIFieldExceptionsUncostedLayoutHdr;
	private ListView mUIFieldExceptionsExtraInfoList;
	private ImageButton mUIFieldExceptionsStockTransExpandButton;
	private ImageButton mUIFieldExceptionsUncostedExpandButton;
	private ImageButton mUIFieldExceptionsMinimizeButton;
	
	private ExpandableListView mUIFieldExceptionsMultibinList;
	private Button mUIFieldExceptionsCancelButton;
	private Button mUIFieldExceptionsReviewButton;
	
	private DefaultHttpClient hc;
	@Override
	protected boolean doScannedData(char[] fullData) {
		String scannedData = new String(fullData);
		BatchTrackingFragment batchTracker = mBatchTrackerFragment;
        
        if (batchTracker != null && batchTracker.isVisible()) {
        	batchTracker.doScannedData(scannedData);
            return true;
        }
        return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.exceptions_item_detail);
		
		Bundle extras = getIntent().getExtras();
		// The activity expects a "user" extra. Without extras, or without that extra, the reads
		// below fail.
		mUser = (User) extras.getSerializable("user");
		
		// The item comes from shared settings rather than the intent. The correlate methods below
		// add bins to this shared object's lists.
		mExceptionItemDetails = ApplicationSettings.Instance().getActiveExceptionItem();
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
		
		//Correlate any serials in the EXO List that are not in the BE list into the BE list
		correlateExoToBESerials();
		
		//Correlate any batches in the EXO list to entries in the BE list (including ones we added with serials)
		correlateExoToBEBatches();
		
		//Setup all the UI fields and hook up listviews/lists and buttons/handlers
		configureUIFields();
		
		//Setup the summary fields and refresh
		refreshSummary();
		
		// Setup the uncosted section, if required, and refresh
		refreshUncostedDetails();
		
		//Pan the window rather than resize it when the soft keyboard shows
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
		
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		
		//Set app title
		ScannerSettingsApplication app = (ScannerSettingsApplication)getApplicationContext();
		String title = app.getAppData().getTitleStr() + " -EXCEPTIONS-";
		setTitle(title);
	}
	
	/**
	 * The match ignores case. A null serial always returns false.
	 */
	public boolean isSerialInBEBins(String serialNo)
	{
		boolean bFound = false;
		
		for (ExceptionItemDetailsMultibin BEBin : mExceptionItemDetails.MultibinDetails) {
			if ((serialNo != null) && (serialNo.equalsIgnoreCase(BEBin.SerialNo)))
			{
				bFound = true;
				break;
			}
		}
		
		return bFound;
	}
	
	/**
	 * This must run before correlateExoToBEBatches so the added serial bins get grouped there.
	 * They carry Batchcode "", so they only fall under an EXO batch whose code is also "".
	 */
	private void correlateExoToBESerials()
	{
		if (mExceptionItemDetails.Summary.HAS_SN)
		{
			//Verify that each serial exists as an entry in the BE list.  Add ones that don't exist into the BE list
			for(String serialNo : mExceptionItemDetails.EXOSerialNos)
			{
				if ((serialNo != null) && (!isSerialInBEBins(serialNo)))
				{
					//Need to add an entry to the BE list for this.  Edge cases: 
						// Item is between batches, so stock between batches 1 and 2, and there's a serial with no entry.
						//Item moved from main bin (serial)
					ExceptionItemDetailsMultibin BEBin = new ExceptionItemDetailsMultibin();
					BEBin.Seqno = -1;
					BEBin.Stockcode = mExceptionItemDetails.Summary.getStockcode();
					BEBin.Batchcode = "";
					BEBin.BincodeSeqno = -1;
					BEBin.Bincode = mExceptionItemDetails.Bulkbin;
					BEBin.Quantity = 0.0;
					
					BEBin.SerialNo = serialNo;
					
					BEBin.OrderType = 0;
					BEBin.OrderSeqno = -1;
					BEBin.TransferOrderSeqno = -1;
					BEBin.Counted = false;
					
					mExceptionItemDetails.MultibinDetails.add(BEBin);
				}
			}
		}
		
	}
	
	private void correlateExoToBEBatches()
	{
		ArrayList<ExceptionItemDetailsEXOBatches> batchesToRemove = new ArrayList<ExceptionItemDetailsEXOBatches>();
		
		//Setup the child adapters for the expandable list.  Need to create BE entries for EXO entries that don't exist. 
			//Edge cases: 
				// EXO qty for item with batches is all between batches
		mExpandableListChildItems = new HashMap<ExceptionItemDetailsEXOBatches, List<ExceptionItemDetailsMultibin>>();
		for (ExceptionItemDetailsEXOBatches batch : mExceptionItemDetails.EXOBatchDetails)
		{
			List<ExceptionItemDetailsMultibin> batchBins = new ArrayList<ExceptionItemDetailsMultibin>();
			
			for (ExceptionItemDetailsMultibin BEBin : mExceptionItemDetails.MultibinDetails)
			{
				// A null batch code matches only bins with a null batch code. A non-null code
				// needs an exact, case-sensitive match, so a bin with "" never joins a null-coded
				// batch.
				if ((batch.Batchcode == null && BEBin.Batchcode == null) ||
					(batch.Batchcode != null) && ((batch.Batchcode.equals(BEBin.Batchcode))))
				{
					batchBins.add(BEBin);
				}
			}

			// When this method runs again from addNewBin, the bins it added on an earlier pass are
			// already in MultibinDetails. They match here, so no duplicates are created.
			if (batchBins.size() == 0)
			{
				//No bins exist in the BE table that match the EXO info for this batch.  If both qty and uncosted
				//for this batch are zero, then it apparently has no real stock - we won't include it in the list. If there's
				//actual qty or uncosted qty, we need to add an entry to the BE list.  Note that this is also required if we
				//just have the Batch record - blankified products will exist with just a 0 qty record in the batch list and
				//nothing in the Bin list
				double exotoBE = batch.Quantity;
				if (mExceptionItemDetails.AllowUncostedGoods)
				{
					exotoBE += batch.Uncosted;
				}
				
				// This is an exact comparison on doubles. Only a total that is exactly zero drops
				// the batch.
				if (exotoBE == 0)
				{
					//Remove from main EXO batch list if EXO says 0 and either uncosted is 0 or uncosted isn't allowed
					batchesToRemove.add(batch);
				}
				else
				{
					//Non-zero EXO with 0 BE.  Add an entry.
					ExceptionItemDetailsMultibin BEBin = new ExceptionItemDetailsMultibin();
					BEBin.Seqno = -1;
					BEBin.Stockcode = batch.Stockcode;
					BEBin.Batchcode = batch.Batchcode;
					BEBin.BincodeSeqno = -1;
					BEBin.Bincode = mExceptionItemDetails.Bulkbin;
					BEBin.Quantity = 0.0;
					BEBin.SerialNo = "";
					
					BEBin.OrderType = 0;
					BEBin.OrderSeqno = -1;
					BEBin.TransferOrderSeqno = -1;
					BEBin.Counted = false;
					
					//This var is used to track user input
					BEBin.NewQuantity = batch.Quantity;
					
					if (mExceptionItemDetails.AllowUncostedGoods)
					{
						BEBin.NewQuantity += batch.Uncosted;
					}
					
					batchBins.add(BEBin);
					mExceptionItemDetails.MultibinDetails.add(BEBin);
				}
			}
			mExpandableListChildItems.put(batch, batchBins);
		}
		
		//We do this here as the batch object can't be removed while processing the loop above and child adapters are
		//already looking for children of batches by index - removed would mess that up
		mExceptionItemDetails.EXOBatchDetails.removeAll(batchesToRemove);
	}
	
	private void configureUIFields()
	{
		// pull control fields before and after summary
		mUIFieldExceptionsBeforeSummaryStockcode = (TextView) findViewById(R.id.exceptions_item_detail_before_summary_stockcode);
		mUIFieldExceptionsSummaryDesc = (TextView) findViewById(R.id.exceptions_item_detail_summary_desc);
		mUIFieldExceptionsBeforeSummaryEXOQty = (TextView) findViewById(R.id.exceptions_item_detail_before_summary_exo_qty);
		mUIFieldExceptionsBeforeSummaryBEQty = (TextView) findViewById(R.id.exceptions_item_detail_before_summary_be_qty);
		mUIFieldExceptionsAfterSummaryBEQty = (TextView) findViewById(R.id.exceptions_item_detail_after_summary_be_qty);
		
		mUIFieldExceptionsBeforeSummaryStockcode.setText(mExceptionItemDetails.Summary.getStockcodeWithDecals());
		//Add uncosted to stock on hand if required
		double temp;
		// The EXO figure shown includes uncosted stock when it is allowed, matching the total the
		// review check requires.
		temp = mExceptionItemDetails.Summary.EXO_Qty;
		if (mExceptionItemDetails.AllowUncostedGoods) {
			temp += mExceptionItemDetails.Summary.EXO_Uncosted_Qty;
		}
		mUIFieldExceptionsBeforeSummaryEXOQty.setText(ApplicationSettings.Instance().getDecimalFormatExceptions().format(temp));
		mUIFieldExceptionsSummaryDesc.setText(mExceptionItemDetails.Summary.Description);
		mUIFieldExceptionsBeforeSummaryBEQty.setText(ApplicationSettings.Instance().getDecimalFormatExceptions().format(mExceptionItemDetails.Summary.BE_Qty));
		
		//Pull UI fields here
		mUIFieldExceptionsExtraInfoLayout = (LinearLayout)findViewById(R.id.exceptions_item_detail_extra_info_layout);
		mUIFieldExceptionsStockTransLayoutHdr = (LinearLayout) findViewById(R.id.exceptions_item_detail_stock_trans_layout_hdr);
		mUIFieldExceptionsUncostedLayoutHdr = (LinearLayout) findViewById(R.id.exceptions_item_detail_uncosted_layout_hdr);
		mUIFieldExceptionsExtraInfoList = (ListView)findViewById(R.id.exceptions_item_detail_list_extra_info);
		mUIFieldExceptionsUncostedLabel = (TextView) findViewById(R.id.exceptions_item_detail_uncosted_label);
		mUIFieldExceptionsStockTransExpandButton = (ImageButton)findViewById(R.id.exceptions_item_detail_stock_trans_expand_button);
		mUIFieldExceptionsUncostedExpandButton = (ImageButton)findViewById(R.id.exceptions_item_detail_uncosted_expand_button);
		mUIFieldExceptionsMinimizeButton = (ImageButton)findViewById(R.id.exceptions_item_detail_minimize_button);
		
		//Apply Stock Trans List here
		mExceptionsStockTransAdapter = new 
				ExceptionsItemDetailStockTransAdapter(this, R.layout.exceptions_item_detail_stock_trans,
						mExceptionItemDetails.EXOStockTransHistory);

		mExceptionsUncostedAdapter = new 
				ExceptionsItemDetailUncostedAdapter(this, R.layout.exceptions_item_detail_uncosted,
						mExceptionItemDetails.UncostedDetails);
		
		//Setup click handlers for each option to display those list items
		mUIFieldExceptionsStockTransExpandButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mUIFieldExceptionsStockTransLayoutHdr.getVisibility() == View.GONE)
				{
					mUIFieldExceptionsStockTransLayoutHdr.setVisibility(View.VISIBLE);
					mUIFieldExceptionsUncostedLayoutHdr.setVisibility(View.GONE);
					mUIFieldExceptionsExtraInfoList.setVisibility(View.VISIBLE);
					mUIFieldExceptionsExtraInfoList.setAdapter(mExceptionsStockTransAdapter);
					mExceptionsStockTransAdapter.notifyDataSetChanged();
				}
			}
		});
		
		mUIFieldExceptionsUncostedExpandButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mUIFieldExceptionsUncostedLayoutHdr.getVisibility() == View.GONE)
				{
					mUIFieldExceptionsUncostedLayoutHdr.setVisibility(View.VISIBLE);
					mUIFieldExceptionsStockTransLayoutHdr.setVisibility(View.GONE);
					mUIFieldExceptionsExtraInfoList.setVisibility(View.VISIBLE);
					mUIFieldExceptionsExtraInfoList.setAdapter(mExceptionsUncostedAdapter);
					mExceptionsUncostedAdapter.notifyDataSetChanged();
				}
			}
		});
		
		mUIFieldExceptionsMinimizeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mUIFieldExceptionsStockTransLayoutHdr.setVisibility(View.GONE);
				mUIFieldExceptionsUncostedLayoutHdr.setVisibility(View.GONE);
				mUIFieldExceptionsExtraInfoList.setVisibility(View.GONE);
			}
		});
		
		//Pull control field and apply adapter here
		mUIFieldExceptionsBatchHdrLabel = (TextView)findViewById(R.id.exceptions_item_detail_multibin_batch_hdr);
		if (!mExceptionItemDetails.Summary.HAS_BN)
		{
			mUIFieldExceptionsBatchHdrLabel.setVisibility(View.INVISIBLE);
		}
		
		TextView serialLabel = (TextView) findViewById(R.id.exceptions_item_detail_multibin_serial_hdr);
		// The serial header is null-checked, unlike the batch header, so layouts without it still
		// work.
		if (serialLabel != null && !mExceptionItemDetails.Summary.HAS_SN)
		{
			serialLabel.setVisibility(View.GONE);
		}
		
		mUIFieldExceptionsMultibinList = (ExpandableListView) findViewById(R.id.exceptions_item_detail_list_multibin);
		mExceptionsMultibinAdapter = new 
				ExceptionsItemDetailMultibinExpandableAdapter(this, mExceptionItemDetails.AllowUncostedGoods,
						//This is main list of groups which here will be batches
						mExceptionItemDetails.EXOBatchDetails,
						//Childs of each group
						mExpandableListChildItems,
						//Used to determine whether to show batch, serial, or nothing under each bin
						mExceptionItemDetails.Summary.HAS_BN, mExceptionItemDetails.Summary.HAS_SN,
						mExceptionItemDetails.EXOSerialNos);
		mUIFieldExceptionsMultibinList.setAdapter(mExceptionsMultibinAdapter);
		mExceptionsMultibinAdapter.notifyDataSetChanged();
		TextView emptyText = (TextView)findViewById(android.R.id.empty);
		mUIFieldExceptionsMultibinList.setEmptyView(emptyText);
		
		//Expand all groups by default
		for (int i=0; i < mExceptionsMultibinAdapter.getGroupCount(); i++) {
		   mUIFieldExceptionsMultibinList.expandGroup(i);
		}
		
		//Disable clicks for each group and add the context menu for longclicks
        mUIFieldExceptionsMultibinList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {   
             // Consuming group clicks keeps every batch group expanded, since the groups are
             // expanded above and can no longer be collapsed.
             public boolean onGroupClick(ExpandableListView parent, View v,
            		 						 int groupPosition, long id) {
                   return true;
             }
		});
        
        registerForContextMenu(mUIFieldExceptionsMultibinList);
        
        //Don't show group indicators for the top level batches (no such thing)
        mUIFieldExceptionsMultibinList.setGroupIndicator(null);
        
        //Let child views take focus before the list itself
        mUIFieldExceptionsMultibinList.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
        
		//Handle click of a child bin
		mUIFieldExceptionsMultibinList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Get the batch of the clicked bin
				ExceptionItemDetailsEXOBatches selectedBatch = mExceptionItemDetails.EXOBatchDetails.get(groupPosition);
				
				if (selectedBatch != null)
				{
					//Save selected so we can set count to true when in context menus
					mSelectedMultibinBatch = mExpandableListChildItems.get(selectedBatch).get(childPosition);
					
					// The negative-stock prompt applies only to a bin whose BincodeSeqno equals
					// the bulk bin's seqno. Bins created here with -1 do not match unless
					// BulkbinSeqno is also -1.
					if (mSelectedMultibinBatch != null && mSelectedMultibinBatch.Quantity < 0  && mSelectedMultibinBatch.BincodeSeqno == mExceptionItemDetails.BulkbinSeqno)
					{
						//A person clicked a group in the overall list that is negative and in the bulk bin.  This means they need to
						//count it so we initiate a negative exception instead of a normal exception.
						promptUserMustResolveNegativeException();
					}
				}
				
				// Returning false leaves the click unconsumed, so the list's default child
				// handling still runs.
				return false;
			}
		});
		
		//Setup buttons for cancel and review
		mUIFieldExceptionsCancelButton = (Button) findViewById(R.id.exceptions_item_detail_cancel_button);
		mUIFieldExceptionsReviewButton = (Button) findViewById(R.id.exceptions_item_detail_review_button);
        
		mUIFieldExceptionsCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Check each bin to see if one was has been counted.  If so, prompt the user about losing them.  If not, exit with no change
				handleLoseChangesButton();
			}
		});
		
		mUIFieldExceptionsReviewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleReviewChangesButton();
			}
		});
	}
	
	/**
	 * Only the Counted flag is treated as a change. A quantity edited on an uncounted bin exits
	 * without the warning.
	 */
	private void handleLoseChangesButton()
	{
    	boolean bChanges = false;
    	for (ExceptionItemDetailsMultibin BEBin : mExceptionItemDetails.MultibinDetails) {
			if (BEBin.Counted)
			{
				bChanges = true;
				break;
			}
		}

    	if (bChanges)
    	{
    		promptUserWillLoseChanges();
    	}
    	else
    	{
    		super.onBackPressed();
    	}
	}
	
	private static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();
	
		// Going through Double.toString rounds the decimal text that is shown rather than the
		// exact binary value. For example, 2.675 to 2 places gives 2.68, where new
		// BigDecimal(2.675) would give 2.67. A negative places value throws.
		BigDecimal bd = new BigDecimal(Double.toString(value));
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}
	
	private void handleReviewChangesButton()
	{
		ApplicationSettings settings = ApplicationSettings.Instance();

		// Each part is rounded on its own before adding, and the count total is rounded too, so
		// the exact != below compares values at the same precision. Without this, float drift such
		// as 9.999999 against 10 would block a valid commit.
		double exoPlusUncosted = settings.roundDecimalExceptions(mExceptionItemDetails.Summary.EXO_Qty);
		if (mExceptionItemDetails.AllowUncostedGoods) {
			exoPlusUncosted += settings.roundDecimalExceptions(mExceptionItemDetails.Summary.EXO_Uncosted_Qty);
		}
		
		// The counted BE total must match the EXO total
		// NOTE: must round these values as the process of things can lead to small differences
		double beQty = settings.roundDecimalExceptions(calculateCountedQuantities());

		if (beQty != exoPlusUncosted) {
			StringBuilder msgBuilder = new StringBuilder();

			msgBuilder.append("The BE total count must be set to the same as the EXO count to resolve this exception.");
			msgBuilder.append(System.getProperty("line.separator"));

			// form a slightly more informative message
			if (beQty > exoPlusUncosted) {
				msgBuilder.append("Please decrease the BE count by ");
				msgBuilder.append(settings.getDecimalFormatExceptions().format(beQty-exoPlusUncosted));
				msgBuilder.append(".");
			}
			else {
				msgBuilder.append("Please increase the BE count by ");
				msgBuilder.append(settings.getDecimalFormatExceptions().format(exoPlusUncosted-beQty));
				msgBuilder.append(".");
			}
			new AlertDialog.Builder(this)
			.setTitle("Counts do not match").setMessage(msgBuilder.toString())
			.setPositiveButton("OK", null)
			.create().show();
		}
		else {
			// prompt for confirmation
			int numberOfChanges = countCountedQuantities();
			promptUserToCommitChanges(beQty, numberOfChanges);
		}
	}
	
	private void promptUserWillLoseChanges()
	{
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);

    	alert.setTitle("Warning");
    	alert.setMessage("You have made changes that will be lost.  Are you sure?");
    	alert.setNegativeButton(android.R.string.no, null);
    	alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			//The user does want to lose the changes - just get out
    			ExceptionsItemDetailActivity.super.onBackPressed();
    		}});

    	alert.create().show();
	}
	
	/**
	 * This is set in onChildClick and read by the negative-stock dialog's yes handler, so it holds
	 * the last clicked bin.
	 */
	private ExceptionItemDetailsMultibin mSelectedMultibinBatch = null;
	private void promptUserMustResolveNegativeException()
	{
		String BulkBin = mExceptionItemDetails.Bulkbin; 
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);

    	alert.setTitle("NEGATIVE STOCK WARNING");
    	alert.setMessage("This batch has a negative stock quantity in bin " + BulkBin + ".  By accepting this action," +
    					 " you are confirming that you have counted all stock for this item," +
    					 " and entered any adjustments.");
    	alert.setNegativeButton(android.R.string.no, null);
    	alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			//The user does want to resolve the batch as they've counted it so set to counted
    			mSelectedMultibinBatch.Counted = true;
    			
    			mExceptionsMultibinAdapter.notifyDataSetChanged();
    		}});

    	alert.create().show();
	}
	
	private void promptUserToCommitChanges(final double afterCount, int changedCount){
    	// The review check has already passed, so beDifference is normally zero after rounding.
    	// locationChange is the net change against the original BE total: a count of 10 against
    	// BE_Qty 7 gives 3.
    	final double exoTotal = mExceptionItemDetails.Summary.EXO_Qty + (mExceptionItemDetails.AllowUncostedGoods ? mExceptionItemDetails.Summary.EXO_Uncosted_Qty : 0);
		final double beDifference = afterCount - exoTotal;
		final double locationChange = afterCount - mExceptionItemDetails.Summary.BE_Qty;

		String binChangeStr = ApplicationSettings.Instance().getDecimalFormatExceptions().format(beDifference);
		String locChangeStr = ApplicationSettings.Instance().getDecimalFormatExceptions().format(locationChange);
				
		String summaryMsg = "%s\n" +				// BE bins changed
							"%s\n" +				// EXO stock change
							"%s\n" +				// BE stock change
							"\n" +					// Blank line
							"These changes cannot be undone.  Commit now?"; 

		// fill in each line of the summary
		String binsChangedStr = String.format("%-12d%-30s", changedCount, "BE Bin(s) qty changed");
		String beChangeStr = String.format("%-12s%-30s", binChangeStr, "EXO physical stock changed");
		String exoChangeStr = String.format("%-12s%-30s", locChangeStr, "BE physical stock changed"); 
		summaryMsg = String.format(summaryMsg, binsChangedStr, beChangeStr, exoChangeStr);
		
		// show the message for confirmation
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);

    	alert.setTitle("Summary of changes");
    	alert.setMessage(summaryMsg);
    	alert.setNegativeButton(android.R.string.no, null);
    	alert.setPositiveButton("COMMIT", 
    			new DialogInterface.OnClickListener() { 
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			// convert the final count back into an adjustment amount
    			double adjustment = afterCount-mExceptionItemDetails.Summary.EXO_Qty;
	    		commitChanges(adjustment);
    		}
    	});

    	alert.create().show();
	}

	/**
	 * This right-aligns value in a field of maxLength characters, so padLeft(5, "ab") gives "
	 * ab". maxLength must be positive for the format to be valid.
	 */
	private String padLeft(int maxLength, String value) {
		return String.format("%1$"+maxLength+"s", value); 
	}
	
	public void refreshSummary()
	{
		double beQty = calculateCountedQuantities();
		mUIFieldExceptionsAfterSummaryBEQty.setText(ApplicationSettings.Instance().getDecimalFormatExceptions().format(beQty));
		
		double exoWithoutUncost = mExceptionItemDetails.Summary.EXO_Qty;
		double uncosted = mExceptionItemDetails.AllowUncostedGoods ? mExceptionItemDetails.Summary.EXO_Uncosted_Qty : 0;
		double exoPlusUncosted = exoWithoutUncost + uncosted;
		
		mUIFieldExceptionsBeforeSummaryEXOQty.setTextColor(Color.WHITE);
		
		//If BE qty changed, we will set it to the color of the comparison relative to the EXO
		int compareColor = Color.WHITE;
		// The colour compares the original BE total with the current counted total. The EXO figure
		// always stays white.
		if (mExceptionItemDetails.Summary.BE_Qty > beQty)
		{
			//BE originally greater than what we have after counts - red is appropriate as our count is considered off
			compareColor = Color.RED;
		}
		else if (mExceptionItemDetails.Summary.BE_Qty < beQty)
		{
			//BE originally less than what we have after counts - green is appropriate
			compareColor = Color.GREEN;
		}
		
		mUIFieldExceptionsBeforeSummaryBEQty.setTextColor(compareColor);
		mUIFieldExceptionsAfterSummaryBEQty.setTextColor(compareColor);
	}
	
	/**
	 * The result starts from the original BE total and adds only the change of each bin that is
	 * counted or whose NewQuantity differs from Quantity; untouched bins add nothing. For example,
	 * BE_Qty 10 with one counted bin going from 4 to 6 gives 10 + (6 − 4) = 12. Bins created in
	 * correlateExoToBEBatches have Quantity 0 and a non-zero NewQuantity, so they count in even
	 * before the user marks them counted.
	 */
	private double calculateCountedQuantities()
	{
		double beQty = 0;
		beQty = mExceptionItemDetails.Summary.BE_Qty;
		for (ExceptionItemDetailsMultibin BEBin : mExceptionItemDetails.MultibinDetails) {
			if ((BEBin.Counted) || (BEBin.Quantity != BEBin.NewQuantity))
			{
				//If the bin is counted, or the bin hasn't been counted but has been modified, count in
				//the stock quantity for BE
				beQty += BEBin.NewQuantity - BEBin.Quantity;
			}
		}
		
		return beQty;
	}
	
	private int countCountedQuantities()
	{
		int count = 0;
		
		for (ExceptionItemDetailsMultibin BEBin : mExceptionItemDetails.MultibinDetails) {
			// Only bins that are both counted and changed are included. A bin changed but not
			// marked counted still affects the total but not this number.
			if ((BEBin.Counted) && (BEBin.Quantity != BEBin.NewQuantity))
			{
				count++;
			}
		}
		
		return count;
	}
	
	private void refreshUncostedDetails()
	{
		// The label is set only when uncosted goods are allowed and there are details. Otherwise
		// the layout's own text stays.
		if (mExceptionItemDetails.AllowUncostedGoods && mExceptionItemDetails.UncostedDetails.size() != 0) {
			String uncostedStr = "Total Uncosted Qty: " + mExceptionItemDetails.Summary.EXO_Uncosted_Qty;
			mUIFieldExceptionsUncostedLabel.setText(uncostedStr);
		}
	}
	
	private void commitChanges(double adjustment)
	{
		int NegativeStockTransHdr = ApplicationSettings.Instance().getExceptionsNegativeStockTransHdr();
		int NegativeTypePeriodSeqno = ApplicationSettings.Instance().getExceptionsNegativePeriodSeqno();
		int PositiveStockTransHdr = ApplicationSettings.Instance().getExceptionsPositiveStockTransHdr();
		int PositiveTypePeriodSeqno = ApplicationSettings.Instance().getExceptionsPositivePeriodSeqno();
		
		List<Integer> TargetBins = new ArrayList<Integer>();
		
		//Convert to data model here
		ExceptionsCommitRequestDataModel requestDataModel = new ExceptionsCommitRequestDataModel(mBaseRequestDataModel,
				ApplicationSettings.Instance().getLocationId(this), mExceptionItemDetails, NegativeStockTransHdr, NegativeTypePeriodSeqno,
				PositiveStockTransHdr, PositiveTypePeriodSeqno);
		
        // The request is sent asynchronously, and the result arrives in
        // ExceptionsCommitRequestResponseListener. Any exception while building or starting it is
        // logged and reported to the user.
        try {
        	String requestMsg = gson.toJson(requestDataModel);

        	ScannerSettingsApplication app = (ScannerSettingsApplication)this.getApplicationContext();
        	
        	hc = app.getAppData().getHTTPClient();
            
        	//Send the request to the handler for this order type
        	BasicHttpContext localContext = new BasicHttpContext();
        	String URL = ApplicationSettings.Instance().getServerString() + "RequestExceptionsCommit/";
        	ExceptionsCommitRequestResponseListener requestResponseListener = new ExceptionsCommitRequestResponseListener();
        	NetworkComm networkComm = new NetworkComm(hc, localContext, requestResponseListener, 0, 
        											  requestMsg, URL, "");
        	networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
        } 
        catch (Exception ex) {
        	Log.d(TAG, "Unable to send the commit request", ex);
        	showAlert("The changes could not be sent.  Please try again.");
        }
	}
	
	public class ExceptionsCommitRequestResponseListener
	implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int taskId, String responseMsg, Object arg) {
			ExceptionsCommitResponseDataModel responseDataModel = null;
			
			// A parse failure is reported separately from a missing connection.
			try {
				//Convert json data model to object
				responseDataModel = gson.fromJson(responseMsg, ExceptionsCommitResponseDataModel.class);
			}
			catch (Exception ex) {
				Log.d(TAG, "Unable to read the commit response", ex);
				showAlert(responseError);
				return;
			}

			if (responseDataModel != null) {
				// verify that we don't have a failure
				if (responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// The returned header and period seqnos are stored in settings, and the next
					// commit reads them back in commitChanges.
					ApplicationSettings.Instance().setExceptionsNegativeStockTransHdr(responseDataModel.NegativeStockTransHdr);
					ApplicationSettings.Instance().setExceptionsNegativePeriodSeqno(responseDataModel.NegativePeriodSeqno);
					ApplicationSettings.Instance().setExceptionsPositiveStockTransHdr(responseDataModel.PositiveStockTransHdr);
					ApplicationSettings.Instance().setExceptionsPositivePeriodSeqno(responseDataModel.PositivePeriodSeqno);
					
					// success.  close this screen
					mContext.finish();
				}
				else {
					showAlert(responseDataModel.StatusMessage);
				}
	        } 
	        else {
	       		showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
	        }
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item id must not clash with ids used by menus from the base class.
		menu.add(Menu.NONE, iMENU_SELECT_OTHER_BIN, 0, "Select Other Bin");
		
	    super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case iMENU_SELECT_OTHER_BIN:
			SelectOtherBin();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void SelectOtherBin()
	{
		Intent i = new Intent(this, SelectBinActivity.class);
		i.putExtra("user", mUser);
		i.putExtra("title", getTitle()); 

		startActivityForResult(i, iSELECT_OTHER_BIN_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == iSELECT_OTHER_BIN_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// grab the bin from the activity result
				mNewBin = data.getStringExtra("bin");
				
				if (mExceptionItemDetails.Summary.HAS_BN) {
					// need to select a batch
					showBatchTrackerDialog();
				}
				else {
					addNewBin(mNewBin, "");
				}
			}
		}
	}
	
	void showBatchTrackerDialog() {
		// build up source data
		SortedArrayList<StockBatchNumber> batchNumbers = new SortedArrayList<StockBatchNumber>();
		
		// The list is built from EXOBatchDetails after zero-stock batches were removed, so those
		// batches cannot be chosen. Quantities here exclude uncosted stock.
		for (ExceptionItemDetailsEXOBatches batch : mExceptionItemDetails.EXOBatchDetails) {
			StockBatchNumber tempBatch = new StockBatchNumber();
			tempBatch.BatchNumber = batch.Batchcode;
			tempBatch.Quantity = batch.Quantity;
			batchNumbers.add(tempBatch);
		}
		
		// call the batch tracker dialog
		mBatchTrackerFragment = BatchTrackingFragment.newInstance(mExceptionItemDetails.Summary.getStockcode(), this, 0, batchNumbers);
		mBatchTrackerFragment.show(getSupportFragmentManager(), "batchDialog");
	}

	@Override
	public void OnBatchTrackingComplete(String batchNumber, double requestedQuantity) {
		addNewBin(mNewBin, batchNumber);
	}

	@Override
	public void OnBatchTrackingCancel() {
		// Clearing the bin means a late completion call reaches addNewBin with null, and that call
		// returns early.
		mNewBin = null;
	}
	
	public boolean checkForExistingBin(String bin, String batch) {
		boolean found = false;
		
		for (ExceptionItemDetailsMultibin multibinDetail : mExceptionItemDetails.MultibinDetails) {
			// stop if we find it
			if (multibinDetail.compareBinAndBatch(bin, batch)) {
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * A null bin, for example after the batch dialog is cancelled, is ignored.
	 */
	public void addNewBin(String bin, String batch) {
		// do nothing unless we have a bin
		if (bin == null) return;
				
		// make sure that we don't allow adding a bin that already exists
		if (checkForExistingBin(bin, batch)) {
			showAlert("That Bin already exists.");
		}
		else {			
			// Create new bin with default values
			ExceptionItemDetailsMultibin NewBinDetail = new ExceptionItemDetailsMultibin();
			
			//Seqno and BincodeSeqno are -1 as this bin doesn't exist yet
			NewBinDetail.Seqno = -1;
			NewBinDetail.BincodeSeqno = -1;
			
			//Stockcode of this item
			NewBinDetail.Stockcode = mExceptionItemDetails.Summary.getStockcode();
			//New bincode
			NewBinDetail.Bincode = bin; 
			//These are set to 0 as the bin is new
			NewBinDetail.Quantity = 0;
			NewBinDetail.NewQuantity = 0;
			//We set this as a normal adjustment
			NewBinDetail.OrderType = 0; 
			//Order seqno is -1 as there is no order
			NewBinDetail.OrderSeqno = -1;
			//Set batch from above
			NewBinDetail.Batchcode = batch;
			//We add exo serials separately if needed so this is just blank
			NewBinDetail.SerialNo = "";
			//Set this as default to not counted until the person says that they counted it
			NewBinDetail.Counted = false;
			
			mExceptionItemDetails.MultibinDetails.add(NewBinDetail);
			
			// Re-running the correlation and UI setup rebuilds the child map, the adapters and the
			// listeners so the new bin appears in its batch group. Any expanded or scrolled state
			// is reset.
			correlateExoToBEBatches();
			configureUIFields();
		}
	}
	
}
