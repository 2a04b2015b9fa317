/*
 * Lists bins from the server whose codes match a search box, filled by typing or by scanning, and
 * opens an add or edit screen for them. loadBins reads the box, asks WebServiceAPI for matching
 * bin codes and empties the list; BinCodeResponseListener then fills the sorted list, refreshes
 * the adapter and stores the bin efficiency and storage type lists in ApplicationSettings. The
 * search button, the clear button, a scan, onCreate and onResume all call loadBins, which ignores
 * calls while its progress dialog is showing.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BinCodesResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

/**
 * This activity is scan capable and will load and display the bins based on the scan.
 */
public class MultiBinAdminActivity extends BaseScanningFragmentActivity
{

	private Button					mButtonAdd;
	private ListView				mBinList;

	private MultiBinAdminActivity	mContext;
	private MultibinAdminBinAdapter	mAdapter;
	/**
	 * Backs the adapter and is cleared and refilled in place, so the adapter bound in onCreate
	 * keeps tracking it.
	 */
	private SortedArrayList<Bin>			mBinItems;
	private WebServiceAPI 			mWebService;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;

		// Get the User object from the starting intent and keep it for later
		Bundle b = this.getIntent().getExtras();
		mUser = (User) b.getSerializable("user");

    // Built once from the starting user; every bin request goes through it.
    mWebService = new WebServiceAPI(mUser, gson);

		setContentView(R.layout.multi_bin_admin);


		// Initialise lists and adapters
		mBinItems = new SortedArrayList<Bin>();
		mBinList = (ListView) findViewById(R.id.bin_list);
		mAdapter = new MultibinAdminBinAdapter(this, R.layout.multibin_admin_bin_list_item, mBinItems);
		mBinList.setAdapter(mAdapter);

		mBinList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id)
			{
				Bin bin = mAdapter.getItem(position);
				if (bin != null)
				{
					Intent oNewIntent = new Intent(mContext, MultiBinAdminAddEditActivity.class);

					Bundle b = new Bundle();

					b.putSerializable("user", mUser);
					b.putCharSequence("title", getTitle());
					// Edit mode passes the clicked bin's code under "search"; the add path sends
					// no such key.
					b.putString("type", "edit");
					b.putString("search", bin.BinCode);

					oNewIntent.putExtras(b);
					mContext.startActivity(oNewIntent);
				}

			}
		});

		mButtonAdd = (Button) findViewById(R.id.button_mba_add);
		mButtonAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchAddEditActivity("add");
			}
		});

    ImageButton back = (ImageButton) findViewById(R.id.btn_mba_search);
    back.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        loadBins();
      }
    });

		// Looked up with a null check, so a layout without this button still works.
		Button clearSearchBTN = (Button) findViewById(R.id.btnClearSearch);

		if (clearSearchBTN != null)
		{
			clearSearchBTN.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((EditText) findViewById(R.id.txt_mba_enter_bin_code)).setText("");

					// The box is cleared first, so this reload fetches with an empty criterion.
					loadBins();
				}
			});
		}

		loadBins();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		this.setTitle(((ScannerSettingsApplication) getApplicationContext()).getAppData().getTitleStr() + " -BIN ADMIN-");

		this.loadBins();
	}

	@Override
	protected boolean doScannedData(char[] barcodeData)
	{
		// User scanned a bin, so load information based on the bin code
		String strbarcodeData = new String(barcodeData);

		// The length check tests the raw scan, before CommonUtils.stripLineFeeds runs on it.
		if (strbarcodeData.length() > 0)
		{
			strbarcodeData = CommonUtils.stripLineFeeds(strbarcodeData);

			// Set the value to the text box
			EditText oEditText = (EditText) findViewById(R.id.txt_mba_enter_bin_code);

			if (oEditText != null)
			{
				oEditText.setText(strbarcodeData);
			}

			this.loadBins();
		}
		// Returns true even when the scan was empty and nothing was loaded.
		return true;
	}

	// -------------------------------------------------------------------------------------------------
	private void launchAddEditActivity(String entryType)
	{
		Intent oNewIntent = new Intent(mContext, MultiBinAdminAddEditActivity.class);

		Bundle b = new Bundle();

		b.putSerializable("user", mUser);
		b.putCharSequence("title", getTitle());
		b.putString("type", entryType);

		oNewIntent.putExtras(b);
		mContext.startActivity(oNewIntent);
	}

	// -------------------------------------------------------------------------------------------------
	private void loadBins()
	{
		// A second fetch while one is in flight is dropped; a scan arriving then still updates the
		// text box but loads nothing new.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			return;
		}

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching bins...", true);

		// Get the search criterion from the edit text box
		EditText oEditText = (EditText) findViewById(R.id.txt_mba_enter_bin_code);
		String strSearchCriteria = "";

		if (oEditText != null)
		{
			strSearchCriteria = oEditText.getText().toString();
		}

		// The list is emptied only after the request is started, so old bins vanish while the
		// reply is awaited.
		mWebService.RequestBinCodes(strSearchCriteria, new BinCodeResponseListener());

		mBinItems.clear();
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Handle the response that we got from attempting to load the bin code list from the server
	 */
	public class BinCodeResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int reqCode, String responseStringData, Object innerLogicID)
		{
			mProgressDialog.dismiss();

			// Cleared again before adding, so a reply never appends to bins left from an earlier
			// fetch.
			mBinItems.clear();

			BinCodesResponseDataModel oBinCodesResponseDataModel = null;
			try
			{
				oBinCodesResponseDataModel = gson.fromJson(responseStringData, BinCodesResponseDataModel.class);
			}
			catch (Exception e)
			{
				// On a parse failure the list stays empty and the exception message is shown.
				MultiBinAdminActivity.this.showAlert("The server response could not be read: " + e.getMessage());
				return;
			}
			// A null model, which gson gives for an empty reply, is reported as a connectivity
			// problem.
			if (oBinCodesResponseDataModel == null)
			{
				MultiBinAdminActivity.this.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			else if (oBinCodesResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
			{
				for (Bin bin : oBinCodesResponseDataModel.Bins)
				{
					mBinItems.add(bin);
				}

				mAdapter.notifyDataSetChanged();
				
				// The settings lists are replaced only when the reply carries them, so earlier
				// values survive a reply without them.
				if (oBinCodesResponseDataModel.BinEfficiencyTypeList != null)
				{
					ApplicationSettings.Instance().setBinEfficiencyTypeList(oBinCodesResponseDataModel.BinEfficiencyTypeList);
				}

				if (oBinCodesResponseDataModel.BinStorageTypeList != null)
				{
					ApplicationSettings.Instance().setBinStorageTypeList(oBinCodesResponseDataModel.BinStorageTypeList);
				}
			}
			else
			{
				MultiBinAdminActivity.this.showAlert(oBinCodesResponseDataModel.StatusMessage);
			}


		}
	}


}
