/*
 * Shows a date picker dialog that starts on a given date, or on today when none is given, and
 * passes the chosen date to a callback. newInstance stores the listener and the start date before
 * the dialog is built. onCreateDialog opens the dialog on the stored day, month and year.
 * onDateSet builds a new Calendar from the picked values and hands it to the listener.
 */
package verdant.blueechidna.prototype;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class GoodsReceiptedDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private Calendar mCalendar;
    private OnCompleteListener mListener;


    public interface OnCompleteListener {
        void OnComplete(Calendar date);
    }

    public static GoodsReceiptedDatePickerFragment newInstance(OnCompleteListener listener, Calendar startDate) {
        GoodsReceiptedDatePickerFragment f = new GoodsReceiptedDatePickerFragment();
        f.setListener(listener);
        f.setDate(startDate);
        return f;
    }

    /**
     * Only day, month and year are copied onto a Calendar for the current moment, so the time of
     * day stays at now. A null start date leaves today's date.
     */
    private void setDate(Calendar startDate) {
        mCalendar = Calendar.getInstance();
        if (startDate != null) {
            mCalendar.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH));
            mCalendar.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
            mCalendar.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
        }
    }

    private void setListener(OnCompleteListener listener) {
        mListener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment has no date set; the dialog restores the picked date from its own saved state.
        if (mCalendar == null) {
            setDate(null);
        }
        DatePickerDialog dp = new DatePickerDialog(getActivity(), this, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        return dp;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        // The picked date keeps the current time of day. The month passed in is zero-based,
        // matching Calendar.MONTH.
        Calendar selectedCal = Calendar.getInstance();

        selectedCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedCal.set(Calendar.MONTH, month);
        selectedCal.set(Calendar.YEAR, year);

        // The system rebuilds a recreated fragment without newInstance, so mListener can be null
        // there, and the pick is then not reported.
        if (mListener != null) {
            mListener.OnComplete(selectedCal);
        }
    }

}
