/*
 * A full-screen dialog lists the packing boxes from the application data so the user can choose
 * one to add as a container. setParent must be called before the activity is created, because the
 * header, data and adapter are only built when a parent is set. The search field filters the list
 * by type after every edit. An exact barcode match opens the edit dialog at once. Tapping a row or
 * matching a barcode opens an edit dialog in add mode for that box. When that edit dialog closes
 * after adding a container, this picker closes too.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.Utility.DismissDialogFragment;
import verdant.blueechidna.prototype.Utility.DismissDialogListener;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class AeroBoxPackingSelectBoxDialog extends DialogFragment
{
	private AeroBoxPackingMainActivity mParent;
	private AeroBoxPackingSelectBoxAdapter mAdapter;
	private ListView mListView;
	private EditText mSearchText;
	private Button mClearButton;
    
    private ArrayList<PackingBox> mItems;
	
    private ApplicationData appData;
    public AeroBoxPackingSelectBoxDialog() { }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
    {
        View v = inflater.inflate(R.layout.aero_box_packing_to_pick_fragment, container, false);      
        
        // This title only shows on dialog styles that display a title bar.
        getDialog().setTitle("Add Container");
        
        mListView = (ListView)v.findViewById(R.id.box_packing_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1,int position,long arg3) 
            {
                // Position 0 is the list header
                if (position > 0)
                {
                    // The header takes ListView position 0, so list position 1 is adapter index 0.
                    PackingBox orderToPallet = mAdapter.getItem(position - 1);
                    
                    // A row tap passes a Clone() of the box, whereas a barcode match in doSearch
                    // passes the listed box itself.
                    openEditDialog(orderToPallet.Clone());
                }
            }
        });

        mSearchText = (EditText)v.findViewById(R.id.box_packing_to_pick_pkg_type);
        mSearchText.addTextChangedListener(new TextWatcher() {	
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) 
            {
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
            @Override
            public void afterTextChanged(Editable editable) 
            {
            	// Re-run the search after every text change
            	doSearch();
            }
        });
        // The clear button is optional in the layout; without it only manual editing resets the
        // filter.
        mClearButton = (Button) v.findViewById(R.id.box_packing_to_pick_clear_button);
        if (mClearButton != null)
        {
        	mClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Setting empty text already fires the watcher's search; the explicit call
                	// runs it again over the full list.
                	mSearchText.setText("");
                	doSearch();
                }
            });
        }
        return v;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        mListView.setItemsCanFocus(true);
        
        // Header, data and adapter are set up only when setParent ran earlier. mParent supplies
        // the inflation context and the application that holds the box list.
        if (mParent != null)
        {
        	View header = View.inflate(mParent, R.layout.aero_box_packing_to_pick_list_header, null);
			// Passing false for isSelectable makes the header unclickable, which the position > 0
			// check in the click handler relies on.
			mListView.addHeaderView(header, null, false);
        	
            appData = ((ScannerSettingsApplication) mParent.getApplicationContext()).getAppData();
            mItems = appData.getPackingBoxList();
            
            mAdapter = new AeroBoxPackingSelectBoxAdapter(getActivity(), R.layout.aero_box_packing_to_pick_list_item, mItems);
            mListView.setAdapter(mAdapter);
        }
    }
    
    @Override
    public void onResume() {
        // The window is resized to fill the screen on every resume, before the base class resumes.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }
    
    public AeroBoxPackingSelectBoxAdapter getAdapter()
    {
        return mAdapter;
    }
    
    protected void setParent(AeroBoxPackingMainActivity parent)
    {
    	this.mParent = parent;
    }
    
    private void doSearch()
    {
    	// The box list is fetched again on every search, so changes to the application data show
    	// up in the next filter.
    	mItems = appData.getPackingBoxList();
    	ArrayList<PackingBox> items = new SortedArrayList<PackingBox>();

        String search = mSearchText.getText().toString();

        // An empty search shows all boxes.
        if (search.length() == 0)
        {
            items.addAll(mItems);
        }
        else
        {
             for (PackingBox obj : mItems)
             {
                 // The type is matched as a case-insensitive substring, so "ctn" matches
                 // "CTN-LARGE". The barcode is checked only when the type does not match, and it
                 // must equal the search text exactly, case included.
                 if (obj.PkgType.toUpperCase().contains(search.toUpperCase()))
                 {
                     items.add(obj);
                 }
                 else if(obj.Barcode != null && obj.Barcode.equals(search))
                 {
                	 items.add(obj);
                	 
                	 // A barcode hit opens the edit dialog right away and ends the loop. The list
                	 // then shows the type matches found before it plus that box.
                	 openEditDialog(obj);
                	 
                	 break;
                 }
            }
        }

        // The adapter's whole contents are replaced with the filtered results.
        mAdapter.clear();
        mAdapter.addAll(items);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Opens the edit dialog in add mode for the given box.
     */
	private void openEditDialog(PackingBox item)
	{
    	FragmentManager fm = getFragmentManager();
    	AeroBoxPackingEditDialog editDialog = new AeroBoxPackingEditDialog();
    	// The listener lets this picker close itself once the edit dialog has added a container.
    	editDialog.setOnDismissListener(new MyDismissDialogListener());
    	editDialog.setupAddMode(mParent, item);
        editDialog.show(fm, "BoxPackingToPickFragment");
    }
	
	/**
	 * Receives the edit dialog's dismissal and decides whether the picker should close too.
	 */
	class MyDismissDialogListener implements DismissDialogListener
	{
		@Override
		public void onDismissDialog(DismissDialogFragment dialog) 
		{
			AeroBoxPackingEditDialog d = (AeroBoxPackingEditDialog)dialog;
			
			// If the edit dialog is closed without adding a container, the picker stays open so
			// another box can be chosen.
			if (d.isContainerAdded())
			{
				dismiss();
			}
		}
	}
}
