package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;

/**
 * This class provides a Dialog for a single StockItem.
 * 
 * This is the dialog that pops up when a stock item in the stock-line list is
 * clicked.
 * 
 */

public class BinStocktakeStockItemDetailsDialog extends
StocktakeBaseStockItemDetailsDialog {


	private boolean mbDirectUpdate = false;

	@Override
	public StocktakeSelectStockBaseFragmentActivity getParent() {
		return (StocktakeSelectStockBaseFragmentActivity) super.getParent();
	}
	
	/**
	 * if set to true, an edited quantity is passed straight to the parent as a direct update
	 */
	
	public void setDirectUpdate(boolean val) {
		mbDirectUpdate = val;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the parent's scanning flag however the dialog is closed.
		getParent().setScanningStarted(false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getDialog() is null when the fragment is shown embedded rather than as a dialog.
		if (getDialog() != null)
			if (getDialog().getWindow() != null)

				// keeps the keyboard hidden
				getDialog()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
				
	@Override
	/**
	 * 
	 * This will apply the new values of the stock takes
	 * 
	 * 
	 */
	protected boolean doOk() {
		// If base validation fails, the dialog stays open and nothing is applied.
		if (!super.doOk())
			return false;
		
		// in single item stocktake the change may need to be confirmed first
		if (getParent().getUsageType() == ApplicationData.UsageType.SingleItemStocktake
				&& (ConfigSettingsManager.getInstance()
						.getSingleItemStocktakePromptUpdate())) {
			
			StockItemSummary sis = getStockItemSummary();
			
			// The multi-bin wording names the bin. Both quantities use the app's decimal format.
			String msg = ConfigSettingsManager.getInstance().getEnableMultibin() ?
					"The quantity for " + sis.StockCode +" in bin " + sis.BinCode + " will be changed from " + getAppSettings().getDecimalFormat().format(sis.Qty) +" to " + getAppSettings().getDecimalFormat().format(getEditedQty()) + ".  Confirm change?"
					: "The quantity for " + sis.StockCode + " will be changed from " +  getAppSettings().getDecimalFormat().format(sis.Qty)  + " to " + getAppSettings().getDecimalFormat().format(getEditedQty()) + ".  Update Exo?";
			new AlertDialog.Builder(getParent())
					.setTitle("Update quantity?")
					.setMessage(msg)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									doUpdateQty();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
		} else
			doUpdateQty();

		// true is returned before the user answers the prompt. Choosing No applies nothing.
		return true;
	}
	
	private void doUpdateQty() {
		// The parent is marked unsynced even when a direct update with no entry changes nothing.
		getParent().setSyncedWithExo(false);


		StockItemSummary item = getStockItemSummary();
		

			
			if (mbDirectUpdate) {
				// In direct mode an empty entry (-1) leaves the item untouched, but the dialog
				// still closes.
				if (getEditedQty() != -1.0) {
					item.NewQty = getEditedQty();
					
					item.NewQtyReason = getReason();
					
					// The list is updated before sending, so the sent item already carries the new
					// values.
					getParent().updateItemNewQty(item, null);
					
					getParent().sendDirectUpdate(item);
				} 
			} else {
				// An empty entry is taken as the original count, and the reason still marks the
				// line changed. For example, Qty 12 with nothing typed gives NewQty 12.
				if (getEditedQty() == -1) // no quantity entered
					item.NewQty = item.Qty; // assumes new quantity same as original
				else
					item.NewQty = getEditedQty();
				
				item.NewQtyReason = getReason();
	
				getParent().updateItemNewQty(item, null);
		
			}
			this.dismiss();
	}
				
}
