/*
 * Shows a dialog for changing an order line's quantity. newInstance stores the line and order
 * sequence numbers and the current quantity in the arguments, and onCreateDialog reads them back
 * and shows the current value. On OK it parses the entry, rounds it to four decimals and hands it
 * to the hosting activity, which must implement OnEditOrderQuantityCompleteListener because it is
 * cast to that type.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ToPickEditOrderedQtyDialogFragment extends DialogFragment {

    private static final String ORDER_QTY = "orderedQty";
    private static final String LINE_SEQNO = "lineSeqNo";
    private static final String ORDER_SEQNO = "orderSeqNo";
    private Double orderedQty;
    private OnEditOrderQuantityCompleteListener mListener;
    private Dialog dialog;
    private int mLineSeqNo, mOrderSeqNo;
    
	/**
	 * The framework recreates the fragment through this empty constructor, so the arguments
	 * bundle, not fields, carries the state.
	 */
	public ToPickEditOrderedQtyDialogFragment(){};
	
    public static ToPickEditOrderedQtyDialogFragment newInstance(OnEditOrderQuantityCompleteListener listener, int lineSeqNo,
                                                                    int orderSeqNo, double orderQty)
    {
        ToPickEditOrderedQtyDialogFragment fragment = new ToPickEditOrderedQtyDialogFragment();
        Bundle args = new Bundle();
        args.putDouble(ORDER_QTY, orderQty);
        args.putInt(LINE_SEQNO, lineSeqNo);
        args.putInt(ORDER_SEQNO, orderSeqNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        // If the activity does not implement the listener interface, this cast throws
        // ClassCastException.
        mListener = (OnEditOrderQuantityCompleteListener)getActivity();
        
    	orderedQty  = getArguments().getDouble(ORDER_QTY);
    	mLineSeqNo = getArguments().getInt(LINE_SEQNO);
    	mOrderSeqNo = getArguments().getInt(ORDER_SEQNO); 

    	dialog = new Dialog(getActivity());
        dialog.setTitle("Edit Ordered Quantity");

        dialog.setContentView(R.layout.to_pick_edit_order_qty_dialog);
        final EditText newQuantity = (EditText) dialog.findViewById(R.id.to_pick_change_order_qty_dialog_edit_txt);
        TextView currQuantity = (TextView) dialog.findViewById(R.id.to_pick_change_order_qty_dialog_current_txt);
        currQuantity.setText(String.format(getResources().getConfiguration().locale, orderedQty.toString()));
        
        if(getArguments() != null)
        {
            orderedQty = getArguments().getDouble(ORDER_QTY);
        }

        final Button cancelButton = (Button) dialog.findViewById(R.id.to_pick_change_order_qty_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        final Button okButton = (Button) dialog.findViewById(R.id.to_pick_change_order_qty_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	double newQty;
				try
				{
					// An empty or non-numeric entry makes the click return early, leaving the
					// dialog open with no message.
					newQty = Double.parseDouble(newQuantity.getText().toString());
				}
				catch(Exception e)
				{
					return;
				}
            	BigDecimal decimal = BigDecimal.valueOf(newQty);
            	// Rounds half up to four places, so an entry of 2.34565 becomes 2.3457.
            	decimal = decimal.setScale(4, RoundingMode.HALF_UP);
        		onConfirmPressed(mLineSeqNo, mOrderSeqNo, decimal);
            }
        });

        return dialog;
    }
    
    /**
     * Reports and dismisses only while a listener is attached; after onDetach clears it, pressing
     * OK does nothing.
     */
    public void onConfirmPressed(int lineSeqNo, int orderSeqNo, BigDecimal qty)
    {
        if (mListener != null)
        {
            mListener.onEditOrderQuantityComplete(lineSeqNo, orderSeqNo, qty);
    	    dialog.dismiss();
        }
    }

    @Override
    public void onDetach()
	{
        super.onDetach();
        mListener = null;
    }
    
    public interface OnEditOrderQuantityCompleteListener
	{
        public void onEditOrderQuantityComplete(int lineSeqNo, int orderSeqNo, BigDecimal qty);
    }
}
