/*
 * Shows the picked lines of one works order in a list and lets the user un-pick a line through a
 * contextual action bar. Call setOrder before onActivityCreated, which builds the adapter from the
 * order's picked items. A long press on a row marks that row expanded in the adapter and starts
 * the action mode. The un-pick action hands the adapter's expanded line to the hosting
 * WorksOrdersSystemPickingActivity. addItem and removeItem change the adapter's list in place and
 * refresh the rows.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import verdant.blueechidna.prototype.DataModels.WorksOrder;
import verdant.blueechidna.prototype.DataModels.WorksOrderItem;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class WorksOrdersSystemPickedFragment extends ListFragment {

	/**
	 * Shared settings instance; getView uses its decimal format for the picked quantities.
	 */
	private ApplicationSettings as = ApplicationSettings.Instance();	
	private WorksOrder mOrder;
	/**
	 * Not null while the contextual bar is showing. The long-press listener checks it so that a
	 * second bar cannot start, and onDestroyActionMode sets it back to null.
	 */
	private ActionMode mActionMode;
	private ListView mListView;
	
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	        MenuInflater inflater = mode.getMenuInflater();
	        inflater.inflate(R.menu.picked_menu, menu);
	        return true;
	    }

	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        // Returning false tells the framework the menu was not changed after inflation.
	        return false;
	    }

	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	    	// getExpanded returns the long-pressed row, because OnItemLongClickListener calls
	    	// setExpanded on that position before it starts this mode.
	    	if (item.getItemId() == R.id.action_un_pick)
	    	{
	    		((WorksOrdersSystemPickingActivity)getActivity()).unPickItem(mAdapter.getExpanded());
	    		// Finishing the mode calls onDestroyActionMode, which clears mActionMode so that a
	    		// later long press can open a new bar.
	    		mode.finish();
	    		return true;
	    	}
	    	else
	    		return false;
	    }

	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	        mActionMode = null;
	    }
	    
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.works_orders_picked_fragment, container, false);
					
    	return view;
    }

    @Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
    
    @Override
   	public void onActivityCreated(Bundle savedInstanceState) {

       	super.onActivityCreated(savedInstanceState);
        
        // Starts from an empty list, so the adapter still gets a list when setOrder was not called
        // before this point.
        SortedArrayList<WorksOrderItem> data = new SortedArrayList<WorksOrderItem>();
        if (mOrder != null)
        	data = mOrder.getPickedItems();
    
        // The base adapter keeps the list it is given as mItems, so addItem and removeItem below
        // edit this same list.
        mAdapter =  new WorksOrderPickedAdapter(getActivity(), R.layout.works_order_picked_list_item, data);
        setListAdapter(mAdapter);
        
        mListView = getListView();
        mListView.setItemsCanFocus(true);
        registerForContextMenu(mListView);
		
        
   	}

    public void setOrder(WorksOrder order)
    {
    	mOrder = order;
    }

    public WorksOrderPickedAdapter getAdapter()
    {
    	return mAdapter;
    }

    /**
     * Duplicates are detected with contains, which relies on WorksOrderItem.equals. insertSorted
     * keeps the list in its sorted order rather than appending.
     */
    public void addItem(WorksOrderItem item)
    {
    	//if list already contains this item then don't add it
    	if (!mAdapter.getItems().contains(item))
    	{
    		mAdapter.getItems().insertSorted(item);
    		mAdapter.notifyDataSetChanged();
    	}
    }
    
    public void removeItem(WorksOrderItem item)
    {
    	// remove(Object) drops the first equal element; if the item is absent the list is
    	// unchanged but the rows are still refreshed.
    	mAdapter.getItems().remove(item);
    	mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Only drops the reference; a bar that is still on screen is not finished by this call.
     */
    public void destroyActionMode()
    {
    	mActionMode = null;

    }
    
    private WorksOrderPickedAdapter mAdapter;
    
    public class WorksOrderPickedAdapter extends WorksOrdersSystemPickingArrayAdapter {
	    
    	public WorksOrderPickedAdapter(Context context, int textViewResourceId, SortedArrayList<WorksOrderItem> objects) {
	        super(context, textViewResourceId, objects);
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
        
	        if (v == null || v.getId() != R.layout.works_order_picked_list_item) {
	            LayoutInflater vi;
	            vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.works_order_picked_list_item, null);
	            
	        }
	        
	        // A new listener is made on every bind so that a recycled row view carries its current
	        // position, not the position it had before.
	        OnItemLongClickListener longClick = new OnItemLongClickListener(position);
	        v.setOnLongClickListener(longClick);
	        
	        
	        WorksOrderItem item = mItems.get(position);
	        
			if (item != null) {
				
				int color = getResources().getColor(R.color.white);
				
				TextView location = (TextView) v.findViewById(R.id.location);
				TextView stockcode = (TextView) v.findViewById(R.id.stockcode);
				TextView desc = (TextView) v.findViewById(R.id.description);
				TextView picked = (TextView) v.findViewById(R.id.picked);
				
				
				if (location != null) 
				{					
					// If multi-bin is enabled in config, or the stock item is batch or serial
					// tracked, the order's multi-bin manager supplies the location text. Otherwise
					// the line's single bincode is shown. The white text colour is set only in the
					// bincode branch.
					boolean multiBinLocation = ConfigSettingsManager.getInstance().getEnableMultibin() 
							|| item.getStockItem().isBatchTracked() 
							|| item.getStockItem().isSerialTracked();
					
					// handles multi-bin locations and/or serial/batch
					if (multiBinLocation)
						location.setText(mOrder.getMultiBinListManager().getStockDescriptionForOrder(item.getStockCode(), MultibinOrderTypeEnum.WORKS_ORDER, mOrder.getBackEndId()));					
					else
					{
						location.setText(item.getBincode());
						location.setTextColor(color);
					}	
				}
				
				if (stockcode != null)
				{
					stockcode.setText(String.valueOf(item.getStockCode()));
				}
				
				if (desc != null) 
				{
					desc.setText(item.getDescription());
					desc.setTextColor(color);
				}
				
				if (picked != null) 
				{
					// Shows picked against the total to pick, both in the settings decimal format,
					// for example "3 of 10".
					picked.setText(as.getDecimalFormatBillomat().format(item.getPickedQty()) + " of " + as.getDecimalFormatBillomat().format(item.getTotalAmountToPickQtyBillomat()));
					picked.setTextColor(color);
						
				}
				
			}

			

			
	            return v;
	    }
		
	}

	private class OnItemLongClickListener implements View.OnLongClickListener
	{
	    private int mPosition;

	    OnItemLongClickListener(int position)
	    {
	        mPosition = position;
	    }
	    
	    @Override
		public boolean onLongClick(View v) {
		
	    	// Returns false when a bar is already open, so this long press is not consumed and no
	    	// second mode starts.
	    	if (mActionMode != null) {
	            return false;
	        }
	    	
	    	// Marks only this position expanded and collapses every other line. Passing false
	    	// means the selection did not come from a barcode scan.
	    	mAdapter.setExpanded(mPosition, false);

	        mListView.setSelection(mPosition);
		
	    	mActionMode = getActivity().startActionMode(mActionModeCallback);
	    	
	        return true;
		}
	    
			
		
	}

	

	
	
}
