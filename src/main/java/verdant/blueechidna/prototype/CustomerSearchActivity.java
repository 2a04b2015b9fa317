/*
 * Searches customers on the server by a typed string and opens a proof-of-delivery browser for the
 * one tapped. A search starts from the search button or the keyboard's action key, hides the
 * keyboard and is rejected if the field is empty. Otherwise getCustomers posts the request under a
 * progress dialog that also blocks overlapping searches. CustomersRequestResponseListener copies
 * the returned customers into a new list and binds a new adapter to it, and the search field is
 * cleared after every response.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.CustomerSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.OrderResponseStatusEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.CustomersRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.CustomersResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.NetworkComm.TaskResponseListener;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class CustomerSearchActivity extends BaseFragmentActivity
{
	private EditText mCustomerField;
	private ListView mCustomersListView;
	private List<CustomerSummary> mCustomers;
	private CustomersAdapter mCustomersAdapter;

	private DefaultHttpClient httpClient;
	private BaseRequestDataModel mBaseRequestDataModel;	
	private String mTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// The intent needs "user" and "title" extras; mUser must be non-null for the request model
		// below.
		mUser = (User)extras.getSerializable("user");
		mTitle = (String)extras.getSerializable("title");
		
		setContentView(R.layout.activity_customer_search);
		
		setTitle(mTitle);
		
		// Every customer request embeds this model, built once from the user id and the
		// installation id.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));
		
		mCustomerField = (EditText)findViewById(R.id.customer_search_edt);
		mCustomerField.setOnEditorActionListener(new OnEditorActionListener()
		{
	        public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event)
	        {
				// KEYCODE_UNKNOWN is zero, so the first clause matches an unspecified action with
				// a key-down event; Done and Next also search, and true is returned for every
				// action.
				if ((actionId == KeyEvent.KEYCODE_UNKNOWN && event != null && event.getAction() == KeyEvent.KEYCODE_UNKNOWN) ||
						actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_NEXT)
				{
					doSearchButtonOnClick();
				}

	            return true;
	        }
	    });
		
		mCustomersListView = (ListView)findViewById(R.id.customers_list);
		View headerView = View.inflate(this, R.layout.customers_list_header, null);
		// Added with no data object, the header's item is null in getItemAtPosition, which the
		// click handler below relies on to ignore header taps.
		mCustomersListView.addHeaderView(headerView);
		
		Button btnSearch = (Button)findViewById(R.id.customer_search_btn);
		if(btnSearch != null)
		{
			btnSearch.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					doSearchButtonOnClick();
				}
			});
		}
		
		mCustomersListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions count the header row, so position 0 is the header and the null check
				// skips it.
				CustomerSummary item = (CustomerSummary)parent.getItemAtPosition(position);
				if(item != null)
				{
			        Intent intent = new Intent(CustomerSearchActivity.this, ProofOfDeliveryBrowseActivity.class);
			        intent.putExtra("customer", item);
			        intent.putExtra("user", mUser);
			        intent.putExtra("title", CustomerSearchActivity.this.getTitle());
			        startActivity(intent);
				}
			}
			
		});
	}

	private void doSearchButtonOnClick()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if(view != null)
		{
			IBinder binder = view.getWindowToken();
			if(binder != null)
			{
				imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		// Only an empty field is rejected; a single space counts as a search string.
		if(mCustomerField.getText().toString().length() < 1)
		{
			Toast.makeText(CustomerSearchActivity.this, "Please enter a search string.", Toast.LENGTH_LONG).show();
		}
		else
		{
			getCustomers(mCustomerField.getText().toString());
		}
	}
	
	public void getCustomers(String custInfo)
	{
		// Don't allow another request to be queued if one is already in progress.
		if(mProgressDialog == null || !mProgressDialog.isShowing())
		{
			// While this dialog shows, another search is dropped without a message; the listener
			// dismisses it.
			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching customers ...", true);
			
			// Create the request.
			CustomersRequestDataModel request = new CustomersRequestDataModel(mBaseRequestDataModel, custInfo);
	
	        // Serialize the request.
	        String customersRequestJson = this.gson.toJson(request);
	
	        ScannerSettingsApplication appClass = (ScannerSettingsApplication)getApplicationContext();
	        httpClient = appClass.getAppData().getHTTPClient();
	        
	        // create a local execution context
			BasicHttpContext localContext = new BasicHttpContext();
	
			CustomersRequestResponseListener responseReceiver = new CustomersRequestResponseListener();
	
			String userName = "";
			
			// Construct the URL for the request.
			String urlString = ApplicationSettings.Instance().getServerString() + "RequestCustomers/";
			
			
			// Posts to RequestCustomers/ with request type 0 and an empty user name; the reply
			// goes to CustomersRequestResponseListener.
			NetworkComm requestTask = new NetworkComm(httpClient, localContext, responseReceiver, 0, customersRequestJson, urlString, userName);
			
			requestTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
	}
	
	/**** Inner Classes *****/
	
	public class CustomersRequestResponseListener implements TaskResponseListener
	{
		@Override
		public void onTaskResponse(int requestType, String jsonResult, Object info)
		{
			CustomersResponseDataModel response = null;

			try
			{
				// A parse exception is swallowed, so any reply that throws or parses to null shows
				// the Wi-Fi alert.
				response = gson.fromJson(jsonResult, CustomersResponseDataModel.class);
			}
			catch(Exception e)
			{
				
			}
			
			// Dismissed before branching so the dialog closes on every outcome and the next search
			// passes the guard in getCustomers.
			mProgressDialog.dismiss();

			if(response != null)
			{
				if(response.Status == OrderResponseStatusEnum.SUCCESS)
				{
					// A fresh list is built each time, so results never build up across searches.
					mCustomers = new ArrayList<CustomerSummary>();
					
					if(response.Customers != null)
					{
						for(CustomerSummary customer : response.Customers)
						{
							mCustomers.add(customer);
						}
					}

					if(mCustomers.size() == 0)
					{
						// The search text is read here, before the field is cleared at the end of
						// this method; reversing that order would show an empty term.
						showAlert("No results for " + mCustomerField.getText().toString());
					}
					
					if(mCustomersListView != null)
					{
						// A new adapter replaces the old one only on success; on failure the
						// previous results stay listed.
						mCustomersAdapter = new CustomersAdapter(CustomerSearchActivity.this, R.layout.customers_list_item, mCustomers);
						mCustomersListView.setAdapter(mCustomersAdapter);
					}
				}
				else
				{
					showAlert(response.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			
			// Runs on every path, failures included, so the term must be retyped for each search.
			mCustomerField.setText("");
		}
	}
}
