/*
 * Base list adapter for works-order lines, backed by a SortedArrayList that it keeps as mItems. It
 * overrides the item lookups so that they read mItems directly. setExpanded marks one line as the
 * current line and clears the rest; getExpanded and findItemByBarcode read that line back.
 * sortOrderLines takes one line out and puts it back according to the bincode of its selected
 * multi-bin.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.WorksOrder;
import verdant.blueechidna.prototype.DataModels.WorksOrderItem;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class WorksOrdersSystemPickingArrayAdapter extends ArrayAdapter<WorksOrderItem>
{

	protected SortedArrayList<WorksOrderItem> mItems;

	public WorksOrdersSystemPickingArrayAdapter(Context context, int textViewResourceId, SortedArrayList<WorksOrderItem> objects)
	{
		super(context, textViewResourceId, objects);
		// The reference is stored as given, so callers of getItems change the adapter's data
		// directly and must call notifyDataSetChanged themselves.
		mItems = objects;
	}

	/**
	 * Each element goes in through insertSorted, so the result follows the list's sort order, not
	 * the order of items. No change notification is sent.
	 */
	public void addAll(SortedArrayList<WorksOrderItem> items)
	{
		for (int i = 0; i < items.size(); i++)
		{
			mItems.insertSorted(items.get(i));
		}
	}

	/**
	 * Matches with equals, whereas getPosition matches by identity. Returns -1 when nothing
	 * matches or mItems is null.
	 */
	public int getItemPos(OrderItem selectedItem){

		if(mItems!= null)
		{
			for ( int i = 0 ; i < mItems.size() ; i++)
			{
				if (selectedItem.equals(mItems.get(i)))
				{
					return i;
				}
			}

		}

		return -1;

	}



	public SortedArrayList<WorksOrderItem> getItems(){

		return mItems;

	}

	@Override
	public WorksOrderItem getItem(int position)
	{
		return this.mItems.get(position);
	}

	@Override
	public int getCount()
	{
		return this.mItems.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever lines are inserted or removed.
		return position;
	}

	@Override
	public int getPosition(WorksOrderItem item) {

		for ( int i = 0 ; i < mItems.size() ; i++)
		{
			// Identity comparison: an equal but distinct object gives -1.
			if (item == mItems.get(i))
				return i;
		}

		return -1;
	}

	/**
	 * Only the expanded line is tested. Another line with a matching barcode is not searched, and
	 * null is returned instead.
	 */
	public WorksOrderItem findItemByBarcode(String barcode)
	{

		// strip off any line feeds
		barcode = CommonUtils.stripLineFeeds(barcode);
		WorksOrderItem item = getExpanded();
		if (item != null && item.isBarcode(barcode))
			return item;
		else
			return null;
	}

	public WorksOrderItem getExpanded() {

		if(mItems==null){
			return null;
		}

		// check stock items
		for (int i = 0; i < mItems.size(); i++) {
			// Null entries are skipped; the first expanded line in list order is returned.
			if (mItems.get(i) == null)
				continue;
			else if (mItems.get(i).isExpanded())
				return mItems.get(i);
		}
		return null; // if the item can't be found return null
	}

	public void clearExpanded() {
		for (int i = 0; i < mItems.size(); i++)
		{
			mItems.get(i).setExpanded(false);
		}
	}

	public void setExpanded(int position, boolean fromBarcode) {

		for (int i = 0; i < mItems.size(); i++)
		{
			WorksOrderItem item = mItems.get(i);

			if (i == position)
			{
				item.setExpanded(true);

				// When server image download is enabled and the line has no picture data but does
				// have a URL, the hosting activity is asked to fetch the image. This cast requires
				// the adapter's context to be a WorksOrdersSystemPickingActivity.
				if( ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer())
				{
					Item stockItem = mItems.get(i).getStockItem();
					if( stockItem.PictureBase64 == null || stockItem.PictureBase64.length() == 0 )
					{
						if( stockItem.getPictureUrl() != null && stockItem.getPictureUrl().length() > 0 )
						{
							((WorksOrdersSystemPickingActivity)getContext()).getStockImage(stockItem.getStockCode());
						}
					}
				}

			}
			else
				item.setExpanded(false);


		}
	}


	/**
	 * When notes are enabled and the line has non-empty notes, they are shown in a non-cancelable
	 * dialog whose OK button only dismisses it.
	 */
	private void checkItemNotes(OrderItem item)
	{
		if(ConfigSettingsManager.getInstance().salesOrderNotesEnabled())
		{

			// show item notes, if available
			if (item.getNotes() != null && !item.getNotes().equals(""))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(item.getNotes())
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}

						});

				AlertDialog alert = builder.create();
				alert.show();

			}
		}

	}

	/**
	 * Removes item, then walks the remaining lines and puts item just before the first line whose
	 * selected bincode is equal or greater. If no line qualifies, item goes at the end. For
	 * example, with bincodes A1, B2, C3 and item at B1, item lands before B2. item must have a
	 * selected multi-bin whenever another line has one, because its bincode is dereferenced in the
	 * comparison.
	 */
	public void sortOrderLines(WorksOrderItem item, WorksOrder order)
	{
		boolean added = false;
		mItems.remove(item);

		SortedArrayList<WorksOrderItem> reInsertItems = new SortedArrayList<WorksOrderItem>();
		for (WorksOrderItem i : mItems)
		{
			if (!added)
			{
				if (i.getSelectedMultiBin() == null)
				{
					// Side effect: a line with no selected bin gets the order's next stocked bin.
					// This happens only for the lines visited before the insertion point is found.
					i.setSelectedMultiBin(order.getNextStockedBin(i.getStockCode(), null));
				}
				if (i.getSelectedMultiBin() != null &&
						i.getSelectedMultiBin().Bincode.compareTo(item.getSelectedMultiBin().Bincode) >= 0)
				{
					reInsertItems.add(item);
					added = true;
				}
			}

			reInsertItems.add(i);
		}

		if (added == false)
			reInsertItems.add(item);

		// The rebuilt list goes back in through addAll, so insertSorted sets the final order.
		mItems.clear();
		addAll(reInsertItems);
	}

}
