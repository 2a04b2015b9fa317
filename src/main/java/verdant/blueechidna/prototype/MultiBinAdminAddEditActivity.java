/*
 * Lets a user create a bin or change an existing one and sends it to the server. For an edit,
 * onCreate starts a bin-code lookup whose listener stores the exact match in mBin and fills the
 * form. saveBin checks the form, builds the bin and sends it, and its listener closes the screen
 * on success. Both requests share mProgressDialog: while it shows, loadBin and saveBin send
 * nothing, and each listener dismisses it before anything else.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BinAddEditRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BinCodesResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

/**
 * Adds a bin (extra type "add") or edits the bin whose code is in extra "search" (type "edit"):
 * bin code, barcode, sort order, efficiency type and storage type. The type spinners list the
 * types that MultiBinAdminActivity loaded; spinner position p is type index p + 1.
 */
public class MultiBinAdminAddEditActivity extends BaseFragmentActivity
{
	private EditText mBinCodeEdit;
	private EditText mBarCodeEdit;
	private EditText mSortOrderEdit;
	private Spinner mEfficiencySpinner;
	private Spinner mStorageSpinner;

	private boolean mIsNew;
	/**
	 * Set only by BinCodeResponseListener on an exact code match, so it stays null for a new bin
	 * and until the lookup answers; saveBin refuses an edit while it is null.
	 */
	private Bin mBin;
	private DefaultHttpClient hc;
	private BaseRequestDataModel mBaseRequestDataModel;
	private WebServiceAPI mWebService;
	private ApplicationSettings as = ApplicationSettings.Instance();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_bin_admin_add);

		Bundle extras = getIntent().getExtras();
		mUser = (User) extras.getSerializable("user");
		setTitle(extras.getCharSequence("title"));
		// Any type other than "edit", including a missing one, opens the screen for a new bin.
		mIsNew = !"edit".equals(extras.getString("type"));

		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
		mWebService = new WebServiceAPI(mUser, gson);

		mBinCodeEdit = (EditText) findViewById(R.id.txt_mba_add_bin_code);
		mBarCodeEdit = (EditText) findViewById(R.id.txt_mba_add_bar_code);
		mSortOrderEdit = (EditText) findViewById(R.id.txt_mba_add_sort_order);
		mEfficiencySpinner = (Spinner) findViewById(R.id.spn_mba_add_efficiency_type);
		mStorageSpinner = (Spinner) findViewById(R.id.spn_mba_add_storage_type);

		// Both spinners are filled before loadBin runs, so showBin can check a stored type against
		// getCount.
		mEfficiencySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, as.getBinEfficiencyAdapterList()));
		mStorageSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, as.getBinStorageAdapterList()));

		Button btnUpdate = (Button) findViewById(R.id.btn_mba_add_update);
		btnUpdate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveBin();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btn_mba_add_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		if (!mIsNew)
		{
			// The bin code identifies the bin being edited, so it is not changed here.
			mBinCodeEdit.setEnabled(false);
			loadBin(extras.getString("search"));
		}
	}

	private void loadBin(String binCode)
	{
		// While a lookup or save is running its dialog is showing, so a second request is not
		// started.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching bin...", true);
		// The requested code goes to the listener, which compares each returned bin against it.
		mWebService.RequestBinCodes(binCode, new BinCodeResponseListener(binCode));
	}

	private void showBin()
	{
		mBinCodeEdit.setText(mBin.BinCode);
		mBarCodeEdit.setText(mBin.BarCode);
		// A null sort order shows as an empty field, which saveBin reads back as null.
		mSortOrderEdit.setText(mBin.BinSortOrder == null ? "" : String.valueOf(mBin.BinSortOrder));
		// Stored types outside 1..count, such as 0 for no type, leave the spinner where it is;
		// type 3 selects position 2.
		if (mBin.BinEfficiencyType >= 1 && mBin.BinEfficiencyType <= mEfficiencySpinner.getCount())
			mEfficiencySpinner.setSelection(mBin.BinEfficiencyType - 1);
		if (mBin.BinStorageType >= 1 && mBin.BinStorageType <= mStorageSpinner.getCount())
			mStorageSpinner.setSelection(mBin.BinStorageType - 1);
	}

	private void saveBin()
	{
		// Checks run in this order: a bin code, a whole-number sort order ("12" passes, "1.5" or
		// "abc" alerts), then for an edit a loaded bin; each failure alerts and sends nothing.
		String binCode = mBinCodeEdit.getText().toString().trim();
		if (binCode.length() == 0)
		{
			showAlert("Please enter a bin code.");
			return;
		}

		Integer sortOrder = null;
		String sortText = mSortOrderEdit.getText().toString().trim();
		if (sortText.length() > 0)
		{
			try
			{
				sortOrder = Integer.valueOf(sortText);
			}
			catch (NumberFormatException e)
			{
				showAlert("The sort order must be a whole number.");
				return;
			}
		}

		if (!mIsNew && mBin == null)
		{
			showAlert("The bin has not been loaded.");
			return;
		}

		// A tap while a request is running sends nothing and shows no alert.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;

		Bin bin = mIsNew ? new Bin(binCode, null, -1, as.getLocationId(this)) : mBin.clone();
		bin.BarCode = mBarCodeEdit.getText().toString().trim();
		// An empty sort field sends a null sort order, so an edit clears any sort order the bin
		// had.
		bin.BinSortOrder = sortOrder;
		// No selection (an empty type list) gives 0, meaning no type.
		// An edited bin with no type keeps it unless another type is picked.
		if (mIsNew || mBin.BinEfficiencyType != 0 || mEfficiencySpinner.getSelectedItemPosition() > 0)
			bin.BinEfficiencyType = mEfficiencySpinner.getSelectedItemPosition() + 1;
		// Example: an edited bin with storage type 0 and the spinner left on position 0 keeps 0;
		// moving the spinner to position 2 saves type 3.
		if (mIsNew || mBin.BinStorageType != 0 || mStorageSpinner.getSelectedItemPosition() > 0)
			bin.BinStorageType = mStorageSpinner.getSelectedItemPosition() + 1;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Saving bin...", true);

		BinAddEditRequestDataModel model = new BinAddEditRequestDataModel(mBaseRequestDataModel, bin, mIsNew);
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestBinAddEdit/";
		// The model is sent as JSON to the server address plus "RequestBinAddEdit/", limited by
		// the configured server response timeout.
		new NetworkComm(hc, localContext, new BinAddEditResponseListener(), 0, gson.toJson(model), url, "")
				.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	/**
	 * The search matches bin codes partly, so the bin whose code is exactly the one asked for is
	 * taken.
	 */
	public class BinCodeResponseListener implements NetworkComm.TaskResponseListener
	{
		private String binCode;

		public BinCodeResponseListener(String binCode)
		{
			this.binCode = binCode;
		}

		@Override
		public void onTaskResponse(int reqCode, String response, Object extra)
		{
			// Dismissed first so every outcome, an unreadable reply included, clears the wait
			// dialog and allows another request.
			mProgressDialog.dismiss();

			BinCodesResponseDataModel result = null;
			try
			{
				result = gson.fromJson(response, BinCodesResponseDataModel.class);
			}
			catch (Exception e)
			{
			}

			// A reply that cannot be parsed leaves result null and is reported as a lost
			// connection.
			if (result == null)
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			else if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
			{
				if (result.Bins != null)
				{
					for (Bin bin : result.Bins)
					{
						// Only the first bin whose code equals the requested one exactly, case
						// included, is used; returning skips the not-found alert below.
						if (bin.BinCode != null && bin.BinCode.equals(binCode))
						{
							mBin = bin;
							showBin();
							return;
						}
					}
				}
				showAlert("Bin " + binCode + " was not found.");
			}
			else
			{
				// Any other status shows the server's own message.
				showAlert(result.StatusMessage);
			}
		}
	}

	public class BinAddEditResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int reqCode, String response, Object extra)
		{
			mProgressDialog.dismiss();

			BaseResponseDataModel result = null;
			try
			{
				result = gson.fromJson(response, BaseResponseDataModel.class);
			}
			catch (Exception e)
			{
			}

			if (result == null)
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			else if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
			{
				// The bin list reloads when MultiBinAdminActivity resumes.
				showSuccess("Bin " + mBinCodeEdit.getText().toString().trim() + " saved");
				// The screen closes only on success; after a failure the form keeps what was
				// typed, so the user can try again.
				finish();
			}
			else
			{
				showAlert(result.StatusMessage);
			}
		}
	}
}
