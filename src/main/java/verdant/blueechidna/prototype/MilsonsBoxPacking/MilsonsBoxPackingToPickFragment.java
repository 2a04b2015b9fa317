package verdant.blueechidna.prototype.MilsonsBoxPacking;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.FreightMapping;
import verdant.blueechidna.prototype.R;

/**
 * Lists the sales order's freight mappings, narrowed by the search box (typed or scanned). Tapping
 * a mapping opens the edit dialog to add a copy of it to the picked list.
 */
public class MilsonsBoxPackingToPickFragment extends ListFragment
{
	/** The adapter's own list: the filtered view of the parent's freight mappings. */
	private ArrayList<FreightMapping> mItems = new ArrayList<FreightMapping>();
	
	private Button mClearButton;
	private EditText mSearchText;
	private ListView mListView;
	private ToPickAdapter mAdapter;
	
	private MilsonsBoxPackingBoxSelectionActivity mParent;
	
	protected void setParent(MilsonsBoxPackingBoxSelectionActivity parent)
	{
		mParent = parent;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.milsons_box_packing_to_pick_fragment, container, false);
		
		mSearchText = (EditText) layout.findViewById(R.id.box_packing_to_pick_pkg_type);
		// Every change to the text runs a search, including setSearchText and the clear button.
		mSearchText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s)
			{
				doSearch();
			}
		});
		
		mClearButton = (Button) layout.findViewById(R.id.box_packing_to_pick_clear_button);
		if (mClearButton != null)
		{
			mClearButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mSearchText.setText("");
				}
			});
		}
		
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		mListView = getListView();
		
		if (mParent == null) { return; }
		
		View vwHeader = View.inflate(mParent, R.layout.milsons_box_packing_to_pick_list_header, null);
		// The header takes list position 0, so item positions are one higher than adapter indexes.
		mListView.addHeaderView(vwHeader);
		
		mAdapter = new ToPickAdapter(mParent, R.layout.milsons_box_packing_to_pick_list_item, mItems);
		mListView.setAdapter(mAdapter);
		
		// the freight mappings may have arrived before this view existed
		doSearch();
	}
	
	/**
	 * Ignored before onCreateView. Otherwise it triggers a search, so a scanned stock code can open
	 * the edit dialog directly.
	 */
	public void setSearchText(String text)
	{
		if (mSearchText != null)
		{
			mSearchText.setText(text);
		}
	}
	
	/**
	 * Shows the mappings whose stock code contains the search text (ignoring case); all of them when
	 * it is empty. A stock code equal to the text opens the edit dialog for it at once.
	 */
	private void doSearch()
	{
		if (mAdapter == null || mParent == null) { return; }
		
		ArrayList<FreightMapping> filteredItems = new ArrayList<FreightMapping>();
		FreightMapping exactMatch = null;
		
		final String searchText = mSearchText.getText().toString();
		
		for (FreightMapping m : mParent.getFreightMappings())
		{
			if (searchText.length() == 0)
			{
				filteredItems.add(m);
			}
			else if (m.Stockcode != null && m.Stockcode.toUpperCase().contains(searchText.toUpperCase()))
			{
				filteredItems.add(m);
				
				if (exactMatch == null && m.Stockcode.equals(searchText))
				{
					exactMatch = m;
				}
			}
		}
		
		mAdapter.clear();
		mAdapter.addAll(filteredItems);
		mAdapter.notifyDataSetChanged();
		
		if (exactMatch != null)
		{
			openEditDialog(exactMatch.Clone());
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		if (position > 0)
		{
			// a copy, so the quantity set in the dialog never changes the to-pick list
			openEditDialog(mAdapter.getItem(position - 1).Clone());
		}
	}
	
	private void openEditDialog(FreightMapping mapping)
	{
		MilsonsBoxPackingEditDialog dialog = new MilsonsBoxPackingEditDialog();
		dialog.setup(mParent, mapping, 0);
		dialog.show(this.getFragmentManager(), "MilsonsBoxPackingToPickFragment");
	}
	
	public ArrayAdapter<FreightMapping> getAdapter()
	{
		return mAdapter;
	}
	
	/**
	 * Rows show a mapping's stock code and description.
	 */
	private static class ToPickAdapter extends ArrayAdapter<FreightMapping>
	{
		private Context mContext;
		
		public ToPickAdapter(Context context, int resource, List<FreightMapping> objects)
		{
			super(context, resource, objects);
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			if (rowView == null)
			{
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.milsons_box_packing_to_pick_list_item, parent, false);
			}
			
			TextView stockcodeTV = (TextView) rowView.findViewById(R.id.milsons_box_packing_to_pick_list_item_stockcode_label);
			TextView descTV = (TextView) rowView.findViewById(R.id.milsons_box_packing_to_pick_list_item_desc_label);
			
			if (stockcodeTV != null)
			{
				stockcodeTV.setText(getItem(position).Stockcode);
			}
			
			if (descTV != null)
			{
				descTV.setText(getItem(position).Description);
			}
			
			return rowView;
		}
	}
}
