/*
 * Lists the catalogue of packing box types from the application data under a header row and lets
 * the user filter it by typed or scanned text. Each change to the search field reruns doSearch,
 * which rebuilds the adapter's contents. A tapped row or an exact barcode match opens the edit
 * dialog for that box. The host activity must call setParent before onActivityCreated, because the
 * adapter and the application data are only set up when a parent is present.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class BoxPackingToPickFragment extends ListFragment {

	private ApplicationData       appData;
	private ArrayList<PackingBox> mItems;
		
	private Button                  mClearButton;
	private EditText                mSearchText;
	private ListView                mListView;
	private BoxPackingToPickAdapter mAdapter;
	
	private BoxPackingBoxSelectionActivity mParent;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mListView = getListView();
		mListView.setItemsCanFocus(true);
		 
		if (mParent == null) { return; }		
		
		//setup the header
		View vwHeader = View.inflate(mParent, R.layout.box_packing_to_pick_list_header, null);
		mListView.addHeaderView(vwHeader);
		
		//Get reference to the application data, then associate the list of items with it
        appData = ((ScannerSettingsApplication)mParent.getApplicationContext()).getAppData();
        // Assigns the application's packing box list itself rather than building a new one, so the
        // adapter starts with every catalogue entry.
        mItems = appData.getPackingBoxList();
        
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
		View layout = inflater.inflate(R.layout.box_packing_to_pick_fragment, container, false);

		mSearchText = (EditText)layout.findViewById(R.id.box_packing_to_pick_pkg_type);
		mSearchText.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {	  }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {}
	        @Override
	        public void afterTextChanged(Editable s) {
	        	// Runs after every edit, including text set by setSearchText or by the clear
	        	// button, so typing or scanning filters the list immediately.
	        	doSearch();
	        }
	    });
		
		mClearButton = (Button)layout.findViewById(R.id.box_packing_to_pick_clear_button);
		if(mClearButton!=null) {
			mClearButton.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		mSearchText.setText("");
	        		doSearch();
	        	}
	        });
		}
		 
        return layout;
	}
	
	/**
	 * Does nothing before the view exists; otherwise setting the text triggers the search through
	 * the watcher.
	 */
	public void setSearchText(String text) {		
		if (mSearchText!=null){
			mSearchText.setText(text); 
		}	
	}
	
	private void doSearch() {
		
		// Reads the list from the application data again on each search instead of relying on the
		// field.
		mItems = appData.getPackingBoxList();
		
		ArrayList<PackingBox> filteredItems = new SortedArrayList<PackingBox>();
		
		final String searchText = mSearchText.getText().toString();
		
		//If there's no search text, just add all items
		if (searchText.length() == 0) {
			filteredItems.addAll(mItems);
		} else {
			//Iterate through the list of items, checking whether the
			//package type contains the search text (ignoring case)
			//or the barcode matches it exactly.
			for ( PackingBox p : mItems ) {
				
				// Matching ignores case, so searching "box" keeps a type "SMALLBOX". The type is
				// checked first, so a box whose type matches is never checked by barcode.
				if (p.PkgType.toUpperCase().contains(searchText.toUpperCase())) {
					filteredItems.add(p);
				} //if the barcode matches exactly, open the pack input dialog directly
				else if (p.Barcode != null) {
				
					// The barcode must equal the whole search text, case included. The first such
					// box ends the loop and opens its dialog straight away, so later boxes are not
					// examined.
					if (p.Barcode.equals(searchText)) {
						filteredItems.add(p);
						openEditDialog(p);
						break;
					}
				}
			}
		}

		//Delete the current items in the adapter and replace them with the filtered list
		//and refresh the view
		mAdapter.clear();
		mAdapter.addAll(filteredItems);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		if (position > 0) {
			// Position 0 is the header, so position minus one indexes the adapter. The dialog
			// receives the result of Clone() rather than the adapter's entry, unlike the barcode
			// path, which passes the entry itself.
			openEditDialog(mAdapter.getItem(position - 1).Clone() );
		}
	}
	
	private void openEditDialog(PackingBox p) {
				
		BoxPackingEditDialog dialog = new BoxPackingEditDialog();
		// The third argument is 0 here, while the picked list's call passes 1.
		dialog.setup(mParent, p, 0);
		dialog.show(this.getFragmentManager(), "MilsonsBoxPackingToPickFragment");
	}
	
	public BoxPackingToPickAdapter getAdapter() {
		return mAdapter;
	}
	

}
