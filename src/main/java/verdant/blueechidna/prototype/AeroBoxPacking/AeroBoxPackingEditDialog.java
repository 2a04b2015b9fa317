/*
 * Shows a full-screen form for adding a new packing container or editing an existing one, and
 * writes the accepted values back through the owning AeroBoxPackingMainActivity. The caller must
 * first run setupAddMode or setupEditMode, because onActivityCreated reads the mode and box they
 * store to set the title, the visible controls and the starting field text. The Add button reads
 * every field into locals and stops at the first problem with an alert. In add mode it passes the
 * box to addContainer once per unit of quantity; in edit mode it calls editContainer at the stored
 * index. Remove and Defaults each ask for confirmation before acting.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.Utility.DismissDialogFragment;

/**
 * Dialog fragment whose setup methods must run before it is shown; mParent is dereferenced in
 * every button handler and in both setup methods.
 */
public class AeroBoxPackingEditDialog extends DismissDialogFragment {
    /**
     * Picks between the add layout (quantity shown, Remove hidden) and the edit layout (quantity
     * hidden, Remove shown); if neither setup method ran, mMode stays null and onActivityCreated
     * falls into the edit branch.
     */
    enum EMode{ eAdd, eEdit };

    private TextView mPkgType;
    private TextView mPkgDesc;
    private TextView mPkgQuantityLabel;
    private EditText mPkgQuantity;
    private EditText mPkgWeight;
    private EditText mPkgXcms;
    private EditText mPkgYcms;
    private EditText mPkgZcms;
    private ImageButton mBtnAdd;
    private ImageButton mBtnRemove;
    private ImageButton mBtnCancel;
    private ImageButton mBtnDefaults;
    private View view;
    /**
     * Reference values from mParent.getDefaultBox for the current box; the Defaults button copies
     * them into the text fields.
     */
    private PackingBox moDefaultBox;
    private AeroBoxPackingMainActivity mParent;
    private EMode mMode;
    /**
     * Position in mParent.getContainers() of the box being edited; only meaningful in edit mode,
     * where Add and Remove both pass it back to the parent.
     */
    private int miSelectedIndex;
    /**
     * Box whose Weight and XCMS/YCMS/ZCMS fields Add overwrites before handing it to the parent.
     */
    private PackingBox mPackingBox;
    /**
     * Reset to false on each onCreateView and set true once add mode has added at least one
     * container, so the caller can check whether the dialog changed the list.
     */
    private boolean mbContainerAdded;

    public AeroBoxPackingEditDialog(){
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aero_box_packing_edit_dialog, container, false);

        // Window.requestFeature only takes effect before the window's content is set, so it is
        // called while the view is being created rather than in onResume.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mbContainerAdded = false;

        return view;
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to fill the screen in both directions before the base
        // onResume runs.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(params);

