/*
 * Runs a proof-of-delivery search screen: the user types or scans an invoice, sales order or
 * customer value, the server is queried, and the matching invoices or sales orders are listed.
 * Tapping a row opens SignOffActivity with the chosen record. onCreate reads the pod type, user
 * and title from the intent extras and wires the list header, button and editor. Both scanned
 * input and the search button lead to getInvoiceSalesOrders, which shows a progress dialog and
 * starts a NetworkComm request. ProofOfDeliveryRequestResponseListener then fills the list. The
 * shared pod field shapes each request and is overwritten by every successful response.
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
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.CustomerSummary;
import verdant.blueechidna.prototype.DataModels.InvoiceSummary;
import verdant.blueechidna.prototype.DataModels.SalesOrderSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.OrderResponseStatusEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.ProofOfDeliveryEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.ProofOfDeliveryRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ProofOfDeliveryResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.NetworkComm.TaskResponseListener;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class InvoiceSalesOrderSearchActivity extends BaseScanningFragmentActivity {

	private TextView lblSearch;
	private Button btnSearch;
	private EditText txtSearch;
	private ListView lv;
	private List<SalesOrderSummary> mSalesOrders;
	private SalesOrdersAdapter mSalesOrdersAdapter;
	private View vwHeader;
	private BaseRequestDataModel mBaseRequestDataModel;
	private DefaultHttpClient hc;
	private String mTitle;
	private ProofOfDeliveryEnum pod;
	private CustomerSummary customer;

	/**
	 * Scanned input goes straight to the request, so it skips the keyboard hiding and empty-string
	 * check in doSearchButtonOnClick.
	 */
	@Override
	protected boolean doScannedData(char[] data) {
		// Automatically put scanned value into textfield & kick off search
		String scannedData = CommonUtils.stripLineFeeds(new String(data));
		txtSearch.setText(scannedData);
		getInvoiceSalesOrders(scannedData);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_sales_order_search);

		Bundle b = getIntent().getExtras();
		// The launching intent must carry "podtype", "user" and "title" extras, because mUser is
		// dereferenced right below to build the base request.
		pod = (ProofOfDeliveryEnum) b.getSerializable("podtype");
		mUser = (User) b.getSerializable("user");
		mTitle = (String) b.getSerializable("title");
		setTitle(mTitle);

		// Construct base request object
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId,
				Installation.id(getApplicationContext()));

		lv = (ListView) findViewById(R.id.invoice_sales_order_list);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated without a parent. For invoice searches it also shows the second
		// order-number column that InvoicesAdapter fills per row.
		vwHeader = inflater.inflate(R.layout.sales_order_list_header, null);

		if (pod == ProofOfDeliveryEnum.INVOICE) {
			TextView tvSalesOrderNo = (TextView) vwHeader
					.findViewById(R.id.sales_order_no_2_txt);
			tvSalesOrderNo.setVisibility(TextView.VISIBLE);
		}
		// The header is added before any adapter is set. It becomes list position 0 with null
		// data, which is why both item click handlers skip a null item.
		lv.addHeaderView(vwHeader);

		btnSearch = (Button) findViewById(R.id.invoice_sales_order_search_btn);
		if (btnSearch != null) {
			btnSearch.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					doSearchButtonOnClick();
				}
			});
		}
		txtSearch = (EditText) findViewById(R.id.invoice_sales_order_search_txt);
		OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware Enter sends both down and up events, and only ACTION_DOWN is acted
				// on, so one press runs one search. Returning true consumes every editor action,
				// including the ignored ones.
				if ((actionId == EditorInfo.IME_NULL // actionid = 0
						&& event != null && event.getAction() == KeyEvent.ACTION_DOWN)
						|| (actionId == EditorInfo.IME_ACTION_NEXT) // 5
						|| (actionId == EditorInfo.IME_ACTION_DONE)) { // 6
					doSearchButtonOnClick();
				}
				return true;
			}
		};

		txtSearch.setOnEditorActionListener(onEditorActionListener);

		lblSearch = (TextView) findViewById(R.id.invoice_sales_order_search_lbl);
		if (pod == ProofOfDeliveryEnum.INVOICE) {
			lblSearch.setText("Invoice");
		} else if (pod == ProofOfDeliveryEnum.SALES_ORDER) {
			lblSearch.setText("Sales Order/Customer");
			txtSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	private void doSearchButtonOnClick() {
		// 1) Hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(
			    Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null) {
			IBinder windowToken = v.getWindowToken();
			if (windowToken != null) {
				// HIDE_NOT_ALWAYS closes the keyboard only if it was not opened explicitly by the
				// user.
				imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// 2) Validate input
		if (txtSearch.getText().toString().length() < 1) {
			Toast.makeText(this, "Please enter a search string.",
					Toast.LENGTH_LONG).show();
			return;
		}
		// 3) Fire request for data
		getInvoiceSalesOrders(txtSearch.getText().toString());
	}

	public void getInvoiceSalesOrders(String filter) {
		// A visible progress dialog means a request is still in flight, so repeated taps or scans
		// are dropped rather than sending duplicate requests.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		String title = "Please wait...";
		String message = "Fetching sales orders / invoices ...";
		mProgressDialog = ProgressDialog.show(InvoiceSalesOrderSearchActivity.this,
				title, message, true);
		// The last argument is true only in invoice mode, which tells the server which kind of
		// record to match against the filter.
		ProofOfDeliveryRequestDataModel requestDataModel = new ProofOfDeliveryRequestDataModel(
				mBaseRequestDataModel, -1, filter,
				pod == ProofOfDeliveryEnum.INVOICE);

		String outgoingData = gson.toJson(requestDataModel);
		
		ScannerSettingsApplication ssa = (ScannerSettingsApplication) getApplicationContext();
		ApplicationData appData = ssa.getAppData();

		// The HTTP client comes from the application-wide ApplicationData, so it is shared with
		// the app's other requests.
		hc = appData.getHTTPClient();
		HttpContext context = new BasicHttpContext();

		// Now, fire request...
		String url = ApplicationSettings.Instance().getServerString()
				+ "RequestProofOfDeliveryBrowse/";

		NetworkComm networkComm = new NetworkComm(hc, context,
				new ProofOfDeliveryRequestResponseListener(), 0, outgoingData, url, "");
		// The request is limited to the configured server response timeout. The listener below
		// handles the result in either case.
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance()
				.getServerResponseTimeout());
	}
	
	public class ProofOfDeliveryRequestResponseListener implements
			TaskResponseListener {

		@Override
		public void onTaskResponse(int result, String data, Object extraAttributes) {
			
			ProofOfDeliveryResponseDataModel responseDataModel = null;
			try {
				// A parse failure leaves responseDataModel null, which falls through to the
				// connection message below.
				responseDataModel = gson.fromJson(data, ProofOfDeliveryResponseDataModel.class);
			} catch (Exception e) {
				// Unparseable response is treated as no connection below
			}
			// The dialog is dismissed before any branch runs, so a later search is never blocked
			// by the guard in getInvoiceSalesOrders.
			mProgressDialog.dismiss();
			if (responseDataModel != null) {
				if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS) {
					
					customer = responseDataModel.Customer;
					// The server's Pod number is used as an index into the enum's declaration
					// order, for example 0 gives the first constant. An index outside the enum
					// throws here. The result replaces pod for the next request and for the row
					// click extras.
					pod = ProofOfDeliveryEnum.values()[responseDataModel.Pod];
					if (pod == ProofOfDeliveryEnum.SALES_ORDER) {
						// A fresh list is built on every response. Even an empty result replaces
						// the adapter, so rows from an earlier search disappear.
						mSalesOrders = new ArrayList<SalesOrderSummary>();
						if (responseDataModel.SalesOrders != null)
							for (SalesOrderSummary sos : responseDataModel.SalesOrders) {
								mSalesOrders.add(sos);
							}
						if (mSalesOrders.size() == 0) {
							// This alert reads the search box before the final line of this method
							// clears it.
							showAlert("No results for "
									+ txtSearch.getText().toString());
						}
						if (lv != null) {
							mSalesOrdersAdapter = new SalesOrdersAdapter(
									InvoiceSalesOrderSearchActivity.this,
									R.layout.sales_order_list_item,
									mSalesOrders);

							lv.setAdapter(mSalesOrdersAdapter);
							
							lv.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
									SalesOrderSummary sos = (SalesOrderSummary) parent
											.getItemAtPosition(position);
									
									if (sos != null) {
										// Fire up next activity with the selected sales order...
										Intent intent = new Intent(InvoiceSalesOrderSearchActivity.this, SignOffActivity.class);
										intent.putExtra("salesorder", sos);
										intent.putExtra("podtype", pod);
										intent.putExtra("customer", customer);
										intent.putExtra("user", mUser);
										// The current title is forwarded so the next screen keeps
										// the same heading.
										intent.putExtra("title", getTitle());
										startActivity(intent);
									}
			
								}
							});
						}
					} else if (pod == ProofOfDeliveryEnum.INVOICE) {
						
						ArrayList<InvoiceSummary> invoices = new ArrayList<InvoiceSummary>();
						
						if (responseDataModel.Invoices != null)
							for (InvoiceSummary invoice : responseDataModel.Invoices) {
								invoices.add(invoice);
							}
						if (invoices.size() == 0) {
							showAlert("No results for "
									+ txtSearch.getText().toString());
						}
						if (lv != null) {
							InvoicesAdapter invoiceAdapter = new InvoicesAdapter(
									InvoiceSalesOrderSearchActivity.this,
									R.layout.sales_order_list_item,
									invoices);

							lv.setAdapter(invoiceAdapter);
							
							lv.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
									InvoiceSummary invoice = (InvoiceSummary) parent
											.getItemAtPosition(position);
									
									if (invoice != null) {
										// Fire up next activity with the selected invoice...
										Intent intent = new Intent(InvoiceSalesOrderSearchActivity.this, SignOffActivity.class);
										intent.putExtra("invoice", invoice);
										intent.putExtra("podtype", pod);
										intent.putExtra("customer", customer);
										intent.putExtra("user", mUser);
										intent.putExtra("title", getTitle());
										startActivity(intent);
									}
			
								}
							});
						}
						
						// In the invoice branch the shared header's column labels are replaced
						// with invoice wording.
						TextView tvOrderNo = (TextView) vwHeader
								.findViewById(R.id.sales_order_no_txt);
						TextView tvOrderDate = (TextView) vwHeader
								.findViewById(R.id.sales_order_date_txt);
						TextView tvOrderTotal = (TextView) vwHeader
								.findViewById(R.id.sales_order_total_txt);
						
						tvOrderNo.setText("Invoice #");
						tvOrderDate.setText("Trans Date");
						tvOrderTotal.setText("Amount");
					}
				} else {
					// On a non-success status the server's own message is shown and the list is
					// left unchanged.
					showAlert(responseDataModel.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			// The search box is cleared after every response, ready for the next scan.
			txtSearch.setText("");
		}
	}
}
