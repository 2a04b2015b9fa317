package verdant.blueechidna.prototype;

import android.content.Context;
import android.widget.ArrayAdapter;

import verdant.blueechidna.prototype.DataModels.DATransferRequest;
import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

/**
 * mItems is the same list given to ArrayAdapter, so changes to it are what the list shows.
 */
public class DATransferRequestsSystemPickingArrayAdapter extends ArrayAdapter<DATransferRequestItem> { 
		
	protected SortedArrayList<DATransferRequestItem> mItems;
		
	public DATransferRequestsSystemPickingArrayAdapter(Context context, int resource, SortedArrayList<DATransferRequestItem> items)
	{
		super(context, resource, items);
		mItems = items;

   }
	
	/**
	 * Inserts lines one at a time through insertSorted. Nothing here calls notifyDataSetChanged.
	 */
	public void addAll(SortedArrayList<DATransferRequestItem> items)
	{
		for (int i=0; i<items.size(); i++)
		{
			mItems.insertSorted(items.get(i));
		}
	}

	public int getItemPos(OrderItem item) {
		if (mItems != null) {
			for (int i = 0; i < mItems.size(); i++) {
				// Matches by equals, whereas getPosition below matches by identity.
				if (item.equals(mItems.get(i))) {
					return i;
				}
			}
		}

		return -1;
	}

	public SortedArrayList<DATransferRequestItem> getItems() 
	{
		return mItems;
	}
	
	public DATransferRequestItem getItem(int pos)
	{
		return mItems.get(pos);
	}
	
	public int getCount()
	{
		return mItems.size();
	}
	
    public int getPosition(DATransferRequestItem item)
    {
        for (int i=0; i<mItems.size(); i++)
        {
            if (item == mItems.get(i))
                return i;
        }

        return -1;
    }
    
	public long getItemId(int index)
	{
		// The id is the position, so an id changes whenever lines are reordered.
		return index;
	}
	
	public DATransferRequestItem findItemByBarcode(char[] code) {            
        String barcode = CommonUtils.stripLineFeeds(new String(code));

        // A barcode is matched only against the expanded line. Null is returned when no line is
        // expanded or the code does not match.
        DATransferRequestItem expandedItem = getExpanded();
        if (expandedItem != null && expandedItem.getStockItem().isBarcode(barcode) == true)
        {
        	return expandedItem;
        }

        return null;
    }
	
	public DATransferRequestItem getExpanded()
	{
		if (mItems == null)
			return null;
		
		for (int i=0; i<mItems.size(); i++)
		{
			if (mItems.get(i) != null && mItems.get(i).isExpanded() == true)
				return mItems.get(i);
		}
		
		return null;
	}
	
	public void clearExpanded()
	{
		for (int i=0; i<mItems.size(); i++)
		{
			mItems.get(i).setExpanded(false);
		}
	}
	
	/**
	 * Afterwards only the line at position is expanded, whatever bExpanded holds. An out-of-range
	 * position collapses every line.
	 */
	public void setExpanded(int position, boolean bExpanded)
	{
		for (int i=0; i<mItems.size(); i++)
		{
			DATransferRequestItem item = mItems.get(i);
			if (i == position)
			{
				item.setExpanded(true);
				
				// Fetches the image only when downloads are enabled, the stock item has no
				// picture, and the line has a URL. The context must be the picking activity.
				if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer() 
					&& (item.getStockItem().getPictureBase64() == null || item.getStockItem().getPictureBase64().length() == 0)
					&& (item.getPictureURL() != null && item.getPictureURL().length() > 0))
				{
					((DATransferRequestsSystemPickingActivity)getContext()).getStockImage(item.getStockCode());
				}
			}
			else
			{
				item.setExpanded(false);
			}
		}
	}
	
	//
	//  Adds a line into the order such that all lines for the same multi bin are 
	//  together.
	//
	public void sortOrderLines(DATransferRequestItem item, DATransferRequest order)
	{
		//  Remove the item first.
		mItems.remove(item);

		((ScannerSettingsApplication)getContext().getApplicationContext()).getAppData();

		// item is placed before the first line with a higher bin code, or the same bin and a
		// higher stock code, or the same bin and stock code and a line id at least its own.
		// Example: with bins A1 and B2, a line in A5 lands between them. item.mSelectedMultiBin
		// must not be null.
		SortedArrayList<DATransferRequestItem> newList = new SortedArrayList<DATransferRequestItem>();

		boolean bItemAdded = false;

		for (DATransferRequestItem curItem : mItems)
		{
			if (bItemAdded == false)
			{
				//  Look up the next stocked bin for lines that have none selected yet.
				if (curItem.mSelectedMultiBin == null)
				{
					// This assigns a bin to a line that has none, but only for lines checked
					// before item is placed.
					curItem.mSelectedMultiBin = ((DATransferRequestsSystemPickingActivity)getContext())
							.getMultiBinListManager().getNextStockedBin(curItem.getStockCode(), null, "");
				}

				///////////////////////////////////////////////////////////////////////////
				//  NOTE:  Start of multi bin picking sort code
				///////////////////////////////////////////////////////////////////////////
				if (curItem.mSelectedMultiBin != null)
				{
					if (curItem.mSelectedMultiBin.Bincode.compareTo(item.mSelectedMultiBin.Bincode) > 0)
					{
						//  Insert the line before the line in the order with a bin code higher.
						newList.add(item);
						bItemAdded = true;
					}
					else if (curItem.mSelectedMultiBin.Bincode.compareTo(item.mSelectedMultiBin.Bincode) == 0)
					{
						if (curItem.getStockCode().compareTo(item.getStockCode()) > 0)
						{
							//  Insert the line before the line in the order with a stock code higher.
							newList.add(item);
							bItemAdded = true;
						}
						else if (curItem.getStockCode().compareTo(item.getStockCode()) == 0) 
						{
							if (curItem.getTransferLineId() >= item.getTransferLineId())
							{
								//  Insert the line before the line in the order with a line number higher.
								newList.add(item);
								bItemAdded = true;
							}
						}
					}
				}
				///////////////////////////////////////////////////////////////////////////
			}

			newList.add(curItem);
		}

		//  Add to the end of the list.
		if (bItemAdded == false)
			newList.add(item);

		// The list is rebuilt in the order built above, keeping lines of the same bin together.
		mItems.clear();
		mItems.addAll(newList);
	}
}
