/*
 * Shows the goods-receipting session summary: order numbers, supplier and scanned, ordered,
 * previously scanned and exception totals. It also holds an optional notes box and a submit
 * button. All values come from the hosting activity, which is cast to
 * GoodsReceiptedPickingActivity. refreshData runs on every resume and looks up and fills the views
 * again. Submitting disables the button and hands the notes to the activity's doSubmit. The
 * activity can turn the button back on with enableSubmitButton.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import verdant.blueechidna.prototype.DataModels.User;

public class GoodsReceiptedSummaryFragment extends Fragment {
    /**
     * The elapsedRealtime of the last accepted submit tap, in milliseconds. It starts at 0, so the
     * first tap passes.
     */
    private long mLastClickTime = 0;
    protected User mUser;
    private ApplicationSettings applicationSettings;
    private TextView mNotesLabel;
    private EditText mNotes;
    private Button mSubmitButton;
    private String mNotesText;


    /**
     * The settings singleton is taken once here. It supplies the decimal format used for every
     * total.
     */
    public GoodsReceiptedSummaryFragment()
    {
        applicationSettings = ApplicationSettings.Instance();
    }
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	return inflater.inflate(R.layout.goods_receipted_summary_fragment, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GoodsReceiptedPickingActivity pickingActivity = (GoodsReceiptedPickingActivity)getActivity();
        // Notes are read once here. refreshData keeps the field's current text and writes it back
        // on every resume.
        mNotesText = pickingActivity.getInwardsGoodsNotes();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	refreshData();   
    }
    
    /**
     * Joins the numbers with ", " and then drops the final two characters. For example, [101, 205]
     * becomes "101, 205", and an empty array gives "".
     */
    private String getOrdersString(int[] orderArray)
    {
        String result = "";
        for (int i = 0; i < orderArray.length; i++)
        {
            result += orderArray[i] + ", ";
        }
        if (result.length() > 0)
        {
            result = result.substring(0, result.length() -2);
        }
        return result;
    }

    public void refreshData()
    {
        TextView orderNumber = (TextView)getView().findViewById(R.id.goods_receipted_summary_order_number);
        TextView supplierName = (TextView)getView().findViewById(R.id.goods_receipted_summary_supplier_name);
        TextView totalPicked = (TextView)getView().findViewById(R.id.goods_receipted_summary_total_picked);
        TextView totalOrdered = (TextView)getView().findViewById(R.id.goods_receipted_summary_total_ordered);
        TextView totalPreviouslyPicked = (TextView)getView().findViewById(R.id.goods_receipted_summary_total_previously_picked);
        TextView totalExceptions = (TextView)getView().findViewById(R.id.goods_receipted_summary_total_exceptions);
        LinearLayout notesLayout = (LinearLayout)getView().findViewById(R.id.goods_receipted_summary_notes_layout);
        mNotesLabel = (TextView)getView().findViewById(R.id.goods_receipted_summary_notes_label);
        // Saves what is typed in the existing field before the field is looked up again, so a
        // resume keeps the user's notes. On the first call mNotes is null, and the text from
        // onActivityCreated is used.
        if (mNotes != null)
        {
            mNotesText = mNotes.getText().toString();
        }
        mNotes = (EditText)getView().findViewById(R.id.goods_receipted_summary_notes);

        if (ConfigSettingsManager.getInstance().getGoodsReceiptingSummaryNotesEnabled())
        {
            notesLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            notesLayout.setVisibility(View.GONE);
        }

        GoodsReceiptedPickingActivity pickingActivity = (GoodsReceiptedPickingActivity)getActivity();
        orderNumber.setText(getOrdersString(pickingActivity.getOrderNumbers()));
        supplierName.setText(pickingActivity.getSupplier());
        totalPicked.setText(applicationSettings.getDecimalFormat().format(pickingActivity.getTotalScanned()));
        totalOrdered.setText(applicationSettings.getDecimalFormat().format(pickingActivity.getTotalOrdered()));
        totalPreviouslyPicked.setText(applicationSettings.getDecimalFormat().format(pickingActivity.getTotalPreviouslyScanned()));
        totalExceptions.setText(applicationSettings.getDecimalFormat().format(pickingActivity.getTotalExceptions()));
        mNotes.setText(mNotesText);

        mSubmitButton = (Button)getView().findViewById(R.id.goods_receipted_summary_submit_button);
        // The listener is set again on every refresh, and mLastClickTime is shared across all of
        // them.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prevent double clicking
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                doSubmit();
            }
        });
    }

    private void doSubmit()
    {
        // The button stays disabled after the hand-off. Only enableSubmitButton turns it back on.
        disableSubmitButton();
        String notes = "";
        // When notes are turned off, an empty string is sent even if the field holds text.
        if (ConfigSettingsManager.getInstance().getGoodsReceiptingSummaryNotesEnabled())
        {
            notes = mNotes.getText().toString();
        }
        GoodsReceiptedPickingActivity pickingActivity = (GoodsReceiptedPickingActivity)getActivity();
        pickingActivity.doSubmit(notes);
    }

    /**
     * This and disableSubmitButton need refreshData to have run first, since mSubmitButton is
     * assigned there.
     */
    public void enableSubmitButton()
    {
        mSubmitButton.setEnabled(true);
    }

    public void disableSubmitButton()
    {
        mSubmitButton.setEnabled(false);
    }
    }
