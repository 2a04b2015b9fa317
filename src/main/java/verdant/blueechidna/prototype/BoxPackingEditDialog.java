/*
 * Edits one PackingBox in a full-screen dialog, either adding it to the sales order a chosen
 * number of times or updating a box already there. The opener must call setup with the parent
 * activity, the box and a mode before the dialog is shown. onActivityCreated then finds the views,
 * adapts them to the mode, fills them from the box and wires the buttons, whose actions all go
 * through the parent activity's helpers.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import verdant.blueechidna.prototype.DataModels.PackingBox;

public class BoxPackingEditDialog extends DialogFragment {
	
	private TextView mPkgType;
	private TextView mPkgDesc;
	private EditText mPkgQuantity;
	private TextView mPkgQuantityLabel;
	private EditText mPkgWeight;
	private EditText mPkgXcms;
	private EditText mPkgYcms;
	private EditText mPkgZcms;
	private Button mBtnAdd;
	private Button mBtnRemove;
	private Button mBtnDefaults;
	private Button mBtnCancel;
	/**
	 * Set only through setup; every button action except Cancel goes through it.
	 */
	private BoxPackingBoxSelectionActivity mParent;
	/**
	 * Edited in place: a valid Add press writes the parsed values straight into this object before
	 * passing it to the parent.
	 */
	private PackingBox mPackingBox;
	private View view;
	private int mMode; // add = 0, otherwise edit
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onActivityCreated can look up the child views after inflation.
        view = inflater.inflate(R.layout.box_packing_edit_dialog, container, false);
        return view;
    }
	
	@Override
    public void onResume() {
        // The window is stretched to fill the screen on each resume, before the superclass resume
        // runs.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
     }
	
	/**
	 * Plain fields rather than fragment arguments, so they are lost when the system re-creates the
	 * dialog; onCreate checks for that.
	 */
	public void setup(BoxPackingBoxSelectionActivity parent, PackingBox data, int mode) {
		mParent = parent;
		mPackingBox = data;
		mMode = mode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the system without the opener's setup: close instead of failing.
		if (mPackingBox == null) dismiss();
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // find view objects
        mPkgType = (TextView)view.findViewById(R.id.box_packing_edit_dialog_pkg_type);
        mPkgDesc = (TextView)view.findViewById(R.id.box_packing_edit_dialog_pkg_desc);
        mPkgQuantityLabel = (TextView)view.findViewById(R.id.box_packing_edit_dialog_pkg_qty_label);
        mPkgQuantity = (EditText)view.findViewById(R.id.box_packing_edit_dialog_pkg_qty);
        mPkgWeight = (EditText)view.findViewById(R.id.box_packing_edit_dialog_pkg_weight);
        mPkgXcms = (EditText)view.findViewById(R.id.box_packing_edit_dialog_pkg_xcms);
        mPkgYcms = (EditText)view.findViewById(R.id.box_packing_edit_dialog_pkg_ycms);
        mPkgZcms = (EditText)view.findViewById(R.id.box_packing_edit_dialog_pkg_zcms);
        mBtnAdd = (Button)view.findViewById(R.id.box_packing_edit_dialog_button_add);
        mBtnRemove = (Button)view.findViewById(R.id.box_packing_edit_dialog_button_remove);
        mBtnDefaults = (Button)view.findViewById(R.id.box_packing_edit_dialog_button_defaults);
        mBtnCancel = (Button)view.findViewById(R.id.box_packing_edit_dialog_button_cancel);
        
        // configure title and controls for the mode
        if(mMode == 0) { // if mode is "Add"
        	this.getDialog().setTitle("Add Box To Sales Order");
        	mBtnAdd.setText("Add to Order");
        	mBtnDefaults.setVisibility(View.GONE);
        	mBtnRemove.setVisibility(View.GONE);
        	mPkgQuantityLabel.setVisibility(View.VISIBLE);
        	mPkgQuantity.setVisibility(View.VISIBLE);
        }
        else { // "Edit"
        	this.getDialog().setTitle("Edit Box On Sales Order");
        	mBtnAdd.setText("Update Box");
        	mBtnDefaults.setVisibility(View.VISIBLE);
        	mBtnRemove.setVisibility(View.VISIBLE);
        	mPkgQuantityLabel.setVisibility(View.INVISIBLE);
        	mPkgQuantity.setVisibility(View.INVISIBLE);
        }
        
        // populate package data
        if(mPackingBox != null) {
        	mPkgType.setText(mPackingBox.PkgType);
        	mPkgDesc.setText(mPackingBox.PkgDesc);
        	mPkgWeight.setText(""+mPackingBox.Weight);
        	mPkgXcms.setText(""+mPackingBox.XCMS);
        	mPkgYcms.setText(""+mPackingBox.YCMS);
        	mPkgZcms.setText(""+mPackingBox.ZCMS);
        }
        
        // set up button listeners
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BoxPackingEditDialog.this.dismiss();
			}
		});
        mBtnDefaults.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BoxPackingEditDialog.this.setDefaultBoxValues();
			}
		});
        mBtnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BoxPackingEditDialog.this.removeBoxFromOrder();
			}
		});
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// validate values - must have everything
				String pkgQuantity = mPkgQuantity.getText().toString();
				String pkgWeight = mPkgWeight.getText().toString();
				String pkgXcms = mPkgXcms.getText().toString();
				String pkgYcms = mPkgYcms.getText().toString();
				String pkgZcms = mPkgZcms.getText().toString();
				// All five inputs are checked, quantity included, and one empty field stops the
				// whole update with an alert.
				if(pkgQuantity.length() == 0 || pkgWeight.length() == 0 || pkgXcms.length() == 0 || pkgYcms.length() == 0 || pkgZcms.length() == 0) {
					mParent.showAlert("Quantity, Weight, XCMS, YCMS and ZCMS must all have values!");
					return;
				}
				
				// validate values - all must be ints or floats
				int quantity = 0;
				// Values are parsed in field order and assigned to the box as they go, so if YCMS
				// fails to parse, Weight and XCMS have already been changed on the box.
				try {
					quantity = Integer.parseInt(pkgQuantity);
					mPackingBox.Weight = Float.parseFloat(pkgWeight);
					mPackingBox.XCMS = Integer.parseInt(pkgXcms);
					mPackingBox.YCMS = Integer.parseInt(pkgYcms);
					mPackingBox.ZCMS = Integer.parseInt(pkgZcms);
				}
				catch(Exception ex) {
					mParent.showAlert("Quantity, Weight, XCMS, YCMS and ZCMS must all have numeric values!");
					return;
				}
				
				// Zero or a negative number passes the numeric check but is refused here, before
				// anything is added.
				if(quantity <1) {
					mParent.showAlert("Quantity must be at least 1!");
					return;
				}
				
				// add the box to order
				for(int x=0; x<quantity; x++) {
					mParent.addPickedItem(mPackingBox);
				}
				BoxPackingEditDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * Which picked line gets the defaults or is removed is decided by the parent's picked
	 * fragment, not by this dialog's box.
	 */
	private void setDefaultBoxValues() {
		mParent.setDefaultBoxValues();
		this.dismiss();
	}
	
	private void removeBoxFromOrder() {
		mParent.removePickedLine();
		this.dismiss();
	}
}
