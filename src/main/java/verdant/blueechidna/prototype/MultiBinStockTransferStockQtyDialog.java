/*
 * A dialog that asks for a quantity of one stock item to transfer or add. The quantity is capped
 * by the batch quantity when a batch is set, or else by the item's own quantity. The caller must
 * set the stock item, parent activity and usage type before the dialog is shown, because
 * onActivityCreated reads them straight away; the batch, source bin and replenish stock code are
 * optional. onActivityCreated fills in the title, image, labels and total, and wires up the
 * buttons. doScanQty adds scanned barcode quantities to the field. OK validates the entry and
 * passes the item to the parent, which is cast to the activity class that matches the usage type.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.DialogFragment;

import java.io.File;

import verdant.blueechidna.prototype.BaseFragmentActivity.SoundEnum;
import verdant.blueechidna.prototype.DataModels.ApplicationData.UsageType;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.JobsSelectStockItemActivity.AddItemStateEnum;
import verdant.blueechidna.prototype.MultiBinStockTransferBinListActivity.BinListType;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class MultiBinStockTransferStockQtyDialog extends DialogFragment 
{
	private BaseFragmentActivity parent = null;
	
	private View view = null;
	private ImageView stockImage = null;
	private Button btnOK = null;
	private Button btnCancel = null;
	private EditText edtQuantity = null;
	private StockItemSummary sis = null;
	private TextView txtTotalQuantity = null;
	private UsageType usageType = null;
	private Batch batch = null;
	private Bin fromBin = null;
	private ApplicationSettings as = ApplicationSettings.Instance();
	private TextView txtBatch = null;
	private TextView txtBatchLabel = null;
	private String mReplenishStockcode = "";
    
    @Override
    public void onStart() 
    {
        super.onStart();    

        Dialog dialog = getDialog();

        if (dialog != null) 
        {
        	// Makes the dialog full width with a height that fits its content, and keeps the
        	// on-screen keyboard hidden; onActivityCreated sets the same keyboard mode again once
        	// the window exists.
        	dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
  
    public void setBatch(Batch b)
    {
    	this.batch = b;
    }
    
    public void setFromBin(Bin b)
    {
    	this.fromBin = b;
    }
    
    public void setStockItem(StockItemSummary stockItem)
    {
    	this.sis = stockItem;
    }
    
    public void setParent(BaseFragmentActivity parent)
    {
    	this.parent = parent;
    }

    public void setUsageType(UsageType usageType)
    {
    	this.usageType = usageType;
    }
    
    public void setReplenishStockcode(String replenishStockcode) {
        this.mReplenishStockcode = replenishStockcode;
    }
    
    public StockItemSummary getStockItem() 
    {
    	return sis;
    }
    
    public ImageView getStockImageView()
    {
    	return stockImage;
    }
    
    
    /**
     * Adds the barcode's pick quantity to the value already typed, capped at getTotalQuantity().
     * For example, a field of 2, a barcode worth 3 and a total of 4 give min(5, 4) = 4. An empty
     * field counts as 0. A barcode that does not belong to the item leaves the field unchanged and
     * plays the pick error sound.
     */
    protected void doScanQty(String barcode) 
    {
    	if (this.sis.isBarcode(barcode))
    	{
    		double barcodeQty = this.sis.getQuantityToPickFromBarcode(barcode);
    		double qty = 0;
    		
    		String textQty = edtQuantity.getText().toString();
    		if (textQty != null && textQty.length() != 0)
    			qty = Double.parseDouble(edtQuantity.getText().toString());
    			
    		double newQuantity = qty + barcodeQty;
    		newQuantity = Math.min(newQuantity, getTotalQuantity());
    		edtQuantity.setText(as.getDecimalFormat().format(newQuantity));
    	}
    	else
    		CommonUtils.getInstance().playSound(parent.getApplicationContext(), SoundEnum.PICK_ERROR);
    }
      
    /**
     * Because the instance is retained, the dismiss listener is cleared before the view is
     * destroyed, so that tearing down the view on a configuration change does not dismiss the
     * retained dialog.
     */
    @Override
    public void onDestroyView() 
    {
    	if(getDialog() != null && getRetainInstance())
    		getDialog().setOnDismissListener(null);
    	super.onDestroyView();
    }
    
    //When the dialog box is first created
    //This will be called on orientation change
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// The inflated view is kept in a field so that onActivityCreated can look up its widgets
    	// after the activity exists.
    	view = inflater.inflate(R.layout.multibin_stock_transfer_stock_qty_dialog, container);
      
    	return view;
    }
    
    //This also also will be called on orientation change
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	//Retain this dialog if the device orientation changes, so that the
    	//Quantity field doesn't get lost or return to default
    	this.setRetainInstance(true);
    	
    	// Reads sis directly, so setStockItem must have been called before the dialog is shown.
    	this.getDialog().setTitle(this.sis.StockCode + " " + this.sis.Description);
    	this.stockImage = (ImageView) view.findViewById(R.id.multibin_stock_transfer_qty_stock_image);
    	
		if(ConfigSettingsManager.getInstance().showStockImages())
		{
			if(ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer())
			{
				// With no Base64 picture yet, the download is delegated to the parent activity
				// that matches the usage type; the image view is not filled here, and
				// getStockImageView exposes it. Any usage type not listed throws.
				if(sis.PictureBase64 == null || sis.PictureBase64.length() == 0)
				{
					//If it hasn't yet been downloaded, call the image task provided by the parent class
					switch (usageType) 
					{
						case StockTransfer:
							 ((MultiBinStockTransferStockListActivity) parent).getStockImage(sis.StockCode); break;
						case NonMultiBinStockTransfer:
							((NonMultibinStockTransferActivity) parent).getStockImage(sis.StockCode); break;
						case MultiBinStockTransfer:							
							((NewMultibinStockTransferActivity) parent).getStockImage(sis.StockCode); break;
                        case Jobs:
                            ((JobsSelectStockItemActivity) parent).getStockImage(sis.StockCode);  break;
						default: throw new RuntimeException("Unknown usage type in stock quantity dialog");
					}
				}
				else
				{
					if(sis.PictureBase64 != null && sis.PictureBase64.length() > 0)
					{
						Bitmap bmp = CommonUtils.stringToBitMap(sis.PictureBase64);
				    	stockImage.setImageBitmap(bmp);
					}
				}
			}
			else
			{
		    	// Without server downloads, the picture is loaded from the configured image
		    	// folder. The folder and picture name are joined as they are, with no separator
		    	// added. A missing file leaves the image view empty.
		    	String picture = sis.getPictureURL();
		    	if ((picture != null) && picture.length() > 0)
		        {
		    		String path = ConfigSettingsManager.getInstance().getImageFolder();
		    		File f = new File(path + picture);
		    		if (f.exists())
		    		{
		    			Bitmap bmp;
		    			BitmapFactory.Options bfactor = new BitmapFactory.Options();
		    			bmp = BitmapFactory.decodeFile(path + picture, bfactor);
		    			stockImage.setImageBitmap(bmp);
		    		}
		        }
			}
		}
		else
		{
			// When stock images are turned off, the whole image container is hidden rather than
			// only the image.
			LinearLayout iv = (LinearLayout) view.findViewById(R.id.ll_image);
			if(iv != null) iv.setVisibility(View.GONE);
		}
	
    	TextView pick_qty = (TextView) view.findViewById(R.id.multibin_stock_transfer_qty_label);
    	
    	if(pick_qty != null)
    	{
    		// The label depends on the usage type; for StockTransfer it keeps its text from the
    		// layout. With IH jobs enabled, the transfer label also shows the item's required
    		// transfer quantity.
    		if (usageType == UsageType.Jobs) pick_qty.setText("Qty to add");
    		else if (usageType == UsageType.NonMultiBinStockTransfer || usageType == UsageType.MultiBinStockTransfer)
    		{    	    	    		
    			pick_qty.setText("Qty to transfer");
    			
    			if(ConfigSettingsManager.getInstance().getIHJobEnabled()) {
    				pick_qty.setText("Qty to transfer (" + getStockItem().IHRequiredTransferToVanQty + " required)");
    			}
    		}
    	}
    	
    	TextView qtyLabel = (TextView) view.findViewById(R.id.multibin_stock_transfer_qty_total_qty_label);
    	// The total label is reworded only when multibin is disabled, and only for the three usage
    	// types listed.
    	if ((qtyLabel != null) && (usageType == UsageType.Jobs || usageType == UsageType.NonMultiBinStockTransfer || usageType == UsageType.MultiBinStockTransfer))
    		if (!ConfigSettingsManager.getInstance().getEnableMultibin())
    			qtyLabel.setText("Total qty in loc:");
    	
    	txtBatchLabel = (TextView) view.findViewById(R.id.multibin_stock_transfer_qty_batch_label);
    	// The batch label and value stay in their layout state unless the item has a batch code.
    	if(txtBatchLabel != null && sis.BatchCode != null) {
    		txtBatchLabel.setVisibility(View.VISIBLE);
    	}
    	
    	txtBatch = (TextView) view.findViewById(R.id.multibin_stock_transfer_qty_batch);
    	if(txtBatch != null && sis.BatchCode != null) {
    		txtBatch.setVisibility(View.VISIBLE);
    		txtBatch.setText(sis.BatchCode);
    	}
    	   
    	txtTotalQuantity = (TextView) view.findViewById(R.id.multibin_stock_transfer_qty_total_qty);
    	if(txtTotalQuantity != null) {
    		// Shows the same cap that doOKClick and doScanQty enforce: the batch quantity if a
    		// batch is set, otherwise the item quantity.
    		txtTotalQuantity.setText(as.getDecimalFormat().format(getTotalQuantity()));
    	}
    	
    	btnOK = (Button) view.findViewById(R.id.multibin_stock_transfer_qty_button_ok);
    	btnCancel = (Button) view.findViewById(R.id.multibin_stock_transfer_qty_button_cancel);
    	edtQuantity = (EditText) view.findViewById(R.id.multibin_stock_transfer_qty_edit_qty);
    	// Pressing Done on the keyboard runs the same validation as OK. Returning false leaves the
    	// default handling of the editor action in place.
    	edtQuantity.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
			   if(actionId == EditorInfo.IME_ACTION_DONE) {
				   doOKClick();
			   }
				
				return false;
			}
		});
    	
    	if (btnCancel != null)   		
    		btnCancel.setOnClickListener(new OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
				    // With no replenish stock code (the default empty string), Cancel closes only
				    // the dialog; otherwise it finishes the whole parent activity.
				    if ("".equals(mReplenishStockcode)) {
				        MultiBinStockTransferStockQtyDialog.this.dismiss();
				    } else {
				        parent.finish();
				    }
				}
			});
    	
    	if (btnOK != null)
    		btnOK.setOnClickListener(new OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{					 
					doOKClick();
				}
			});
    	
    	// The keyboard mode is applied again once the dialog window exists.
    	if (getDialog() != null && getDialog().getWindow() != null)
    		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    /**
     * Validates the typed quantity and hands the item to the parent. An empty field only alerts.
     * Non-numeric text alerts likewise. The quantity must be above 0 and no more than
     * getTotalQuantity(), so with a total of 5, entering 7 or 0 is refused.
     */
    private void doOKClick()
    {
    	if (edtQuantity.getText().toString().equals(""))
    	{
    		parent.showAlert("You must enter a quantity to transfer before pressing OK");
    		return;
    	}
    	
    	double qty;
    	try
    	{
    		qty = Double.parseDouble(edtQuantity.getText().toString());
    	}
    	catch (NumberFormatException e)
    	{
    		parent.showAlert("You must enter a quantity to transfer before pressing OK");
    		return;
    	}
    	
    	// A quantity above the total is still accepted for NonMultiBin and MultiBin transfers when
    	// negative totals are allowed and the item is not serial tracked. For example, with a
    	// total of 5, entering 7 goes through under that setting. Zero or negative values are
    	// always refused.
    	if ((qty > getTotalQuantity()) || qty <= 0)
    	{
    		//If this is a stock transfer, totals are allowed to go negative, the item
			//is not serial tracked and the quantity is above zero, then don't return a 'not allowed' alert
    		if(qty > 0 && (usageType == UsageType.NonMultiBinStockTransfer || usageType == UsageType.MultiBinStockTransfer)
    				&& ConfigSettingsManager.getInstance().isAllowedNonMultibinStockTransferNegativeTotals() && !sis.IsSerialTracked){
    			//Alert not necessary
    		}
    		else {
    			parent.showAlert("That quantity is not allowed");
    			return;
    		}
    	}
    	
    	// NewQty is stored on the item before routing, so the pending lists, the serial tracking
    	// dialogs and the bin list activity all receive the chosen quantity.
    	sis.NewQty = qty;

        if (usageType == UsageType.NonMultiBinStockTransfer)
        {
            NonMultibinStockTransferActivity nmbst = (NonMultibinStockTransferActivity) parent;
            // Items that are serial tracked on the way in go to the parent's serial tracking
            // dialog instead of straight into the pending list.
            if(sis.IsSerialTracked && sis.isSerialTrackIn()) {
                nmbst.stockTransferOpenSerialTrackingDialog(sis);
            }
            else {
                nmbst.getStockTransferPendingFragment().addStockItemSummary(sis, batch, null, AddItemStateEnum.StockItem, true);
            }
            dismiss();
        }
        else if (usageType == UsageType.MultiBinStockTransfer)
        {
            NewMultibinStockTransferActivity mbst = (NewMultibinStockTransferActivity) parent;
            if (sis.IsSerialTracked && sis.isSerialTrackIn()) {
                mbst.stockTransferOpenSerialTrackingDialog(sis);
            }
            else {
                mbst.addItemToPendingForReplenishment(sis, batch);

            }
            dismiss();
        }
        else if (usageType == UsageType.Jobs)
        {
        	JobsSelectStockItemActivity as = (JobsSelectStockItemActivity) parent;        	
        	if(sis.IsSerialTracked && sis.isSerialTrackIn()) {
        		as.jobsOpenSerialTrackingDialog(sis);
        	}
        	else {
        		as.getJobsPendingFragment().addStockItemSummary(sis, batch, null, as.getAddItemState(), true);       		
        	}
        	dismiss();
        }
        else if (usageType == UsageType.StockTransfer)
        {
        	MultiBinStockTransferStockListActivity tbsla = (MultiBinStockTransferStockListActivity) parent;
        	if (sis.IsSerialTracked && sis.isSerialTrackIn()) {
        		tbsla.openSerialTrackingDialog(sis);
        	}
        	else {
        		// For StockTransfer, the chosen item, source bin, batch and location are passed to
        		// the bin list activity to choose the destination bin, and the parent activity is
        		// finished.
        		Intent i = new Intent(parent, MultiBinStockTransferBinListActivity.class);
        		
        		i.putExtra("user", parent.getUser_2());
        		i.putExtra("title", parent.getTitle());
        		i.putExtra("binListType", BinListType.To);
        		i.putExtra("stockItem", sis);
        		i.putExtra("fromBin", fromBin);
        		i.putExtra("fromBatch", batch);
    			i.putExtra("location", tbsla.getSelectedLocation());
    	    		
    			parent.startActivity(i);
    	    	parent.finish();
        	}
        }    
        else
        	parent.showAlert("usage type not specified");
    }
    
    
    /**
     * Example: with a batch holding 3 of an item that has 10 in total, the cap is 3; with no batch
     * set, it is 10.
     */
    double getTotalQuantity()
    {
    	if(batch != null)
    		return batch.Quantity;
    	else
    		return sis.Qty;
    }
}
