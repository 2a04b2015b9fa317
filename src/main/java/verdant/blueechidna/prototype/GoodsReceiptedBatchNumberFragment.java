/*
 * A dialog that collects a batch number, and an expiry date when one is required, for the purchase
 * order line currently expanded in the host GoodsReceiptedPickingActivity. The user can type a
 * batch, press Auto for a timestamp batch, or pick an existing batch and expiry pair for the same
 * stockcode. The expiry comes from GoodsReceiptedDatePickerFragment, which reports back through
 * OnComplete. A TextWatcher keeps mBatchNumber in step with the edit box. OK validates both
 * values, calls the OnBatchPickingCompleteListener and then dismisses the dialog.
 */
package verdant.blueechidna.prototype;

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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

import verdant.blueechidna.prototype.DataModels.GoodsReceiptedBatchCodeStockItemExpiryDate;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderLine;

public class GoodsReceiptedBatchNumberFragment extends DialogFragment implements GoodsReceiptedDatePickerFragment.OnCompleteListener {

	/**
	 * Receives the batch number and expiry date once they have been entered.
	 */
	public interface OnBatchPickingCompleteListener {

		/**
		 * Receives the batch text as entered; the expiry may be null when no date is required.
		 */
		public abstract void onBatchPickingComplete(String batchNumber, Calendar expiryDate);

	}
	
	private OnBatchPickingCompleteListener mListener;

	/**
	 * Resolved in onCreateView. The host must be a GoodsReceiptedPickingActivity whose to-pick
	 * adapter has an expanded order line.
	 */
	private GoodsReceiptedPickingActivity mPickingActivity;
	private GoodsReceiptedToPickFragment mToPickFragment;
	private GoodsReceiptedPurchaseOrderLine mOrderLine;
	private GoodsReceiptedBatchExpiryAdapter mBatchExpiryAdapter;
	
	/**
	 * Mirrors the edit box through the TextWatcher and is kept across recreation by
	 * onSaveInstanceState.
	 */
	public String mBatchNumber;
	protected Calendar mExpiryDate;
	/**
	 * Restored from the arguments in onCreate, so it survives recreation, unlike the listener.
	 */
	private boolean mRequiresExpiryDate;

	/**
	 * Set to this in onCreateView so the click handlers and doProcessEnteredBatchNumber can
	 * dismiss the dialog.
	 */
	protected GoodsReceiptedBatchNumberFragment mBatchNumberFragment;
	
	private Button mAutoButton;
	private Button mOkButton;
	private Button mCancelButton;
	private EditText mBatchNumberEditText;
	private TextView mExpiryDateLabelTextView;
	private TextView mExpiryDateTextView;
	private ListView mBatchExpiryList;
	
	private boolean mScanPickItem;

	private static final String ARG_REQUIRES_EXPIRY_DATE = "requiresExpiryDate";
	private static final String ARG_SCAN_PICK_ITEM = "scanPickItem";
	private static final String KEY_BATCH_NUMBER = "batchNumber";
	private static final String KEY_EXPIRY_DATE = "expiryDate";

	/**
	 * New instance.
	 * 
	 * @param listener the listener
	 * @param initialBatch Initial batch number
	 * @param initialExpiry Initial expiry date
	 * @return the batch number dialog
	 */
	public static GoodsReceiptedBatchNumberFragment newInstance(OnBatchPickingCompleteListener listener, String initialBatch, Calendar initialExpiry, boolean requiresExpiryDate, boolean scanPickItem) {
		GoodsReceiptedBatchNumberFragment batchNumberFrag = new GoodsReceiptedBatchNumberFragment();
		batchNumberFrag.setListener(listener);	
		// The view does not exist yet, so setBatchNumber only stores the value here and does not
		// submit it.
		batchNumberFrag.setBatchNumber(initialBatch);
		batchNumberFrag.setExpiryDate(initialExpiry);
		batchNumberFrag.mRequiresExpiryDate = requiresExpiryDate;
		batchNumberFrag.mScanPickItem = scanPickItem;
		Bundle args = new Bundle();
		// The flags are also placed in the arguments so onCreate can restore them after the system
		// recreates the fragment.
		args.putBoolean(ARG_REQUIRES_EXPIRY_DATE, requiresExpiryDate);
		args.putBoolean(ARG_SCAN_PICK_ITEM, scanPickItem);
		batchNumberFrag.setArguments(args);
		return batchNumberFrag;
	}


	/**
	 * Gets the scan pick item flag.
	 *
	 * @return the scan pick item flag
	 */
	public boolean getScanPickItem() {
		return mScanPickItem;
	}
	

