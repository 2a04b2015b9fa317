/*
 * Prompts for a new batch code during a stocktake, refuses empty or already-listed codes, and
 * builds a Batch dated today for the stock item. The batch goes into a clone of the item summary.
 * That clone and the batch are passed to a BinStocktakeBatchUpdateDialog, picked by the usage type
 * and the multibin setting, and this dialog then closes. setup must be called before the dialog is
 * shown, since every handler reads the fields it fills. A non-empty auto batch code submits the
 * form at once.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class BinStocktakeBatchEnterDialog extends DialogFragment {

    private StockItemSummary sis;
    private BaseFragmentActivity parent;
    private View view;
    private DialogFragment prev;
    private ApplicationData.UsageType usageType;
    private int position;
    private String mAutoBatchcode;

    /**
     * State lives only in these fields; autoBatchcode must be non-null, and an empty string means
     * the user types the code.
     */
    public void setup(StockItemSummary sis, BaseFragmentActivity parent, DialogFragment prev, ApplicationData.UsageType usageType, int position, String autoBatchcode) {
        this.sis = sis;
        this.parent = parent;
        this.prev = prev;
        this.usageType = usageType;
        this.position = position;
        this.mAutoBatchcode = autoBatchcode;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.batch_enter_dialog, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setTitle("Enter Batch Code");
        ApplicationSettings.Instance();
        final EditText txtBatchCode = (EditText)view.findViewById(R.id.batch_enter_edit_batch_code);

        Button btnCancel = (Button)view.findViewById(R.id.batch_enter_button_cancel);
        final Button btnOk = (Button)view.findViewById(R.id.batch_enter_button_ok);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String batchCode = txtBatchCode.getText().toString();

                // An empty code shows an alert and leaves the dialog open for another try.
                if(batchCode.length() == 0) {
                    parent.showAlert("You must enter a batch code to continue");
                    return;
                }

                //make sure this batch code doesn't already exist
                for(Batch currentBatch : sis.Batches) {
                    // Lower-casing both sides makes "abc" clash with an existing "ABC", so case
                    // variants of a listed batch are refused.
                    if(currentBatch.BatchCode.toLowerCase().equals(batchCode.toLowerCase())) {
                        parent.showAlert("That batch code already exists.  Please select it from the list on the previous dialog.");
                        return;
                    }
                }

                // The new batch is added to the clone's batch list rather than to sis, and the
                // clone is what the next dialog receives.
                StockItemSummary sisClone = sis.clone();

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                Batch batch = new Batch();
                batch.BatchCode = batchCode;
                batch.Location = ApplicationSettings.Instance().getLocationId(parent);
                batch.StockCode = sis.StockCode;
                // Today's date as day/month/year, e.g. "05/03/2024" style.
                batch.LastStocktake = sdf.format(new Date());
                sisClone.Batches.add(batch);

                // With multibin off, rolling and system stocktakes go to the variant whose parent
                // must be a StocktakeFragmentActivity and whose prev must be a
                // BatchSelectFragment. The casts fail for other types.
                if(!ConfigSettingsManager.getInstance().getEnableMultibin() && (usageType == ApplicationData.UsageType.RollingStocktake || usageType == ApplicationData.UsageType.SystemStocktake)) {
                    BinStocktakeBatchUpdateDialog dialog = new BinStocktakeBatchUpdateDialog();
                    dialog.setStockItemSummary(sisClone);
                    dialog.setBatch(batch);
                    dialog.setParent((StocktakeFragmentActivity)parent);
                    dialog.setPrev((BatchSelectFragment) prev);
                    dialog.setUsageType(usageType);
                    dialog.show(getFragmentManager(), "batchUpdateFragment");
                } else if (usageType == ApplicationData.UsageType.BinStocktake || usageType == ApplicationData.UsageType.RollingStocktake || usageType == ApplicationData.UsageType.SingleItemStocktake || usageType == ApplicationData.UsageType.SystemStocktake) {
                    BinStocktakeBatchUpdateDialog dialog = new BinStocktakeBatchUpdateDialog();
                    dialog.setStockItemSummary(sisClone);
                    dialog.setBatch(batch);
                    dialog.setParent((StocktakeSelectStockBaseFragmentActivity)parent);
                    dialog.setPrev((BinStocktakeBatchSelectDialog) prev);
                    dialog.setDirectUpdate((((BinStocktakeBatchSelectDialog) prev).getDirectUpdate()));
                    dialog.setUsageType(usageType);
                    dialog.show(getFragmentManager(), "batchUpdateFragment");
                }

                // Closes this dialog after the update dialog has been shown, or after nothing was
                // shown for other usage types.
                dismiss();
            }
        });

        // The auto code runs the same OK handler, so a duplicate still raises the alert and keeps
        // the dialog open.
        if (mAutoBatchcode.length() > 0){
            txtBatchCode.setText(mAutoBatchcode);
            btnOk.performClick();
        }
    }
}
