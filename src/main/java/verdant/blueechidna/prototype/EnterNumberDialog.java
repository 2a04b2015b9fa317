/*
 * Shows a dialog that reads a number from the user, checks it against an optional maximum and
 * passes it to a listener. The caller sets the title, maximum, parent activity and listener
 * through the setters before the dialog is shown. onCreateView inflates the layout, and
 * onActivityCreated then applies the title and wires the two buttons. Validation messages go
 * through the parent's showAlert. Only Cancel closes the dialog itself.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

public class EnterNumberDialog extends DialogFragment {

    private View view;
    private EditText txtNumber;

    /**
     * -1.0 means no limit. Any other value is an inclusive upper bound: with a maximum of 10,
     * entering 10 is accepted and 10.5 raises an alert.
     */
    private double mMax = -1.0;
    private OnEnterNumberCompleteListener mListener;
    /**
     * Every validation message is shown through this activity, so it must be set before the user
     * taps OK.
     */
    private BaseFragmentActivity parent;
    private String mTitle;

    public void setMax(double max){
        mMax = max;
    }

    public void setParent(BaseFragmentActivity parent){
        this.parent = parent;
    }

    public void setTitle(String title){
        mTitle = title;
    }

    public void setListener(OnEnterNumberCompleteListener listener){
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.enter_number_dialog, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is applied only if setTitle ran before the fragment reached this callback.
        if (mTitle != null){
            getDialog().setTitle(mTitle);
        }

        // The views are looked up here, after onCreateView has stored the inflated root in view.
        txtNumber = view.findViewById(R.id.enter_number_edit_quantity);

        Button ok = view.findViewById(R.id.enter_number_btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text shows the same alert as text that cannot be parsed.
                if(txtNumber.getText().toString() != null && txtNumber.getText().length() > 0) {
                    double number;
                    try {
                        number = Double.parseDouble(txtNumber.getText().toString());
                    } catch (NumberFormatException e) {
                        parent.showAlert("You must enter a number");
                        return;
                    }
                    // The sentinel check lets negative or very large values through when no
                    // maximum was set.
                    if (number > mMax && mMax != -1.0) {
                        parent.showAlert("You have entered more than the maximum amount allowed");
                    }else {
                        // OK never calls dismiss, so the dialog stays open after a valid entry
                        // unless the listener closes it.
                        mListener.OnEnterNumberComplete(number);
                    }
                }else{
                    parent.showAlert("You must enter a number");
                }
            }
        });

        Button cancel = view.findViewById(R.id.enter_number_btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnEnterNumberCompleteListener {
        public void OnEnterNumberComplete(double quantity);
    }
}
