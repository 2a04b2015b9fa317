/*
 * Shows a full-screen dialog where the picker enters, scans or taps a batch number for one stock
 * code, and hands the result back through OnBatchTrackingCompleteListener. newInstance fills the
 * fields that onCreateView and the handlers later read. The entry text is mirrored into
 * mBatchNumber by a TextWatcher. The OK button, doScannedData and setBatchNumber all go through
 * doProcessEnteredBatchNumber, which checks the entry against the supplied batch list and
 * optionally requires the oldest batch with stock. Only then does it report completion and
 * dismiss.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class BatchTrackingFragment extends DialogFragment {
    private EditText mBatchNumberEditText;
    private Button mOkButton;
    private Button mCancelButton;

    private ListView mBatchNumberList;
    private BatchTrackingAdapter mBatchTrackingAdapter;

    /**
     * Kept equal to the edit box text by the TextWatcher; validation and the listener read this
     * field, not the EditText.
     */
    public String mBatchNumber;
    protected Calendar mExpiryDate;
    protected BatchTrackingFragment mBatchNumberFragment;
    private SortedArrayList<StockBatchNumber> mList;

    private BaseFragmentActivity mPickingActivity;

    /**
     * Passed back unchanged to OnBatchTrackingComplete; this class never alters it.
     */
    private double quantityToPick;

    private String mStockCode;

    private OnBatchTrackingCompleteListener mListener;

    public interface OnBatchTrackingCompleteListener {
        void OnBatchTrackingComplete(String batchNumber, double quantityPicked);
        void OnBatchTrackingCancel();
    }

    /**
     * Inputs are held only in instance fields, not in the arguments Bundle, so an instance the
     * system rebuilds has mList null.
     */
    public static BatchTrackingFragment newInstance(String stockCode, OnBatchTrackingCompleteListener listener, double qty, SortedArrayList<StockBatchNumber> list) {
        BatchTrackingFragment fragment = new BatchTrackingFragment();
        fragment.setListener(listener);
        fragment.setQuantityToPick(qty);
        fragment.mList = list;
        fragment.mStockCode = stockCode;

        return fragment;
    }

    /**
     * Needs the view to exist; setText fires the TextWatcher, so mBatchNumber already holds the
     * barcode when processing starts.
     */
    public void doScannedData(String barcode) {
        mBatchNumberEditText.setText(barcode);

        doProcessEnteredBatchNumber();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to fill the screen in both directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commit allowing state loss so showing after onSaveInstanceState does not throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void setBatchNumber(String batchNumber) {
        if (mBatchNumberEditText != null) {
            mBatchNumberEditText.setText(batchNumber);

            doProcessEnteredBatchNumber();
        }
    }

    private void setListener(OnBatchTrackingCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system without the opener's setup: close instead of failing.
        if (mList == null) dismiss();
    }

    public void setQuantityToPick(double quantity) {
        quantityToPick = quantity;
    }

    public double getQuantityToPick() {
        return quantityToPick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.batch_tracking_dialog, container);

        // Saved so the anonymous listeners below can dismiss this dialog.
        mBatchNumberFragment = this;

        mOkButton = (Button) view.findViewById(R.id.batch_tracking_dialog_ok_button);
        mCancelButton = (Button) view.findViewById(R.id.batch_tracking_dialog_cancel_button);
        mBatchNumberEditText = (EditText) view.findViewById(R.id.batch_tracking_dialog_batch_edit);
        mBatchNumberList = (ListView) view.findViewById(R.id.batch_number_list);

        mPickingActivity = (BaseFragmentActivity) getActivity();

        getDialog().setTitle(mStockCode);

        // Runs before the TextWatcher is attached; on a first show mBatchNumber is null, so the
        // box is left as inflated.
        updateDisplay();

        mBatchNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mBatchNumber = editable.toString();
            }
        });

        if(mOkButton != null) {
            mOkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    doProcessEnteredBatchNumber();
                }
            });
        }

        if(mCancelButton != null) {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener from newInstance must be set, as it is told of the cancel
                    // before the dialog closes.
                    mListener.OnBatchTrackingCancel();
                    mBatchNumberFragment.dismiss();
                }
            });
        }

        if(mBatchNumberList != null){
            mBatchTrackingAdapter = new BatchTrackingAdapter(getActivity(), R.layout.batch_tracking_list_item, mList);
            // Orders the rows by expiry, earliest first, using ExpiryDateComparator.
            mBatchTrackingAdapter.sort(new ExpiryDateComparator());
            mBatchNumberList.setAdapter(mBatchTrackingAdapter);

            mBatchNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    StockBatchNumber sbn = (StockBatchNumber) parent.getItemAtPosition(position);

                    if (mBatchNumberEditText != null) {
                        // Tapping a row only fills the box; the choice is not processed until OK
                        // is pressed.
                        mBatchNumberEditText.setText(sbn.BatchNumber);
                    }
                }
            });
        }
        return view;
    }

    /**
     * An invalid non-empty entry leaves the dialog open with an alert and error sound. An empty
     * entry, or one equal to the "required" label, closes it without telling the listener. A valid
     * entry is still refused if another batch must be picked first.
     */
    private void doProcessEnteredBatchNumber() {
        if (!validateBatchNumber()) {
            if (mBatchNumber != null && mBatchNumber.length() != 0 && !mBatchNumber.equals(getResources().getString(R.string.batch_tracking_dialog_required_label))) {
                mPickingActivity.showAlert(getResources().getString(R.string.batch_tracking_dialog_batch_is_required_label));
                CommonUtils.getInstance().playSound(getActivity().getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
            } else {
                mBatchNumberFragment.dismiss();
            }
        } else {
            int oldestPosition = getPositionOfOldestBatch();
            // Example: when enforcement is on and the oldest stocked batch is "B2", entering "B1"
            // plays the error sound and alerts. If no batch has stock, the position is -1 and any
            // valid entry passes.
            if (ConfigSettingsManager.getInstance().enforcePickingOldestBatch() && oldestPosition != -1 && !mBatchNumber.equals(mList.get(oldestPosition).BatchNumber)){

                CommonUtils.getInstance().playSound(getActivity().getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
                mPickingActivity.showAlert("Please Pick the Oldest Batch First");
            } else {
                mListener.OnBatchTrackingComplete(mBatchNumber, getQuantityToPick());
                mBatchNumberFragment.dismiss();
            }
        }
    }

    /**
     * Returns the index of the first entry in mList with non-zero Quantity, e.g. quantities [0, 5,
     * 3] give 1; an empty or all-zero list gives -1. "Oldest" therefore depends on the list's
     * current order.
     */
    private int getPositionOfOldestBatch() {
        int position = 0;
        for (StockBatchNumber stockBatchNumber : mList) {
            if (stockBatchNumber.Quantity != 0){
                return position;
            }
            position += 1;
        }
        return -1;
    }

    /**
     * True only for non-empty text that, unless the hint setting is on, differs from the
     * "required" label and exactly matches (case-sensitive) a BatchNumber in mList.
     */
    private Boolean validateBatchNumber() {
        Boolean result = false;

        if(mBatchNumber != null && mBatchNumber.length() != 0) {
            // With this setting on, any non-empty text passes without a list lookup, though the
            // oldest-batch rule is still applied afterwards.
            if (ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint()){
                return true;
            } else {
                if (!mBatchNumber.equals(getResources().getString(R.string.batch_tracking_dialog_required_label))) {
                    for (StockBatchNumber stockBatchNumber : mList) {
                        if (mBatchNumber.equals(stockBatchNumber.BatchNumber)) {
                            result = true;

                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    private void updateDisplay() {

        if(mBatchNumberEditText != null && mBatchNumber != null && mBatchNumber.length() > 0) {
            // Skips setText when the box already matches, so the watcher is not fired needlessly.
            if(!mBatchNumberEditText.getText().toString().equals(mBatchNumber)) {
                mBatchNumberEditText.setText(mBatchNumber);
            }
        }
    }

    private void setPickingOldestBatch() {

    }

    /**
     * Sorts by parsed expiry date ascending when both dates exist.
     */
    private class ExpiryDateComparator implements Comparator<StockBatchNumber> {
        @Override
        public int compare(StockBatchNumber sbn1, StockBatchNumber sbn2) {
            Date expiry1 = sbn1.getExpiryDate();
            Date expiry2 = sbn2.getExpiryDate();

            if (expiry1 != null && expiry2 != null) {
                return expiry1.compareTo(expiry2);
            } else if (sbn1.ExpiryDate != null) {
                return 1;
            } else if (sbn2.ExpiryDate != null) {
                return -1;
            } else {
                return sbn1.BatchNumber.compareToIgnoreCase(sbn2.BatchNumber);
            }
        }
    }
}
