/*
 * A dialog that records damaged stock for one picked line and reports the result back through a
 * listener. setParams must run before the dialog is shown, because onActivityCreated reads the
 * parent, the stock values and the reasons that it stores. onCreateView inflates the layout, and
 * onActivityCreated fills the labels and the reason spinner and wires the buttons. OK checks that
 * a reason is chosen and that the quantity lies in the allowed range. It then calls
 * OnDamagedStockComplete and dismisses the dialog. Cancel only dismisses it.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class DamagedStockDialog extends DialogFragment{
	private BaseFragmentActivity mParent;
	private OnDamagedStockCompleteListener mListener;
	private String mStockcode;
	private String mDescription;
	private double mQuantity;
	private TextView mTxtStockcode;
	private TextView mTxtDescription;
	private TextView mTxtQuantity;
	private Spinner mSpnReason;
	private Button mBtnOk;
	private Button mBtnCancel;
	private ArrayAdapter<String> mReasonsAdapter;
	private ArrayList<String> mReasons = new ArrayList<String>();
	private View view;
	/**
	 * Sentinel value that stays in place until the spinner reports a selection. OK refuses to
	 * continue while it still holds this text.
	 */
	private String mSelectedReason = "Not Selected";
	
	/**
	 * The callback receives the stockcode, the validated damaged quantity and the reason text
	 * chosen in the spinner.
	 */
	public interface OnDamagedStockCompleteListener {
        public void OnDamagedStockComplete(String stockcode,double quantity, String reason);
    }
	
	public void setParams(BaseFragmentActivity parent, OnDamagedStockCompleteListener listener, String stockcode, String description,double quantity, ArrayList<String> reasons){
		mParent = parent;
		mListener = listener;
		mStockcode = stockcode;
		mDescription = description;
		mQuantity = quantity;
		
		// Clearing before copying means a repeated setParams call replaces the reasons instead of
		// appending to them. The spinner adapter later wraps this same list.
		mReasons.clear();
		mReasons.addAll(reasons);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.damaged_stock_dialog, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getDialog().setTitle("Damaged Stock");
		
		mTxtStockcode = (TextView)view.findViewById(R.id.damaged_stock_stockcode_value);
		mTxtDescription = (TextView) view.findViewById(R.id.damaged_stock_description_value);
		mSpnReason = (Spinner)view.findViewById(R.id.damaged_stock_reason_value);
		mTxtQuantity = (TextView) view.findViewById(R.id.damaged_stock_quantity_value);
		
		mTxtStockcode.setText(mStockcode);
		mTxtDescription.setText(mDescription);
		// The quantity text starts as the picked quantity in Double.toString form, so 5 is shown
		// as "5.0". OK re-parses whatever text the view holds when it is pressed.
		mTxtQuantity.setText(Double.toString(mQuantity));
		
		mReasonsAdapter = new ArrayAdapter<String>(mParent,  R.layout.spinner_item_large, mReasons);
		mReasonsAdapter.setDropDownViewResource(R.layout.spinner_item_large);
		mSpnReason.setAdapter(mReasonsAdapter);
		mSpnReason.setSelection(0);
		mSpnReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {
				mSelectedReason = (String) mSpnReason.getSelectedItem();
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mBtnOk = (Button)view.findViewById(R.id.damaged_stock_btn_ok);
		mBtnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View clickedView) {
				// The check compares text, so a reasons list that contains "Not Selected" as an
				// entry is also refused when that entry is chosen.
				if(mSelectedReason.equals("Not Selected")){
					mParent.showAlert("You must select a reason");
				}else{
					try{
						// Empty or non-numeric text throws here and is reported by the catch block
						// with the same message as an out-of-range value.
						double damagedQuantity = Double.parseDouble(mTxtQuantity.getText().toString());
						
						// Accepted values satisfy 0 < quantity ≤ picked. With 5.0 picked, 0 and 6
						// are refused, while 2.5 and 5 pass.
						if(damagedQuantity <= 0 || damagedQuantity > mQuantity)
							mParent.showAlert("You must enter a positive quantity that cannot exceed the picked quantity of " + mQuantity);
						else{
							mListener.OnDamagedStockComplete(mStockcode, damagedQuantity, mSelectedReason);
							dismiss();
						}
						
					}catch(Exception e){
						// The try block also encloses the listener call and dismiss, so an
						// exception thrown from either shows this quantity message and leaves the
						// dialog open.
						mParent.showAlert("You must enter a positive quantity that cannot exceed the picked quantity of " + mQuantity);
					}
				}
			}
		});
		
		mBtnCancel = (Button)view.findViewById(R.id.damaged_stock_btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View clickedView) {
				dismiss();
			}
		});
	}
}
