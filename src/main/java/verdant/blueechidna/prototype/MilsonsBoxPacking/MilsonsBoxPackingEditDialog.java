/*
 * Dialog for entering a quantity for one freight mapping, used either to add it to the picked list
 * or to change or remove an existing picked line. setup() must be called before the dialog is
 * shown, to supply the activity, the mapping and the mode. Mode 0 shows Add with a quantity of 1.
 * Any other mode shows Update and Remove, prefilled with the mapping's quantity. Add and Update
 * validate the quantity and pass the mapping to the activity's addPickedItem, with merging for Add
 * only. Remove asks the activity to drop the picked line.
 */
package verdant.blueechidna.prototype.MilsonsBoxPacking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.DataModels.FreightMapping;
import verdant.blueechidna.prototype.R;

public class MilsonsBoxPackingEditDialog extends DialogFragment
{
	private MilsonsBoxPackingBoxSelectionActivity mParent;
	
	private FreightMapping mFreightMapping;
	
	private EditText mQuantityET;
	
	private Button mBtnUpdate;
	private Button mBtnCancel;
	private Button mBtnAdd;
	private Button mBtnRemove;
	
	private TextView mStockcodeTV;
	private TextView mQuantityLabelTV;
	private TextView mDescriptionTV;
	
	/**
	 * 0 means add. Any other value means edit.
	 */
	private int mMode;

    /**
     * Kept from onCreateView so that onActivityCreated can look up the child views.
     */
    private View view;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.milsons_box_packing_edit_dialog, container, false);
        return view;
    }
    
    @Override
    public void onResume()
    {
        // Set the dimensions of the dialog window
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Makes the dialog fill the screen in both directions.
        params.width  = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        super.onResume();
    }

	/**
	 * Stores plain fields only, so it must run before the dialog is shown.
	 */
	public void setup(MilsonsBoxPackingBoxSelectionActivity parent, FreightMapping freightMapping, int mode)
	{
		mParent = parent;
		mFreightMapping = freightMapping;
		mMode = mode;
	}
	
	@Override
	public void onActivityCreated(Bundle arg0)
	{
		super.onActivityCreated(arg0);

        mStockcodeTV = (TextView) view.findViewById(R.id.milsons_box_packing_edit_dialog_stockcode);
        mDescriptionTV = (TextView) view.findViewById(R.id.milsons_box_packing_edit_dialog_desc);
        mQuantityLabelTV = (TextView) view.findViewById(R.id.milsons_box_packing_edit_dialog_qty_label);
        mQuantityET = (EditText) view.findViewById(R.id.milsons_box_packing_edit_dialog_qty);
        
        mBtnAdd = (Button) view.findViewById(R.id.milsons_box_packing_edit_dialog_button_add);
        mBtnUpdate = (Button) view.findViewById(R.id.milsons_box_packing_edit_dialog_button_update);
        mBtnRemove = (Button) view.findViewById(R.id.milsons_box_packing_edit_dialog_button_remove);
        mBtnCancel = (Button) view.findViewById(R.id.milsons_box_packing_edit_dialog_button_cancel);
        
        // Mode 0 adds a new freight line, any other mode edits an existing one
        if (mMode == 0)
        {
    		getDialog().setTitle("Add Freight To Sales Order");
    		mBtnAdd.setVisibility(View.VISIBLE);
    		mBtnUpdate.setVisibility(View.GONE);
    		mBtnRemove.setVisibility(View.GONE);
    		mQuantityET.setText("1");
        }
        else
        {
    		getDialog().setTitle("Update Freight On Sales Order");
    		mBtnAdd.setVisibility(View.GONE);
    		mBtnUpdate.setVisibility(View.VISIBLE);
    		mBtnRemove.setVisibility(View.VISIBLE);
    		mQuantityET.setText("" + mFreightMapping.Quantity);
        }
        
        if (mFreightMapping != null)
        {
        	mStockcodeTV.setText(mFreightMapping.Stockcode);
        	mDescriptionTV.setText(mFreightMapping.Description);
        }
		
		mBtnCancel.setOnClickListener(new View.OnClickListener()
        {
	        @Override
	        public void onClick(View view)
	        {
	        	MilsonsBoxPackingEditDialog.this.dismiss();
	        }
        });
		
		mBtnRemove.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MilsonsBoxPackingEditDialog.this.removeBoxFromOrder();
			}
		});
		
		mBtnAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MilsonsBoxPackingEditDialog.this.addOrUpdate(true);
			}
		});
		
		mBtnUpdate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MilsonsBoxPackingEditDialog.this.addOrUpdate(false);
			}
		});
		
		if (getDialog() != null && getDialog().getWindow() != null)
		{
			// Keeps the soft keyboard hidden when the dialog opens.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	
	/**
	 * Every failed check shows an alert and returns, leaving the dialog open. For example, ""
	 * fails the empty check, while "abc" and "99999999999" (out of int range) fail parsing. "0"
	 * fails the minimum check. "12" passes, and the mapping's Quantity becomes 12.
	 */
	private void addOrUpdate(boolean mergeDuplicates)
	{
		// setup state is not kept when the system recreates the dialog, so close it instead.
		if (mParent == null || mFreightMapping == null)
		{
			this.dismiss();
			return;
		}
		
		String quantityStr = mQuantityET.getText().toString();
		
		if (quantityStr.length() == 0)
		{
			mParent.showAlert("Quantity must have a value!");
			return;
		}
		
		int quantity = 1;
		
		try
		{
			quantity = Integer.parseInt(quantityStr);
		}
		catch (Exception e)
		{
			mParent.showAlert("Quantity must have a numeric value!");
			return;
		}
		
		if (quantity < 1)
		{
			mParent.showAlert("Quantity must be at least 1!");
			return;
		}

		// Writes into the mapping object that was passed to setup, so any list holding that same
		// object sees the new quantity.
		mFreightMapping.Quantity = quantity;
		mParent.addPickedItem(mFreightMapping, mergeDuplicates);
		
		this.dismiss();
	}
	
	private void removeBoxFromOrder()
	{
		// No mapping is passed, so which line is removed is decided by the activity's picked
		// fragment.
		mParent.removePickedLine();
		this.dismiss();
	}
}
