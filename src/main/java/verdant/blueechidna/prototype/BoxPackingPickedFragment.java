/*
 * Keeps the list of boxes the user has picked for packing, shown under a header row, and turns
 * that list into totals for the summary. The host activity must call setParent before
 * onActivityCreated; otherwise the header, the application data reference and the adapter are
 * never set up, and later calls find a null adapter. Edits come back through
 * addOrUpdatePackingBox. The activity can reset or remove the row last tapped, and getSummary
 * walks the same list that the adapter shows.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BoxPackingSummaryDataModel;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PackingBoxWithQuantity;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class BoxPackingPickedFragment extends ListFragment {

	private ApplicationData      appData;
	private ArrayList<PackingBox> mItems;
	
	private ListView                 mListView;
	private BoxPackingToPickAdapter mAdapter;
	
	private BoxPackingBoxSelectionActivity mParent;
	
	/**
	 * Next code handed to a newly added box. Codes start at 1 and only grow, so a code of 0 or
	 * less on an incoming box marks it as not yet in this list.
	 */
	private int mLastUniqueCode = 1;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mListView = getListView();
		mListView.setItemsCanFocus(true);
		 
		if (mParent == null) { return; }		
		
		//setup the header
		View vwHeader = View.inflate(mParent, R.layout.box_packing_to_pick_list_header, null);
		mListView.addHeaderView(vwHeader);
		
		//Get reference to the application data, then associate a new array list of items with it
        appData = ((ScannerSettingsApplication)mParent.getApplicationContext()).getAppData();
        // The picked list starts empty and is created here, unlike the to-pick list, which takes
        // its list from the application data.
        mItems = new ArrayList<>();
        
    	mAdapter = new BoxPackingToPickAdapter(	getActivity(), // Activity    
		    									R.layout.box_packing_to_pick_list_item, // Row layout
		    									mItems);
              
    	mListView.setAdapter(mAdapter); 
	}
	
	protected void setParent(BoxPackingBoxSelectionActivity parent) {
		this.mParent = parent;
	}
	
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.box_packing_picked_fragment, container, false);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// The recorded position counts the header as row 0, so tapping the header stores 0, which
		// the other methods read as no selection.
		mAdapter.setSelectedPosition(position);
		
		if (position > 0) {
			BoxPackingEditDialog dialog = new BoxPackingEditDialog();
			// Subtract one to skip the header: position 1 is the first box in the adapter.
			dialog.setup(mParent, mAdapter.getItem(position - 1), 1); 	
			dialog.show(this.getFragmentManager(), "MilsonsBoxPackingToPickFragment");
		}
         
	}
	
	public void addOrUpdatePackingBox(PackingBox box) {
		
		boolean done = false;
		
		// A positive code means the box already came from this list, so only its weight and
		// dimensions are overwritten; its type, description and barcode stay as they were.
		if(box.UniqueCode > 0) { 
			
			for (PackingBox item : mItems ) {
				
				if (item.UniqueCode == box.UniqueCode) {
					
					item.Weight = box.Weight;
					item.XCMS 	= box.XCMS;
					item.YCMS 	= box.YCMS;
					item.ZCMS 	= box.ZCMS;				
					
					done = true;
					break;
				}
			}
		}
		
		if (!done){
			// Adds a new object rather than the one passed in, copying its fields and assigning
			// the next code. For example, the first two boxes added get codes 1 and 2.
			PackingBox newBox = new PackingBox();
			
			newBox.PkgType		= box.PkgType;
			newBox.PkgDesc		= box.PkgDesc;
			newBox.Weight		= box.Weight;
			newBox.XCMS			= box.XCMS;
			newBox.YCMS 		= box.YCMS;
			newBox.ZCMS 		= box.ZCMS;
			newBox.Barcode		= box.Barcode;
			newBox.UniqueCode 	= mLastUniqueCode;
			mLastUniqueCode++;
			
			mItems.add(newBox);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	protected void setDefaultBoxValues() {
		
		if (mAdapter.getSelectedPosition()>0) { 
			PackingBox box = mAdapter.getItem(mAdapter.getSelectedPosition() - 1); 
			
			// Restores the selected box's weight and dimensions from the first catalogue entry
			// with the same type; if no entry matches, the box is left unchanged.
			for (PackingBox type : appData.getPackingBoxList()) {
				
				if (box.PkgType.equals(type.PkgType)) {
					
					box.Weight 	= type.Weight;
					box.XCMS 	= type.XCMS;
					box.YCMS 	= type.YCMS;
					box.ZCMS 	= type.ZCMS;
					
					mAdapter.notifyDataSetChanged();
					break;
				}		
			}
		}
	}
	
	protected void removePickedLine() {
		
		if (mAdapter.getSelectedPosition()>0) { 
			// Position minus one maps the selected row past the header to its list item.
			mItems.remove(mAdapter.getItem(mAdapter.getSelectedPosition() - 1)); 
			mAdapter.notifyDataSetChanged();
		}		
	}
	
	public BoxPackingToPickAdapter getAdapter() {
		return mAdapter;
	}
	
	public BoxPackingSummaryDataModel getSummary() {
		BoxPackingSummaryDataModel response = new BoxPackingSummaryDataModel();
		
		response.TotalBoxes = mItems.size();
		
		for (PackingBox oBox : mItems) {
			
			response.TotalWeight += oBox.Weight;
			// Dimensions are multiplied as given. For example, 30 x 20 x 10 adds 6000 to the cubic
			// total, which the summary screen divides by one million.
			response.TotalCubic  += ( oBox.XCMS * oBox.YCMS * oBox.ZCMS );
			
			// Boxes are grouped by PackingBoxWithQuantity.equals: the count of the first matching
			// entry goes up by one, and only when nothing matches is a new entry with quantity 1
			// added.
			boolean bFound = false;
			
			//search through the current boxes of this type and see if we can add to that
			for (PackingBoxWithQuantity oBoxWQ : response.maPackingBoxInfo) {
				if (oBoxWQ.equals(oBox)) { 
					bFound = true;
					oBoxWQ.miQuantity++;
					break;
				}
			}	
			
			//This type of box hasn't been encountered before, so create a new entry for it
			if (bFound == false) {
				PackingBoxWithQuantity oBoxInfo = new PackingBoxWithQuantity(oBox, 1);
				response.maPackingBoxInfo.add(oBoxInfo);
			}
		}
			
        return response;
	}
	

}
