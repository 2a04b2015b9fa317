/*
 * Dialog that asks for the quantity of one stock item picked from a bill of materials and adds the
 * item to the pending list of the hosting JobsBomMainActivity. Before the dialog is shown, the
 * caller sets the stock item, an optional batch, the BOM name and the parent. onActivityCreated
 * fills the views and then wires the buttons and the keyboard Done action. The stock image comes
 * from base64 data, a server download request or a local file, depending on configuration. Scanned
 * barcodes feed doScanQty, which adds to the typed quantity, and doOKClick validates the quantity,
 * stores it on the item and dismisses the dialog.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;

import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class JobsBOMItemQtyDialog extends DialogFragment
{
	private BaseFragmentActivity mParent;

	private TextView txtDesc;

	private TextView txtStockCode;

	private Button btnCancel;

	private Button btnOK;

	private EditText edtQuantity;

	private View mView;

	private StockItemSummary sis;

	private Batch batch = null;

	private TextView txtBatch;

	private TextView txtBatchLabel;

	private ApplicationSettings as = ApplicationSettings.Instance();

	private ImageView stockImage;

	private String mBomName = "";

	private JobsBomMainActivity mJobsBomMainActivity;

	@Override
	public void onStart()
	{
		super.onStart();

		Dialog d = getDialog();
		if (d != null)
		{
			// Full width and content height, with the soft keyboard kept hidden when the dialog
			// opens.
			d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	public void setBatch(Batch batch)
	{
		this.batch = batch;
	}

	public void setStockItem(StockItemSummary sis)
	{
		this.sis = sis;
	}

	public void setBomName(String bomName)
	{
		mBomName = bomName;
	}

	public void setParent(BaseFragmentActivity parent)
	{
		mParent = parent;
		// The cast means any parent that is not a JobsBomMainActivity throws here.
		mJobsBomMainActivity = (JobsBomMainActivity) parent;
	}

	public StockItemSummary getStockItem()
	{
		return sis;
	}

	/**
	 * Exposes the image view outside the dialog, for example to code that sets an image once it is
	 * available.
	 */
	public ImageView getStockImageView()
	{
		return stockImage;
	}

	/**
	 * Needs onActivityCreated to have run, since it reads sis and edtQuantity.
	 */
	protected void doScanQty(String barcode)
	{
		if (sis.isBarcode(barcode))
		{
			double bcq = sis.getQuantityToPickFromBarcode(barcode);

			double edtQty = 0;

			// An empty field counts as 0, so a scanned barcode worth 12 gives 12; with "2" already
			// typed it gives 14, formatted by the app's decimal format.
			if (edtQuantity.getText().toString().equals(""))
				edtQty = 0.0;
			else
				edtQty = Double.parseDouble(edtQuantity.getText().toString());

			edtQty += bcq;

			edtQuantity.setText(as.getDecimalFormat().format(edtQty));
		}
		else
		{
			 // A barcode that does not belong to this item leaves the quantity unchanged and plays
			 // the pick error sound.
			 CommonUtils.getInstance().playSound(mParent.getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
		}
	}

	@Override
	public void onDestroyView()
	{
		if (getDialog() != null && getRetainInstance())
		{
			// Clearing the listener stops a retained dialog from being dismissed when its view is
			// torn down on a configuration change.
			getDialog().setOnDismissListener(null);
		}

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.jobs_bom_item_qty_dialog, container);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Retained across configuration changes, so sis, batch and the BOM name survive.
		setRetainInstance(true);

		// sis must be set before the dialog is shown, or this line fails.
		getDialog().setTitle(sis.StockCode);

		stockImage = (ImageView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_stock_image);

		if (ConfigSettingsManager.getInstance().showStockImages())
		{
			if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer())
			{
				// With no embedded picture, the activity is asked to fetch one by stock code.
				if (sis.PictureBase64 == null || sis.PictureBase64.length() == 0)
				{
					mJobsBomMainActivity.getStockImage(sis.StockCode);
				}
				else
				{
					stockImage.setImageBitmap(CommonUtils.stringToBitMap(sis.PictureBase64));
				}
			}
			else
			{
				String sImagePath = sis.getPictureURL();

				if (sImagePath != null && sImagePath.length() > 0)
				{
					// The image folder setting is joined directly to the item's relative path; if
					// the file is missing, the image stays empty.
					String sFullImagePath = ConfigSettingsManager.getInstance().getImageFolder() + sImagePath;

					// load the image from the file to the image widget
					File fl = new File(sFullImagePath);

					if (fl.exists())
					{
						BitmapFactory.Options options = new BitmapFactory.Options();

						Bitmap bitmap = BitmapFactory.decodeFile(sFullImagePath, options);

						stockImage.setImageBitmap(bitmap);
					}
				}

			}
		}
		else
		{
			// we won't display the image so hide the layout
			LinearLayout ll = (LinearLayout) mView.findViewById(R.id.ll_image);
			if (ll != null)
				ll.setVisibility(View.GONE);
		}

		txtDesc = (TextView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_description);

		txtStockCode = (TextView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_stockcode);

		txtDesc.setText(sis.getDescription());
		txtStockCode.setText(sis.StockCode);

		txtBatchLabel = (TextView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_batch_label);
		txtBatch = (TextView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_batch);

		// The batch label and value are made visible only when a batch was given.
		if (batch != null)
		{
			txtBatchLabel.setVisibility(View.VISIBLE);
			txtBatch.setVisibility(View.VISIBLE);

			txtBatch.setText(batch.BatchCode);
		}

		btnOK = (Button) mView.findViewById(R.id.jobs_bom_item_qty_dialog_button_ok);
		btnCancel = (Button) mView.findViewById(R.id.jobs_bom_item_qty_dialog_button_cancel);

		edtQuantity = (EditText) mView.findViewById(R.id.jobs_bom_item_qty_dialog_edit_qty);

		edtQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionid, KeyEvent event)
			{
				if (actionid == EditorInfo.IME_ACTION_DONE)
				{
					doOKClick();
				}

				// Returning false lets the editor's default Done handling continue after
				// doOKClick.
				return false;
			}
		});

		if (btnCancel != null)
		{
			btnCancel.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					dismiss();
				}
			});
		}

		if (btnOK != null)
		{
			btnOK.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					doOKClick();
				}
			});
		}

		if (getDialog() != null && getDialog().getWindow() != null)
		{
			// The hidden keyboard mode is applied again after setup, alongside onStart.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	private void doOKClick()
	{
		if (edtQuantity.getText().toString().equals(""))
		{
			// An empty field keeps the dialog open with an alert.
			mParent.showAlert("You must enter a quantity");
		}
		else
		{
			double edtQty;
			try
			{
				edtQty = Double.parseDouble(edtQuantity.getText().toString());
			}
			catch (NumberFormatException e)
			{
				// Text that will not parse, such as "abc", also keeps the dialog open.
				mParent.showAlert("You must enter a quantity");
				return;
			}

			// NewQty is set even for items that are not then added below.
			sis.NewQty = edtQty;

			// Items that are both serial-tracked and serial-track-in are not passed to the pending
			// fragment, but the dialog still closes.
			if (!(sis.IsSerialTracked && sis.isSerialTrackIn()))
			{
				JobsBomPendingFragment of = mJobsBomMainActivity.getJobsBomPendingFragment();

				of.addStockItemSummary(sis, batch, null, mBomName);
			}

			dismiss();
		}
	}
}
