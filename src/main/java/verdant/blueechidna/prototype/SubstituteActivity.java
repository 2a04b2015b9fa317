/*
 * Lets the user pick a substitute item and quantity and returns them to the calling activity. A
 * search by typed name or by scanned barcode fills a single-choice list. Confirming a row and a
 * positive quantity sets RESULT_OK with "substituteItem" and "substituteQty" extras and finishes.
 * The launching intent supplies "baseRequestDataModel", which is wrapped into every search, and
 * may supply "itemToOmit". Each search clears the list, shows a progress dialog that blocks
 * overlapping searches, and posts JSON through NetworkComm. A nested listener then inserts the
 * results into the SortedArrayList behind the adapter and dismisses the dialog.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SearchBarcodeRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SearchBarcodeResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SearchRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SearchResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class SubstituteActivity extends BaseScanningFragmentActivity {

    private EditText mSearchEditText;
    private SubstituteSearchAdapter mAdapter;
    private ListView mListView;
    private EditText mQuantityInput;
    private boolean mRegisterScanner = false;
    /**
     * Empty unless the caller passes "itemToOmit"; it is sent only with name searches, not barcode
     * searches.
     */
    private String itemToOmit;
    private BaseRequestDataModel mBaseRequestDataModel;

    private DefaultHttpClient hc;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.itemToOmit = "";
        if (this.getIntent().hasExtra("itemToOmit")) {
        	itemToOmit = getIntent().getStringExtra("itemToOmit");
        }
        // Provided by the caller and wrapped into each search request model.
        this.mBaseRequestDataModel = (BaseRequestDataModel)this.getIntent().getSerializableExtra("baseRequestDataModel");
        
        setContentView(R.layout.substitute);

        // The adapter keeps this same list, and the response listeners add results to it through
        // getItems().
        SortedArrayList<Item> items = new SortedArrayList<Item>();
        this.mAdapter = new SubstituteSearchAdapter(this, R.layout.substitute_search_list_item, items);
	
        this.mListView = (ListView) this.findViewById(R.id.list_substitute_search);
        
        // Pass in the datasource to the list View via the new adapter
        this.mListView.setAdapter(mAdapter);
        // Single choice lets doConfirmButtonOnClick read one checked row, or -1 when none is
        // checked.
        this.mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // Make the items in the list context menu aware - gives a menu on long press
        this.registerForContextMenu(this.mListView);

        this.mSearchEditText = (EditText) findViewById(R.id.search_term);

        TextView.OnEditorActionListener barcodeSearchListener = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent key) {
				
				// Fires on a hardware Enter key-down (IME_NULL with a key event; the key-up is
				// ignored so one press searches once) or on the Done or Next action; it returns
				// true for every action id, so each one is consumed.
				if ((actionId == EditorInfo.IME_NULL && key != null && key.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
				{
					doSearchButtonOnClick();
					
				}
		
				return true;
			}
		};
	
		this.mSearchEditText.setOnEditorActionListener(barcodeSearchListener);
		
		mQuantityInput = (EditText)findViewById(R.id.substitute_qty);
		
		TextView.OnEditorActionListener confirmQuantityListener = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent key) {
				
				// Same trigger rules as the search field, but it confirms the substitution instead
				// of searching.
				if ((actionId == EditorInfo.IME_NULL && key != null && key.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
				{
					doConfirmButtonOnClick();
					
				}
		
				return true;
			}
		};
	
		mQuantityInput.setOnEditorActionListener(confirmQuantityListener);
		
        ((EditText)this.findViewById(R.id.substitute_qty)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				
				// A tap shows a toast and also marks the row checked, which is what
				// doConfirmButtonOnClick reads.
				Item item = mAdapter.getItem(position);
				
		        if(item != null)
					Toast.makeText(getApplicationContext(), "Selected: " + item.getDescription(), Toast.LENGTH_SHORT).show();
				
		        mListView.setSelection(position);
		        mListView.setItemChecked(position, true);
			}
		});

        ((Button)this.findViewById(R.id.button_search)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	doSearchButtonOnClick();
            }
        });

        ((Button)this.findViewById(R.id.button_substitute_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	doConfirmButtonOnClick();
            }
        });
        
        
    }

    /**
     * Hides the soft keyboard when a focused view with a window token exists, then starts a name
     * search; an IOException is only printed.
     */
    private void doSearchButtonOnClick() {
    	try {
			InputMethodManager imitch = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    
		View view = this.getCurrentFocus();
	    
	    if(view != null) {
			IBinder token =  view.getWindowToken();
	    	
			if(token != null)
				imitch.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
			
			this.searchByName();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Checks run in order: unparseable text such as "" or "abc" gives the invalid-number alert;
     * "0" or "-2" gives the no-quantity alert; then a row must be checked. Only when all three
     * pass is the result set and the activity finished.
     */
    private void doConfirmButtonOnClick() {
    	
    	double qty;
		try {
			qty = Double.parseDouble(mQuantityInput.getText().toString());
		} catch (NumberFormatException e) {
			this.showAlert("Error! - Invalid number.");
			return;
		}
    	
    	if(qty <= 0) {
    		this.showAlert("Error! - You cannot sub for no quantity.");
    		return;
    	}
    	
    	int position = this.mListView.getCheckedItemPosition();
    	
    	if(position == -1) {
    		this.showAlert("Error! - You must select an item.");
    		return;
    	}
    	
    	Intent returnIntent = new Intent();
    	
    	returnIntent.putExtra("substituteItem",mAdapter.getItem(position));
    	returnIntent.putExtra("substituteQty",qty);
    	
    	setResult(RESULT_OK, returnIntent);
    	this.finish();
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        
        
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * With 2D barcodes enabled, the GS1 formatter pulls the product info out of the scan;
     * otherwise only line feeds are stripped. The result is searched as a barcode, an IOException
     * is shown as an alert, and the scan is always reported handled by returning true.
     */
    @Override
    protected boolean doScannedData(char[] data)
    {
		String itemCode = null;
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
			BarcodeGS1Formatter gs1formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			gs1formatter.setBarcode(new String(data));
			itemCode = gs1formatter.getProductInfoFromBarcode();
		}
		else {
			itemCode = CommonUtils.stripLineFeeds(new String(data));
		}
        
        try {
        	searchByBarcode(itemCode);
		} catch (IOException e) {
			e.printStackTrace();
			showAlert(e.getMessage());
		}
        
    	return true;
    }
    
    
   /**
    * Handles a barcode search reply; a parse exception is swallowed, leaving respData null, which
    * is reported as no Wi-Fi connection.
    */
   public class SearchByBarcodeResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String result, Object data) {
			SearchBarcodeResponseDataModel respData = null;
			try {
				respData = gson.fromJson(result, SearchBarcodeResponseDataModel.class);
			} catch(Exception e) {
				
			}
	        
	        if(respData != null) {
	        	// An item counts as found only if it has a non-null back-end id.
	        	if(respData.Item != null && respData.Item.getBackEndId() != null)
	        	{
	        		mAdapter.getItems().insertSorted( respData.Item);
	        		Toast.makeText(getApplicationContext(), "Selected: " + respData.Item.getDescription(), Toast.LENGTH_SHORT).show();
			        
			        // searchByBarcode cleared the list before sending, so the found item is the
			        // only row, at position 0, and is checked so it can be confirmed straight
			        // away.
			        mListView.setSelection(0);
			        mListView.setItemChecked(0, true);
			        
			        mAdapter.notifyDataSetChanged();
	        		
	        	}
	        	else
	        		SubstituteActivity.this.showAlert("No item found for that barcode! Please try again or search by name.");
        	} else
        		SubstituteActivity.this.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
        	
        	// Dismissed after every branch, so a new search can start once the reply is handled.
        	mProgressDialog.dismiss();
		}
		
	}
    
    
    /**
     * Handles a name search reply; as with barcodes, a parse failure leaves respData null and is
     * reported as no Wi-Fi connection.
     */
    public class SearchByNameResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String result, Object data) {
			SearchResponseDataModel respData = null;
			try {
				respData = gson.fromJson(result, SearchResponseDataModel.class);
			} catch(Exception e) {
				
			}
	        
	        if(respData != null) {
	        	// Each result is inserted in sorted order into the adapter's shared list; an empty
	        	// result list gives a "no matching items" alert.
	        	for(int i = 0; i < respData.Items.size(); i++) {
	        		mAdapter.getItems().insertSorted( respData.Items.get(i));
	        	}
	        	if(respData.Items.size() == 0)
	        		SubstituteActivity.this.showAlert("No matching items found in the database.");
	        	mAdapter.notifyDataSetChanged();
	        } else
	        	SubstituteActivity.this.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
	        
	        
	        mProgressDialog.dismiss();
		
			
		}
		
	}

    /**
     * Returns silently while a progress dialog is showing, so a scan made during a pending search
     * is dropped. Otherwise it clears the rows and the checked choice, so a stale position cannot
     * be confirmed, and posts the barcode to "RequestSearchBarcode/".
     */
    public void searchByBarcode(String barcode) throws IOException {
    	if(mProgressDialog != null) {
   		if(mProgressDialog.isShowing())
   			return;
       	}

       mProgressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);
       this.mAdapter.clear();
       this.mListView.clearChoices();
       
    	SearchBarcodeRequestDataModel requestModel = new SearchBarcodeRequestDataModel(mBaseRequestDataModel,
   				barcode);
		String message = gson.toJson(requestModel);

    	hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
	    // Create a local HTTP context for this request
	    HttpContext localContext = new BasicHttpContext();
	    
        String urlString = ApplicationSettings.Instance().getServerString() + "RequestSearchBarcode/";
        SearchByBarcodeResponseListener mTaskListener = new SearchByBarcodeResponseListener();
        new NetworkComm(hc, localContext, mTaskListener, 0, message, urlString, "")
           .startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
 		
       
       }
   
   
   /**
    * Same guard and clearing as searchByBarcode; it sends the search field's text and itemToOmit
    * to "RequestSearch/".
    */
   public void searchByName() throws IOException {
   	if(mProgressDialog != null) {
   		if(mProgressDialog.isShowing())
   			return;
       	}

       mProgressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);
       this.mAdapter.clear();
       this.mListView.clearChoices();
       
    	SearchRequestDataModel requestModel = new SearchRequestDataModel(mBaseRequestDataModel,
				this.mSearchEditText.getText().toString(), this.itemToOmit);
		String message = gson.toJson(requestModel);

    	hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
	    // Create a local HTTP context for this request
	    HttpContext localContext = new BasicHttpContext();
	    
       String urlString = ApplicationSettings.Instance().getServerString() + "RequestSearch/";
       SearchByNameResponseListener mTaskListener = new SearchByNameResponseListener();
       new NetworkComm(hc, localContext, mTaskListener, 0,  message, urlString, "")
           .startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		
      
      }
    
    
    
    /**
     * Shows each item's back-end id and description, backed by the same SortedArrayList that the
     * activity and listeners change.
     */
    public class SubstituteSearchAdapter extends ArrayAdapter<Item> {

      	private SortedArrayList<Item> mItems;
      	
        public SubstituteSearchAdapter(Context context, int textViewResourceId, SortedArrayList<Item> mItems) {
           super(context, textViewResourceId, mItems);
           this.mItems = mItems;
        }

        public SortedArrayList<Item> getItems()
        {
        	return this.mItems;
        }


        @Override
        public int getCount() {
        	return mItems.size();	
        }
        

        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

           View row = convertView;
           
           // If we're given an incorrect view, just create a new one
           if(row == null || row.getId() != R.layout.substitute_search_list_item) {
        	   LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              row = vi.inflate(R.layout.substitute_search_list_item, null);
              row.setFocusable(false);
           }
        	
           // Retrieve an item from the adapter based on this position
          	Item i = this.mItems.get(position);

          	if (i != null) {
              // Find the ui widgets.
            TextView descText = (TextView)row.findViewById(R.id.substitute_search_list_item_description);
            TextView stockCodeText = (TextView)row.findViewById(R.id.substitute_search_list_item_stockcode);
            
            if (stockCodeText != null) {
            	stockCodeText.setText(i.getBackEndId());
            }
            if (descText != null) {
            	descText.setText(i.getDescription());
            }
          	}
          	// Return the view
           return row;
        }
        
        @Override
        public long getItemId(int pos) {
           // Ids are list positions, so they change whenever a sorted insert shifts the rows.
           return pos;
        }
     }
}
