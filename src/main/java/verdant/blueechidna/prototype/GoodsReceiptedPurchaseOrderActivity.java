/*
 * Lists purchase orders that can be goods receipted and lets the user narrow them by typing or
 * scanning, mark rows, and send the marked orders on for receipting. onResume requests the list;
 * OrdersRequestResponseListener stores it in mOrders, and filterOrders rebuilds the adapter from
 * it. Marking a row flips its SelectedRow flag, and filterOrders then keeps only orders from the
 * same supplier with a compatible receipt. The get-order button turns the marked rows into a queue
 * of order numbers. OrderRequestResponseListener fetches them one at a time, adds each to the
 * application's response list, and opens the picking screen when the queue is empty. A showing
 * mProgressDialog blocks any new request, so requests never overlap.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderHeader;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderLine;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.GoodsReceiptedPurchaseOrderResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrdersRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrdersResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class GoodsReceiptedPurchaseOrderActivity extends BaseScanningFragmentActivity
{
	private static final String TAG = "PurchaseOrderActivity";
	/**
	 * Fetched again from the application data before each request and passed to NetworkComm with a
	 * fresh BasicHttpContext.
	 */
	private DefaultHttpClient hc;
	/**
	 * Parsed numeric form of the order last sent to getPurchaseOrder.
	 */
	private int mOrderNumber;
	/**
	 * Stays 0 when the intent has no "shipment_no" extra. The shipment filter in filterOrders only
	 * runs when this is above 0, and the value is also forwarded to the picking screen.
	 */
	private int mShipmentNumber = 0;
	/**
	 * Refers to this activity; used for the adapter and the location lookup where the code runs
	 * inside listeners.
	 */
	private GoodsReceiptedPurchaseOrderActivity mParent;
	/**
	 * Stock code from the intent, sent with the order-list request.
	 */
	private String mPurchaseOrderStockcode;
	
	private EditText mOrderNumberEditText;
	private Button mGetOrderButton;
	private Button mButtonSelect;
	private Button mButtonRefresh;
	
	private BaseRequestDataModel mBaseRequestDataModel;
	private ListView mOrdersListView;
	private OrdersAdapter mOrdersAdapter;


	/**
	 * Forwarded to the picking screen as "append_to_receipt". The receipt-choice dialogs set it,
	 * and it starts as true.
	 */
	private boolean mAppendToReceipt = true;
	/**
	 * Queue of marked order numbers still to fetch. The first entry is always the next one
	 * requested, and each successful response removes its own number.
	 */
	private ArrayList<String> GoodsReceiptedOrderNumberList;
	/**
	 * Set when any marked order has a Status other than "0", which decides whether a
	 * receipt-choice dialog may appear.
	 */
	private boolean mContainsOpenReceipt = false;
  
	private String mTitle;
	
	private GoodsReceiptedPurchaseOrderHeader mSelectedRow;
	
	private MenuItem mMenuPreferences;
	/**
	 * Item id given to the Preferences menu entry and matched in onOptionsItemSelected.
	 */
	private final int iMENU_PREFERENCES = 10000001;


	/**
	 * Setting the edit text fires the text watcher, which runs filterOrders. The list is therefore
	 * already narrowed to rows matching the scan before the search loop runs.
	 */
	@Override
	protected boolean doScannedData(char[] szBuf) {
		//scanner returned data. Will be placed in the edittext
		String scannedOrderNumber = CommonUtils.stripLineFeeds(new String(szBuf));
	
		if(scannedOrderNumber !=null){
			mOrderNumberEditText.setText(scannedOrderNumber);
						
			if(mOrdersListView!=null){
				for(int x = 0; x < mOrdersListView.getCount(); x++) {
					// The list has a header, so its adapter's item at position 0 is the header's
					// null data and the null check skips it. Loop positions therefore match the
					// positions setItemChecked expects.
					GoodsReceiptedPurchaseOrderHeader ord = (GoodsReceiptedPurchaseOrderHeader)mOrdersListView.getAdapter().getItem(x);
					if(ord != null){
						if(ord.PurchaseOrderNumber.toString().equals(scannedOrderNumber)){
							 mSelectedRow = ord;
							 mOrdersListView.setItemChecked(x, true);
							 break;
						 }
					}
				}
				// This runs whether or not a row matched. It toggles whichever row the list
				// reports as checked: the scanned order, checked above.
				doSelectButtonOnClick();
			}
		}
		else{
			showAlert("Error scanning order number");
		}
		// The scan is reported as handled even when it could not be read.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");		
		setTitle(((ScannerSettingsApplication) getApplicationContext()).getAppData().getTitleStr()+" -RECEIPT-");
		// Reloads the list on every resume, so returning from the picking screen shows fresh order
		// states.
		getPurchaseOrders();	
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mParent = this;
		setContentView(R.layout.goods_receipted_purchase_order);

		Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras holding a serialized User under "user". That
        // user's id goes into every request built here.
        mUser = (User) extras.getSerializable("user");
        
        if(extras.containsKey("shipment_no")){
        	mShipmentNumber = extras.getInt("shipment_no");
        }
        
        mPurchaseOrderStockcode = extras.getString("stockcode");
        // Built once and reused as the base of both the list request and the single-order request.
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
        GoodsReceiptedOrderNumberList = new ArrayList<String>();
        
        mOrderNumberEditText = (EditText) findViewById(R.id.goods_receipted_purchase_order_text);
        // Every text change, including the setText("") calls made after selecting or fetching,
        // runs filterOrders again.
        mOrderNumberEditText.addTextChangedListener(new TextWatcher() {
        	public void afterTextChanged(Editable s) {
        	}

        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	}

        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		filterOrders();
        	}
		});
        
        mOrdersListView = (ListView) findViewById(R.id.goods_receipted_orders_list);
        
        View headerView = View.inflate(this, R.layout.goods_receipted_purchase_order_list_header, null);
        // The header occupies list position 0, so every adapter position is one below its list
        // position. doSelectButtonOnClick subtracts 1 to allow for this.
        mOrdersListView.addHeaderView(headerView);										

		TextView txtGRPurchaseOrderNo = (TextView)headerView.findViewById(R.id.txtGRPurchaseOrderNo);
		TextView txtGRDueDate = (TextView)headerView.findViewById(R.id.txtGRDueDate);
		TextView txtGRSupplierDescription = (TextView)headerView.findViewById(R.id.txtGRSupplierDescription);
		TextView txtGRInwardsGoodsReceipt = (TextView)headerView.findViewById(R.id.txtGRInwardsGoodsReceipt);
		TextView txtGRSelectedStatus = (TextView)headerView.findViewById(R.id.txtGRSelectedStatus);
		
		// All five header labels share one listener, which chooses the sort column from the
		// clicked view's id.
		txtGRPurchaseOrderNo.setOnClickListener(oHeaderClick);
		txtGRDueDate.setOnClickListener(oHeaderClick);
		txtGRSupplierDescription.setOnClickListener(oHeaderClick);
		txtGRInwardsGoodsReceipt.setOnClickListener(oHeaderClick);
		txtGRSelectedStatus.setOnClickListener(oHeaderClick);
		
        mButtonSelect = (Button) findViewById(R.id.goods_receipted_select_order_button);
        if (mButtonSelect != null)
        {
        	mButtonSelect.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					doSelectButtonOnClick();
				}
			});
        }
        
        mGetOrderButton = (Button) findViewById(R.id.goods_receipted_purchase_order_button);
        if (mGetOrderButton != null)
        {
        	mGetOrderButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					doGetOrderButtonOnClick();
				}
			});
        }
        
        mButtonRefresh = (Button)findViewById(R.id.goods_receipted_show_orders_button);
        if (mButtonRefresh != null) 
        {
        	mButtonRefresh.setEnabled(true);
        	mButtonRefresh.setOnClickListener(new Button.OnClickListener()
        	{
				public void onClick(View v) {
					getPurchaseOrders();
				}
			});
        }
        
        LinearLayout orderLayout = (LinearLayout) findViewById(R.id.goods_receipted_purchase_shipment_layout);
        if(orderLayout != null){
        	// Hides the shipment row if shipments are off in the application data or disabled for
        	// receipting in config. Otherwise it shows mShipmentNumber, which may be 0.
        	if(!((ScannerSettingsApplication) getApplicationContext()).getAppData().getExoShipmentsEnabled() || ConfigSettingsManager.getInstance().getReceiptingExoShipmentsDisabled()){
        		orderLayout.setVisibility(LinearLayout.GONE);
        	}
        	else{
        		TextView textView = (TextView) findViewById(R.id.goods_receipted_purchase_order_shipment_number);
        		if(textView != null){
        			textView.setText(String.valueOf(mShipmentNumber));
        		}
        	}
        }
     }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        mMenuPreferences = menu.add(0, iMENU_PREFERENCES, 0, "Preferences");
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
	        case iMENU_PREFERENCES:
	        	showPreferences();
	        	return true;
     }

     // Handle item selection
     return super.onOptionsItemSelected(item);
	}
    
    /**
     * Collects the marked orders and starts fetching them, asking about receipts first when
     * needed. For example, with orders 101 (Status "0") and 102 (Status "1", ReceiptList [7, 9])
     * marked, the queue becomes ["101", "102"] and the dialog offers "NEW RECEIPT", "7" and "9".
     */
    private void doGetOrderButtonOnClick()
    {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	View view = this.getCurrentFocus();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null) {
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }  
    	// Both the local queue and the application-wide response list are emptied, so the picking
    	// screen only gets orders from this run.
    	GoodsReceiptedOrderNumberList.clear();
    	((ScannerSettingsApplication) getApplicationContext()).getAppData().getGoodsReceiptedOrderResponseList().clear();
    	mContainsOpenReceipt = false;
    	ArrayList<Integer> InwardsGoodsHeaderSeqnoList = new ArrayList<Integer>();
    	
    	// Walks the full mOrders list, not the filtered view. A marked row hidden by the current
    	// text filter is still included.
    	for (GoodsReceiptedPurchaseOrderHeader purchaseOrderHeader : mOrders){
            if(purchaseOrderHeader != null)
            {
            	if(purchaseOrderHeader.SelectedRow){    
            		
            		if(!purchaseOrderHeader.Status.equals("0") ) // Open
            		{
            			mContainsOpenReceipt = true;
            			// Only the first open order's receipt list supplies the dialog choices.
            			if(InwardsGoodsHeaderSeqnoList.isEmpty())
            				InwardsGoodsHeaderSeqnoList.addAll(purchaseOrderHeader.ReceiptList);
            		}
            		GoodsReceiptedOrderNumberList.add(purchaseOrderHeader.PurchaseOrderNumber.toString());
                }
            }
    	}    	
    	
    	if(GoodsReceiptedOrderNumberList.size() == 0) {
        	showAlert("Please select at least one order number.");
    	}
    	else{
			// A dialog appears only for an open receipt when the config enables the append dialog.
			// Otherwise the fetch starts at once.
			if(mContainsOpenReceipt && ConfigSettingsManager.getInstance().getReceiptingIWGAppendDialog()){
				// A single existing receipt gets the simpler two-button dialog.
				if(InwardsGoodsHeaderSeqnoList.size() == 1)
					showTypeDialog();
				else{
			        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        builder.setTitle("Select NEW or EXISTING receipt");
			              
				    	// Index 0 is the new-receipt option, and index i holds receipt i-1. The
				    	// chosen index therefore maps straight back into this array.
				    	String[] strArr = new String[InwardsGoodsHeaderSeqnoList.size() + 1];
				    	strArr[0] = "NEW RECEIPT";
				    	for(int x = 1; x<=InwardsGoodsHeaderSeqnoList.size(); x++){
				    		strArr[x] = InwardsGoodsHeaderSeqnoList.get(x-1).toString();
				    	}
				    	
				    	// Reset so that pressing OK without touching the list matches the
				    	// preselected index 0, which means a new receipt.
				    	mCheckedReceiptNumber = 0;
				        builder.setSingleChoiceItems(strArr, 0, 
				                new DialogInterface.OnClickListener() 
				                {
				                 public void onClick(DialogInterface dialog, int which) 
				              {
				                mCheckedReceiptNumber = which; 
				             }
				         });
				        
				        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				              	if(mCheckedReceiptNumber == 0){
				              		mAppendToReceipt = false;		          
				              		// An empty receipt string leaves the header's receipt number
				              		// as the server sent it.
				              		getPurchaseOrder(GoodsReceiptedOrderNumberList.get(0), "");
				              	}
								else {
				              		mAppendToReceipt = true;		          
				              		// This receipt number travels with the listener and overwrites
				              		// the header's InwardsGoodsHeaderSeqno in each fetched order.
				              		getPurchaseOrder(GoodsReceiptedOrderNumberList.get(0), strArr[mCheckedReceiptNumber]);
								}
				            }
						});
				        
				        builder.setNegativeButton("Cancel",null);
				        AlertDialog alertDialog = builder.create();
				        alertDialog.show();        
					}
			}
    		else{
    			// With no dialog, mAppendToReceipt keeps whatever value it already has.
    			getPurchaseOrder(GoodsReceiptedOrderNumberList.get(0), "");    		
    		}
    	}
    	
    	// Runs as soon as the requests are sent, before any response, and re-filters the list
    	// through the text watcher.
    	mOrderNumberEditText.setText("");
    }
    
    /**
     * Index picked in the single-choice dialog. 0 means a new receipt.
     */
    private int mCheckedReceiptNumber = 0;

    /**
     * Flips the marked state of the row the list reports as checked. Position 0 (the header) or -1
     * (nothing checked) changes no row, and checked position 3 flips adapter item 2.
     */
    private void doSelectButtonOnClick()
    {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	View view = this.getCurrentFocus();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null) {
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    	int index = mOrdersListView.getCheckedItemPosition();
    	
        if(index > 0){
			GoodsReceiptedPurchaseOrderHeader purchaseOrderHeader = mOrdersAdapter.getItem(index-1);
			
            if(purchaseOrderHeader != null)
            {
            	purchaseOrderHeader.SelectedRow = !purchaseOrderHeader.SelectedRow;
				mOrderNumberEditText.setText("");
			}
		}
		
        // Always re-filters, so a row just marked immediately limits the list to its supplier.
        filterOrders();
    }
    
    // REQUEST-RESPONSE communication - this sends a request to the server and
    // handles the response, displays the picking wizard if response successful
    
    // Get the list of orders
    public void getPurchaseOrders() 
    {
		// Ignores the call while a progress dialog is up. The response listener dismisses it,
		// which allows the next request.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading orders...", true);
		// The refresh button stays disabled until OrdersRequestResponseListener re-enables it.
		mButtonRefresh.setEnabled(false);
		
		OrdersRequestDataModel mOrdersRequestDataModel = new OrdersRequestDataModel(mBaseRequestDataModel, ApplicationSettings.Instance().getLocationId(this), mPurchaseOrderStockcode);
		String json = gson.toJson(mOrdersRequestDataModel);
		
		hc = ((ScannerSettingsApplication) this.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		
		String url = ApplicationSettings.Instance().getServerString() + "RequestPurchaseOrderListForGoodsReceipting/";
        OrdersRequestResponseListener ll = new OrdersRequestResponseListener();
        NetworkComm commTask = new NetworkComm(hc, localContext, ll, 0, json, url, "");
        // NetworkComm delivers the reply to the listener, within the timeout taken from config.
        commTask.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
    
    /**
     * Fetches one order for receipting. The listener calls this again for each remaining queued
     * number.
     */
    public void getPurchaseOrder(String OrderNumber, String InwardsGoodsHeaderNumber) 
    {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching order " + OrderNumber + " ...", true);
		
		try {
			// A non-numeric order number cancels this fetch and, with it, the rest of the queue.
			mOrderNumber = Integer.parseInt(OrderNumber);
		} catch (NumberFormatException e) {
			mProgressDialog.dismiss();
			mOrderNumberEditText.setText("");
			showAlert("Not a valid order number.");
			return;
		}

		OrderRequestDataModel mOrderRequestDataModel = new OrderRequestDataModel(mBaseRequestDataModel, mOrderNumber, ApplicationSettings.Instance().getLocationId(mParent), null);
		String json = gson.toJson(mOrderRequestDataModel);
		
		hc = ((ScannerSettingsApplication) this.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		
		String url = ApplicationSettings.Instance().getServerString() + "RequestPurchaseOrderForGoodsReceipting/";
        // The listener keeps the chosen receipt number so it can pass it on to the next queued
        // fetch.
        OrderRequestResponseListener ll = new OrderRequestResponseListener(InwardsGoodsHeaderNumber);
        NetworkComm commTask = new NetworkComm(hc, localContext, ll, 0, json, url, "");
        commTask.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
    
    /**
     * Only the user, shipment and append flag go in the intent. The fetched orders reach the
     * picking screen through the application data's response list.
     */
    protected void loadOrder()
	{
		Intent orderWizard = new Intent(this, GoodsReceiptedPickingActivity.class);
		orderWizard.putExtra("user", mUser);
		orderWizard.putExtra("shipment_no", mShipmentNumber);
		orderWizard.putExtra("append_to_receipt", mAppendToReceipt);
		startActivity(orderWizard);
	}
    
	public class OrderRequestResponseListener implements NetworkComm.TaskResponseListener 
	{
		String InwardsGoodsHeaderNumber;
		
		public OrderRequestResponseListener(String InwardsGoodsHeaderNumber)
		{
			this.InwardsGoodsHeaderNumber = InwardsGoodsHeaderNumber;
		}
		
		public void onTaskResponse(int taskId, String  response, Object data) 
		{
			GoodsReceiptedPurchaseOrderResponseDataModel model;
			
			try {
				// Unparseable JSON becomes null and is reported as a Wi-Fi problem below.
				model = gson.fromJson(response, GoodsReceiptedPurchaseOrderResponseDataModel.class);
			} catch (Exception e) {
				model = null;
			}

			// Dismissed before any chained call to getPurchaseOrder, whose guard would otherwise
			// refuse to run.
			mProgressDialog.dismiss();
			
			if (model != null) 
			{
				// A receipt number that fails to parse is ignored, leaving the server's value in
				// place.
				if (!InwardsGoodsHeaderNumber.isEmpty()) {
					try {
						model.PurchaseOrderHeader.InwardsGoodsHeaderSeqno = Integer.valueOf(InwardsGoodsHeaderNumber);
					} catch (Exception e) { }
				}

				if (model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) 
				{
					// A successful reply with no line list ends the chain silently, after the
					// dialog has been dismissed.
					if (model.PurchaseOrderLines != null) 
					{
	                	Iterator<GoodsReceiptedPurchaseOrderLine> it = model.PurchaseOrderLines.iterator();
	                	while(it.hasNext())
	                	{
	                		GoodsReceiptedPurchaseOrderLine purchaseOrderLine = it.next();
	                		// Drops lines already fully scanned. For example, ordered 10 with 10
	                		// previously scanned is removed, while ordered 10 with 4 scanned is
	                		// kept.
	                		if(purchaseOrderLine.OrderQuantity <= purchaseOrderLine.PreviouslyScannedQuantity)
							{
	                			it.remove();
							}
	                	}
						
	                    // If every line was dropped, the chain stops here and the picking screen
	                    // is not opened.
	                    if(model.PurchaseOrderLines.size() <= 0)
	                    {
	                    	showAlert("Order has been completely goods receipted");
	                    }
	                    else
	                    {
							for (GoodsReceiptedPurchaseOrderLine ordLine : model.PurchaseOrderLines) {
								// Each line is initialised from its header before the application
								// data is attached to the header and its lines.
								ordLine.initialise(model.PurchaseOrderHeader);
							}

							ApplicationData appData = ((ScannerSettingsApplication) getApplicationContext()).getAppData();
							model.PurchaseOrderHeader.setAppData(appData);
							for (GoodsReceiptedPurchaseOrderLine ordLine : model.PurchaseOrderLines) {
								ordLine.setAppData(appData);
							}
							
							
							appData.getGoodsReceiptedOrderResponseList().add(model);
							// Example: the queue ["101", "102"] becomes ["102"] after 101 arrives,
							// so 102 is requested next. Once the queue is empty, loadOrder runs.
							GoodsReceiptedOrderNumberList.remove(model.PurchaseOrderHeader.PurchaseOrderNumber.toString());
							if(GoodsReceiptedOrderNumberList.size() > 0)
							{
								getPurchaseOrder(GoodsReceiptedOrderNumberList.get(0), InwardsGoodsHeaderNumber);
							}
							else
							{
								loadOrder();
							}
	                    }
					}
				} else {
					// Non-success replies show the server's own message, and the queue is not
					// advanced.
					GoodsReceiptedPurchaseOrderActivity.this.showAlert(model.StatusMessage);
				}
			} else {
				GoodsReceiptedPurchaseOrderActivity.this.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	public class OrdersRequestResponseListener implements NetworkComm.TaskResponseListener 
	{
		public void onTaskResponse(int taskId, String  response, Object data) 
		{
			OrdersResponseDataModel model;
			
			try {
				model = gson.fromJson(response, OrdersResponseDataModel.class);
			} catch (Exception e) {
				model = null;
			}

			mProgressDialog.dismiss();
			// Re-enabled whatever the outcome, undoing the disable in getPurchaseOrders.
			mButtonRefresh.setEnabled(true);
			
			if (model != null) 
			{ 
				if (model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) 
				{
                	// Replaced with the headers from this reply. A null header array gives an
                	// empty list.
                	mOrders = new ArrayList<GoodsReceiptedPurchaseOrderHeader>();
                
                	if (model.PurchaseOrderHeaders != null) 
                	{
		                for (GoodsReceiptedPurchaseOrderHeader purchaseOrderHeader : model.PurchaseOrderHeaders) 
		                {
		                    mOrders.add(purchaseOrderHeader);
		                }
                	}
					
					if (mOrdersListView != null) 
	                {
						filterOrders();
	                }
				} else {
					GoodsReceiptedPurchaseOrderActivity.this.showAlert(model.StatusMessage);
				}
			} else {
				GoodsReceiptedPurchaseOrderActivity.this.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * Full order list from the last successful reply. It stays null until then, and filterOrders
	 * shows an empty list while it is null.
	 */
	private List<GoodsReceiptedPurchaseOrderHeader> mOrders;
	
	/**
	 * Static, so the chosen sort persists across instances of this activity within the process. It
	 * starts as due date, newest first.
	 */
	private static ESortOrderColumn meSortColumn = ESortOrderColumn.eDueDate;
	private static ESortOrderDirection meSortDirection = ESortOrderDirection.eDesc;
	
	private enum ESortOrderColumn {
		eOrderNumber, eDueDate, eDescription, eReceiptNumber, eSelect 
	};

	private enum ESortOrderDirection {
		eAsc, eDesc	
	};
	
	/**
	 * Direction used when the user switches to a different column. A repeat click on the same
	 * column flips the current direction instead.
	 */
	static final EnumMap<ESortOrderColumn, ESortOrderDirection> s_oInitialSortDirection = new EnumMap<ESortOrderColumn, ESortOrderDirection>(ESortOrderColumn.class) {{
	    put(ESortOrderColumn.eOrderNumber, ESortOrderDirection.eDesc);
	    put(ESortOrderColumn.eDueDate, ESortOrderDirection.eDesc);
	    put(ESortOrderColumn.eDescription, ESortOrderDirection.eAsc);
	    put(ESortOrderColumn.eReceiptNumber, ESortOrderDirection.eAsc);
	    put(ESortOrderColumn.eSelect, ESortOrderDirection.eAsc);
	}};
	
	/**
	 * Computes an ascending comparison for the chosen column, then negates it for descending
	 * order.
	 */
	private class MyComparator implements Comparator<GoodsReceiptedPurchaseOrderHeader>
	{
		private ESortOrderDirection meDirection;
		private ESortOrderColumn meSortColumn;
		public MyComparator(ESortOrderColumn eSortColumn, ESortOrderDirection eDirection) 
		{
			meDirection = eDirection;
			meSortColumn = eSortColumn;
		}

		@Override
		public int compare(GoodsReceiptedPurchaseOrderHeader lhs, GoodsReceiptedPurchaseOrderHeader rhs) 
		{
			int iCompare = compareInternal(lhs, rhs);
			
			if (meDirection == ESortOrderDirection.eAsc)
				return iCompare;
			else
				return -iCompare;		
		}

		private int compareInternal(GoodsReceiptedPurchaseOrderHeader lhs, GoodsReceiptedPurchaseOrderHeader rhs)
		{
			switch(meSortColumn) {
			case eOrderNumber:
			default:
			    // Any column not listed falls back to order number.
			    return lhs.PurchaseOrderNumber - rhs.PurchaseOrderNumber;
			case eDueDate:
				return lhs.DueDate.compareTo(rhs.DueDate);
			case eDescription:
				return lhs.SupplierName.compareTo(rhs.SupplierName);		    
			case eReceiptNumber:
				// Rows with no receipt (-1) come before numbered receipts in ascending order.
				return lhs.InwardsGoodsHeaderSeqno - rhs.InwardsGoodsHeaderSeqno;	
			case eSelect:	
				// In ascending order, marked rows come before unmarked ones.
				if(lhs.SelectedRow == rhs.SelectedRow)
					return 0;
				else if(lhs.SelectedRow)
					return -1;
				else
					return 1;
			}
		}
	};
	
	/**
	 * Example: while sorted by due date descending, tapping the due date label switches to
	 * ascending. Tapping the supplier label instead switches to supplier name ascending.
	 */
	private View.OnClickListener oHeaderClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			ESortOrderColumn eNewSortOrder = ESortOrderColumn.eOrderNumber;
			
			switch(v.getId()){
			case R.id.txtGRPurchaseOrderNo:
				eNewSortOrder = ESortOrderColumn.eOrderNumber;
				break;
			case R.id.txtGRDueDate:
				eNewSortOrder = ESortOrderColumn.eDueDate;
				break;
			case R.id.txtGRSupplierDescription:
				eNewSortOrder = ESortOrderColumn.eDescription;
				break;
			case R.id.txtGRInwardsGoodsReceipt:
				eNewSortOrder = ESortOrderColumn.eReceiptNumber;
				break;			
			case R.id.txtGRSelectedStatus:
				eNewSortOrder = ESortOrderColumn.eSelect;
				break;
			}
		    
			if (eNewSortOrder == meSortColumn) {
				// Change the sort order
				if (meSortDirection == ESortOrderDirection.eAsc)
					meSortDirection = ESortOrderDirection.eDesc;
				else
					meSortDirection = ESortOrderDirection.eAsc;
			}
			else {
				meSortColumn = eNewSortOrder;
				meSortDirection = s_oInitialSortDirection.get(meSortColumn);
			}
			
			GoodsReceiptedPurchaseOrderActivity.this.SortOrders();
		}
	};

	/**
	 * Sorts only the current adapter. Each filterOrders run builds a new adapter in mOrders order.
	 */
	private void SortOrders()
	{
		if (mOrdersAdapter != null)
		{
			MyComparator oCompare = new MyComparator(meSortColumn, meSortDirection);
			mOrdersAdapter.sort(oCompare);
			mOrdersAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Applies the supplier and receipt restriction, then the shipment filter, then the text
	 * filter, and puts the result in a new adapter.
	 */
	private void filterOrders()
	{
		ArrayList<GoodsReceiptedPurchaseOrderHeader> al = new ArrayList<GoodsReceiptedPurchaseOrderHeader>();
		
		int supplierChk = -1;
		int receiptChk = -1;
		
		if(mOrders != null) {
			for (GoodsReceiptedPurchaseOrderHeader pOrdDefn : mOrders) {
			    // The first marked row sets both limits. With no marked row, both stay -1 and
			    // every order passes this stage.
			    if(pOrdDefn.SelectedRow)
			    {
			    	supplierChk = pOrdDefn.SupplierNumber;
			    	receiptChk =  pOrdDefn.InwardsGoodsHeaderSeqno;
			    	break;
			    }
			}
		
			if (supplierChk != -1) 
			{
				for (GoodsReceiptedPurchaseOrderHeader pOrdDefn : mOrders) {
					if (pOrdDefn.SupplierNumber == supplierChk)
					{
						// Example: with a marked row from supplier 5 on receipt 7, a supplier 5
						// row on receipt 9 is dropped, one on receipt -1 is kept, and any supplier
						// 6 row is dropped.
						if (receiptChk == pOrdDefn.InwardsGoodsHeaderSeqno || pOrdDefn.InwardsGoodsHeaderSeqno == -1 || receiptChk == -1)
							al.add(pOrdDefn);
					}
				}
			}
			else 
			{
				al.addAll(mOrders);
			}
			
	      	//Filter via shipment number if appropriate.
	    	boolean filterShipmentNumber = ConfigSettingsManager.getInstance().getBooleanSetting("RECEIPTING_FILTER_BY_SHIPMENT_NUMBER");
	    	// Applies only when the config flag is set and a shipment number above 0 was passed
	    	// in. Rows with no shipment are dropped.
	    	if(filterShipmentNumber){
	    		if(mShipmentNumber > 0){
	    	       	ArrayList<GoodsReceiptedPurchaseOrderHeader> tmpAl = new ArrayList<GoodsReceiptedPurchaseOrderHeader>();
	    	       	tmpAl.addAll(al);
	    	       	al.clear();
	    	    	for(GoodsReceiptedPurchaseOrderHeader pOrdDefn : tmpAl ){      	
	    		        if(pOrdDefn.ShipmentNo != null && (pOrdDefn.ShipmentNo == mShipmentNumber)){
	    		        	al.add(pOrdDefn);   
	    		        }
	    		    }
	    	       	tmpAl.clear();
	    	    }	    		
	     	}
	      	        
	        //Filter via edit control text if appropriate.
	        if(mOrderNumberEditText!=null){
	        	String currentFilterString = mOrderNumberEditText.getText().toString();
	        	if(currentFilterString.length()>0){
	        		// Supplier names are uppercased too, so the match ignores case. For example,
	        		// "ab" matches "Abc Ltd".
	        		currentFilterString = currentFilterString.toUpperCase();
	        		
	        		ArrayList<GoodsReceiptedPurchaseOrderHeader> tmpAl = new ArrayList<GoodsReceiptedPurchaseOrderHeader>();
	        		tmpAl.addAll(al);
	        		al.clear();

	        		for (GoodsReceiptedPurchaseOrderHeader pOrdDefn : tmpAl) {

	        			
	        			String orderNoCheckString = pOrdDefn.PurchaseOrderNumber.toString();
	        			// Rows with no receipt (-1) are left out of the receipt match, so typing
	        			// "1" does not match every such row.
	        			String receiptNoCheckString = String.valueOf(pOrdDefn.InwardsGoodsHeaderSeqno);
	        			if(orderNoCheckString.contains(currentFilterString) || (pOrdDefn.InwardsGoodsHeaderSeqno != -1 && receiptNoCheckString.contains(currentFilterString)) ||
	        					(pOrdDefn.SupplierName!=null && pOrdDefn.SupplierName.toUpperCase().contains(currentFilterString))){
	        				al.add(pOrdDefn);
	        			}
	        		}
	        		tmpAl.clear();
	        	}
	        }       
		}

        // And make the adapter
        mOrdersAdapter = new OrdersAdapter(mParent, R.layout.goods_receipted_purchase_order_list_item, al);
        
		mOrdersListView.setAdapter(mOrdersAdapter);		
	}

	/**
	 * Both buttons fetch with an empty receipt string, so the header keeps the server's receipt
	 * number. Only mAppendToReceipt differs: "Existing Receipt" sets it true and "New Receipt"
	 * sets it false.
	 */
	public void showTypeDialog() {
    	new AlertDialog.Builder(this).setMessage("Do you wish to continue receipting this order on the same order number or create a new receipt ?").
		setNegativeButton("Existing Receipt", new DialogInterface.OnClickListener() { 
		  public void onClick(DialogInterface dialog, int id) {
			  mAppendToReceipt = true;		          
			  getPurchaseOrder(GoodsReceiptedOrderNumberList.get(0), "");
		  }
		  }).setPositiveButton("New Receipt", new DialogInterface.OnClickListener() { 
		  public void onClick(DialogInterface dialog, int id) {
		  mAppendToReceipt = false;		          
		  getPurchaseOrder(GoodsReceiptedOrderNumberList.get(0), "");
		  }
		  }).create().show();
    }
}
