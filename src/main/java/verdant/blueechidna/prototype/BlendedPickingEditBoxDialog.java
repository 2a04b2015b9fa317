/*
 * Collects quantity, weight and three dimensions for one packing box and hands the result to the
 * picking activity, which holds the container list. setupAddMode or setupEditMode stores the
 * parent, the box and its default box. onActivityCreated then fills the fields from that box and
 * wires the four buttons, so one of the setup calls must come first. On Add, the fields are parsed
 * into the box. In edit mode the box goes to editContainer once; in add mode it goes to
 * addContainer once per unit of quantity. Remove and Defaults each ask for confirmation in an
 * alert built on the parent activity.
 */
package verdant.blueechidna.prototype;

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

import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.Utility.DismissDialogFragment;

/**
 * Adds containers of one box type to a blended pick (the user sets how many, and the weight and
 * dimensions, and each one is sent to the server through the picking activity), or edits or
 * removes one container. Call setupAddMode or setupEditMode before the dialog is shown.
 */
public class BlendedPickingEditBoxDialog extends DismissDialogFragment {

    private TextView mPkgType;
    private TextView mPkgDesc;
    private EditText mPkgQuantity;
    private EditText mPkgWeight;
    private EditText mPkgXcms;
    private EditText mPkgYcms;
    private EditText mPkgZcms;
    private ImageButton mBtnAdd;
    private ImageButton mBtnRemove;
    private ImageButton mBtnCancel;
    private ImageButton mBtnDefaults;
    /**
     * Inflated layout, kept so onActivityCreated can look up the fields after onCreateView has
     * returned.
     */
    private View view;
    /**
     * The values that Defaults restores, looked up through the parent's getDefaultBox; when it is
     * null, Defaults changes nothing.
     */
    private PackingBox moDefaultBox;
    private PickingSystemPickingActivity mParent;
    /**
     * In edit mode this is the listed container's own box, so Add writes the new values into it
     * before editContainer is called.
     */
    private PackingBox mPackingBox;
    private boolean mbContainerAdded;
    /**
     * Set only by setupEditMode. It picks the title, whether Remove is shown and whether quantity
     * is locked.
     */
    private boolean mbEditMode;
    /**
     * Position in the parent's container list, used by Remove and by Add in edit mode.
     */
    private int miSelectedIndex;

    public BlendedPickingEditBoxDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.blended_picking_edit_box_dialog, container, false);

        // Requested before the content is attached, as requestFeature requires; the layout carries
        // its own title view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Read by the select dialog through isContainerAdded once this one is dismissed.
        mbContainerAdded = false;

        return view;
    }

    @Override
    public void onResume() {
        // Sets the dialog window to fill the screen in both directions, applied on every resume.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(params);

        super.onResume();
    }

    /**
     * The passed box is edited in place, so callers pass a copy of a listed box.
     */
    public void setupAddMode(PickingSystemPickingActivity oParent, PackingBox oPackingBox) {
        mParent = oParent;
        mPackingBox = oPackingBox;
        // Looked up once here; the Defaults button later copies it into the fields.
        moDefaultBox = mParent.getDefaultBox(mPackingBox);
    }

    /**
     * Edits the container at that index of the parent's list in place; false when there is none.
     */
    public boolean setupEditMode(PickingSystemPickingActivity oParent, int iIndex) {
        mParent = oParent;
        mbEditMode = true;
        miSelectedIndex = iIndex;
        // The parent and index are stored before this check. An index of -1 or one past the end
        // returns false without setting a box.
        if (iIndex < 0 || iIndex >= mParent.getContainers().size()) {
            return false;
        }
        mPackingBox = mParent.getContainers().get(iIndex).moBox;
        moDefaultBox = mParent.getDefaultBox(mPackingBox);
        return true;
    }

    /**
     * True only after Add has sent add requests in add mode, which is at least one because
     * quantity must be 1 or more; onCreateView resets it.
     */
    public boolean isContainerAdded() {
        return mbContainerAdded;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView txtTitle = view.findViewById(R.id.box_packing_edit_dialog_title);
        mPkgType = view.findViewById(R.id.box_packing_edit_dialog_pkg_type);
        mPkgDesc = view.findViewById(R.id.box_packing_edit_dialog_pkg_desc);
        mPkgQuantity = view.findViewById(R.id.box_packing_edit_dialog_pkg_qty);
        mPkgWeight = view.findViewById(R.id.box_packing_edit_dialog_pkg_weight);
        mPkgXcms = view.findViewById(R.id.box_packing_edit_dialog_pkg_xcms);
        mPkgYcms = view.findViewById(R.id.box_packing_edit_dialog_pkg_ycms);
        mPkgZcms = view.findViewById(R.id.box_packing_edit_dialog_pkg_zcms);

        mBtnAdd = view.findViewById(R.id.box_packing_edit_dialog_button_add);
        mBtnRemove = view.findViewById(R.id.box_packing_edit_dialog_button_remove);
        mBtnCancel = view.findViewById(R.id.box_packing_edit_dialog_button_cancel);
        mBtnDefaults = view.findViewById(R.id.box_packing_edit_dialog_button_defaults);

        // Add mode hides Remove. Edit mode locks quantity at "1" and disables it, because one
        // existing container is being edited.
        if (!mbEditMode) {
            txtTitle.setText("Add Container");
            mBtnRemove.setVisibility(View.GONE);
        } else {
            txtTitle.setText("Edit Container");
            mPkgQuantity.setText("1");
            mPkgQuantity.setEnabled(false);
        }

        // Fields are filled only when a box was set. Only the weight field accepts decimals,
        // matching the float it is parsed into; the dimensions are parsed as ints.
        if (mPackingBox != null) {
            mPkgType.setText(mPackingBox.PkgType);
            mPkgDesc.setText(mPackingBox.PkgDesc);
            mPkgWeight.setText("" + mPackingBox.Weight);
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

        mBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the parent activity's context. removeContainer runs and this dialog
                // closes only on Yes; No closes just the alert.
                new AlertDialog.Builder(mParent, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle("Warning")
                        .setMessage("Are you sure you want to remove this container?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mParent.removeContainer(miSelectedIndex);
                                dismiss();
                            }
                        })
                        .setNegativeButton("No", null).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });

        mBtnDefaults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes refills the fields from the default box; the box itself keeps its values
                // until Add is pressed.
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

        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity is read as text like the other fields; in edit mode it is always the
                // locked "1".
                String str = mPkgQuantity.getText().toString();
                int quantity;

                // Empty fields are caught before parsing, and the dialog stays open after the
                // alert.
                if (str.length() == 0 || mPkgWeight.getText().toString().length() == 0 ||
                        mPkgXcms.getText().toString().length() == 0 ||
                        mPkgYcms.getText().toString().length() == 0 ||
                        mPkgZcms.getText().toString().length() == 0) {
                    mParent.showAlert("Quantity, Weight, Width, Height and Length must all have values!");
                    return;
                }

                float weight;
                int xcms, ycms, zcms;
                // Any parse failure gets the same message. For example "12.5" in a dimension fails
                // Integer.parseInt, as does "1.5" for quantity or a number too large for an int.
                try {
                    quantity = Integer.parseInt(str);
                    weight = Float.parseFloat(mPkgWeight.getText().toString());
                    xcms = Integer.parseInt(mPkgXcms.getText().toString());
                    ycms = Integer.parseInt(mPkgYcms.getText().toString());
                    zcms = Integer.parseInt(mPkgZcms.getText().toString());
                } catch (Exception e) {
                    mParent.showAlert("Quantity, Weight, Width, Height and Length must all have values!");
                    return;
                }
                // The box is written only once every field has parsed.
                mPackingBox.Weight = weight;
                mPackingBox.XCMS = xcms;
                mPackingBox.YCMS = ycms;
                mPackingBox.ZCMS = zcms;

                // Zero or a negative quantity stops here, with the dialog left open.
                if (quantity < 1) {
                    mParent.showAlert("Quantity must be at least 1!");
                    return;
                }

                // Edit mode sends the index and box back once and ignores quantity.
                if (mbEditMode) {
                    mParent.editContainer(miSelectedIndex, mPackingBox);
                } else {
                    // One add request per container; each reply creates and selects its container.
                    for (int i = 0; i < quantity; i++) {
                        mParent.addContainer(mPackingBox);
                    }
                    // Set only in add mode, after every request has been sent, so the select
                    // dialog can read it.
                    mbContainerAdded = true;
                }

                // Closes only after an edit or add has been handed over; each failed check above
                // returns with the dialog still open.
                dismiss();
            }
        });
    }

    /**
     * Restores type, weight and dimensions in the fields; the box takes them only on Add.
     */
    private void setDefaultBoxValues() {
        // With no default box, confirming Defaults does nothing. The description field is never
        // changed here.
        if (moDefaultBox != null) {
            mPkgType.setText(moDefaultBox.PkgType);
            mPkgWeight.setText(String.valueOf(moDefaultBox.Weight));
            mPkgXcms.setText(String.valueOf(moDefaultBox.XCMS));
            mPkgYcms.setText(String.valueOf(moDefaultBox.YCMS));
            mPkgZcms.setText(String.valueOf(moDefaultBox.ZCMS));
        }
    }
}
