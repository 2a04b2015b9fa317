/*
 * Shows a dialog where the user types or scans how many units of one job line to pick. The
 * quantity is capped by what the line still needs and, for stocked items, by the stock on hand.
 * The activity must call setParent before setJobLine, because setJobLine reads stock through the
 * parent; setBatch is optional, and all of them run before the dialog is shown. onActivityCreated
 * fills the views from the job line, loads the stock image, and wires OK, Cancel and the keyboard
 * Done action to doOKClick. doOKClick passes a valid quantity to the Quote fragment and dismisses.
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
import verdant.blueechidna.prototype.DataModels.IH_JobLine;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class JobsIHItemQtyDialog extends DialogFragment {
	
	private TextView textQuantityLabel;
	private EditText edtQuantity;
	private TextView txtDesc;
	private TextView txtStockCode;
	private TextView txtBatchLabel;
	private TextView txtBatch;
	private ImageView stockImage;	
	private Button btnOK;
	private Button btnCancel;
	private BaseFragmentActivity mParent;	
	private JobsIHMainActivity mJobsIHMainActivity;
	private String mBomName = "";
	private View mView;	
	/**
	 * Upper limit for one pick, fixed in setJobLine; both the label text and the OK check read it.
	 */
	private double mMaxPickQty;
	private IH_JobLine mJobLine;
	/**
	 * Optional; when set before the view is built, its batch code is shown under the batch label.
	 */
	private Batch batch = null;
	
	private ApplicationSettings appSettings = ApplicationSettings.Instance();
			
	
	@Override
	public void onStart() {
		super.onStart();
				
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Full width, height fitted to the content, and the soft keyboard starts hidden.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	
	public void setBatch(Batch bat){
		this.batch = bat;
	}
	
	public void setJobLine(IH_JobLine aJobLine) {
		mJobLine = aJobLine;
				    	     		
		// Remaining quantity on the line: TO_QUOTE_QTY 10 with PICKED_QTY 4 gives 6.
		mMaxPickQty = mJobLine.TO_QUOTE_QTY - mJobLine.PICKED_QTY;
		
		// Non-lookup items are also capped by stock on hand: with 5 on hand the limit drops from 6
		// to 5. A code missing from the stock list reads as 0, so the OK check then refuses every
		// quantity.
		if (!mJobLine.StockItemSummary.IsLookup) {
			
			double stockOnHand = mJobsIHMainActivity.getStockOnHand(mJobLine.STOCKCODE);
			if (stockOnHand < mMaxPickQty) {
				mMaxPickQty = stockOnHand;
			}
		}		
	}
	
	public void setParent(BaseFragmentActivity aParent) {
		mParent = aParent;
		// The cast requires the parent to be a JobsIHMainActivity.
		mJobsIHMainActivity = (JobsIHMainActivity) aParent;
	}
	
	public IH_JobLine getJobLine() {
		return mJobLine;
	}
	
	public ImageView getStockImageView() {
		return stockImage;
	}
	
	
	protected void doScanQty(String aInputData) {
		// First check if it is a valid barcode for the item, otherwise
		// play an error sound.

		if (mJobLine.StockItemSummary.isBarcode(aInputData)) {
			double qty = mJobLine.StockItemSummary
					.getQuantityToPickFromBarcode(aInputData);
			// An empty field counts as 0.
			double curQty = 0;

			if (!edtQuantity.getText().toString().equals("")) {
				curQty = Double.parseDouble(edtQuantity.getText().toString());
			}

			// Scans add up: a field showing 2 plus a barcode worth 3 becomes 5, written in the
			// app's decimal format.
			double newQty = qty + curQty;
			edtQuantity.setText(appSettings.getDecimalFormat().format(newQty));
		} else {
			CommonUtils.getInstance().playSound(mParent.getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
		} 
	}

	
	@Override
	public void onDestroyView() {		
		// A retained instance drops its dismiss listener before the view is torn down, so the
		// teardown is not reported as a dismissal.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.jobs_ih_item_qty_dialog, container);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Retained so that the job line, batch and parent, which come only through setters,
		// survive activity recreation.
		setRetainInstance(true);
				
		getDialog().setTitle(mJobLine.StockItemSummary.StockCode);
		
		stockImage = (ImageView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_stock_image);
		
		if (ConfigSettingsManager.getInstance().showStockImages()) {
			if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer()) {
				
				// With no cached image, the activity requests one. Its response listener stores
				// the Base64 on this job line and draws it through getStockImageView, so reopening
				// the dialog uses the cached copy.
				if (mJobLine.StockItemSummary.PictureBase64 == null || mJobLine.StockItemSummary.PictureBase64.length() == 0) {
					// Need to request the stock image from the server using the API method					
					((JobsIHMainActivity) mParent).getStockImage(mJobLine.StockItemSummary.StockCode);
				} else {
					// Just set image to the one that is already held in memory.
					if (mJobLine.StockItemSummary.PictureBase64 != null && mJobLine.StockItemSummary.PictureBase64.length() > 0) {
						stockImage.setImageBitmap(CommonUtils.stringToBitMap(mJobLine.StockItemSummary.PictureBase64));
					}
				}
				
			} else {
		
				// Local mode reads the file named by the picture URL under the configured image
				// folder; a missing file leaves the view empty.
				String picture = mJobLine.StockItemSummary.getPictureURL();
		
				if (picture != null && picture.length() > 0) {
					String baseFolder = ConfigSettingsManager.getInstance().getImageFolder();
			
					File imageFile = new File(baseFolder + picture);
					if (imageFile.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						Bitmap image = BitmapFactory.decodeFile(baseFolder + picture,options);
						stockImage.setImageBitmap(image);
					}
				}
				
			}
		} else {
			// Images are turned off, so the whole image row is hidden.
			LinearLayout ll = (LinearLayout)mView.findViewById(R.id.ll_image);
	        if (ll != null) {
	        	ll.setVisibility(View.GONE);
	        }
		} 

			       
        txtDesc = (TextView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_description);
        txtStockCode = (TextView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_stockcode);
        txtDesc.setText(mJobLine.StockItemSummary.getDescription());
        txtStockCode.setText(mJobLine.StockItemSummary.StockCode);
        
        // Show batch if available
 		 txtBatchLabel = (TextView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_batch_label);
		 txtBatch = (TextView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_batch);
 		 
 		 // The batch label and value appear only when a batch was supplied.
 		 if(this.batch != null){
 			 txtBatchLabel.setVisibility(View.VISIBLE);
 			 txtBatch.setVisibility(View.VISIBLE);
 			 txtBatch.setText(this.batch.BatchCode);
 		 }

		btnOK = (Button) mView.findViewById(R.id.jobs_bom_item_qty_dialog_button_ok);
		btnCancel = (Button) mView.findViewById(R.id.jobs_bom_item_qty_dialog_button_cancel);
		textQuantityLabel = (TextView) mView.findViewById(R.id.jobs_bom_item_qty_dialog_qty_label);
		if(textQuantityLabel != null){
			// The limit is printed as a raw double, e.g. "max 5.0".
			textQuantityLabel.setText("Qty to pick (max "+mMaxPickQty+"): ");
		}
		edtQuantity = (EditText) mView.findViewById(R.id.jobs_bom_item_qty_dialog_edit_qty);		
				
		edtQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false still lets the editor run its own Done handling after the pick
				// attempt.
				if (actionId == EditorInfo.IME_ACTION_DONE) {					
					doOKClick();
				}
				
				return false;
			}          
        });	

		if (btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			
			});
		}

		if (btnOK != null) {
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doOKClick();
				}

			});
		}
		
		if (getDialog() != null) {
			if (getDialog().getWindow() != null) {
				getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}
	}	

	private void doOKClick() {
		
		// Checks run in order: blank text, then text that does not parse as a number, then the
		// range check.
		if (edtQuantity.getText().toString().equals("")) {
			// Cannot have blank qty.
			mParent.showAlert("You must enter a quantity");
		} else {
			double qtyToPick;
			try {
				qtyToPick = Double.parseDouble(edtQuantity.getText().toString());
			} catch (NumberFormatException e) {
				mParent.showAlert("You must enter a valid quantity");
				return;
			}
			
			// Accepts 0 < qty <= limit; with a limit of 5, 5 passes while 0 and 5.5 are refused.
			if (qtyToPick <= 0 || qtyToPick > mMaxPickQty) {
				CommonUtils.displayErrorMsg("You must enter a pick quantity greater than 0 and less than " + mMaxPickQty);
			} else {				
				
					// The pick goes to the Quote fragment, and the dialog closes only after a
					// valid pick.
					mJobsIHMainActivity.getJobsIHQuoteFragment().pickJobItem(mJobLine, qtyToPick);
					dismiss();
				
			}
		}
	}	
}
