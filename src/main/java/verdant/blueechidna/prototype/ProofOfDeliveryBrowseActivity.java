/*
 * Lists a customer's sales orders or invoices awaiting proof of delivery, and opens
 * SignOffActivity for the item the user taps. The customer, user and title arrive as intent
 * extras, and each resume fetches the items again from the RequestProofOfDeliveryBrowse endpoint
 * while a progress dialog shows. The Pod value in the reply decides whether the list shows sales
 * orders or invoices, and it is kept in pod for the sign-off intent. When the configured mode is
 * INVOICE, a search box filters allInvoices into selectedInvoices, the list behind the invoice
 * adapter.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.CustomerSummary;
import verdant.blueechidna.prototype.DataModels.InvoiceSummary;
import verdant.blueechidna.prototype.DataModels.SalesOrderSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ProofOfDeliveryRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ProofOfDeliveryResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class ProofOfDeliveryBrowseActivity extends BaseScanningFragmentActivity {

	private BaseRequestDataModel mBaseRequestDataModel;
	
	private CustomerSummary customer;
	private User mUser;
	private DefaultHttpClient hc;
	/**
	 * Rebuilt as a new list on every sales-order reply.
	 */
	private List<SalesOrderSummary> mSalesOrders;
	private String mTitle;
	private ListView mSalesOrdersListView;
	private SalesOrdersAdapter mSalesOrdersAdapter;
	private View vwHeader;
	/**
	 * Set from each successful reply and passed to SignOffActivity as "podtype", so the sign-off
	 * screen knows which kind of item it received.
	 */
	private BaseResponseDataModel.ProofOfDeliveryEnum pod;
	
	/**
	 * Holds the full invoice list from the last invoice reply, which search filters from; it is
	 * never shown directly.
	 */
	private ArrayList<InvoiceSummary> allInvoices = new ArrayList<InvoiceSummary>();
	/*
	 * selectedInvoices is the filtered view of allInvoices that the list shows
	 */
	private ArrayList<InvoiceSummary> selectedInvoices = new ArrayList<InvoiceSummary>();
	/**
	 * Null until the first invoice reply, which is why search checks it before notifying.
	 */
	private InvoicesAdapter invoicesAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_orders_browse);
        
        Bundle extras = getIntent().getExtras();
        
        // The extras must carry "customer", "user" and "title"; customer.AccNo is read on every
        // resume.
        customer = (CustomerSummary)extras.getSerializable("customer");
        //We need the user details
        mUser = (User)extras.getSerializable("user");
        
        //We need the title of the activity
        mTitle = (String)extras.getSerializable("title");
        setTitle(mTitle);
        
		// The user id and installation id form the base of the browse request built from this
		// model.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
    	
    	mSalesOrdersListView = (ListView)findViewById(R.id.sales_orders_list);
    	
		//Set up the header row for the list of sales orders
		vwHeader = View.inflate(this, R.layout.sales_order_list_header, null);
    	  
		// The configured mode only controls whether the search box and second number column show;
		// the list content is decided later by the server's Pod value.
		if (ConfigSettingsManager.getInstance().getProofOfDeliveryMode() == BaseResponseDataModel.ProofOfDeliveryEnum.INVOICE)
		{
			TextView salesOrdNo2Txt = (TextView) vwHeader.findViewById(R.id.sales_order_no_2_txt);
			salesOrdNo2Txt.setVisibility(View.VISIBLE);
    		
			//Search is allowed in this mode - make the search box visible
			LinearLayout searchBox = (LinearLayout) findViewById(R.id.customer_invoice_sales_order_search_ll);
			searchBox.setVisibility(View.VISIBLE);
    		
    		
			//anonymous OnClick listener will call the doSearchButtonOnClick with the current text in the search text
			Button searchBtn = (Button)findViewById(R.id.customer_invoice_sales_order_search_btn);
			
			final EditText txtSearchText = (EditText) findViewById(R.id.customer_invoice_sales_order_search_txt);
			
			searchBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					doSearchButtonOnClick(txtSearchText.getText().toString());
				}
			});
    		
			// The keyboard's Done action runs the same search as the button and then hides the
			// keyboard, and true is returned for every action.
			txtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{
					if (actionId == EditorInfo.IME_ACTION_DONE) 
					{
						doSearchButtonOnClick(txtSearchText.getText().toString());
						//hide the keyboard
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					    // Hiding the keyboard needs a window token, so it is skipped when no view
					    // has focus or the focused view has no token.
					    View focused = getCurrentFocus();
					    if (focused != null)
					    {
					        IBinder winToken = focused.getWindowToken();
					        if (winToken != null)
					        	imm.hideSoftInputFromWindow(winToken, InputMethodManager.HIDE_NOT_ALWAYS);
					    }
					}
					return true;
				}
			});
		}
		
    	// The header takes list position 0, and its item is null, so the click handlers' null
    	// check ignores taps on it.
    	mSalesOrdersListView.addHeaderView(vwHeader);
    }
	
    @Override
    protected void onResume()
    {
    	super.onResume();   
    	
    	// Fetching on every resume refreshes the list after returning from SignOffActivity.
    	getProofOfDeliveryItems(customer.AccNo);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    }
	
	private boolean mRegisterScanner = false; 
	
	@Override
	protected boolean doScannedData(char[] decodedCharacters)
	{
		// Returning false means scanned data is not handled on this screen.
		return false;
	}

	//Called in order to search for invoice numbers
	private void doSearchButtonOnClick(String searchTerm)
	{
		// For example, with invoice numbers 10045 and 20451, the term "45" keeps both and "204"
		// keeps only 20451.
		selectedInvoices.clear();
		//if the search term contains an invoice number, use it as a search parameter
		for(InvoiceSummary invoice:allInvoices)
		{
			// Matches a substring of the invoice number, and an empty term keeps every invoice.
			if (invoice.InvNo.contains(searchTerm) || searchTerm.equals(""))
			{
				selectedInvoices.add(invoice);
			}
		}
		// The adapter wraps selectedInvoices itself, so refilling that same list and notifying
		// updates the rows without a new adapter.
		if (invoicesAdapter != null)
			invoicesAdapter.notifyDataSetChanged();
	}
	
	//SalesOrder or Invoice returned based on server's response
	public void getProofOfDeliveryItems(int customerAccNo)
	{
		// A progress dialog that is showing means a fetch is already running, so a second fetch is
		// not started.
		if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing()) )
		{
			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching sales orders / invoices ...",true);
			
			ProofOfDeliveryRequestDataModel rs = new ProofOfDeliveryRequestDataModel(mBaseRequestDataModel, customerAccNo, null,false);
			
			String jsonData = gson.toJson(rs);
	        
	       	// The HTTP client is shared through the application data, while each request gets a
	       	// fresh BasicHttpContext.
	       	hc =((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
	        
	        BasicHttpContext localContext = new BasicHttpContext();          
	        
	        String url = ApplicationSettings.Instance().getServerString() + "RequestProofOfDeliveryBrowse/";

	        //Start Async task in order to handle the request
	        NetworkComm proofOfDeliveryRequest = new NetworkComm(hc, localContext, new ProofOfDeliveryRequestResponseListener(), 0, jsonData, url, "");
	        // The server timeout comes from the config settings.
	        proofOfDeliveryRequest.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
	}
	
	public class ProofOfDeliveryRequestResponseListener implements NetworkComm.TaskResponseListener 
	{
		@Override
		public void onTaskResponse(int responseId, String responseJson, Object responseType) {
			
			//pod should be a return value indicating the pod mode
			ProofOfDeliveryResponseDataModel rs = null;
	        
	        try {
				rs = gson.fromJson (responseJson, ProofOfDeliveryResponseDataModel.class);
			}
	        catch(Exception ex){}
	        
			// The progress dialog is closed before any result or alert is shown.
			mProgressDialog.dismiss();
		    
	        if (rs!= null)
		    {
		    	// rs.Pod is used as an index into ProofOfDeliveryEnum.values(), so its value must
		    	// follow the enum's declaration order.
		    	if (rs.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
		    	{
		    		//From here we process depending on the return type
		    		pod = BaseResponseDataModel.ProofOfDeliveryEnum.values()[rs.Pod];
		    		
		    		if (pod == BaseResponseDataModel.ProofOfDeliveryEnum.SALES_ORDER)
		    		{
		    			// When SalesOrders is null the list stays empty, and the adapter still
		    			// replaces any earlier list.
		    			mSalesOrders = new ArrayList<SalesOrderSummary>();
		    			if (rs.SalesOrders != null)
		    			{	
		    				for(SalesOrderSummary summary:rs.SalesOrders)
		    				{
		    					mSalesOrders.add(summary);
		    				}
		    			}
		    			
		    			if (mSalesOrdersListView != null)
		    			{
		    				// A new adapter and click handler replace the old ones on each reply,
		    				// and the header view added in onCreate stays.
		    				mSalesOrdersAdapter = new SalesOrdersAdapter(ProofOfDeliveryBrowseActivity.this, R.layout.sales_order_list_item, mSalesOrders);
		    				
		    				mSalesOrdersListView.setAdapter(mSalesOrdersAdapter);
		    				
		    				mSalesOrdersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    				{
		    					@Override
		    					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    					{
		    						// retrieve the selected item
		    						SalesOrderSummary item = (SalesOrderSummary) parent.getItemAtPosition(position);
		    						// process the click, if item not null
		    						if (item != null) {
		    							// call the sign off activity
		    							Intent i = new Intent(ProofOfDeliveryBrowseActivity.this, SignOffActivity.class);
		    							i.putExtra("salesorder", item);
		    							i.putExtra("podtype", pod);
		    							i.putExtra("customer", customer);
		    							i.putExtra("user", mUser);
		    							i.putExtra("title", getTitle());
		    							startActivity(i);
		    						}
		    					}
		    				});
		    			}
		    		}
		    		else if (pod == BaseResponseDataModel.ProofOfDeliveryEnum.INVOICE)
		    		{
		    			// Both lists are cleared and refilled in place so the adapter's reference
		    			// to selectedInvoices stays valid, and any earlier search filter is reset
		    			// so every invoice shows.
		    			allInvoices.clear();
		    			selectedInvoices.clear();
		    			
		    			if (rs.Invoices != null)
		    			{
		    				for(InvoiceSummary summary:rs.Invoices)
		    				{
		    					allInvoices.add(summary);
		    					selectedInvoices.add(summary);
		    				}
		    			}
		    			
		    			if (mSalesOrdersListView != null)
		    			{
		    				// This adapter is backed by selectedInvoices, which
		    				// doSearchButtonOnClick refilters.
		    				invoicesAdapter = new InvoicesAdapter(ProofOfDeliveryBrowseActivity.this, R.layout.sales_order_list_item, selectedInvoices);
		    				mSalesOrdersListView.setAdapter(invoicesAdapter);
		    				
		    				mSalesOrdersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    					@Override
		    					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    					{
		    						// retrieve the selected item
		    						InvoiceSummary item = (InvoiceSummary)parent.getItemAtPosition(position);
		    						// process the click, if item not null
		    						if (item != null) {
		    							// call the sign off activity
		    							Intent i = new Intent(ProofOfDeliveryBrowseActivity.this, SignOffActivity.class);
		    							i.putExtra("invoice", item);
		    							i.putExtra("podtype", pod);
		    							i.putExtra("customer", customer);
		    							i.putExtra("user", mUser);
		    							i.putExtra("title", getTitle());
		    							startActivity(i);
		    						}
		    					}
		    				});
		    			}
		    			
		    			// The header columns are relabelled for invoices only, and sales-order
		    			// mode keeps the layout's own labels.
		    			TextView salesOrderNoTxt = (TextView) vwHeader.findViewById(R.id.sales_order_no_txt);
			    		TextView salesOrderDateTxt = (TextView) vwHeader.findViewById(R.id.sales_order_date_txt);
			    		TextView salesOrdTotalTxt = (TextView) vwHeader.findViewById(R.id.sales_order_total_txt);
			    		
			    		salesOrderNoTxt.setText("Invoice #");
			    		salesOrderDateTxt.setText("Trans Date");
			    		salesOrdTotalTxt.setText("Amount");
		    		}
		    	}
		    	else
		    	{
		         	// A parsed reply with a non-success status shows the server's message and
		         	// leaves the current list as it was.
		         	showAlert(rs.StatusMessage);
		    	}
		     }
		     else
		     {
		         // A null reply, whether from a parse exception or empty input, is reported as a
		         // connection problem.
		         showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		     }
		}
	}
}
