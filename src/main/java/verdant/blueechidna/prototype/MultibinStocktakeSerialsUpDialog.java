/*
 * Plain dialog titled "Add serials" that only inflates its layout, keeping a reference to the
 * stocktake activity that created it.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.os.Bundle;

public class MultibinStocktakeSerialsUpDialog extends Dialog {

	private StocktakeSelectStockBaseFragmentActivity parent;

	public MultibinStocktakeSerialsUpDialog(StocktakeSelectStockBaseFragmentActivity c) {
		super(c);
		// Holds the creating activity so dialog code can reach it.
		this.parent = c;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle("Add serials");
		this.setContentView(R.layout.multibin_stocktake_serials_up_dialog);

	}
}