        super.onResume();
    }

    /**
     * Stores the parent and the box to add and looks up that box's defaults; unlike setupEditMode
     * it returns nothing and does not check for a null default box.
     */
    public void setupAddMode(AeroBoxPackingMainActivity oParent, PackingBox oPackingBox){
        mParent = oParent;
        mPackingBox = oPackingBox;
        mMode = EMode.eAdd;
        moDefaultBox = mParent.getDefaultBox(mPackingBox);
    }
    /**
     * Returns false when iIndex is outside 0..size-1 of the parent's container list, or when the
     * parent has no default box for the selected box; for example, index 3 with three containers
     * fails the range check.
     */
    public boolean setupEditMode(AeroBoxPackingMainActivity oParent, int iIndex){
        mParent = oParent;
        mMode = EMode.eEdit;
        miSelectedIndex = iIndex;

        ArrayList<PackingBoxContainer> orderBoxes = mParent.getContainers();

        if(iIndex >= 0 && iIndex < orderBoxes.size()){
            mPackingBox = orderBoxes.get(iIndex).moBox;
        }
        else return false;

        // Reached only after mPackingBox has been taken from a valid container, so the null check
        // here is only about whether defaults exist for that box.
        moDefaultBox = mParent.getDefaultBox(mPackingBox);
        if(moDefaultBox != null ){
            return true;
        }
        return false;

    }

    public boolean isContainerAdded(){return mbContainerAdded;}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The widgets come from the view saved in onCreateView, so this lookup relies on the
        // fragment lifecycle calling that method first.
        TextView txtTitle = view.findViewById(R.id.box_packing_edit_dialog_title);
        mPkgType = view.findViewById(R.id.box_packing_edit_dialog_pkg_type);
        mPkgDesc = view.findViewById(R.id.box_packing_edit_dialog_pkg_desc);
        mPkgQuantityLabel = view.findViewById(R.id.box_packing_edit_dialog_pkg_qty_label);
        mPkgQuantity = view.findViewById(R.id.box_packing_edit_dialog_pkg_qty);
        mPkgWeight = view.findViewById(R.id.box_packing_edit_dialog_pkg_weight);
        mPkgXcms = view.findViewById(R.id.box_packing_edit_dialog_pkg_xcms);
        mPkgYcms = view.findViewById(R.id.box_packing_edit_dialog_pkg_ycms);
        mPkgZcms = view.findViewById(R.id.box_packing_edit_dialog_pkg_zcms);

        mBtnAdd = view.findViewById(R.id.box_packing_edit_dialog_button_add);
        mBtnRemove = view.findViewById(R.id.box_packing_edit_dialog_button_remove);
        mBtnCancel = view.findViewById(R.id.box_packing_edit_dialog_button_cancel);
        mBtnDefaults = view.findViewById(R.id.box_packing_edit_dialog_button_defaults);

        if(mMode == EMode.eAdd){
            txtTitle.setText("Add Container");
            mBtnRemove.setVisibility(View.GONE);
            mPkgQuantityLabel.setVisibility(View.VISIBLE);
            mPkgQuantity.setVisibility(View.VISIBLE);
        }
        else{
            txtTitle.setText("Edit Container");
            mBtnRemove.setVisibility( View.VISIBLE);
            mPkgQuantityLabel.setVisibility( View.INVISIBLE);
            mPkgQuantity.setVisibility( View.INVISIBLE);
        }

        // When mPackingBox is null the fields keep the layout's initial text; numbers are shown
        // through string concatenation, so a weight of 2.5 appears as "2.5".
        if(mPackingBox != null){
            mPkgType.setText(mPackingBox.PkgType);
            mPkgDesc.setText(mPackingBox.PkgDesc);
            mPkgWeight.setText("" + mPackingBox.Weight);
            // Only the weight field is switched to decimal input here; the three size fields keep
            // whatever input type the layout gives them and are later parsed as integers.
            mPkgWeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mPkgXcms.setText("" + mPackingBox.XCMS);
            mPkgYcms.setText("" + mPackingBox.YCMS);
            mPkgZcms.setText("" + mPackingBox.ZCMS);
        }

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Restoring defaults only rewrites the text fields, so nothing in the box changes until
        // Add is pressed.
        mBtnDefaults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                new AlertDialog.Builder(mParent, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle("Information")
                        .setMessage("Restore container to default values?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setDefaultBoxValues();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
        // Remove asks for confirmation itself before the container is dropped.
        mBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBoxFromOrder();
            }
        });

        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = mPkgQuantity.getText().toString();
                int quantity;
                float weight;
                int xcms;
                int ycms;
                int zcms;

                // An empty field is rejected before parsing so the user gets the alert instead of
                // an exception; the quantity field is read here even in edit mode, where it is
                // hidden.
                if(str.length() == 0 || mPkgWeight.getText().toString().length() == 0 ||
                mPkgXcms.getText().toString().length() == 0 ||
                mPkgYcms.getText().toString().length() == 0 ||
                mPkgZcms.getText().toString().length() == 0){
                    mParent.showAlert("Quantity, Weight, Width, Height and Length must all have values!");
                    return;
                }

                // Values are parsed into locals first and written into mPackingBox only after
                // all of them parse and the quantity is accepted.
                try{

                    // A decimal in a size field, such as "30.5", makes Integer.parseInt throw, and
                    // the catch below shows the same alert and returns without changing anything.
                    quantity = Integer.parseInt(str);
                    weight = Float.parseFloat(mPkgWeight.getText().toString());
                    xcms = Integer.parseInt(mPkgXcms.getText().toString());
                    ycms = Integer.parseInt(mPkgYcms.getText().toString());
                    zcms = Integer.parseInt(mPkgZcms.getText().toString());
                }
                catch(Exception e){

                    mParent.showAlert("Quantity, Weight, Width, Height and Length must all have values!");
                    return;
                }

                // Checked after parsing, so "0" or "-2" is rejected before the box fields
                // are updated.
                if(quantity < 1){
                    mParent.showAlert("Quantity must be at least 1!");
                    return;
                }

                mPackingBox.Weight = weight;
                mPackingBox.XCMS = xcms;
                mPackingBox.YCMS = ycms;
                mPackingBox.ZCMS = zcms;

                // Add mode passes the same mPackingBox object to addContainer once per unit: a
                // quantity of 3 means three addContainer calls.
                if(mMode == EMode.eAdd){
                    for(int i = 0; i < quantity; i++) {
                        mParent.addContainer(mPackingBox);
                        mbContainerAdded = true;
                    }

                }
                else {
                    // Edit mode ignores the quantity and re-selects the edited index, so that
                    // container stays highlighted in the parent's list.
                    mParent.editContainer(miSelectedIndex, mPackingBox);
                    mParent.setSelectedContainer(miSelectedIndex);
                }
                dismiss();
            }
        });


    }

    /**
     * Does nothing when getDefaultBox returned null; it sets the type text as well, but leaves the
     * description field as it was.
     */
    private void setDefaultBoxValues() {
        if(moDefaultBox != null ) {
            mPkgType.setText(moDefaultBox.PkgType);
            mPkgWeight.setText(String.valueOf(moDefaultBox.Weight));
            mPkgXcms.setText(String.valueOf(moDefaultBox.XCMS));
            mPkgYcms.setText(String.valueOf(moDefaultBox.YCMS));
            mPkgZcms.setText(String.valueOf(moDefaultBox.ZCMS));
        }
    }


    /**
     * Confirms before calling removeContainer with the stored index; the edit dialog closes only
     * on "Yes", while "No" just closes the confirmation.
     */
    private void removeBoxFromOrder(){
        new AlertDialog.Builder(mParent, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Warning")
                .setMessage("Are you sure you want to remove this box?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mParent.removeContainer(miSelectedIndex);
                        dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

}
