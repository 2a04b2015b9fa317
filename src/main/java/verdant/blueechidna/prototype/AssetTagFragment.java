/*
 * Shows a dialog where the user types or scans an asset tag for one order line, checks it against
 * the serial-tracking mode, and passes an accepted tag to a registered OnAssetTagResult callback
 * before dismissing itself. newInstance stores the mode flags, the line and the serial list on the
 * fragment before it is shown. onCreateView then wires the text box, OK, Cancel and the keyboard
 * Done action to doProcessEnteredAssetTag. mAssetTag is the shared state: the text watcher keeps
 * it equal to the box, and setSerialNumber writes it directly for scanned input. A rejected tag
 * either closes the dialog quietly, when nothing was entered, or shows an alert with an error
 * sound and keeps the dialog open.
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

public class AssetTagFragment extends DialogFragment {
    /**
     * Fields are set directly on the new instance. orderLine must be non-null because onCreateView
     * reads its stock code for the dialog title.
     */
    public static AssetTagFragment newInstance(EModuleType parentType, boolean serialTrackIn, boolean serialTrackInternal, boolean serialTrackOut, OrderLine orderLine, SortedArrayList<String> avaliableSerialNumbers) {
        AssetTagFragment frag = new AssetTagFragment();
        frag.meParentType = parentType;
        frag.mSerialTrackIn = serialTrackIn;
        frag.mSerialTrackInternal = serialTrackInternal;
        frag.mSerialTrackOut = serialTrackOut;
        frag.mOrderLine = orderLine;
        frag.mAvaliableSerialNumbers = avaliableSerialNumbers;
        return frag;
    }
    /**
     * Handles a scanned serial, and does nothing until onCreateView has set the edit text. With
     * multiple-serial scanning enabled the box is left untouched and only mAssetTag changes. The
     * value is then validated and, if accepted, returned through the callback at once.
     */
    public void setSerialNumber(String serialNumber)
    {
        if( mSerialNumberEditText != null ) {
            mAssetTag = serialNumber;
            ConfigSettingsManager oConfig = ConfigSettingsManager.getInstance();
            if( oConfig.multipleSerialNumberScanningEnabled() == false) {
                mSerialNumberEditText.setText(mAssetTag);
            }
            doProcessEnteredAssetTag();
        }
    }
    /**
     * Identifies which screen opened the dialog; it is stored in meParentType.
     */
    public enum EModuleType
    {
        eScanPack,
        ePicking
    }
    private BaseFragmentActivity mPickingActivity;
    protected AssetTagFragment mAssetTagFragment;
    private Button mCancelButton;
    private Button mOkButton;
    private OnAssetTagResult mDialogResult;
    private ListView mSerialNumberList;
    private SerialTrackingAdapter mSerialTrackingAdapter;
    private boolean          mSerialTrackIn;
    private boolean          mSerialTrackInternal;
    private boolean          mSerialTrackOut;
    private OrderLine mOrderLine;
    /**
     * The current tag. The text watcher keeps it in step with the edit box, and setSerialNumber
     * also writes it.
     */
    public String              mAssetTag;
    protected Calendar          mExpiryDate;
    /**
     * Serials read by validateSerialNumber; whether a match accepts or rejects a tag depends on
     * the tracking flags.
     */
    private SortedArrayList<String> mAvaliableSerialNumbers;
    private EModuleType meParentType;
    private TextView mItemCountText;
    private TextView mAssetTagLabel;

    private EditText mSerialNumberEditText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View view = inflater.inflate(R.layout.asset_tag_dialog, container);
        mAssetTagFragment = this;
        mAssetTagLabel = (TextView) view.findViewById(R.id.asset_tag_dialog_serial_number_label);

        mOkButton     = (Button) view.findViewById(R.id.asset_tag_dialog_ok_button);
        mCancelButton = (Button) view.findViewById(R.id.asset_tag_dialog_cancel_button);

        mSerialNumberEditText = (EditText) view.findViewById(R.id.asset_tag_dialog_serial_number_edit);
        mItemCountText = (TextView) view.findViewById(R.id.asset_tag_dialog_item_count);

        // The host must be a BaseFragmentActivity; doProcessEnteredAssetTag uses it to show
        // alerts.
        mPickingActivity = (BaseFragmentActivity)getActivity();
        getDialog().setTitle(mOrderLine.getStockCode());
        // Runs before the text watcher is attached, so copying a preset mAssetTag into the box
        // does not pass through the watcher.
        updateDisplay();

        if( mAssetTagLabel != null)
        {
            mAssetTagLabel.setText("Asset Tag: ");
        }

        mSerialNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including setText calls made in code, overwrites mAssetTag, so
                // clearing the box also clears the tag.
                mAssetTag = s.toString();
            }
        });


        mSerialNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    doProcessEnteredAssetTag();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });

        if( mOkButton != null )
        {
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doProcessEnteredAssetTag();
                }
            });
        }

        if( mCancelButton != null )
        {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog without calling the result callback.
                    mAssetTagFragment.dismiss();
                }
            });
        }

        if( mSerialNumberList != null ) {
            mSerialTrackingAdapter = new SerialTrackingAdapter(getActivity(), R.layout.serial_tracking_list_item,
                    mAvaliableSerialNumbers);

            mSerialNumberList.setAdapter(mSerialTrackingAdapter);

            mSerialNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                    // get the selected item text from ListView
                    String selectedItem = (String) parentAdapter.getItemAtPosition(position);

                    if( mSerialNumberEditText != null) {
                        mSerialNumberEditText.setText(selectedItem);
                    }
                }
            });

            // Long-press removal is offered only when tracking is out-only, the mode in which a
            // new tag must not match any listed serial.
            if( mSerialTrackIn == false && mSerialTrackOut )
            {
                mSerialNumberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                        showRemoveSerialDialog(position);
                        // Consuming the long press stops the ordinary item click from also firing.
                        return true;
                    }
                });
            }
        }

        return view;
    }

    /**
     * Puts the chosen serial into the box, which also sets mAssetTag through the watcher, then
     * asks for confirmation; each button only closes the confirmation dialog.
     */
    public void showRemoveSerialDialog(int position )
    {
        // get the selected item text from ListView
        final String selectedItem = (String) mSerialNumberList.getItemAtPosition(position);

        mSerialNumberEditText.setText( selectedItem);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to unpick serial number: " + selectedItem +"?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Swaps in a new adapter built on the given list, which later validation also uses. It then
     * clears the box, which resets mAssetTag to an empty string through the watcher.
     */
    public void updateSerialList( SortedArrayList<String> avaliableSerialNumbers)
    {
        mAvaliableSerialNumbers = avaliableSerialNumbers;

        mSerialTrackingAdapter = new SerialTrackingAdapter(getActivity(), R.layout.serial_tracking_list_item,
                mAvaliableSerialNumbers);
        mSerialNumberList.setAdapter(mSerialTrackingAdapter);
        mSerialTrackingAdapter.notifyDataSetChanged();

        if( mSerialNumberEditText != null)
        {
            mSerialNumberEditText.setText("");
        }
    }

    /**
     * Empty input or the placeholder label counts as giving up and closes the dialog. Any other
     * rejected tag shows an alert and plays the pick-error sound, leaving the dialog open for
     * another try.
     */
    private void doProcessEnteredAssetTag()
    {
        if( validateSerialNumber() == false )
        {
            if( mAssetTag == null || mAssetTag.length() == 0 ||
                    mAssetTag.equals(getResources().getString(R.string.serial_tracking_dialog_required_label)))
            {
                mAssetTagFragment.dismiss();
                return;
            }

            mPickingActivity.showAlert("A valid Asset Tag is Required. If the stock item has no asset tag please press the cancel button");
            CommonUtils.getInstance().playSound(getActivity().getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
            return;
        }
        completeProcessingEnteredAssetTag();
    }

    /**
     * Passes the tag to the callback if one was registered, then closes the dialog; with no
     * callback the tag is dropped.
     */
    public void completeProcessingEnteredAssetTag()
    {
        mAssetTag = mAssetTag;
        if( mDialogResult != null )
        {
            mDialogResult.finish(mAssetTag);
        }
        dismiss();
    }
    /**
     * Must be called before the user confirms, or the tag never reaches the caller.
     */
    public void setAssetTagDialogResult(OnAssetTagResult dialogResult)
    {
        mDialogResult = dialogResult;
    }

    public interface OnAssetTagResult
    {
        public void finish( String assetTag );
    }
    /**
     * Rejects an empty tag or the placeholder text first. With tracking both in and out, the tag
     * must appear in the list: for a list of A1 and B2, B2 passes and C3 fails. With tracking out
     * only, the tag must not appear, so B2 fails and C3 passes. Every other flag combination
     * rejects.
     */
    private Boolean validateSerialNumber()
    {
        if( mAssetTag == null || mAssetTag.length() == 0 || mAssetTag.equals(getResources().getString(R.string.serial_tracking_dialog_required_label)))
        {
            return false;
        }

        if( mSerialTrackIn == true && mSerialTrackOut == true )
        {
            for( String serialNo : mAvaliableSerialNumbers )
            {
                if( mAssetTag.equals(serialNo) )
                {
                    return true;
                }
            }
            return false;
        }

        if( mSerialTrackIn == false && mSerialTrackOut == true )
        {
            for( String serialNo : mAvaliableSerialNumbers )
            {
                if( mAssetTag.equals(serialNo) )
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Copies a non-empty mAssetTag into the box only when the two differ, avoiding a redundant
     * setText.
     */
    private void updateDisplay()
    {
        if (mSerialNumberEditText != null) {
            if ((mAssetTag != null) && (mAssetTag.length() > 0)) {
                if( mSerialNumberEditText.getText().toString().equals(mAssetTag) == false) {
                    mSerialNumberEditText.setText(mAssetTag);
                }
            }
        }
    }
}
