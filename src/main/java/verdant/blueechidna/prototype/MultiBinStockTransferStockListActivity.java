/*
 * Fetches the stock held in one bin from the server as soon as the screen is created and shows it
 * in a list under a header row. A chosen item, whether tapped or matched by barcode, either
 * triggers a one-off tracking check or goes straight to a batch or quantity dialog. The three
 * dialog fields record the last dialog opened of each kind, so a scan is forwarded to whichever
 * one is on screen before it is matched against the list. Each request posts a JSON body through
 * NetworkComm and is answered by an inner listener class, which parses and checks the reply with
 * readResponse. The shared mProgressDialog also serves as a busy flag: while it shows, a second
 * list fetch or tracking check is not started.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData.UsageType;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Step two of the bin-first stock transfer: lists the stock in the bin chosen on
 * MultiBinStockTransferBinListActivity (extras user, title, bin, location). A tap or a barcode
 * scan opens the batch or quantity dialog for the item, which lead on to the destination bin list.
 */
public class MultiBinStockTransferStockListActivity extends BaseScanningFragmentActivity
{
	/**
	 * Fetched again from the application data before every request instead of being kept from
	 * onCreate.
	 */
	private DefaultHttpClient hc;
	/**
	 * Built once in onCreate from the user id and the installation id, then handed to each request
	 * model.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;
	private ApplicationSettings as = ApplicationSettings.Instance();
	/**
	 * The source bin: its SeqNo goes into both server requests, and it is passed to the batch and
	 * quantity dialogs.
	 */
	private Bin mBin;
	/**
	 * Zero when the location extra is missing, because getInt defaults to 0; it is sent with both
	 * requests and returned by getSelectedLocation.
	 */
	private int mLocation;
	/**
	 * The adapter wraps this very list, so the list reply refills it in place and then only
	 * notifies the adapter.
	 */
	private ArrayList<StockItemSummary> mStockItems = new ArrayList<StockItemSummary>();
	private ListView mStockListView;
	private ArrayAdapter<StockItemSummary> mAdapter;
	/**
	 * Each dialog field keeps the last fragment opened of its kind; doScannedData checks whether
	 * that fragment is still showing before routing a scan to it.
	 */
	private MultiBinStockTransferStockQtyDialog mQtyDialog;
	private MultiBinStockTransferBatchSelectDialog mBatchSelectDialog;
	private MultiBinStockTransferSerialsSelectDialog mSerialsSelectDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multibin_stock_transfer_stock_list);

		// The user and bin extras are required, since mUser and mBin are dereferenced a few lines
		// below.
		Bundle extras = getIntent().getExtras();
		mUser = (User) extras.getSerializable("user");
		setTitle(extras.getCharSequence("title"));
		mBin = (Bin) extras.getSerializable("bin");
		mLocation = extras.getInt("location");

		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));

		TextView txt = (TextView) findViewById(R.id.multibin_stock_transfer_stock_list_txt);
		if (txt != null)
			txt.setText("Please select a stock item to transfer from bin " + mBin.BinCode);

		mStockListView = (ListView) findViewById(R.id.multibin_stock_transfer_stock_list);
		// The header occupies position 0, which pushes every stock row one position past its index
		// in mStockItems.
		mStockListView.addHeaderView(View.inflate(this, R.layout.multibin_stock_transfer_stock_list_header, null));
		// Each call inflates a new row without reusing convertView; quantities are formatted with
		// the application's shared decimal format.
		mAdapter = new ArrayAdapter<StockItemSummary>(this, R.layout.multibin_stock_transfer_stock_list_item, mStockItems)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View row = inflater.inflate(R.layout.multibin_stock_transfer_stock_list_item, parent, false);
				StockItemSummary item = getItem(position);

				TextView txtStockCode = (TextView) row.findViewById(R.id.multibin_stock_transfer_stock_list_item_stockcode);
				TextView txtDesc = (TextView) row.findViewById(R.id.multibin_stock_transfer_stock_list_item_desc);
				TextView txtCount = (TextView) row.findViewById(R.id.multibin_stock_transfer_stock_list_item_item_count);

				if (txtStockCode != null)
					txtStockCode.setText(item.StockCode);
				if (txtDesc != null)
					txtDesc.setText(item.getDescription());
				if (txtCount != null)
					txtCount.setText(as.getDecimalFormat().format(item.Qty));

				return row;
			}
		};
		mStockListView.setAdapter(mAdapter);

		mStockListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id)
			{
				// The header row gives null, which doScanClick ignores.
				doScanClick((StockItemSummary) av.getItemAtPosition(position));
			}
		});

		// The fetch starts only after the adapter is attached, so the reply has a list to refresh.
		getStockTransferStockList();
	}

	/**
	 * A scan goes to whichever dialog is showing; otherwise it selects the listed item that has
	 * that barcode.
	 */
	@Override
	protected boolean doScannedData(char[] data)
	{
		String barcode = CommonUtils.stripLineFeeds(new String(data));

		// Dialogs are tried in a fixed order (quantity, batch, serial), and the first one showing
		// takes the scan. Checking getDialog avoids using a fragment whose dialog has not been
		// created yet or is already gone.
		if (mQtyDialog != null && mQtyDialog.getDialog() != null && mQtyDialog.getDialog().isShowing())
		{
			mQtyDialog.doScanQty(barcode);
			return true;
		}

		if (mBatchSelectDialog != null && mBatchSelectDialog.getDialog() != null && mBatchSelectDialog.getDialog().isShowing())
		{
			mBatchSelectDialog.doScanBatch(barcode);
			return true;
		}

		if (mSerialsSelectDialog != null && mSerialsSelectDialog.getDialog() != null && mSerialsSelectDialog.getDialog().isShowing())
		{
			mSerialsSelectDialog.doScanSerial(barcode);
			return true;
		}

		// With no dialog showing, the first item whose barcode matches is opened; later items with
		// the same barcode are never reached.
		for (StockItemSummary item : mStockItems)
		{
			if (item.isBarcode(barcode))
			{
				doScanClick(item);
				return true;
			}
		}

		// Every path returns true, including this no-match case, which only plays the error sound.
		CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
		return true;
	}

	public int getSelectedLocation()
	{
		return mLocation;
	}

	/**
	 * Registers a quantity dialog created elsewhere, so that scans and the image reply reach it.
	 */
	protected void setStockQtyDialog(MultiBinStockTransferStockQtyDialog dialog)
	{
		mQtyDialog = dialog;
	}

	/**
	 * Unlike the batch and quantity dialogs, the serial dialog is not given the source bin.
	 */
	public void openSerialTrackingDialog(StockItemSummary summary)
	{
		mSerialsSelectDialog = new MultiBinStockTransferSerialsSelectDialog();
		mSerialsSelectDialog.setParent(this);
		mSerialsSelectDialog.setSummary(summary);
		mSerialsSelectDialog.setUsageType(UsageType.StockTransfer);
		mSerialsSelectDialog.show(getSupportFragmentManager(), "jobsSerialsDetailsFragment");
	}

	/**
	 * The reply puts the picture into the open quantity dialog.
	 */
	public void getStockImage(String stockCode)
	{
		// There is no progress dialog and no busy check here, so the image can be fetched while
		// the quantity dialog is open.
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		StockImageRequestDataModel model = new StockImageRequestDataModel(mBaseRequestDataModel, stockCode);
		String url = ApplicationSettings.Instance().getServerString() + "RequestStockImage/";
		new NetworkComm(hc, localContext, new StockImageRequestResponseListener(), 0, gson.toJson(model), url, "")
				.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	/**
	 * Tracking is asked of the server once per item; later taps use the cached answer.
	 */
	private void doScanClick(StockItemSummary item)
	{
		if (item == null)
			return;

		// An item is asked about only while both checked flags are false, and the tracking reply
		// sets them together. After that, only IsBatchTracked leads to the batch dialog, so
		// serial-tracked and untracked items both open the quantity dialog.
		if (!item.BatchTrackingChecked && !item.SerialTrackingChecked)
			checkIfBatchOrSerialTracked(item);
		else if (item.IsBatchTracked)
			openBatchSelectDialog(item);
		else
			openStockQtyDialog(item);
	}

	/**
	 * Reached with an item whose Batches the tracking reply has already filled with the bin's
	 * non-zero batches.
	 */
	private void openBatchSelectDialog(StockItemSummary item)
	{
		mBatchSelectDialog = new MultiBinStockTransferBatchSelectDialog();
		mBatchSelectDialog.setParent(this);
		mBatchSelectDialog.setSummary(item);
		mBatchSelectDialog.setFromBin(mBin);
		mBatchSelectDialog.setUsageType(UsageType.StockTransfer);
		mBatchSelectDialog.show(getSupportFragmentManager(), "batchDetailsFragment");
	}

	private void openStockQtyDialog(StockItemSummary item)
	{
		mQtyDialog = new MultiBinStockTransferStockQtyDialog();
		mQtyDialog.setStockItem(item);
		mQtyDialog.setFromBin(mBin);
		mQtyDialog.setParent(this);
		mQtyDialog.setUsageType(UsageType.StockTransfer);
		mQtyDialog.show(getSupportFragmentManager(), "stockTransferStockQtyDialog");
	}

	private void getStockTransferStockList()
	{
		// A visible progress dialog means a request is in flight, so the call returns and nothing
		// is queued; the user must tap or scan again.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching stock ...", true);

		StockTransferStockListRequestDataModel model = new StockTransferStockListRequestDataModel(
				mBaseRequestDataModel, mBin.SeqNo, -1, null, false, mLocation, null);
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestStockTransferStockList/";
		new NetworkComm(hc, localContext, new StockTransferStockListRequestResponseListener(), 0, gson.toJson(model), url, "")
				.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	private void checkIfBatchOrSerialTracked(StockItemSummary item)
	{
		// This is the same busy guard as the list fetch: a tap during any request is dropped.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading data ...", true);

		StockTransferCheckIfBatchOrSerialTrackedRequestDataModel model = new StockTransferCheckIfBatchOrSerialTrackedRequestDataModel(
				mBaseRequestDataModel, item.StockCode, mLocation, mBin.SeqNo);
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestStockTransferCheckIfBatchOrSerialTracked/";
		new NetworkComm(hc, localContext, new CheckIfBatchOrSerialTrackedRequestResponseListener(item), 0, gson.toJson(model), url, "")
				.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	/**
	 * The parsed reply, or null after an alert when there is none or it reports a failure.
	 */
	private <T extends BaseResponseDataModel> T readResponse(String response, Class<T> type)
	{
		T result = null;
		// Parse exceptions are swallowed, so malformed JSON falls into the null branch and shows
		// connError, just like an empty response.
		try
		{
			result = gson.fromJson(response, type);
		}
		catch (Exception e)
		{
		}

		if (result == null)
		{
			showAlert(connError);
			return null;
		}
		// Any status other than SUCCESS shows the server's StatusMessage instead.
		if (result.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
		{
			showAlert(result.StatusMessage);
			return null;
		}
		return result;
	}

	public class StockTransferStockListRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int taskId, String response, Object extra)
		{
			// Dismissed before parsing, so the spinner closes on failure as well as on success.
			mProgressDialog.dismiss();
			StockTransferStockListResponseDataModel result = readResponse(response, StockTransferStockListResponseDataModel.class);
			if (result == null)
				return;

			// Old rows are cleared even when StockItems is null, which leaves the list empty.
			mStockItems.clear();
			if (result.StockItems != null)
			{
				for (StockItemSummary item : result.StockItems)
				{
					// Every row is stock of the chosen bin, which the later steps carry as the source.
					item.Bin = mBin;
					mStockItems.add(item);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public class CheckIfBatchOrSerialTrackedRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		private StockItemSummary summary;

		public CheckIfBatchOrSerialTrackedRequestResponseListener(StockItemSummary summary)
		{
			this.summary = summary;
		}

		@Override
		public void onTaskResponse(int taskId, String response, Object extra)
		{
			mProgressDialog.dismiss();
			StockTransferCheckIfBatchOrSerialTrackedResponseDataModel result = readResponse(response, StockTransferCheckIfBatchOrSerialTrackedResponseDataModel.class);
			if (result == null)
				return;

			// Both flags are set whatever the answer, so later taps use the stored result in
			// doScanClick.
			summary.BatchTrackingChecked = true;
			summary.SerialTrackingChecked = true;

			// If the server flags both kinds, batch tracking wins and the serial data is not
			// stored.
			if (result.IsBatchTracked)
			{
				summary.IsBatchTracked = true;
				summary.Batches = new ArrayList<Batch>();
				if (result.BatchesInBin != null)
				{
					for (Batch b : result.BatchesInBin)
					{
						// Batches with zero quantity are dropped; for example, batches holding 5,
						// 0 and 2 in the bin leave two entries.
						if (b.Quantity != 0)
							summary.Batches.add(b);
					}
				}
				openBatchSelectDialog(summary);
			}
			else if (result.IsSerialTracked)
			{
				summary.IsSerialTracked = true;
				// Serial numbers are stored as received, without the filtering applied to batches
				// above.
				summary.SerialCodes = result.SerialNumbersInBin;
				summary.setSerialTrackingType(result.SerialTrackingType);
				openStockQtyDialog(summary);
			}
			else
				openStockQtyDialog(summary);
		}
	}

	public class StockImageRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int taskId, String response, Object extra)
		{
			// No progress dialog was shown for the image request, so none is dismissed here.
			StockImageResponseDataModel result = readResponse(response, StockImageResponseDataModel.class);
			if (result == null)
				return;

			// The picture goes to whichever quantity dialog is current when the reply arrives, and
			// it is also kept as Base64 on that dialog's stock item.
			if (!result.NoImage && mQtyDialog != null)
			{
				mQtyDialog.getStockItem().PictureBase64 = result.Base64Image;
				mQtyDialog.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(result.Base64Image));
			}
		}
	}
}
