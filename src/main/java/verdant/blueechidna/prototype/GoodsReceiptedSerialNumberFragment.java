/*
 * A dialog that collects serial numbers for whichever purchase order line is expanded on the
 * goods-receipting screen. It is created through newInstance, which sets the completion listener,
 * and it needs setApplicationData before it is shown. onCreateView reads the hosting
 * GoodsReceiptedPickingActivity, that activity's to-pick fragment and the expanded line. It then
 * fills a list with the serials already recorded for that stock code. A serial comes from typing
 * (the Done key or OK) or from setSerialNumber. doProcessEnteredSerialNumber validates it and
 * passes it to the listener. It then either counts the serial toward the outstanding quantity or
 * closes the dialog.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderLine;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class GoodsReceiptedSerialNumberFragment extends DialogFragment {

    private Button mOkButton;
	private Button mCancelButton;
	/**
	 * The current candidate serial. The text watcher updates it on every edit, and setSerialNumber
	 * sets it directly, so OK always processes what was last typed or pushed in.
	 */
	public String mSerialNumber;
	private EditText mSerialNumberEditText;
    private TextView mItemCountText;
    private ListView mSerialNumberList;
    private GoodsReceiptedSerialTrackingAdapter mSerialTrackingAdapter;
	private OnGoodsReceiptedSerialTrackingCompleteListener mListener;
    private GoodsReceiptedPickingActivity mPickingActivity;
    /**
     * A reference to this dialog, so the anonymous listeners and the processing code can dismiss
     * it.
     */
    protected GoodsReceiptedSerialNumberFragment mSerialNumberFragment;
    protected Calendar mExpiryDate;
    private GoodsReceiptedToPickFragment mToPickFragment;
    private GoodsReceiptedPurchaseOrderLine mOrderLine;
    private double mQuantityToProcess;
    private ApplicationData appData;

    public void setApplicationData(ApplicationData data)
    {
        appData = data;
    }
    public GoodsReceiptedSerialTrackingAdapter getSerialNumberAdapter()
    {
        return mSerialTrackingAdapter;
    }

    public void setItemScanCount(double count)
    {
        mItemScanCount = count;
    }

    public double getItemScanCount()
    {
        return mItemScanCount;
    }

    /**
     * The count of serials taken for the line in multiple-scan mode. onCreateView seeds it from
     * the line's picked quantity.
     */
    private double mItemScanCount;

    /**
     * The only shown way to set mListener. doProcessEnteredSerialNumber calls the listener for
     * every accepted serial.
     */
    public static GoodsReceiptedSerialNumberFragment newInstance(OnGoodsReceiptedSerialTrackingCompleteListener listener) {
        GoodsReceiptedSerialNumberFragment dialogFragment = new GoodsReceiptedSerialNumberFragment();
        dialogFragment.setListener(listener);
        return dialogFragment;
    }

    /**
     * Does nothing until onCreateView has found the edit text. In multiple-scan mode the field is
     * left as it is, but the serial is still processed at once.
     */
    public void setSerialNumber(String serialNumber)
    {
        if (mSerialNumberEditText != null)
        {
            mSerialNumber = serialNumber;
            if (!ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled())
            {
                mSerialNumberEditText.setText(serialNumber);
            }
            doProcessEnteredSerialNumber();
        }
    }

    /**
     * Receives each accepted serial before the dialog decides whether to stay open or close.
     */
    public interface OnGoodsReceiptedSerialTrackingCompleteListener {
    	void OnGoodsReceiptedSerialTrackingComplete(String serialNumber);
    }
    
    private void setListener(OnGoodsReceiptedSerialTrackingCompleteListener l) {
        mListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system without the opener's setup: close instead of failing.
        if (appData == null) dismiss();
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	View layout = inflater.inflate(R.layout.serial_tracking_dialog, container);
    	mSerialNumberFragment = this;
    	mOkButton = (Button) layout.findViewById(R.id.serial_tracking_dialog_ok_button);
    	mCancelButton = (Button) layout.findViewById(R.id.serial_tracking_dialog_cancel_button);
    	mSerialNumberEditText = (EditText)layout.findViewById(R.id.serial_tracking_dialog_serial_number_edit);
        mItemCountText = (TextView)layout.findViewById(R.id.serial_tracking_dialog_item_count);
        mSerialNumberList = (ListView)layout.findViewById(R.id.serial_number_list);
        mPickingActivity = (GoodsReceiptedPickingActivity)getActivity();
        mToPickFragment = mPickingActivity.getToPickFragment();
        // The dialog works on the line the to-pick adapter currently has expanded, so a line must
        // be expanded before the dialog is shown.
        mOrderLine = mToPickFragment.getAdapter().getExpanded();
        getDialog().setTitle(mOrderLine.Stockcode);
        // Restores a serial into the new field only if one was set earlier; updateDisplay does
        // nothing while mSerialNumber is null or empty.
        updateDisplay();

        if (ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled())
        {
            // The outstanding quantity is the order quantity minus the previously scanned
            // quantity. For example, an order of 10 with 3 already scanned shows the picked
            // quantity "of 7.0".
            setItemScanCount(mOrderLine.getPickedQty());
            mItemCountText.setText(mOrderLine.getPickedQty() + " of " + (mOrderLine.OrderQuantity.doubleValue() - mOrderLine.PreviouslyScannedQuantity.doubleValue()));
        }

        mSerialNumberEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                mSerialNumber = s.toString();
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

        });

        mSerialNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled here. Other actions return false, so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // the user is done typing.
                    doProcessEnteredSerialNumber();
                    return true;
                }
                return false;
            }
        });

        if (mOkButton != null)
        {
	        mOkButton.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                doProcessEnteredSerialNumber();
	            }
	        });   
        }
        
        if (mCancelButton != null)
        {
	        mCancelButton.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                mSerialNumberFragment.dismiss();
	            }
	        });   
        }

        if (mSerialNumberList != null)
        {
            // The list shows the serials the application data already holds for this line's stock
            // code.
            SortedArrayList<String> mySerials = appData.getGoodsReceiptedSerialNumbersForStockcode(mOrderLine.Stockcode);
            mSerialTrackingAdapter = new GoodsReceiptedSerialTrackingAdapter(getActivity(), R.layout.serial_tracking_list_item, mySerials);
            mSerialNumberList.setAdapter(mSerialTrackingAdapter);
        }
        return layout;
    }

    /**
     * Builds a new adapter rather than changing the old one. It needs the view to exist, because
     * mSerialNumberList is assigned in onCreateView.
     */
    public void updateSerialList(SortedArrayList<String> serials)
    {
        mSerialTrackingAdapter = new GoodsReceiptedSerialTrackingAdapter(getActivity(), R.layout.serial_tracking_list_item, serials);
        mSerialNumberList.setAdapter(mSerialTrackingAdapter);
    }

    /**
     * On a failed check the dialog shows the alert, plays the pick-error sound and stays open. On
     * success the listener is told before any counting.
     */
    private void doProcessEnteredSerialNumber()
    {
        if (!validateSerialNumber())
        {
            mPickingActivity.showAlert(getResources().getString(R.string.goods_receipted_serial_tracking_dialog_serial_is_required_label));
            CommonUtils.getInstance().playSound(getActivity().getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
        }
        else
        {
            mListener.OnGoodsReceiptedSerialTrackingComplete(mSerialNumber);
            if (ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled())
            {
                double currentScanCount = getItemScanCount();
                // Caps the count at the outstanding quantity. With an order of 5 and 2 previously
                // scanned, 3 are outstanding. A count of 1 becomes 2 and shows "2.0 of 3.0". A
                // count of 2 becomes 3, which reaches the limit and closes the dialog.
                if (currentScanCount < (mOrderLine.OrderQuantity - mOrderLine.PreviouslyScannedQuantity))
                {
                    setItemScanCount(currentScanCount + 1);
                }
                if (mItemScanCount >= (mOrderLine.OrderQuantity - mOrderLine.PreviouslyScannedQuantity))
                {
                    mSerialNumberFragment.dismiss();
                }
                else
                {
                    mItemCountText.setText(mItemScanCount + " of " + (mOrderLine.OrderQuantity.doubleValue() - mOrderLine.PreviouslyScannedQuantity.doubleValue()));
                }
            }
            else
            {
                mSerialNumberFragment.dismiss();
            }
        }
    }

    /**
     * Rejects three cases: a null or empty serial, text equal to the required-label placeholder,
     * and a serial already known for this stock code. All three get the same alert in
     * doProcessEnteredSerialNumber.
     */
    private Boolean validateSerialNumber()
    {
        if (mSerialNumber == null || mSerialNumber.length() == 0)
        {
            return false;
        }
        else if (mSerialNumber.equals(this.getResources().getString(R.string.serial_tracking_dialog_required_label)))
        {
            return false;
        }
        return !appData.isGoodsReceiptedStockSerialKnown(mOrderLine.Stockcode, mSerialNumber);
    }

	/**
	 * Writes to the field only when mSerialNumber is non-empty and differs from the current text.
	 * This avoids a setText that would fire the text watcher again for no change.
	 */
	private void updateDisplay() {
        if (mSerialNumberEditText != null) {
            if (mSerialNumber != null) {
                if (mSerialNumber.length() > 0)
                {
                    if (!mSerialNumberEditText.getText().toString().equals(mSerialNumber))
                    {
                        mSerialNumberEditText.setText(mSerialNumber);
                    }
                }
             }
        }
	}
}
