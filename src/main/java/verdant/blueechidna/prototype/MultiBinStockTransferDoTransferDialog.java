/*
 * Shows a confirmation for moving the chosen quantity of one item from the source bin to the
 * destination bin, then posts it to the server. The parent activity fills the setters before the
 * dialog is shown, and it also supplies the user, the from and to locations, Gson, alerts and the
 * stock image download. onActivityCreated builds the label and buttons, and OK runs doTransfer.
 * doTransfer shows a progress dialog and starts the request. TransferResponseListener closes that
 * progress dialog and either reports the error or, on success, closes both this dialog and the
 * parent.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.NonMultibinStockTransferRequestDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Last step of the bin-first stock transfer: confirms moving the chosen quantity (NewQty) of the
 * stock item, with its batch or serials, from the source bin to the destination bin, then sends
 * it as a multibin transfer between the parent's from and to locations and closes the parent.
 */
public class MultiBinStockTransferDoTransferDialog extends DialogFragment
{
	private MultiBinStockTransferBinListActivity parent;
	private View view;
	private ImageView stockImage;
	private StockItemSummary stockItem;
	private Bin toBin;
	private Bin fromBin;
	private Batch fromBatch;
	private ArrayList<String> serials;
	private ProgressDialog mProgressDialog;

	/**
	 * The stock item, both bins and the parent must be set before onActivityCreated, which
	 * dereferences them without checks; fromBatch and serials may stay null.
	 */
	public void setStockItem(StockItemSummary stockItem)
	{
		this.stockItem = stockItem;
	}

	public void setToBin(Bin toBin)
	{
		this.toBin = toBin;
	}

	public void setFromBin(Bin fromBin)
	{
		this.fromBin = fromBin;
	}

	public void setFromBatch(Batch fromBatch)
	{
		this.fromBatch = fromBatch;
	}

	public void setSerials(ArrayList<String> serials)
	{
		this.serials = serials;
	}

	public void setParent(MultiBinStockTransferBinListActivity parent)
	{
		this.parent = parent;
	}

	/**
	 * The parent calls this to place a downloaded image once getStockImage completes.
	 */
	public ImageView getStockImageView()
	{
		return stockImage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.multibin_stock_transfer_do_transfer_dialog, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		getDialog().setTitle(stockItem.StockCode + " " + stockItem.getDescription());

		// With NewQty 5, source bin A1 and destination bin B2, the label reads like "Transfer 5
		// from bin A1 to bin B2?", with the quantity shaped by the app decimal format; batch and
		// serial lines are appended only when present.
		String text = "Transfer " + ApplicationSettings.Instance().getDecimalFormat().format(stockItem.NewQty)
				+ " from bin " + fromBin.BinCode + " to bin " + toBin.BinCode + "?";
		if (fromBatch != null)
			text += "\nBatch: " + fromBatch.BatchCode;
		if (serials != null && serials.size() > 0)
			text += "\nSerials: " + android.text.TextUtils.join(", ", serials);

		TextView label = (TextView) view.findViewById(R.id.multibin_stock_transfer_do_transfer_label);
		label.setText(text);

		stockImage = (ImageView) view.findViewById(R.id.multibin_stock_transfer_do_transfer_stock_image);
		showStockImage();

		Button btnOK = (Button) view.findViewById(R.id.multibin_stock_transfer_do_transfer_button_ok);
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doTransfer();
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.multibin_stock_transfer_do_transfer_button_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	private void showStockImage()
	{
		// When stock images are turned off in config, the image view is removed from the layout
		// entirely rather than left blank.
		if (!ConfigSettingsManager.getInstance().showStockImages())
		{
			stockImage.setVisibility(View.GONE);
			return;
		}

		if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer())
		{
			// Without an embedded picture the parent fetches one and puts it into getStockImageView.
			if (stockItem.PictureBase64 == null || stockItem.PictureBase64.length() == 0)
				parent.getStockImage(stockItem.StockCode);
			else
				stockImage.setImageBitmap(CommonUtils.stringToBitMap(stockItem.PictureBase64));
		}
		else
		{
			// Without server download, the picture is read from the local image folder. The folder
			// and file name are joined with no separator added, so the folder string must end with
			// its own separator, and a missing file leaves the view empty.
			String picture = stockItem.getPictureURL();
			if (picture != null && picture.length() > 0)
			{
				String path = ConfigSettingsManager.getInstance().getImageFolder();
				if (new File(path + picture).exists())
					stockImage.setImageBitmap(BitmapFactory.decodeFile(path + picture, new BitmapFactory.Options()));
			}
		}
	}

	private void doTransfer()
	{
		// A second OK tap while the request is still running is ignored, so the transfer is not
		// sent twice.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;

		// A new summary carries only the fields the transfer needs, with the source bin as Bin and
		// BinCode and the destination as ToBin, so the shown stockItem is left unchanged.
		StockItemSummary item = new StockItemSummary();
		item.StockCode = stockItem.StockCode;
		item.setDescription(stockItem.getDescription());
		item.NewQty = stockItem.NewQty;
		item.Status = stockItem.Status;
		item.BinCode = fromBin.BinCode;
		item.Bin = fromBin;
		item.ToBin = toBin;
		if (fromBatch != null)
			item.BatchCode = fromBatch.BatchCode;
		if (serials != null)
			item.SerialCodes.addAll(serials);

		ArrayList<StockItemSummary> items = new ArrayList<StockItemSummary>();
		items.add(item);

		BaseRequestDataModel base = new BaseRequestDataModel(parent.getUser_2().UserId, Installation.id(parent.getApplicationContext()));
		// The non-multibin request model is reused and marked as multibin through the ForMultibin
		// flag, sending the one item between the parent's from and to locations.
		NonMultibinStockTransferRequestDataModel model = new NonMultibinStockTransferRequestDataModel(
				base, items, parent.getFromLocationId(), parent.getToLocationId(), -1, "");
		model.ForMultibin = true;

		// The progress dialog is shown before the request starts, so the listener can always
		// dismiss it.
		mProgressDialog = ProgressDialog.show(parent, "Please wait...", "performing transfer...", true);

		BasicHttpContext localContext = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestDoNonMultibinStockTransfer/";
		// The request body is the model serialised with the parent's Gson, sent with task id 0 and
		// limited by the configured server timeout.
		new NetworkComm(((ScannerSettingsApplication) parent.getApplicationContext()).getAppData().getHTTPClient(),
				localContext, new TransferResponseListener(), 0, parent.getGson().toJson(model), url, "")
				.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	public class TransferResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int taskId, String response, Object extra)
		{
			BaseResponseDataModel result = null;
			try
			{
				// A response that Gson cannot parse dismisses the progress dialog, shows the
				// parser's message and stops there.
				result = parent.getGson().fromJson(response, BaseResponseDataModel.class);
			}
			catch (Exception e)
			{
				mProgressDialog.dismiss();
				parent.showAlert("The server returned a response that could not be read: " + e.getMessage());
				return;
			}
			mProgressDialog.dismiss();

			// Gson returns null for an empty response, and that case is reported to the user as a
			// lost Wi-Fi connection.
			if (result == null)
			{
				parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			else if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
			{
				parent.showSuccess("Item successfully transferred");
				// On success this dialog is dismissed before the parent finishes, so the user
				// returns to the screen before the bin list.
				dismiss();
				parent.finish();
			}
			else
			{
				parent.showAlert(result.StatusMessage);
			}
		}
	}
}
