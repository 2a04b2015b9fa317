/*
 * Shows the order number, box count, total weight and volume from a summary handed in by the host
 * activity, and hands that summary back to the activity to save as a PDF. refreshData writes to
 * text views created in onCreateView, so it can only run after the view exists. setParent must be
 * called before the save button is pressed.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.apache.http.impl.client.DefaultHttpClient;

import verdant.blueechidna.prototype.DataModels.BoxPackingSummaryDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;

public class BoxPackingSummaryFragment extends Fragment {
	
	private BoxPackingBoxSelectionActivity mParent;
	private DefaultHttpClient hc;
	private BaseRequestDataModel mBaseRequestDataModel;
	private TextView mOrderNumber;
	private TextView mTotalCount;
	private TextView mTotalWeight;
	private TextView mTotalCubic;
	private Button   mSavePdfButton;
	
	private BoxPackingSummaryDataModel mSummary;
		
	protected static ProgressDialog mProgressDialog;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View layout = inflater.inflate(R.layout.box_packing_summary_fragment, container, false);
		
		
		mOrderNumber = (TextView)layout.findViewById(R.id.box_packing_summary_pgk_order_number);
		mTotalCount  = (TextView)layout.findViewById(R.id.box_packing_summary_pgk_count);
		mTotalWeight = (TextView)layout.findViewById(R.id.box_packing_summary_pgk_weight);
		mTotalCubic  = (TextView)layout.findViewById(R.id.box_packing_summary_pgk_cubic);
		
		mSavePdfButton = (Button) layout.findViewById(R.id.box_packing_summary_pgk_save_pdf_button);
		mSavePdfButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSavePdf();
			}
		});
		
        return layout;
	}
	
	private void doSavePdf() {
		// Passes whatever summary refreshData last stored; before the first refresh this is null.
		mParent.savePDF(mSummary);
	}
	
	protected void setParent(BoxPackingBoxSelectionActivity parent) {
		this.mParent = parent;
	}
	
	 public void refreshData(BoxPackingSummaryDataModel summary) {
		 mSummary = summary;
		 
		 // Concatenating with an empty string turns each numeric value into its default text form.
		 mOrderNumber.setText("" + mSummary.OrderNumber);
		 mTotalCount.setText("" + mSummary.TotalBoxes);
		 mTotalWeight.setText("" + mSummary.TotalWeight);
		 
		 // For example, a total of 6000 is shown as 0.006.
		 double cubic = mSummary.TotalCubic;
		 
		 //Convert cubic centimetres to cubic metres
		 mTotalCubic.setText(""  + (cubic / 1000000.00)); 
	 }
	

}
