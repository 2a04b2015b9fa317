package verdant.blueechidna.prototype.MilsonsBoxPacking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.FreightMapping;
import verdant.blueechidna.prototype.R;

/**
 * Holds the freight lines picked for the sales order. Tapping a line opens the edit dialog to
 * change or remove it; Save writes all lines to the order. Lines may be added before the view
 * exists (the order's existing freight lines arrive while the activity starts).
 */
public class MilsonsBoxPackingPickedFragment extends ListFragment
{
	private ArrayList<FreightMapping> mItems = new ArrayList<FreightMapping>();
	
	private ListView mListView;
	private MilsonsBoxPackingPickedAdapter mAdapter;
	
	private MilsonsBoxPackingBoxSelectionActivity mParent;
	
	protected void setParent(MilsonsBoxPackingBoxSelectionActivity parent)
	{
		mParent = parent;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.milsons_box_packing_picked_fragment, container, false);
		
		Button saveButton = (Button) layout.findViewById(R.id.box_packing_picked_list_save_button);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mParent.saveFreightLinesToExo(mItems);
			}
		});
		
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		mListView = getListView();
		
		if (mParent == null) { return; }
		
		View vwHeader = View.inflate(mParent, R.layout.milsons_box_packing_picked_list_header, null);
		// The header takes list position 0, so item positions are one higher than adapter indexes.
		mListView.addHeaderView(vwHeader);
		
		mAdapter = new MilsonsBoxPackingPickedAdapter(mParent, R.layout.milsons_box_packing_picked_list_item, mItems);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		mAdapter.setSelectedPosition(position);
		
		if (position > 0)
		{
			MilsonsBoxPackingEditDialog dialog = new MilsonsBoxPackingEditDialog();
			dialog.setup(mParent, mAdapter.getItem(position - 1), 1);
			dialog.show(this.getFragmentManager(), "MilsonsBoxPackingPickedFragment");
		}
	}
	
	/**
	 * With mergeDuplicates the quantity is added to a line of the same stock code, if there is
	 * one; otherwise the mapping is added as a new line. Without it the mapping is a line already
	 * edited in place, so the list is only refreshed.
	 */
	public void addOrUpdateFreightMapping(FreightMapping mapping, boolean mergeDuplicates)
	{
		boolean done = false;
		
		if (mergeDuplicates)
		{
			for (FreightMapping item : mItems)
			{
				if (item.Stockcode != null && item.Stockcode.equals(mapping.Stockcode))
				{
					item.Quantity += mapping.Quantity;
					done = true;
					break;
				}
			}
		}
		else
		{
			done = mItems.contains(mapping);
		}
		
		if (!done)
		{
			mItems.add(mapping);
		}
		
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes the line last tapped (the one the edit dialog was opened for).
	 */
	protected void removePickedLine()
	{
		// The selected position counts the header, so 0 means nothing to act on.
		if (mAdapter != null && mAdapter.getSelectedPosition() > 0)
		{
			mItems.remove(mAdapter.getItem(mAdapter.getSelectedPosition() - 1));
			mAdapter.setSelectedPosition(0);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public MilsonsBoxPackingPickedAdapter getAdapter()
	{
		return mAdapter;
	}
}
