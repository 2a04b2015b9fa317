/*
 * Fragment that lists candidate destination bins for a stock transfer and lets the user tap one or
 * search for one by name. The owning NewMultibinStockTransferActivity has to call setParent before
 * the view is created, because inflating the header, building the adapter, showing alerts and
 * reporting a choice all go through parent. Bins are supplied with setBins and displayed by
 * updateBinList, which rebuilds the adapter over the current list. A tap, or an automatic pick
 * when updateBinList(true) finds exactly one bin, is reported through parent.selectOtherBin.
 * Searches are handed to parent.getStockTransferBinList.
 */
package verdant.blueechidna.prototype;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class NewMultibinStockTransferToBinFragment extends Fragment
{


	private NewMultibinStockTransferActivity parent;

	/**
	 * Starts as an empty list so updateBinList can check its size before setBins has been called.
	 */
	private ArrayList<Bin> mBins = new ArrayList<>();

	private ListView mStockTransferBinListView;
	private MultiBinStockTransferBinListAdapter mAdapter;
	private Button mSearchButton;
	private EditText mSearchEdit;
	private TextView mBinListText;
	private StockItemSummary stockItemSummary;
	private ApplicationData.UsageType usageType;
	
	
	
	
	protected MultiBinStockTransferBinListAdapter getAdapter()
	{
		return mAdapter;
	}
	
	protected void setUsageType(ApplicationData.UsageType usageType)
	{
		this.usageType = usageType;
	}
	
	/**
	 * Stores the caller's list reference; the screen changes only when updateBinList is called
	 * afterwards.
	 */
	protected void setBins(ArrayList<Bin> bins)
	{
		this.mBins = bins;
	}
	
	protected ArrayList<Bin> getBins()
	{
		return this.mBins;
	}
	
	protected void setStockItem(StockItemSummary stockItemSummary)
	{
		this.stockItemSummary = stockItemSummary;
	}
	

	protected void setParent(NewMultibinStockTransferActivity parent)
	{
		this.parent = parent;
	}

	// If the stock item has only 1 bin available in the list and selectIfSingle is set,
	// that bin is selected straight away.
	protected void updateBinList(boolean selectIfSingle)
	{
		// The list view exists only after onCreateView, so an earlier call skips the adapter but
		// can still auto-select below.
		if (mStockTransferBinListView != null)
		{

			mAdapter = new MultiBinStockTransferBinListAdapter(parent, R.layout.multibin_stock_transfer_bin_list_item, mBins);

			mStockTransferBinListView.setAdapter(mAdapter);
		}

		// Example: with exactly one bin and selectIfSingle true, that bin goes straight to
		// parent.selectOtherBin with no tap; with two bins, or with false, nothing is chosen.
		if (mBins.size() == 1 && selectIfSingle)
			parent.selectOtherBin(mBins.get(0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.multibin_stock_transfer_bin_list, container, false);

		mStockTransferBinListView = (ListView) v.findViewById(R.id.multibin_stock_transfer_bin_list);

		// Set up the header
		View header = View.inflate(parent, R.layout.multibin_stock_transfer_bin_list_header, null);
		// The header takes list position 0, which shifts every bin row down by one position.
		mStockTransferBinListView.addHeaderView(header);

		mStockTransferBinListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// Reading through the ListView rather than mAdapter accounts for the header
				// offset; a tap on the header returns null, which the check below ignores.
				Bin bin = (Bin) mStockTransferBinListView.getItemAtPosition(position);
				if (bin != null)
					parent.selectOtherBin(bin);
			}
		});

		
		// Set up the text box and button to search for bins
		
		mSearchButton = (Button) v.findViewById(R.id.multibin_stock_transfer_select_bin_ok_button);
		
		mSearchEdit = (EditText) v.findViewById(R.id.multibin_stock_transfer_select_bin_edit);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		    {
		        // Only the keyboard's Done action starts a search; returning false for other
		        // actions leaves them to default handling.
		        if (actionId == EditorInfo.IME_ACTION_DONE)
		        {
					doSearchButtonOnClick(mSearchEdit.getText().toString(), false);
					return true;
		        }
		        return false;
		    }
		});
		

		if (mSearchButton != null)
		{
			
			mSearchButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					doSearchButtonOnClick(mSearchEdit.getText().toString(), false);
				}
			});
		}
		
		// "Select receiving bin" label, set here in client code
		mBinListText = (TextView) v.findViewById(R.id.multibin_stock_transfer_select_bin_label2);
		// Sets the label text in code, overriding any text in the layout.
		mBinListText.setText("Please select a bin to transfer to");
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		super.onActivityCreated(savedInstanceState);

		// Fills the list with bins set before the activity existed, but never auto-selects at this
		// point.
		updateBinList(false);
	}

	/**
	 * Both callers pass false for unbinnedOnly, and the value is forwarded unchanged to the
	 * parent's query.
	 */
	private void doSearchButtonOnClick(String search, boolean unbinnedOnly)
	{

		// Hide keyboard
		if (parent != null && parent.getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) parent.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View currentFocus = parent.getCurrentFocus();
			if (currentFocus != null)
			{
				IBinder iBinder = currentFocus.getWindowToken();
				if (iBinder != null)
				{

					imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}

		// Kick off the query if the search text is not empty
		if (search.length() < 1)
		{
			// Only a truly empty string is rejected; text made only of spaces still goes on to the
			// query.
			parent.showAlert("Please enter a bin name.");
		}
		else
		{
			
			// Reads the edit box again rather than using search; the two match because both
			// callers pass the box's current text.
			parent.getStockTransferBinList(mSearchEdit.getText().toString(), unbinnedOnly, false);

		}
	}


}
