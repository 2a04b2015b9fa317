/*
 * Shows a dialog that collects one serial number for an order line, typed, scanned through
 * setSerialNumber, or chosen from a list of available serials. Every confirm path (keyboard Done,
 * OK, or a scan) goes through doProcessEnteredSerialNumber, which checks the value against the
 * tracking mode: IN-OUT needs it to be in the available list, and OUT-ONLY needs it to be absent.
 * An accepted value goes to the completion listener. Dismissal or the count update then happens at
 * once if the server response timeout is zero or less; otherwise it is left to a later call of
 * completeProcessingEnteredSerialNumber. Instances must come from newInstance, and onCreateView
 * needs a non-null order line.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import verdant.blueechidna.prototype.DataModels.OrderLine;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class SerialTrackingFragment extends DialogFragment
{
	
	/**
	 * Set to this in onCreateView; the button handlers and completion code dismiss through it.
	 */
	protected         SerialTrackingFragment       mSerialNumberFragment;
	private           Button                       mOkButton;
	private           Button                       mCancelButton;
	private 	      TextView                     mSerialNumberLabel;
	private 	      EditText                     mSerialNumberEditText;
	private 	      ListView                     mSerialNumberList;
	private           SerialTrackingAdapter        mSerialTrackingAdapter;
	private           BaseFragmentActivity         mPickingActivity;
	/**
	 * With mSerialTrackOut this picks the validation mode: both true is IN-OUT, only Out is
	 * OUT-ONLY, and any other combination fails validation.
	 */
	private           boolean                      mSerialTrackIn;
	private           boolean                      mSerialTrackInternal;
	private           boolean                      mSerialTrackOut;
	/**
	 * Backs both the list view and validation; updateSerialList swaps it for a new list.
	 */
	private           SortedArrayList<String>  	   mAvaliableSerialNumbers;
	private           OrderLine                    mOrderLine;
	       protected  Calendar                     mExpiryDate;
	/**
	 * Current candidate serial, kept equal to the edit text by the TextWatcher and also written
	 * directly by setSerialNumber.
	 */
	public            String                       mSerialNumber;
	       private    OnSerialTrackingCompleteListener mCompleteListener;
	       private    OnSerialTrackingRemovedItemListener mRemovedItemListener;
           private TextView mItemCountText;
           /**
            * Chooses whether counts come from picked or packed quantities on the order line.
            */
           private EModuleType meParentType;
	
	public enum EModuleType 
	{
		eScanPack,
		ePicking
	}
	
	/**
	 * Values are assigned straight to fields rather than through setArguments, so they exist only
	 * on this instance.
	 */
	public static SerialTrackingFragment newInstance(EModuleType meParentType, OnSerialTrackingCompleteListener saveListener, OnSerialTrackingRemovedItemListener aRemovedItemListener, boolean aSerialTrackIn, boolean aSerialTrackInternal, boolean aSerialTrackOut, OrderLine aCurrentOrderLine, SortedArrayList<String> aAvaliableSerialNumbers )
	{
		SerialTrackingFragment f = new SerialTrackingFragment();
		f.meParentType = meParentType;
        f.setListener(saveListener, aRemovedItemListener);
		f.mSerialTrackIn       = aSerialTrackIn;
		f.mSerialTrackInternal = aSerialTrackInternal;
		f.mSerialTrackOut      = aSerialTrackOut;
		f.mOrderLine           = aCurrentOrderLine;
		f.mAvaliableSerialNumbers = aAvaliableSerialNumbers;  
		return f;
	}
	
	/**
	 * Does nothing until the view exists. With multiple scanning off and DontCloseSerialOnScan
	 * off, the scan fills the field and is processed at once; with DontCloseSerialOnScan on, it is
	 * only shown for the user to confirm; with multiple scanning on and DontClose off, the field
	 * is left alone and the value is processed straight from mSerialNumber.
	 */
	public void setSerialNumber(String aSerialNumber)
	{
		if (mSerialNumberEditText != null)
		{
			// Assigned before any setText so that validation sees the scan even when the field is
			// not updated.
			mSerialNumber = aSerialNumber;
			if(!ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled())
			{
				mSerialNumberEditText.setText(aSerialNumber);
			}

				if(ConfigSettingsManager.getInstance().getDontCloseSerialOnScan())
				{
				mSerialNumberEditText.setText(aSerialNumber);
			}
			else
			{
				doProcessEnteredSerialNumber();
			}
		}
	}
	
	public interface OnSerialTrackingCompleteListener
	{
		public void OnSerialTrackingComplete(String SerialNumber);
	}

    public interface OnSerialTrackingRemovedItemListener
    {
        public void OnSerialTrackingRemovedItem(String SerialNumber);
    }
	
	
	private void setListener(OnSerialTrackingCompleteListener aCompleteListener, OnSerialTrackingRemovedItemListener aRemovedItemListener)
	{
		mCompleteListener = aCompleteListener;
        mRemovedItemListener = aRemovedItemListener;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, 
                              ViewGroup container, 
                              Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.serial_tracking_dialog, container);
		
		mSerialNumberFragment         = this;
		mSerialNumberLabel            = (TextView) v.findViewById(R.id.serial_tracking_dialog_serial_number_label);
		mOkButton                     = (Button)   v.findViewById(R.id.serial_tracking_dialog_ok_button);
		mCancelButton                 = (Button)   v.findViewById(R.id.serial_tracking_dialog_cancel_button);
		mSerialNumberEditText         = (EditText) v.findViewById(R.id.serial_tracking_dialog_serial_number_edit);
                mItemCountText = (TextView) v.findViewById((R.id.serial_tracking_dialog_item_count));
		mSerialNumberList             = (ListView) v.findViewById(R.id.serial_number_list);
        mPickingActivity              = (BaseFragmentActivity) getActivity();
		// Dereferences mOrderLine, so the fragment must have been given an order line.
		getDialog().setTitle(mOrderLine.getStockCode());
		updateDisplay();
                // Quantities are doubles, so a line with 3 picked out of 5 shows "3.0 of 5.0".
                if(ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled())
                    mItemCountText.setText(getCurrentQuantity() + " of " + getTotalQuantity());


		if(mSerialNumberLabel != null)
	    {
	    	// Keeps the layout's label unless the mode is IN-OUT or OUT-ONLY.
	    	String lSerialLabelText = mSerialNumberLabel.getText().toString();
	    	if(mSerialTrackIn && mSerialTrackOut)
	    	{
	    		lSerialLabelText = "Serial # (IN-OUT):"; 
	    	}
	    	
	    	if(!mSerialTrackIn && mSerialTrackOut)
	    	{
	    		lSerialLabelText = "Serial # (OUT-ONLY):";
	    	}
	    	
	    	mSerialNumberLabel.setText(lSerialLabelText);
	    }
		
		// Programmatic setText calls, such as list clicks, also pass through here and update
		// mSerialNumber.
		mSerialNumberEditText.addTextChangedListener(new TextWatcher() 
		{
			public void afterTextChanged(Editable s) 
			{
			    mSerialNumber = s.toString();
			}
			
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) { }

			public void onTextChanged(CharSequence s, int start, int before,
					int count) { }
		 });
		
		
		mSerialNumberEditText.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
			    
				// Returning false lets the editor's default Done handling still run.
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					doProcessEnteredSerialNumber();
				}
				return false;
			}
        });
		
		if (mOkButton != null)
		{
			mOkButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					doProcessEnteredSerialNumber();
				}
			});
		}
		
		if (mCancelButton != null)
		{
			mCancelButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					// Closes without notifying any listener.
					mSerialNumberFragment.dismiss();
				}
			});
		}
		
		if (mSerialNumberList != null)
		{
			mSerialTrackingAdapter = new SerialTrackingAdapter( getActivity(), R.layout.serial_tracking_list_item, mAvaliableSerialNumbers );
			mSerialNumberList.setAdapter(mSerialTrackingAdapter);
			mSerialNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					
					// A tap only fills the field; the user still has to confirm.
					String lItem = (String) parent.getItemAtPosition(position);
					if (mSerialNumberEditText != null)
						mSerialNumberEditText.setText(lItem);
				}
			});
		
			// Long-press removal is offered only in OUT-ONLY mode.
			if (!mSerialTrackIn && mSerialTrackOut)
			{
				mSerialNumberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
                {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						showRemoveSerialDialog( position );
						return true;
					}
                });
			}
		}
		
		return v;
	}

	/**
	 * Puts the row's text in the field first so the TextWatcher sets mSerialNumber, which the Yes
	 * handler passes to the removed-item listener. The count is then re-read from the order line.
	 */
	public void showRemoveSerialDialog( int aSerialNumberPosition )
	{
		String lItem = (String) mSerialNumberList.getItemAtPosition(aSerialNumberPosition);
		mSerialNumberEditText.setText(lItem);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage( "Are you sure you want to unpick serial number: " + lItem + "?");
		builder.setCancelable(true);
		builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
                mRemovedItemListener.OnSerialTrackingRemovedItem(mSerialNumber);
                mItemCountText.setText(getCurrentQuantity() + " of " + getTotalQuantity());
                dialog.cancel();
			}
		});
		builder.setNegativeButton("No",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Builds a new adapter for the new list, so the view must exist. Clearing the field also
	 * empties mSerialNumber through the TextWatcher.
	 */
	public void updateSerialList( SortedArrayList<String> aSerialNumbers )
	{
		mAvaliableSerialNumbers = aSerialNumbers;
		mSerialTrackingAdapter = new SerialTrackingAdapter( getActivity(), R.layout.serial_tracking_list_item, mAvaliableSerialNumbers );
		mSerialNumberList.setAdapter(mSerialTrackingAdapter);
		mSerialTrackingAdapter.notifyDataSetChanged();
		
		if (mSerialNumberEditText != null)
			mSerialNumberEditText.setText("");		
		
	}
	
	/**
	 * Has three outcomes: a valid serial notifies the listener, an empty value or the placeholder
	 * label closes the dialog silently, and anything else shows a mode-specific error and plays
	 * the pick-error sound.
	 */
	private void doProcessEnteredSerialNumber()
	{
		if ( validateSerialNumber() )
		{
			// When asset tagging is on, the host activity must be a PickingSystemPickingActivity
			// or this cast throws.
			if(ConfigSettingsManager.getInstance().getIsAssetTagEnabled())
			{
				((PickingSystemPickingActivity)getActivity()).mSerialNumber = mSerialNumber;
			}
			mCompleteListener.OnSerialTrackingComplete(mSerialNumber);
			// A positive timeout defers closing, so the dialog stays open until
			// completeProcessingEnteredSerialNumber is called.
			if(ConfigSettingsManager.getInstance().getServerResponseTimeout() <= 0) {
				completeProcessingEnteredSerialNumber();
			}
		}
		else if (mSerialNumber == null ||
				 mSerialNumber.length() == 0 ||
				 mSerialNumber.equals(getResources().getString(R.string.serial_tracking_dialog_required_label))
				)
		{
			mSerialNumberFragment.dismiss();
		}
		else
		{
			if (mSerialTrackIn && mSerialTrackOut)
			{
				mPickingActivity.showAlert(getResources().getString(R.string.serial_tracking_dialog_serial_is_required_in_out_error));
			}
			else if (!mSerialTrackIn && mSerialTrackOut)
			{
				mPickingActivity.showAlert(getResources().getString(R.string.serial_tracking_dialog_serial_is_required_out_only_error));
			}
			else
			{
				mPickingActivity.showAlert(getResources().getString(R.string.serial_tracking_dialog_serial_is_required_default_error));
			}
		
			CommonUtils.getInstance().playSound(getActivity().getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
		}
	}



	/**
	 * In multiple-scan mode the dialog stays open until the count reaches the total: 5 of 5
	 * dismisses, while 3 of 5 only updates the text. The asset tag dialog is shown in every case,
	 * reading the serial from the field.
	 */
	public void completeProcessingEnteredSerialNumber() {
		if(ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled())
		{
			final double itemCount = getCurrentQuantity();
			final double totalCount = getTotalQuantity();
			if(itemCount >= totalCount){
				mSerialNumberFragment.dismiss();
			}
			else
			{
				mItemCountText.setText(itemCount + " of " + totalCount);
			}
		}
		else
		{
			mSerialNumberFragment.dismiss();
		}

		if(ConfigSettingsManager.getInstance().getIsAssetTagEnabled())
		{
			((PickingSystemPickingActivity)getActivity()).showAssetTagDialog(mSerialNumberEditText.getText().toString(), mOrderLine.getStockCode());
		}
	}

	/**
	 * ePicking reads picked quantities; any other module type reads packed ones.
	 */
	private double getCurrentQuantity()
	{
		if(meParentType == EModuleType.ePicking)
		{
			return mOrderLine.getPickedQty();
		}
		else {
			return mOrderLine.getPackedQty();
		}
	}

	private double getTotalQuantity()
	{
		if(meParentType == EModuleType.ePicking)
		{
			return mOrderLine.getTotalAmountToPickQty();
		}
		else {
			return mOrderLine.getAmountToPackQty();
		}
	}
	
	/**
	 * Example with list [A1, B2]: IN-OUT accepts B2 and rejects C3, while OUT-ONLY accepts C3 and
	 * rejects B2. Matching uses exact, case-sensitive equals.
	 */
	private Boolean validateSerialNumber()
	{
		if (mSerialNumber == null || mSerialNumber.length() == 0)
			return false;
		
		if ( mSerialNumber.equals(getResources().getString(R.string.serial_tracking_dialog_required_label)) )
			return false;
		
		if ( mSerialTrackIn && mSerialTrackOut )
		{
			// IN-OUT: the serial must be one of the available ones
			for (String lCurSerialNumber : mAvaliableSerialNumbers)
			{
				if ( mSerialNumber.equals(lCurSerialNumber) )
					return true;
			}
			return false;
		}
		else if ( !mSerialTrackIn && mSerialTrackOut )
		{
			// OUT-ONLY: the serial must not already be in the list
			for (String lCurSerialNumber : mAvaliableSerialNumbers)
			{
				if ( mSerialNumber.equals(lCurSerialNumber) )
					return false;
			}
			return true;
		}
		
		// Neither mode matched, so a non-empty serial falls through to the default error in
		// doProcessEnteredSerialNumber.
		return false;
	}
	
	
	/**
	 * Copies mSerialNumber into the field only when it is non-empty and differs from the field,
	 * which avoids a redundant TextWatcher pass.
	 */
	private void updateDisplay()
	{
		if (mSerialNumberEditText != null)
		{
			if (null != mSerialNumber && mSerialNumber.length() > 0 && !mSerialNumberEditText.getText().toString().equals(mSerialNumber))
			{
				mSerialNumberEditText.setText(mSerialNumber);
			}
		}
	}


    public String getSerialNumber() {
        return mSerialNumber;
    }
}