	/**
	 * Sets the listener.
	 * 
	 * @param listener the new listener
	 */
	private void setListener(OnBatchPickingCompleteListener listener) {
		mListener = listener;
	}
	

	/**
	 * Sets the expiry date.
	 * 
	 * @param expiry the new expiry date
	 */
	private void setExpiryDate(Calendar expiry) {
		mExpiryDate = expiry;
	}
	

	/**
	 * Sets the batch number.
	 * 
	 * @param batchNumber the new batch number
	 */
	public void setBatchNumber(String batchNumber) {
		mBatchNumber = batchNumber;
		
		// Once the view exists, setting a batch also runs the OK validation, so a non-empty value
		// completes and dismisses the dialog unless a required expiry is missing.
		if (this.mBatchNumberEditText != null) {
			// setText fires the TextWatcher, which copies the same text back into mBatchNumber
			// before validation runs.
			this.mBatchNumberEditText.setText(batchNumber);
			doProcessEnteredBatchNumber();
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing argument keys read as false.
		if (args != null) {
			mRequiresExpiryDate = args.getBoolean(ARG_REQUIRES_EXPIRY_DATE);
			mScanPickItem = args.getBoolean(ARG_SCAN_PICK_ITEM);
		}
		// Saved values take precedence over those passed to newInstance.
		if (savedInstanceState != null) {
			mBatchNumber = savedInstanceState.getString(KEY_BATCH_NUMBER);
			mExpiryDate = (Calendar)savedInstanceState.getSerializable(KEY_EXPIRY_DATE);
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_BATCH_NUMBER, mBatchNumber);
		outState.putSerializable(KEY_EXPIRY_DATE, mExpiryDate);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.goods_receipted_batch_number_dialog, container);

		mBatchNumberFragment = this;

		mAutoButton = (Button)v.findViewById(R.id.goods_receipted_batch_number_dialog_auto_button);
		mOkButton = (Button)v.findViewById(R.id.goods_receipted_batch_number_dialog_ok_button);
		mCancelButton = (Button)v.findViewById(R.id.goods_receipted_batch_number_dialog_cancel_button);
		mBatchNumberEditText = (EditText)v.findViewById(R.id.goods_receipted_batch_number_dialog_batch_number_edit);
		mExpiryDateLabelTextView = (TextView)v.findViewById(R.id.goods_receipted_batch_number_dialog_expiry_date_label);
		mExpiryDateTextView = (TextView)v.findViewById(R.id.goods_receipted_batch_number_dialog_expiry_date_edit);
		mBatchExpiryList = (ListView)v.findViewById(R.id.goods_receipted_batch_expiry_list);

		// The order line is whichever row the host's to-pick adapter currently has expanded; its
		// stockcode becomes the dialog title.
		mPickingActivity = (GoodsReceiptedPickingActivity)getActivity();
		mToPickFragment = mPickingActivity.getToPickFragment();
		mOrderLine = mToPickFragment.getAdapter().getExpanded();
		getDialog().setTitle(mOrderLine.Stockcode);

		// Shows any initial or restored batch and expiry before the listeners are attached.
		updateDisplay();

		mBatchNumberEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

				// Every edit updates mBatchNumber, including setText calls from Auto, from the
				// list and from setBatchNumber.
				mBatchNumber = s.toString();

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		if (mAutoButton != null) {
			mAutoButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					final Calendar c = Calendar.getInstance();
					// Builds a 14-digit batch from the current time as year, month, day, 24-hour
					// hour, minute and second. MONTH is zero-based, hence the +1, so March gives
					// 03.
					String str = String.format("%04d%02d%02d%02d%02d%02d",
							c.get(Calendar.YEAR),
							c.get(Calendar.MONTH) + 1,
							c.get(Calendar.DAY_OF_MONTH),
							c.get(Calendar.HOUR_OF_DAY),
							c.get(Calendar.MINUTE),
							c.get(Calendar.SECOND));
					// Passes through the TextWatcher, so mBatchNumber is updated but the dialog
					// stays open until OK.
					mBatchNumberEditText.setText(str);
				}
			});
		}

		if (mOkButton != null) {
			mOkButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					doProcessEnteredBatchNumber();
				}
			});
		}

		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Closes without calling the listener.
					mBatchNumberFragment.dismiss();
				}
			});
		}

		if (mExpiryDateTextView != null) {
			// When an expiry is required, tapping the date text opens the picker; otherwise both
			// date views are hidden.
			if (mRequiresExpiryDate) {
				updateDisplay();

				mExpiryDateTextView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						doShowDialogBox();
					}
				});
			} else {
				mExpiryDateTextView.setVisibility(View.GONE);
				if (mExpiryDateLabelTextView != null) {
					mExpiryDateLabelTextView.setVisibility(View.GONE);
				}
			}
		}

		if (mBatchExpiryList != null) {
			// The existing batch and expiry pairs for this line's stockcode come from its purchase
			// order header.
			ArrayList<GoodsReceiptedBatchCodeStockItemExpiryDate> items = mOrderLine.getPurchaseOrderHeader().getBatchExpiryListForStockcode(mOrderLine.Stockcode);
			mBatchExpiryAdapter = new GoodsReceiptedBatchExpiryAdapter(this.getActivity(), R.layout.goods_receipted_batch_expiry_list_item, items);
			mBatchExpiryList.setAdapter(mBatchExpiryAdapter);
			mBatchExpiryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// On selecting a row, fill in its batch code and expiry date
					GoodsReceiptedBatchCodeStockItemExpiryDate item = (GoodsReceiptedBatchCodeStockItemExpiryDate)parent.getItemAtPosition(position);
					if (mBatchNumberEditText != null) {
						mBatchNumberEditText.setText(item.getBatchCode());
					}
					// Hidden views are still non-null, so a row tap sets mExpiryDate even when no
					// expiry is required, and the listener then receives that date.
					if (mExpiryDateTextView != null) {
						mExpiryDateTextView.setText(item.getFormattedExpiryDate());
						mExpiryDate = item.getExpiryDate();
					}
				}

			});
		}	

		return v;
	}
	

	/**
	 * Do process entered batch number.
	 */
	private void doProcessEnteredBatchNumber() {
		// Rejects a null or empty batch, and also text equal to the batch-required message itself.
		// The expiry is checked only when required, so with batch "B1", no required expiry and no
		// date set, the listener gets ("B1", null).
		if ((mBatchNumber == null) || (mBatchNumber.length() == 0) || (mBatchNumber.equals(this.getResources().getString(R.string.goods_receipted_batch_number_dialog_batch_is_required)))) {
			mPickingActivity.showAlert(this.getResources().getString(R.string.goods_receipted_batch_number_dialog_batch_is_required));
			return;
		}
		if ((mExpiryDate == null) && (mRequiresExpiryDate)) {
			mPickingActivity.showAlert(this.getResources().getString(R.string.goods_receipted_batch_number_dialog_expiry_is_required));
			return;
		}
		// The listener is called before the dialog is dismissed. It is set by newInstance but is
		// absent when the fragment has been recreated by the system.
		if (mListener != null) {
			mListener.onBatchPickingComplete(mBatchNumber, mExpiryDate);
		}
		// mBatchNumberFragment is set in onCreateView, and both callers reach this line only after
		// the view exists.
		mBatchNumberFragment.dismiss();
	}
	

	/**
	 * Update display.
	 */
	private void updateDisplay() {
		if (mBatchNumberEditText != null) {
			// Writes to the box only when the text differs, which avoids an extra TextWatcher
			// pass; a null or empty batch leaves the box as it is.
			if ((mBatchNumber != null) && (mBatchNumber.length() > 0) && (!mBatchNumberEditText.getText().toString().equals(mBatchNumber))) {
				mBatchNumberEditText.setText(mBatchNumber);
			}
		}
		if (mExpiryDateTextView != null) {
			if (mExpiryDate != null) {
				// Shows day/month/year with a one-based month: day 5 with MONTH 0 reads 05/01/
				// followed by the four-digit year. A null expiry leaves the text unchanged.
				mExpiryDateTextView.setText(String.format("%02d/%02d/%04d", mExpiryDate.get(Calendar.DAY_OF_MONTH), mExpiryDate.get(Calendar.MONTH)+1, mExpiryDate.get(Calendar.YEAR)));
			}

		}
		
	}
	

	/**
	 * Do show dialog box.
	 */
	protected void doShowDialogBox() {
		// Passes this fragment as the picker's listener, so OnComplete receives the chosen date;
		// the current expiry is passed along too.
		GoodsReceiptedDatePickerFragment newFragment = GoodsReceiptedDatePickerFragment.newInstance(this, mExpiryDate);
		newFragment.show(getFragmentManager(), "datePicker");
	}
	

	@Override
	public void OnComplete(Calendar newExpiry) {
		// Stores the picked date and redraws; the batch box is left alone because updateDisplay
		// only writes it when it differs.
		mExpiryDate = newExpiry;
		updateDisplay();
	}

}
