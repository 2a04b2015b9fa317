/*
 * Offers three ways to find something to sign off: by customer, by invoice or by sales order. Each
 * button starts a search activity with the user taken from this activity's own extras and the
 * current title. The invoice and sales order buttons open the same InvoiceSalesOrderSearchActivity
 * and differ only in the podtype extra.
 */
package verdant.blueechidna.prototype;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class SignOffSearchOptionsActivity extends BaseFragmentActivity {

    Button btnCustomerSearch;
    Button btnInvoiceSearch;
    Button btnSalesOrderSearch;

    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        // A user extra is expected. With no extras at all, getExtras returns null and this line
        // throws.
        mUser = (User) b.getSerializable("user");

        // Set the final view
        setContentView(R.layout.activity_sign_off_search_options);

        btnCustomerSearch = (Button) findViewById(R.id.btn_sign_off_customer);
        btnCustomerSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCustomerSearch();
            }
        });

        btnInvoiceSearch = (Button) findViewById(R.id.btn_sign_off_invoice);
        btnInvoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInvoiceSearch();
            }
        });

        btnSalesOrderSearch = (Button) findViewById(R.id.btn_sign_off_sales_order);
        btnSalesOrderSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSalesOrderSearch();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Request custom title
        this.setTitle( ( ( ScannerSettingsApplication ) getApplicationContext() ).getAppData().getTitleStr() +" -DELIVERY-");

    }

    private void launchCustomerSearch() {
        Intent customerSearchIntent = new Intent(this, CustomerSearchActivity.class);
        customerSearchIntent.putExtra("user", mUser);
        // Clicks arrive only after onResume has run, so the title passed on already includes the
        // -DELIVERY- suffix.
        customerSearchIntent.putExtra("title", getTitle());
        startActivity(customerSearchIntent);
    }

    private void launchInvoiceSearch() {
        Intent transactionSearchIntent = new Intent(this, InvoiceSalesOrderSearchActivity.class);
        transactionSearchIntent.putExtra("user", mUser);
        transactionSearchIntent.putExtra("title", getTitle());
        // Enums are serialisable, so the value can travel as an extra. INVOICE here and
        // SALES_ORDER below are the only difference between the two launches.
        transactionSearchIntent.putExtra("podtype", BaseResponseDataModel.ProofOfDeliveryEnum.INVOICE);
        startActivity(transactionSearchIntent);
    }

    private void launchSalesOrderSearch() {
        Intent transactionSearchIntent = new Intent(this, InvoiceSalesOrderSearchActivity.class);
        transactionSearchIntent.putExtra("user", mUser);
        transactionSearchIntent.putExtra("title", getTitle());
        transactionSearchIntent.putExtra("podtype", BaseResponseDataModel.ProofOfDeliveryEnum.SALES_ORDER);
        startActivity(transactionSearchIntent);
    }

}
