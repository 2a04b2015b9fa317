/*
 * Builds the login screen and, on each resume, fills the server spinner from the settings and asks
 * the selected server for its version to show in the title. Changing the spinner stores the new
 * server in the app data and then asks for its version again. doLogin sends the trimmed name and
 * the password as typed. On success, LoginResponseListener stores the user and the lists returned
 * with it in the app data, then starts the product selection screen; otherwise it shows an alert.
 */
package verdant.blueechidna.prototype;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LoginResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.VersionInformationResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

/**
 * The launcher: logs a user in against the selected web server and opens the main menu. Its menu
 * leads to the server settings and the scanner settings.
 */
public class LoginActivity extends BaseFragmentActivity {

	private EditText mNameText;
	private EditText mPasswordText;
	private TextView mWebServiceWarning;
	private LinearLayout mSelectServerLayout;
	private Spinner mServerSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mNameText = (EditText)findViewById(R.id.login_name);
		mPasswordText = (EditText)findViewById(R.id.login_password);
		mWebServiceWarning = (TextView)findViewById(R.id.login_web_service_warning);
		mSelectServerLayout = (LinearLayout)findViewById(R.id.login_ll_select_server);
		mServerSpinner = (Spinner)findViewById(R.id.server_spinner);
		((TextView)findViewById(R.id.login_product_name)).setText(getString(R.string.app_name) + " " + ApplicationSettings.Instance().getAppVersion());

		Button loginButton = (Button)findViewById(R.id.login_button);
		loginButton.setOnClickListener(view -> doLogin());

		mServerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position is used as the WebServer ordinal: position 0 is the first
				// constant, 1 the second, and so on.
				ApplicationData.WebServer server = ApplicationData.WebServer.values()[position];
				// onResume selects the current server again and asks for its version itself.
				if (server != getAppData().getSelectedWebServer()) {
					getAppData().setSelectedWebServer(server);
					requestVersionInformation();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The password field is blanked each time the activity resumes.
		mPasswordText.setText("");

		// The server settings may have changed on the settings screen.
		CommonUtils.initWebServiceAddress(this);
		ApplicationSettings settings = ApplicationSettings.Instance();
		// The warning shows when the primary server is not even partly defined.
		mWebServiceWarning.setVisibility(settings.isPrimaryWebServicePartiallyDefined() ? View.GONE : View.VISIBLE);

		// Entries are added in server order. The first is always added, the second when it is
		// defined, and the third only when a second exists and the third has a non-empty IP.
		ArrayList<String> servers = new ArrayList<String>();
		servers.add(settings.getWebServiceCompanyName());
		if (settings.isSecondaryWebServiceDefined()) {
			servers.add(settings.getWebServiceCompanyName2());
			if (settings.getWebServiceIP(settings.getWebServiceCompanyName3()).length() > 0) {
				servers.add(settings.getWebServiceCompanyName3());
			}
		}
		// The picker's visibility comes from is2ndServerSet, a separate check from the one that
		// adds the second entry.
		mSelectServerLayout.setVisibility(settings.is2ndServerSet() ? View.VISIBLE : View.GONE);
		mServerSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, servers));
		// Clamped to the last entry. For example, a stored third server with only two entries
		// listed selects position 1, which differs from the stored server.
		mServerSpinner.setSelection(Math.min(getAppData().getSelectedWebServer().ordinal(), servers.size() - 1));

		// Asked on every resume, so the title reflects server changes made on the settings screen.
		requestVersionInformation();
	}

	private void requestVersionInformation() {
		// A new WebServiceAPI is made for each request, using the activity's gson.
		new WebServiceAPI(null, gson).RequestVersionInformation(new VersionInformationResponseListener());
	}

	private void doLogin() {
		// The name is trimmed; the password is sent exactly as typed.
		String name = mNameText.getText().toString().trim();
		String password = mPasswordText.getText().toString();
		new WebServiceAPI(null, gson).RequestLogin(name, password, new LoginResponseListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Both settings screens are started on top of this one, so onResume runs again when
			// the user comes back.
			case R.id.action_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
			case R.id.action_bluetooth_settings:
				startActivity(new Intent(this, BluetoothSettingsActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public class VersionInformationResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestType, String result, Object extra) {
			VersionInformationResponseDataModel response = null;
			try {
				// An unparseable reply, or one without success, leaves the title as it was.
				response = gson.fromJson(result, VersionInformationResponseDataModel.class);
			} catch (Exception e) {
				// no version shown
			}
			if (response != null && response.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
				getAppData().setVersionStr(response.WebServiceVersion);
				// The test-mode label is empty when the server is not in test mode, so the title
				// carries no marker then.
				getAppData().setTestmodeStr(response.TestMode ? getString(R.string.test_mode) : "");
				setTitle(getAppData().getTitleStr());
			}
		}
	}

	public class LoginResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestType, String result, Object extra) {
			LoginResponseDataModel response = null;
			try {
				response = gson.fromJson(result, LoginResponseDataModel.class);
			} catch (Exception e) {
				// handled below
			}
			// A null result, unparseable text or an empty reply all end here with the connection
			// error.
			if (response == null) {
				showAlert(connError);
			} else if (response.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
				showAlert(response.StatusMessage);
			} else {
				// The user and the lists from the reply are stored for later screens before the
				// next activity starts.
				ApplicationData appData = getAppData();
				appData.setLoggedInUser(response.User);
				appData.setDamagedStockReasons(response.DamagedStockReasons);
				appData.setFreightCharges(response.FreightCharges);
				appData.setCouriers(response.Couriers);
				appData.setCourerServices(response.CourierServices);
				appData.setExoShipmentsEnabled(response.ExoShipmentsEnabled);

				Intent intent = new Intent(LoginActivity.this, ProductSelectionActivity.class);
				// The user also travels in the intent under the key "user".
				intent.putExtra("user", response.User);
				startActivity(intent);
			}
		}
	}
}
