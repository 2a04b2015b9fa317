/*
 * Lists every bin that holds one stock item so that each bin can be counted, and sends the counts
 * to the server. onResume fetches the bin list, merges in lines already edited on the device,
 * sorts it by bin code and shows it. A row tap or a scanned bin code starts an adjustment for that
 * line, and counts come back through updateItemNewQty into mStockItemSummaries, the same list the
 * adapter displays. sendExoUpdate posts the lines, and a system stocktake first needs recent count
 * dates; on success the activity returns the updated lines to its caller and finishes. Fetching,
 * tracking checks and bulk sends only start while the static progress dialog is not showing.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustNewRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class MultiBinStocktakeStockBinBreakdownActivity extends
        StocktakeSelectStockBaseFragmentActivity {
	/**
	 * Item whose bins are listed, read from the "stockItem" extra; its StockCode filters the bin
	 * request, and it is sent on its own when the list is empty.
	 */
	private StockItemSummary stockItem;
	private BaseRequestDataModel mBaseRequestDataModel;
	private String mTitle;
	/**
	 * Created on the first successful bin fetch and reused afterwards; refreshDisplay checks it
	 * for null before refreshing.
	 */
	public MultiBinStocktakeStockBinBreakdownAdapter mAdapter;
	private ListView mStockTransferBinListView;
	/**
	 * The adapter is built over this exact list object, so later fetches clear and refill it in
	 * place instead of assigning a new list.
	 */
	private ArrayList<StockItemSummary> mStockItemSummaries = new ArrayList<StockItemSummary>();
	private Button mExoUpdateButton;

	/**
	 * Static, so it is shared by every instance of this screen; besides showing progress it acts
	 * as a busy flag that later requests check.
	 */
	private static ProgressDialog mProgressDialog;
   private ApplicationSettings as = ApplicationSettings.Instance();

   /**
    * Reports direct updates only for system stocktake usage; every other usage type gets false.
    */
   @Override
   protected boolean getDirectUpdate() {
      return getUsageType() == ApplicationData.UsageType.SystemStocktake;
   }
   
   @Override
   protected boolean doScannedData(char[] scannedTextInCharArray) {
   	// The base class gets the scan first; when it does not consume it, the scanned text is taken
   	// as a bin code, and the scan always counts as handled.
   	if (super.doScannedData(scannedTextInCharArray)) return true;
    getBinFromBarcode(scannedTextInCharArray);
    return true;
   }
   
   // perform general updating
   public void updateItemInList(StockItemSummary updatedStockItem) {
	   // Matches on BinCode alone and updates only the first matching line, copying the new
	   // quantity and reason before refreshing the list.
	   for(StockItemSummary s: mStockItemSummaries){
       	if(s.BinCode.equals(updatedStockItem.BinCode)){
       		s.NewQty = updatedStockItem.NewQty;
       		s.NewQtyReason = updatedStockItem.NewQtyReason;
       		this.mAdapter.notifyDataSetChanged();
       		break;
       	}
       }
   }
   
   /**
    * The whole scanned text must equal a BinCode exactly; there is no trimming or case folding.
    */
   private void getBinFromBarcode(char[] scannedDataInArray){
	   boolean foundIt = false;
	   String bin = new String(scannedDataInArray);
	   // This check guards only the loop, so a null list leaves foundIt false and plays the error
	   // sound. Every line with the scanned bin starts an adjustment, because the loop does not
	   // stop at the first match.
	   if (mStockItemSummaries !=null)
		   for(StockItemSummary si : mStockItemSummaries){
			   if(si.BinCode.equals(bin)){
				   doScanClick(si);
				   foundIt = true;
			   }
		   }
		if (!foundIt){
			CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
		}
	}
   
   /**
    * A line counts as changed when NewQtyReason is set; lines without a reason are dropped, and a
    * null input gives an empty list.
    */
   public List<StockItemSummary> getChangedStockItems(List<StockItemSummary> items){
	   List<StockItemSummary> changedStockItems = new ArrayList<StockItemSummary>();
	   if(items != null){
		   // pick anything that has a non-null newqtyreason
		   for(StockItemSummary item : items){
			   if(item.NewQtyReason != null){
				   // Non-batch lines are added as the same object, not a copy.
				   StockItemSummary changedItem = item;
				   if(item.IsBatchTracked){
					   // keep only the batches whose quantity was modified
					   changedItem = item.clone();
			    	   changedItem.Batches = new ArrayList<Batch>();
			    	   for(Batch b : item.Batches){
			    		   // note a value of -1 indicates that the batch quantity has not been modified 
			    		   if(b.NewQuantity != -1){
			    			   changedItem.Batches.add(b); 
			    		   }
			    	   }
				   } 
				   changedStockItems.add(changedItem);
			   }
		   }
	   }
	   return changedStockItems;
   }
   
   /**
    * True when at least one line has a reason recorded; used by onBackPressed to decide whether to
    * warn.
    */
   public boolean hasChanges(){
	   boolean dataChanged = false;
	   List<StockItemSummary> changedStockItems = getChangedStockItems(mStockItemSummaries);
	   if(changedStockItems.size() > 0){
		   dataChanged = true;
	   }
	   return dataChanged;
   }
   
   @Override
   public void onBackPressed() {
	   // The result is set before the warning dialog, so it is already in place when the user
	   // confirms and the base back handling finishes the screen.
	   setActivityResult(mStockItemSummaries);
	   if (hasChanges()) {
           new AlertDialog.Builder(this)
                   .setTitle("Warning")
                   .setMessage("Your changes have not been synced with Exonet.  Continue?")
                   .setNegativeButton(android.R.string.no, null)
                   .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface arg0, int arg1) {
                    	   MultiBinStocktakeStockBinBreakdownActivity.super.onBackPressed();
                       }
                   }).create().show();
       } else {
           super.onBackPressed();
       }
   }
   
   @Override
   protected void onResume() {
      super.onResume();
   	// Refetches on every resume, including the return from the other-bin screen, so local edits
   	// are merged again by the bin list listener.
   	getStockTransferBinList();
   }

   @Override
   protected void refreshDisplay() {
      if (mAdapter != null)
      {
         mAdapter.notifyDataSetChanged();
      }
   }
   
	@Override
	protected void onPause() {
		
		super.onPause();
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multibin_stocktake_bin_breakdown);

            // The "user", "title" and "stockItem" extras are required here: later code
            // dereferences mUser and stockItem without checks. "usagetype" is optional.
            Bundle extras = getIntent().getExtras();
        mUser = (User) extras.getSerializable("user");
      	mTitle = (String) extras.getSerializable("title");
      	stockItem = (StockItemSummary) extras.getSerializable("stockItem");
      	if (extras.containsKey("usagetype"))
      	{
      		setUsageType((ApplicationData.UsageType) extras.getSerializable("usagetype"));
      	}
        
        setTitle(mTitle);
        
        // Holds the user id and device installation id, and every request built on this screen
        // carries it.
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));

        mStockTransferBinListView = (ListView) findViewById(R.id.multibin_stocktake_bin_list);
		
		View headerLayout = android.view.View.inflate(this, R.layout.multibin_stocktake_bin_breakdown_header, null);
       
        // The header occupies list position 0, so list positions are offset by one from the
        // adapter rows.
        mStockTransferBinListView.addHeaderView(headerLayout);
        		
        mStockTransferBinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                // ListView Clicked item value
            	StockItemSummary item = (StockItemSummary) mStockTransferBinListView.getItemAtPosition(position);
                
                // A header added with addHeaderView(view) has no data item, so a header tap yields
                // null and is ignored here.
                if (item != null) {
					doScanClick(item);
				}  
            }
        });
        
        TextView titleTxt = (TextView) findViewById(R.id.multibin_stocktake_bin_list_txt);
        
        titleTxt.setText("Below is a list of bins that contain: " + stockItem.getDescriptionWithDecals());
        
        mExoUpdateButton = (Button) findViewById(R.id.multibin_stocktake_list_button_exo);
        if(mExoUpdateButton != null){
                 mExoUpdateButton.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                                    // With no bin lines loaded, the item passed in from the caller
                                    // is sent alone.
                                    if(mStockItemSummaries == null || mStockItemSummaries.size() == 0) {
                                    	List<StockItemSummary> singleItemCollection = new ArrayList<StockItemSummary>();
                                    	singleItemCollection.add(stockItem);
                                    		sendExoUpdate(singleItemCollection);
                                    }else {
                                    	sendExoUpdate(mStockItemSummaries);
                                    }
                           }
                 });
          }
        
        Button otherBinButton = (Button) findViewById(R.id.multibin_stocktake_list_button_other);
        
        otherBinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent binListActivity = new Intent(MultiBinStocktakeStockBinBreakdownActivity.this, BinStocktakeSelectBinActivity.class);
				
				binListActivity.putExtra("user", mUser);
				binListActivity.putExtra("title", getTitle());
				binListActivity.putExtra("usagetype", getUsageType());
				binListActivity.putExtra("stockitem", stockItem);
				// The current bin lines are passed so the next screen knows which bins already
				// appear here.
				binListActivity.putExtra("existingbins", mStockItemSummaries);
				
				// Request code 777 must match the check in onActivityResult.
				startActivityForResult(binListActivity, 777);
			}
		});
        
    }
	
	private void doScanClick(StockItemSummary item) {
		handleStockAdjust(item, mBaseRequestDataModel);
    }
    
    @Override
    public void updateItemNewQty(StockItemSummary item, Batch batch){
    	// Same day-month-year pattern that checkLastStocktakeDateIsValid parses, so dates written
    	// here can be read back there.
    	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    	 if (mStockItemSummaries != null) {
    		 // see if the item and bin are on the list, if not then add a new line for the requested bin
    		 boolean found = false;
             for (int i = 0; i < mStockItemSummaries.size(); i++) {
                 StockItemSummary listItem = mStockItemSummaries.get(i);
                 // With no batch, each line is compared against its own BatchCode, so any line
                 // with the same stock and bin matches. With batch "B1", only a line whose
                 // BatchCode is "B1" matches, and null codes compare as empty strings.
                 String batchCode = batch != null ? batch.BatchCode : listItem.BatchCode;
                 if (batchCode == null) {
                	 batchCode = "";
                 }
                 String listItemBatchCode = listItem.BatchCode != null ? listItem.BatchCode : "";                
                 if ((listItem.StockCode.equals(item.StockCode)) && (listItem.BinCode.equals(item.BinCode)) && (listItemBatchCode.equals(batchCode))) {
                	 found = true;
                 }
             }
             
             // An unmatched stock, bin and batch becomes a new line with a system quantity of 0,
             // tagged with the batch code when there is one.
             if(!found){
            	 if (batch != null) {
            		 item.BatchCode = batch.BatchCode;
            	 }
                 item.Qty = 0;
                 mStockItemSummaries.add(item);
                 // Keeps bins in case-insensitive order after the insert, the same order the bin
                 // list listener applies.
                 Collections.sort(mStockItemSummaries, new Comparator<StockItemSummary>() {
                     public int compare(StockItemSummary item1, StockItemSummary item2) {
                             return item1.BinCode.compareToIgnoreCase(item2.BinCode);
                     }
                 });
             }
             
    		 // This pass matches on stock and bin only, ignoring batch, so every batch line for
    		 // the same bin gets the new line quantity, reason and today's date.
    		 for (int i = 0; i < mStockItemSummaries.size(); i++) {
                 StockItemSummary listItem = mStockItemSummaries.get(i);

                 if ((listItem.StockCode.equals(item.StockCode)) && (listItem.BinCode.equals(item.BinCode))) {
                		 listItem.NewQty = item.NewQty;
                		 listItem.NewQtyReason = item.NewQtyReason;
                		 listItem.LastStocktake = format.format(new Date());
                		 if(listItem.Batches != null){
                			 if (batch != null){
                				 boolean batchFound = false;
                				 // The counted batch replaces the quantity and reason of the batch
                				 // with the same code; an unknown code is appended as a new batch.
                				 for(Batch b : listItem.Batches){
                					 if(b.BatchCode.equals(batch.BatchCode)){
                						 b.NewQuantity = batch.NewQuantity;
                						 b.Reason = item.NewQtyReason;
                    	                	 b.LastStocktake = format.format(new Date());
                    	                     batchFound = true;
                    	                     break;
                					 }
                				 }
                				 if(!batchFound){
                					 listItem.Batches.add(batch);
                				 }
                			 }
                		 }
                 }
                 else {
                	 // another line whose single batch is the counted batch takes the new quantity too
                	 if(batch != null && listItem.Batches != null && listItem.Batches.size() == 1 && listItem.Batches.get(0) == batch){
                		 listItem.Batches.get(0).NewQuantity = item.NewQty;
                		 listItem.Batches.get(0).Reason = item.NewQtyReason;
                		 listItem.Batches.get(0).LastStocktake = format.format(new Date());
                	 }
                 }
             }
             mAdapter.notifyDataSetChanged();
         }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check that the result is what you were expecting
		if (requestCode == 777 && resultCode == RESULT_OK) {
			StockItemSummary updatedSummary = (StockItemSummary) data.getSerializableExtra("updated-item");
			if (updatedSummary != null) {
				addUpdatedItemToListByBinAndReplaceDuplicates(updatedSummary);
			
				mStockItemSummaries.add(updatedSummary);

			} else {
				// When no "updated-item" extra is returned, a "summary" extra is taken instead and
				// appended without further checks.
				updatedSummary = (StockItemSummary) data.getSerializableExtra("summary");
				if (updatedSummary != null) {
					mStockItemSummaries.add(updatedSummary);
				}	
			}
			// The list is not re-sorted here, so lines added from the result appear at the end.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only the three stocktake usage types return data; every other usage type reports
	 * RESULT_CANCELED.
	 */
	private void setActivityResult(ArrayList<StockItemSummary> updatedSummaries){
		// set a result to the calling activity with the updated quantity
		if(this.getUsageType() == ApplicationData.UsageType.SingleItemStocktake || this.getUsageType() == ApplicationData.UsageType.RollingStocktake || this.getUsageType() == ApplicationData.UsageType.SystemStocktake){
			Intent returnIntent = new Intent();

			boolean found = false;
			
			if(updatedSummaries != null){
				// Lines that match an entry of mUpdatedStockItems on stock and bin take that
				// entry's Qty, changing the passed list in place.
				for(StockItemSummary item : updatedSummaries){
					if(mUpdatedStockItems != null){
						for(StockItemSummary updatedItem : mUpdatedStockItems){
							if(item.StockCode.equals(updatedItem.StockCode) && item.BinCode.equals(updatedItem.BinCode)){
								item.Qty = updatedItem.Qty;
							}
						}
					}
				}
			}
			
			// Updated entries that match no line are appended, so the caller receives both the
			// listed bins and any extra ones. For example, lines for bins A and B plus an updated
			// entry for bin C return three items.
			if(mUpdatedStockItems != null){
				for(StockItemSummary updatedItem : mUpdatedStockItems){
					found = false;
					if(updatedSummaries != null){
						for(StockItemSummary item : updatedSummaries){
							if(item.StockCode.equals(updatedItem.StockCode) && item.BinCode.equals(updatedItem.BinCode)){
								found = true;
							}
						}
					}
					if(!found){
						updatedSummaries.add(updatedItem);
					}
				}
			}

			// The caller reads the merged list from the "updated-items" extra.
			returnIntent.putExtra("updated-items", updatedSummaries);
	
			setResult(RESULT_OK, returnIntent);
		}
		else{
			setResult(RESULT_CANCELED);
		}
	}
	
	private void openOtherBinDialog()
	{
		MultiBinRollingStocktakeOtherBinDialog dialog = new MultiBinRollingStocktakeOtherBinDialog();
		dialog.show(getSupportFragmentManager(), "openBinFragment");
   }
	
	/**
	 * Marks the item batch-tracked with the server's batch list before opening the dialog, so the
	 * dialog works on this same object and updates directly.
	 */
	private void openBatchSelectDialog(StockItemSummary item, List<Batch> batches)
	{	
		mBatchSelectDialog = new BinStocktakeBatchSelectDialog();
		mBatchSelectDialog.setParent(this);
		
		item.IsBatchTracked = true;
		item.Batches = batches;
		mBatchSelectDialog.setSummary(item);
		mBatchSelectDialog.setDirectUpdate(true);
		mBatchSelectDialog.setDisplayLastStocktake(true);
		mBatchSelectDialog.show(getSupportFragmentManager(), "batchDetailsFragment");
   }
	
	@Override
	protected void openStockQtyDialog(StockItemSummary stockItem)
	{
		// Jobs usage opens the transfer quantity dialog; every other usage type uses the base
		// dialog.
		if (this.getUsageType() == ApplicationData.UsageType.Jobs)
		{
			jobsOpenStockQtyDialog(stockItem);
		}
		else
		{
			super.openStockQtyDialog(stockItem);
		}
	}
	
	private void jobsOpenStockQtyDialog(StockItemSummary stockItem)
	{
		MultiBinStockTransferStockQtyDialog qtyDialog = new MultiBinStockTransferStockQtyDialog();
		qtyDialog.setStockItem(stockItem);
		qtyDialog.setParent(this);
		qtyDialog.setUsageType(ApplicationData.UsageType.Jobs);
		qtyDialog.show(getSupportFragmentManager(), "stockTransferStockQtyDialog");
   }
	
	/**
	 * Returns false when any counted line or batch has a last stocktake date outside the expiry
	 * window; lines or batches with no date pass.
	 */
	public boolean checkLastStocktakeDateIsValid(){
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		boolean valid = true;
		Calendar calendar = new GregorianCalendar();
		// set calendar to start of today
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// move the calendar back by (expiry - 1) days; last stocktake dates must fall after it
		int expiry = ConfigSettingsManager.getInstance().getLastStocktakeExpiry();
		// With an expiry of 7 the calendar moves back 6 days from today's midnight. A count dated
		// six days ago parses to that same midnight, is not after it and fails, while five days
		// ago passes.
		expiry = 1 - expiry;
		calendar.add(Calendar.DATE, expiry);
		Date expiryDate = calendar.getTime();
		
		if (mStockItemSummaries !=null && mStockItemSummaries.size() > 0){
			for(StockItemSummary si : mStockItemSummaries){
				if(valid){
					// if stock item is batch tracked, check batches
					if(si.Batches != null && si.Batches.size() > 0){
						for(Batch b : si.Batches){
							try {
								if(b.LastStocktake != null){
									Date d = format.parse(b.LastStocktake); 
									// if not empty then check that date is in the last stocktake expiry window
									if(!d.after(expiryDate)){
										// batches with no system count are fine
										if(b.Quantity != 0){
											valid = false;
											// This break leaves only the batch loop; the outer
											// loop then stops through the else branch on its next
											// pass.
											break;
										}
									}
								}
							} catch (ParseException e) {						
								// An unparseable date shows an alert but leaves valid unchanged,
								// so that line does not block the send.
								showAlert("Error: " + e.getMessage());
							}
						}
					}
					else {
						if(si.LastStocktake != null){
							try {
								Date d = format.parse(si.LastStocktake);
								// if not empty then check that date is in the last stocktake expiry window
								if(!d.after(expiryDate)){
									valid = false;
									break;
								}
							} catch (ParseException e) {
								showAlert("Error: " + e.getMessage());
							}
						}
					}
				}
				else {
					// Once a line fails, the remaining lines are not checked.
					break;
				}
			}
		}
		
		
		return valid;
	}
	
	/**
	 * Handles the reply to a bulk send from sendExoUpdate. Parse failures leave the response null,
	 * which is reported as a missing Wi-Fi connection.
	 */
	public class ExoStockAdjustRequestResponseListener implements
	NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String result, Object request) {
			StockAdjustResponseDataModel responseComplete = null;
			try{
				responseComplete = gson.fromJson(result,
					StockAdjustResponseDataModel.class);
			}
			catch(Exception e){
				
			}

		    // The dialog is dismissed before the reply is examined, so a failed send unblocks
		    // later requests.
		    mProgressDialog.dismiss();

		    if (responseComplete != null) {

			    if (responseComplete.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
	
		        	// success
			    	if (responseComplete.Success){
			    		showAlert("Success!");
			    		// The result is set before finish so the caller receives the merged lines.
			    		setActivityResult(mStockItemSummaries);
			    		finish();
			    	}else{
			    		showAlert("Error syncing device with database");
			    	}
	       	
			    }else{
			    	showAlert(responseComplete.StatusMessage);
			    }
		    }else{
		    	
		    	showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		    }
 			
		}
		
	}
	
	/**
	 * Bulk send of the given lines; it does nothing while the progress dialog is showing.
	 */
	public void sendExoUpdate(List<StockItemSummary> sis)
	{
		if(mProgressDialog == null || !mProgressDialog.isShowing()){
			// a system stocktake needs recent counts before it can be sent
			StockAdjustNewRequestDataModel.MultiBinUpdateExoType usageType = StockAdjustNewRequestDataModel.ConvertUsageType(getUsageType());
			// Only a usage type that converts to the system stocktake type checks count dates, and
			// a failed check stops the send before any request is made.
			if(usageType == StockAdjustNewRequestDataModel.MultiBinUpdateExoType.SystemStocktake){
				if(!checkLastStocktakeDateIsValid()){
					showAlert("The last stocktake date for some items is too old. Please recount them before submitting to EXO. ");
					return; // need to recount them
				}
			}
			List<StockItemSummary> updates = new ArrayList<StockItemSummary>();
			for (StockItemSummary item : sis) {
				// items that have not been re-counted are sent with a quantity of -1
				if(item.NewQtyReason == null){
					// Lines without a recorded reason are still sent, with NewQty set to -1 on the
					// caller's own objects.
					item.NewQty = -1;
				}
				updates.add(item);
				
			}
			// Every line is added to updates, so this branch is skipped only when the list passed
			// in is empty.
			if(updates.size() > 0){
				mProgressDialog = ProgressDialog.show(this, "Please wait...",
				                "Sending update...", true);
				// a system stocktake uses RequestStockAdjust()
				WebServiceAPI webServ = new WebServiceAPI( mUser, gson );
				// System stocktake goes through RequestStockAdjust with no bin sequence number;
				// other usage types send the converted type through RequestStockAdjustNew.
				if(getUsageType() == ApplicationData.UsageType.SystemStocktake){
					webServ.RequestStockAdjust(updates, null, false, true, false, false, new ExoStockAdjustRequestResponseListener());
				}
				else{
					webServ.RequestStockAdjustNew(usageType, updates, new ExoStockAdjustRequestResponseListener());
				}					
			}
			else{
				showAlert("No items found that require an update.");
			}
		}
	}
	
	/**
	 * Sends one counted line as soon as it is entered; the reply goes to a listener that holds
	 * that line.
	 */
	@Override
	public void sendDirectUpdate(StockItemSummary item)
	{
		 
		List<StockItemSummary> sis = new ArrayList<StockItemSummary>();
		sis.add(item);
        WebServiceAPI webServ;
		if(getUsageType() == ApplicationData.UsageType.SystemStocktake){
			// System stocktake adjusts the line's own bin through item.Bin.SeqNo, which must be
			// set, and does not check the progress dialog first.
			webServ = new WebServiceAPI( this.mUser, gson);
			
			//update bin qty...
			webServ.RequestStockAdjust(sis, item.Bin.SeqNo, false, false, false, false, new StockAdjustRequestResponseListener(item));
			
		}
		else{
			// Other usage types reuse the bulk path, including its busy check and its system
			// stocktake date check.
			sendExoUpdate(sis);
		}
    }
	
	// Asks the server whether the item is batch or serial tracked, then opens the matching dialog.
	public void checkIfBatchOrSerialTracked(StockItemSummary item) {
		
		// Skipped while another request shows the progress dialog; the tap or scan that called it
		// is then dropped.
		if(mProgressDialog == null || !mProgressDialog.isShowing()){
			mProgressDialog = ProgressDialog.show(this, "Please wait...",
	                "Loading data ...", true);
			
			// The check is scoped to the item's stock code, the current location and the item's
			// bin sequence number.
			StockTransferCheckIfBatchOrSerialTrackedRequestDataModel requestDataModel = new StockTransferCheckIfBatchOrSerialTrackedRequestDataModel(mBaseRequestDataModel, item.StockCode, ApplicationSettings.Instance()
	                .getLocationId(this), item.Bin.SeqNo);
			
			String json = gson.toJson(requestDataModel);
			
			hc = ((ScannerSettingsApplication) getApplicationContext())
	        .getAppData().getHTTPClient();
	        BasicHttpContext localContext = new BasicHttpContext();
	        String url = ApplicationSettings.Instance().getServerString()
                    + "RequestStockTransferCheckIfBatchOrSerialTracked/";
	        CheckIfBatchOrSerialTrackedRequestResponseListener task = new CheckIfBatchOrSerialTrackedRequestResponseListener(item);
	        NetworkComm net = new NetworkComm( hc, localContext, task, 0, json, url, "" );
	        net.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
		
	}
	
	/**
	 * Carries the item being checked so the reply can fill in its tracking details and open the
	 * right dialog.
	 */
	public class CheckIfBatchOrSerialTrackedRequestResponseListener implements
	NetworkComm.TaskResponseListener {
		private StockItemSummary summary;

		public CheckIfBatchOrSerialTrackedRequestResponseListener(
				StockItemSummary item) {
			super();
			summary = item;
		}

		@Override
		public void onTaskResponse(int taskId, String result, Object request) {
			StockTransferCheckIfBatchOrSerialTrackedResponseDataModel responseComplete = null;
			try{
				responseComplete = gson.fromJson(result,
					StockTransferCheckIfBatchOrSerialTrackedResponseDataModel.class);
			}
			catch(Exception e){
				
			}

		    mProgressDialog.dismiss();

		    if (responseComplete != null) {

			    if (responseComplete.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
	
		        	// success
			    	summary.BatchTrackingChecked = true;
			    	// Both checked flags are set on any successful reply, whatever kind of
			    	// tracking was found.
			    	summary.SerialTrackingChecked = true;
			    	
			    	// Batch tracking takes priority: when the reply flags both kinds, the serial
			    	// details are not read.
			    	if (responseComplete.IsBatchTracked) {
			    		
			    		openBatchSelectDialog(summary, responseComplete.BatchesInBin);
			    		
			    	} else if (responseComplete.IsSerialTracked) {
			    		// The serial numbers found in this bin and the tracking type are stored on
			    		// the item before the quantity dialog opens.
			    		summary.IsSerialTracked = true;
			    		summary.SerialCodes = responseComplete.SerialNumbersInBin;
			    		summary.setSerialTrackingType(responseComplete.SerialTrackingType);
			    		
			    		openStockQtyDialog(summary);
			    	} else {
			    		openStockQtyDialog(summary);
			    	}

			    }else{
			    	showAlert(responseComplete.StatusMessage);
			    }
		    }else{
		    	
		    	showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		    }
 			
		}
		
	}
	
	/**
	 * Handles the bin list reply: it rebuilds the shared list and builds the adapter on the first
	 * success.
	 */
	public class StockTransferBinListRequestResponseListener implements
	NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String result, Object request) {
			StockTransferStockListResponseDataModel responseComplete = null;
			try{
				responseComplete = gson.fromJson(result,
					StockTransferStockListResponseDataModel.class);
			}
			catch(Exception e){
				
			}

		    mProgressDialog.dismiss();

		    if (responseComplete != null) {

			    if (responseComplete.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
	
		        	// success
			    	List<StockItemSummary> stockItems = new ArrayList<StockItemSummary>();
			    	// A null StockItems field is treated as no bins, which leaves only the merged
			    	// local lines.
			    	if (responseComplete.StockItems != null)
			    	{
			    		for (StockItemSummary s : responseComplete.StockItems) {
							stockItems.add(s);
						}
			    	}
			    	// ensure that any updated rolling stocktake items are added to the list start
			    	if (mStockItemSummaries != null)
			    	{
						// Lines edited on the device, marked by a reason, survive a refetch: a
						// server line with the same stock and bin takes their NewQty and reason,
						// and any other edited line is kept as it is. For example, an edited bin
						// absent from the server reply stays in the list.
						for (StockItemSummary s : mStockItemSummaries) {
							if (s.NewQtyReason != null)
							{
								boolean found = false;
								for (StockItemSummary d : stockItems) {
									if (d.StockCode.equals(s.StockCode) && d.BinCode.equals(s.BinCode))
									{
										found = true;
										d.NewQty = s.NewQty;
										d.NewQtyReason = s.NewQtyReason;
										break;
									}
								}
								if (!found)
								{
									stockItems.add(s);
								}
							}
						}
			    	}
			    	// ensure that any updated rolling stocktake items are added to the list end
		                   
		           mStockItemSummaries.clear();
		           // The list was emptied just above and refilled in place, because the adapter
		           // holds this same list object.
		           mStockItemSummaries.addAll(stockItems);
		           Collections.sort(mStockItemSummaries, new Comparator<StockItemSummary>() {
		               public int compare(StockItemSummary item1, StockItemSummary item2) {
		                       return item1.BinCode.compareToIgnoreCase(item2.BinCode);
		               }
		           });
			                   
			    	if (mStockTransferBinListView != null){ 
			    		// The adapter is built only once; later fetches only reattach it and
			    		// refresh.
			    		if (mAdapter == null)
			    			mAdapter = new MultiBinStocktakeStockBinBreakdownAdapter(MultiBinStocktakeStockBinBreakdownActivity.this, R.layout.multibin_stocktake_bin_breakdown_item, mStockItemSummaries, getUsageType());
			    		mStockTransferBinListView.setAdapter(mAdapter);
			    		mAdapter.notifyDataSetChanged();
			    		
			    	}
	       	
			    }else{
			    	showAlert(responseComplete.StatusMessage);
			    }
		    }else{
		    	
		    	showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		    }
 			
		}
		
	}
	
	/**
	 * Handles the reply to a single direct update and keeps the line that was sent.
	 */
	public class StockAdjustRequestResponseListener implements
	NetworkComm.TaskResponseListener {

		private StockItemSummary sisToUpdate;
		public StockAdjustRequestResponseListener(StockItemSummary sis) {
			sisToUpdate = sis;
		}
		
		@Override
		public void onTaskResponse(int taskId, String result, Object request) {
			if(mProgressDialog != null) {
		    	mProgressDialog.dismiss();
		    }
			
			// No alert or list update runs once the screen is finishing.
			if (MultiBinStocktakeStockBinBreakdownActivity.this.isFinishing())
				return;
			
			StockAdjustResponseDataModel responseComplete = null;
			try{
				responseComplete = gson.fromJson(result,
						StockAdjustResponseDataModel.class);
			}
			catch(Exception e){
				
			}

		    

		    if (responseComplete != null) {

			    if (responseComplete.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
	
		        	// success
			    	if (responseComplete.Success){
			    		if(getUsageType() == ApplicationData.UsageType.BinStocktake){
			    			showAlert("Success!");
			    		}else {
			    			showAlert("Multibin info updated");
			    		}
			    		// For the three stocktake usage types, the sent line is put back into the
			    		// list by bin.
			    		if(getUsageType() == ApplicationData.UsageType.SingleItemStocktake || getUsageType() == ApplicationData.UsageType.RollingStocktake || getUsageType() == ApplicationData.UsageType.SystemStocktake){
			    			addUpdatedItemToListByBinAndReplaceDuplicates(sisToUpdate);
			    		}
			    		mAdapter.notifyDataSetChanged();
			    	}else{
			    		showAlert("Error syncing device with database");
			    	}
	       	
			    }else{
			    	showAlert(responseComplete.StatusMessage);
			    }
		    }else{
		    	
		    	showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		    }
 			
		}
		
	}
	
	/**
	 * Loads every bin for the item, including bins with zero quantity and with bin details; the
	 * whole fetch is skipped while the progress dialog is showing.
	 */
	public void getStockTransferBinList() {
		if(mProgressDialog == null || !mProgressDialog.isShowing()){
			mProgressDialog = ProgressDialog.show(this, "Please wait...",
		                "Fetching bins ...", true);
		
		// StockCode comes from the item passed in; the other filter values are fixed here, and the
		// location comes from the current settings.
		StockTransferStockListRequestDataModel requestDataModel = new StockTransferStockListRequestDataModel(mBaseRequestDataModel, -1, -1, null, false, as.getLocationId(this), stockItem.StockCode);
		requestDataModel.IncludeBinDetails = true;
		requestDataModel.IncludeZeroQtyStockItems = true;

		String json = gson.toJson(requestDataModel);		

		hc = ((ScannerSettingsApplication) getApplicationContext())
        .getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        String url = ApplicationSettings.Instance().getServerString()
                    + "RequestStockTransferStockList/";
        StockTransferBinListRequestResponseListener task = new StockTransferBinListRequestResponseListener();
        NetworkComm net = new NetworkComm( hc, localContext, task, 0, json, url, "" );
        net.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	}
	
	/**
	 * Appends without sorting or refreshing the adapter, so the caller must refresh the view.
	 */
	public void addStockSummary(StockItemSummary item){
		mStockItemSummaries.add(item);
	}
	
}
