/*
 * Shows an editable list of courier packing entries and hands the edited list back to the calling
 * activity as a result. The list shown comes from the "courierPackingList" extra, which onResume
 * binds to a fresh adapter; the add button grows the list through that adapter. Back and Submit
 * both store the spinner position and an entered flag in the CourierInfo preferences. They then
 * return the adapter's list and the spinner position with result code ADD_PACKAGING_RESULT before
 * finishing.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.CourierPackingDetailsModel;

public class CourierPackingDetails extends BaseScanningFragmentActivity {
	
	 Button mAddButton;
	 Button mSubmitButton;
	 ListView mCourierListView ;
	 ArrayList < CourierPackingDetailsModel > mCourierDetailsList;
	 int mCourierSpinnerPositon = 0 ;
	 /**
	  * Result code set by both Back and Submit; the caller must check for this value rather than
	  * RESULT_OK.
	  */
	 final int ADD_PACKAGING_RESULT= 112;
	 private CourierPackingAdapter mAdapter;
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.courier_packing_details);
		Intent intent =  getIntent();
		mCourierSpinnerPositon = intent.getIntExtra("freightSpinnerPosition", 0);
		mCourierDetailsList = (ArrayList < CourierPackingDetailsModel >)intent.getSerializableExtra("courierPackingList");
		 mCourierListView = (ListView) findViewById(R.id.courier_packing_list);
		 mAddButton = (Button) findViewById(R.id.courier_packing_list_add_btn);
		 mSubmitButton = (Button) findViewById(R.id.courier_packing_list_submit_btn);
		 // The list read from the intent above is replaced here by a new list holding one blank
		 // entry; onResume, which runs after onCreate, rebinds the list view to the intent's list.
		 mCourierDetailsList = new ArrayList <CourierPackingDetailsModel>();
		 mCourierDetailsList.add(new CourierPackingDetailsModel());
		 mAdapter = new CourierPackingAdapter(CourierPackingDetails.this,R.id.courier_packing_list,mCourierDetailsList);
		 mCourierListView.setAdapter(mAdapter);
		
		// Add a header to your ListView
		 LayoutInflater inflater = getLayoutInflater();
		 ViewGroup header = (ViewGroup)inflater.inflate(R.layout.courier_packing_details_list_header, mCourierListView, false);
		 // The header is added as non-selectable, so taps on it are not treated as item clicks.
		 mCourierListView.addHeaderView(header, null, false);
		 
		 mAddButton.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View view) {
				  mAdapter.addCourierPackingItem();
			  }
			});
		 mSubmitButton.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View view) {
				  submitPackingDetails();
			  }
			});
		 
    }
	
	 @Override
		public void onResume()
		{
			super.onResume();
			// Rebuild the adapter from the packing list passed in the intent.
			mCourierDetailsList  = (ArrayList < CourierPackingDetailsModel >)getIntent().getSerializableExtra("courierPackingList");
			// This runs on every resume, so each return to the foreground rebuilds the adapter
			// from the original intent extra, replacing edits not yet handed back.
			mAdapter = new CourierPackingAdapter(CourierPackingDetails.this,R.id.courier_packing_list,mCourierDetailsList);
			mCourierListView.setAdapter(mAdapter);
		}
	
	/* (non-Javadoc)
	 * @see verdant.blueechidna.prototype.BaseScanningFragmentActivity#doScannedData(char[])
	 */
	@Override
	protected boolean doScannedData(char[] scanData)
	{
		// Scans are reported as handled, but their data is ignored.
		return true;
	}
	
	private ArrayList <CourierPackingDetailsModel> saveCourierPackingDetails()
	{
		return mAdapter.getCourierPackingList();
		
	}
	
@Override
	public void onBackPressed()
	{
	  // Save the packing details in the shared preference
	  SharedPreferences lastCourierDataPreference = this.getSharedPreferences("CourierInfo",Context.MODE_PRIVATE);
	    Editor editor = lastCourierDataPreference.edit();
	 	editor.putInt("courierspinnerposition", mCourierSpinnerPositon);
	 	editor.putBoolean("iscouriersentered", true);
	 	// commit writes synchronously, so the values are stored before the activity finishes.
	 	editor.commit();
	 	
	 	
		Intent intent = new Intent(CourierPackingDetails.this, PickingSystemPickingActivity.class);
		// Send the updated courierDetails back to the caller
		intent.putExtra("courierPackingList",  saveCourierPackingDetails());
		intent.putExtra("freightSpinnerPosition", mCourierSpinnerPositon);
		setResult(ADD_PACKAGING_RESULT, intent);
		finish();
		
	}
	
/**
 * Same steps as onBackPressed, so a change to the saved preferences or returned extras must be
 * made in both.
 */
public void submitPackingDetails()
	{
	
	// Save the packing details in the shared preference
	  SharedPreferences lastCourierDataPreference = this.getSharedPreferences("CourierInfo",Context.MODE_PRIVATE);
	    Editor editor = lastCourierDataPreference.edit();
	    editor.putInt("courierspinnerposition", mCourierSpinnerPositon);
	 	editor.putBoolean("iscouriersentered", true);
	 	editor.commit();
	 	
		Intent intent = new Intent(CourierPackingDetails.this, PickingSystemPickingActivity.class);
		// Send the updated courierDetails back to the caller
		intent.putExtra("courierPackingList",  saveCourierPackingDetails());
		intent.putExtra("freightSpinnerPosition", mCourierSpinnerPositon);
		
		setResult(ADD_PACKAGING_RESULT, intent);
		finish();

	}
}
