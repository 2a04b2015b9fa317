/*
 * Renders each bin row for the bins dialog with bin code, optional batch, expiry and serial
 * columns and a formatted quantity, and routes gestures back to the host. A tap selects the bin
 * unless the oldest-batch rule rejects it; a long press selects the batch with no such check. Both
 * gestures dismiss the dialog and then call the host through ViewBinsDialog.ActivityInterface, so
 * the context passed in must be that host activity.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class ViewBinsListAdapter extends ArrayAdapter<PutawayStockLocBinInfo> {

    private Context mContext;
    /**
     * Same list object the dialog sorts, so a sort in either class reorders the rows of both.
     */
    private List<PutawayStockLocBinInfo> mBinInfoList;
    private boolean showBatches;
    private boolean showExpiry;
    private boolean showSerials;
    private ViewBinsDialog callingDialog;

    public ViewBinsListAdapter(Context context, int textViewResourceId, List<PutawayStockLocBinInfo> listObjects, boolean show_batches, boolean show_expiry, boolean show_serials,ViewBinsDialog caller) {
        super(context, textViewResourceId, listObjects);
        showBatches = show_batches;
        showExpiry = show_expiry;
        showSerials = show_serials;
        this.callingDialog=caller;
        mContext = context;
        mBinInfoList = listObjects;
    }


    /**
     * Inflates a fresh row on every call without reusing convertView, and hides each column whose
     * flag is off.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listItem = inflater.inflate(R.layout.stock_enquiry_bin_list_item, parent, false);

        TextView txtBinCode = (TextView) listItem.findViewById(R.id.stock_enquiry_bin_bin_code);
        TextView txtBatchCode = (TextView) listItem.findViewById(R.id.stock_enquiry_bin_batch_code);
        TextView txtQty = (TextView) listItem.findViewById(R.id.stock_enquiry_bin_qty);
        TextView txtExpiry = (TextView) listItem.findViewById(R.id.stock_enquiry_bin_expiry);
        TextView txtSerials = (TextView) listItem.findViewById(R.id.stock_enquiry_bin_serials);

        // Converts 5 dp to pixels with rounding: at density 2.0 this gives (int) 10.5 = 10 px
        // above and below.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (5 * scale + 0.5f);
        listItem.setPadding(0, padding, 0, padding);


        final PutawayStockLocBinInfo oBinInfo = this.getItem(position);

        if(txtBinCode != null ) {
            if ((oBinInfo.Bincode != null) && (oBinInfo.Bincode.length() > 0)) {
                // The pick-face suffix is added only to a non-empty bin code.
                if (oBinInfo.isPickFaceBin) {
                    txtBinCode.setText(oBinInfo.Bincode + " (PICK-FACE)");
                } else {
                    txtBinCode.setText(oBinInfo.Bincode);
                }
            } else {
                txtBinCode.setText(oBinInfo.Bincode);
            }
        }
        ApplicationSettings appSettings = ApplicationSettings.Instance();
        if (showBatches) {
            if(txtBatchCode != null ) {
                txtBatchCode.setText(oBinInfo.Batchcode);
            }
        }
        else {
            txtBatchCode.setVisibility(View.GONE);
        }

        if (showExpiry) {
            if(txtExpiry != null){
                txtExpiry.setText(oBinInfo.Expiry);
            }
        }
        else {
            txtExpiry.setVisibility(View.GONE);
        }


        if (showSerials) {
            if(txtSerials != null){
                txtSerials.setText(oBinInfo.Serialno);
            }
        }
        else {
            txtSerials.setVisibility(View.GONE);
        }

        if(txtQty != null){
            txtQty.setText(appSettings.getDecimalFormat().format(oBinInfo.Quantity));
        }



        listItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The oldest-batch check runs only when the first row has a batch code and the
                // setting is on; a tapped non-empty batch that differs from the oldest stocked
                // batch gets an error sound and alert, and the dialog stays open.
                if((getItem(0).Batchcode != null )) {
                    if(((oBinInfo.Batchcode != null) && !(oBinInfo.Batchcode.equals(getPositionOfOldestBatch(mBinInfoList)))&& !TextUtils.isEmpty(oBinInfo.Batchcode) &&
                            (ConfigSettingsManager.getInstance().enforcePickingOldestBatch()))) {
                        CommonUtils.getInstance().playSound(mContext.getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
                        CommonUtils.getInstance().showAlert(callingDialog.mParent, "Please Pick the Oldest Batch First");
                        return;

                    }
                }
                callingDialog.dismiss();
                ViewBinsDialog.ActivityInterface parentInterface = (ViewBinsDialog.ActivityInterface) mContext;
                parentInterface.selectBin(oBinInfo);
            }
        });
        listItem.setLongClickable(true);
        listItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press skips the oldest-batch check and hands the row to selectBatch.
                callingDialog.dismiss();
                ViewBinsDialog.ActivityInterface parentInterface = (ViewBinsDialog.ActivityInterface) mContext;
                parentInterface.selectBatch(oBinInfo);
                return true;
            }
        });
        return listItem;
    }

    /**
     * Sorts the given list in place by batch code text, then returns the batch of the first row
     * with nonzero quantity, or "Not Found" when all are zero. The sort reorders the adapter's and
     * dialog's list, so rows shift on the next redraw. Codes compare as strings, so B10 sorts
     * before B9.
     */
    private String getPositionOfOldestBatch(List<PutawayStockLocBinInfo> mList) {
        Collections.sort(mList, new Comparator<PutawayStockLocBinInfo>() {
            @Override
            public int compare(PutawayStockLocBinInfo p1, PutawayStockLocBinInfo p2) {
                return p1.getBatchcode().compareTo(p2.getBatchcode());
            }
        });
        for (PutawayStockLocBinInfo info : mList) {
            if (info.Quantity.signum() != 0) {
                return info.Batchcode;
            }
        }
        return "Not Found";
    }
}
