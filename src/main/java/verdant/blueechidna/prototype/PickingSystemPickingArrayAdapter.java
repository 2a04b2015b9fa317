package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

/**
 * Backs the picking list with the same SortedArrayList given to the base ArrayAdapter, so changes
 * made through mItems change what the base class holds. Lines from more than one order mark the
 * list as a wave pick.
 */
public class PickingSystemPickingArrayAdapter extends ArrayAdapter<OrderItem> {

	protected SortedArrayList<OrderItem> mItems;
	private Order mOrder;
	private boolean mWavePicking = false;
	
	public PickingSystemPickingArrayAdapter(Context context, int textViewResourceId, SortedArrayList<OrderItem> objects, Order order) {
		super(context, textViewResourceId, objects);
		
		mItems = objects;
		mOrder = order;
		
		//Check to see if items are from multiple orders
		int firstItemId = -1;
		// mWavePicking becomes true as soon as two lines carry different order numbers. An empty
		// or single-order list leaves it false. It is worked out only here, so addAll and
		// removeOrder never update it.
		for (OrderItem item : objects){
			if (firstItemId == -1){ firstItemId = item.getExoOrderNumber(); continue; }
			if (firstItemId != item.getExoOrderNumber()){
				mWavePicking = true;
				break;
			}
		}
	}

	/**
	 * Added functionality to the default ArrayAdapter add method 
	 * to allow adding of an entire array at once
	 * @param objects
	 */
	public void addAll(SortedArrayList<OrderItem> objects){
		// Each line goes through insertSorted, so the final order comes from SortedArrayList and
		// not from the order of the argument. No data-set-changed notification is sent from here.
		for (int i = 0; i < objects.size(); i++){
			mItems.insertSorted(objects.get(i));
		}
	}

	/**
	 * Removes all items associated with the order number
	 * @param orderNumber
	 */
	public void removeOrder(int orderNumber){
		// Walks backwards so that remove(i) only shifts entries that have already been checked.
		for (int i = mItems.size()-1; i >= 0; i--){
			if (mItems.get(i).getExoOrderNumber() == orderNumber){
				mItems.remove(i);
			}
		}
	}

	/**
	 * Returns the position of the item in the items array
	 * @param item
	 */
	public int getItemPos(OrderItem item){
		// Matches with equals(), while getPosition matches by reference; the two can give
		// different answers for equal but distinct lines.
		if (mItems != null){
			for (int i = 0; i < mItems.size(); i++){
				if (item.equals(mItems.get(i))){ return i; }
			}
		}
		return -1;
	}

	/**
	 * Returns all the items attached as reference to this adapter
	 * @return
	 */
	public SortedArrayList<OrderItem> getItems(){
		return mItems;
	}
	
    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getItem(int)
     */
    @Override
    public OrderItem getItem(int position) {
            return mItems.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
            // The id is the row position, so ids change whenever the list is re-sorted or a line
            // is removed.
            return position;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
            return mItems.size();
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getPosition(java.lang.Object)
     */
    @Override
    public int getPosition(OrderItem item) {
    	for (int i = 0; i < mItems.size(); i++){
    		if (item == mItems.get(i)){ return i; }
    	}
    	return -1;
    }

    /**
	 * Attempts to find an item in the list by its barcode
	 * @param scan
	 * @return
	 */
	public OrderItem findItemByBarcode(char[] scan){
		//Line feeds must be removed
		String sScan = CommonUtils.stripLineFeeds(new String(scan));
		
		// The expanded line is checked first, so it wins over any other line that shares the same
		// barcode.
		OrderItem item = getExpanded();
		if (item != null){
			Item i = item.getItem();
			if (i != null && i.isBarcode(sScan)){ return item; }
		}

		//If enabled, search through whole list, otherwise only current expanded item....
		if (ConfigSettingsManager.getInstance().getBooleanSetting("PICKING_SCAN_ANY_ITEM_IN_ORDER")){
			List<OrderItem> items = getItems();
			for (OrderItem ite : items){
				Item i = ite.getItem();
				if (i != null && i.isBarcode(sScan)){ return ite; }
			}
		}
		
		return null;
	}

	public OrderItem findItemByBatchcode(char[] scan, Order order){
		//Line feeds must be removed
		String sScan = CommonUtils.stripLineFeeds(new String(scan));

		//Check if item is already expanded
		OrderItem item = getExpanded();
		// A non-batch-tracked expanded line falls back to barcode matching. With nothing expanded
		// this returns null and does no barcode search at all.
		if (item != null && !item.isBatchTracked()){ return findItemByBarcode(scan); }
		
		if (item != null){
			// Batch codes are checked only against the expanded line's stock code and current bin.
			List<StockBatchNumber> bns = order.getAvailableStockBatchNumbers(item.getStockCode(), item.getCurrentBincode());
			for (StockBatchNumber batchNumber : bns){
				// Exact, case-sensitive match on the scan after line feeds are stripped.
				if (batchNumber.BatchNumber.equals(sScan)){ return item; }
			}
		}
		
		return null;
	}

	/**
	 * Get the expanded item in this adapter
	 * @return
	 */
	public OrderItem getExpanded(){
		int expandPos = getExpandedIndex();
		if (expandPos == -1){ return null; } 
		else { return mItems.get(expandPos); }
	}

	/**
	 * Get the expanded index in this adapter
	 * @return
	 */
	public int getExpandedIndex(){
		// Returns the first expanded line; null entries are skipped. Returns -1 when nothing is
		// expanded.
		if (mItems == null){ return -1; }
		for (int i = 0; i < mItems.size(); i++){
			if (mItems.get(i) != null){
				if (mItems.get(i).isExpanded()){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Clear the expanded item in this adapter
	 */
	public void clearExpanded(){
		//Reset all expanded items
		for (int i = 0; i < mItems.size(); i++){
			mItems.get(i).setExpanded(false);
		}
	}

	/**
	 * Set the expanded item in this adapter
	 */
	public void setExpanded(int position, boolean sendNoteAlert){
		//Reset all expanded items
		for (int i = 0; i < mItems.size(); i++){
			// Only the line at position is left expanded. A position outside the list collapses
			// every line.
			if (i == position){
				mItems.get(i).setExpanded(true);
				
				// Notes are shown before the narrative; both dialogs can only be closed with OK.
				if (sendNoteAlert){
					checkItemNotes(mItems.get(i));
					checkItemExoNarrative(mItems.get(i));
				}
				
				//Download stock image
				if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer() &&  
				   (mItems.get(i).getItem().PictureBase64 == null || mItems.get(i).getItem().PictureBase64.length() == 0)
				   && mItems.get(i).getItem().getPictureUrl() != null && mItems.get(i).getItem().getPictureUrl().length() > 0){
					((PickingSystemPickingActivity) getContext()).getStockImage(mItems.get(i).getItem().getBackEndId());
				}
			}
			else { mItems.get(i).setExpanded(false); }
		}
	}

	/**
	 * Displays any Exo narrative associated with the order line
	 * @param item
	 */
	private void checkItemExoNarrative(OrderItem item) {
		if (ConfigSettingsManager.getInstance().salesOrderLineNotesEnabled())
		{
			// A null or empty narrative is skipped.
			if (item.getExoNarrative() != null && !item.getExoNarrative().equals(""))
			{
				String msg = "\n\nExo Order Item Notes:\n\n" + item.getExoNarrative();
			
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
				alertDialog.setMessage(msg)
				       .setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       });
				final AlertDialog alert = alertDialog.create();
				alert.show();        	  
			}
        }
	}

	/**
	 * Displays any notes associated with the order line
	 * @param item
	 */
	private void checkItemNotes(OrderItem item) {
		if (ConfigSettingsManager.getInstance().salesOrderNotesEnabled()){
			//Alert with the note
			if (item.getNotes() != null && !item.getNotes().equals("")){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
				 // set dialog message
				alertDialog
					.setMessage(item.getNotes())
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
						}
					});
				// create alert dialog
				AlertDialog alert = alertDialog.create();
				// show it
				alert.show(); 
        	}        	  
        }
	}

	/**
	 * Removes itemFinished and puts it back before the first line that sorts after it: by bin
	 * code, then back-end id, then order number. Example: with lines in bins "A1" and "B2" and a
	 * finished line in "A5", it lands before "B2". If no line sorts after it, it goes last.
	 */
	public void sortOrderLines(OrderItem itemFinished, Order order){
		if (itemFinished == null){ return; }

		//Get Bincode for itemFinished group
		String bincode = null;

		//Sort order lines
		mItems.remove(itemFinished);
		SortedArrayList<OrderItem> newItems = new SortedArrayList<OrderItem>();
		
		boolean added = false;
		for (OrderItem item : mItems){
			if (!added){
				//Get Bincode for item
				String iBincode = null;
				// Default bins are assigned only to lines scanned before the insertion point;
				// later lines keep a null bin.
				if (item.getSelectedMultiBin() == null){
					//Use default bin
				item.setSelectedMultiBin(order.getMultiBinListManager().getNextBin(item.getItem().getBackEndId(), null, mOrder.getDefaultPickBin(item.getItem().getBackEndId())));					
				}
				if (item.getSelectedMultiBin() != null){ iBincode = item.getSelectedMultiBin().Bincode; }
				if (itemFinished.getSelectedMultiBin() != null){ bincode = itemFinished.getSelectedMultiBin().Bincode; }
				// A finished line without a bin goes before the first line that also has no bin. A
				// finished line with a bin goes before the first line that has none.
				if (iBincode == null && bincode == null){
					//Insert the item here, do no further checks
					newItems.add(itemFinished); added = true;
				} else if (iBincode != null && bincode != null){
					int decision = iBincode.compareTo(bincode);
					if (decision > 0){
						//Add the item before the compared item
						newItems.add(itemFinished); added = true;
					} else if (decision == 0){
						//Check secondary backendid
						decision = item.getItem().getBackEndId().compareTo(itemFinished.getItem().getBackEndId());
						if (decision > 0){
							//Add the item before the compared item
							newItems.add(itemFinished); added = true;
						} else if (decision == 0){
							//Check exo sequence
							if (item.getExoOrderNumber() >= itemFinished.getExoOrderNumber()){
								//Add the item before the compared item
								newItems.add(itemFinished); added = true;
							}
						}
					}
				} else if (bincode != null){
					//iBincode is null and comparedbincode is not, so insert it here
					newItems.add(itemFinished); added = true;
				}
			}
			
			newItems.add(item);
		}
		
		if (!added){ newItems.add(itemFinished); }
		// Re-adding goes through insertSorted, so the final placement also depends on
		// SortedArrayList.
		mItems.clear(); addAll(newItems);
	}
	
	/**
	 * With multibin off, only wave picks are re-sorted, by item location; single-order lists are
	 * left unchanged.
	 */
	public void sortOrderLines(MultiBinListManager multiBinListManager){
		if (!ConfigSettingsManager.getInstance().getEnableMultibin()){ 
			if (mWavePicking){ sortOrderLinesNonMultibin(); }
			return; 
		}
		
		SortedArrayList<OrderItem> newItems = new SortedArrayList<OrderItem>();
		
		((ScannerSettingsApplication)getContext().getApplicationContext()).getAppData();

		// Insertion sort: each line is placed before the first already-placed line that sorts
		// after it. Lines that have no bin stay at the end.
		outer:
		for (OrderItem itemCompare : mItems){
			//Get next bin for items if suggested
			if (itemCompare.getSelectedMultiBin() == null){
				//Use default bin
				itemCompare.setSelectedMultiBin(multiBinListManager.getNextBin(itemCompare.getItem().getBackEndId(), null, mOrder.getDefaultPickBin(itemCompare.getItem().getBackEndId())));
			}
			// A line without a bin is appended. A later line with a bin is inserted ahead of it.
			if (itemCompare.getSelectedMultiBin() == null){
				//No bin found for the item, just append it to the end of the list			
				newItems.add(itemCompare); 
			} else {
				//Determine order in the list based on selected multi bin
				if (newItems.size() == 0) {
					//List was empty (start it). We can safely assume there will always be at least one item with a bincode.
					//Any subsequent items without a bincode will be forced to the end.
					newItems.add(itemCompare); 
					continue; 
				}

				for (OrderItem itemNew : newItems){
					if (itemNew.getSelectedMultiBin() == null){
						// Adding to newItems while iterating over it is allowed only because
						// continue outer ends that iteration immediately after the add.
						newItems.add(newItems.indexOf(itemNew), itemCompare); //Forces items with no bin to the end of the list
						continue outer;
					}
					int decision = itemCompare.getSelectedMultiBin().compareTo(itemNew.getSelectedMultiBin());

                	// The order is bin, then back-end id. Ties on both go to batch code or to
                	// order number, depending on the PickingSortByExoBatchcode setting.
                	if (decision < 0){
						//Add the item before the compared item
						newItems.add(newItems.indexOf(itemNew), itemCompare);
						continue outer;
					} else if (decision == 0){
						//Secondary sort by backend id
						decision = itemCompare.getItem().getBackEndId().compareTo(itemNew.getItem().getBackEndId());		                    
						if (decision < 0){
							//Add the item before the compared item
							newItems.add(newItems.indexOf(itemNew), itemCompare);
							continue outer;
						} else if (decision == 0){
							//3rd Sort by Batch code
							boolean bInsert = false;
							// With batch sorting on, a tie with a missing or empty batch code is
							// not inserted early, so that line goes after the line it ties with.
							if (itemCompare.BatchCode!= null && itemNew.BatchCode != null && 
									itemCompare.BatchCode.compareTo("")!=0 && itemNew.BatchCode.compareTo("")!=0 &&
									itemCompare.BatchCode.compareTo(itemNew.BatchCode) <= 0 &&
									ConfigSettingsManager.getInstance().getPickingSortByExoBatchcode())
								bInsert = true;
							//4th sort by order number
							if (!bInsert && itemCompare.getExoOrderNumber() <= itemNew.getExoOrderNumber() && !ConfigSettingsManager.getInstance().getPickingSortByExoBatchcode())
								bInsert = true;
								
							if (bInsert){
								newItems.add(newItems.indexOf(itemNew), itemCompare);
								continue outer;
							}
						}
					}
				}
				//Checked all items, didn't find any more to compare it to, so just append it to the end
				newItems.add(itemCompare);
			}
		}
												
		//Update the array
		mItems.clear(); addAll(newItems);
	}
	
	/**
	 * Used to manual sort by location in case of a wave pick.
	 */
	private void sortOrderLinesNonMultibin(){
		SortedArrayList<OrderItem> newItems = new SortedArrayList<OrderItem>();
		outer:
		for (OrderItem itemCompare : mItems){
			// The first line always starts the list, even if it has no location.
			if (newItems.size() == 0) {
				//List was empty (start it). We can safely assume there will always be at least one item with a bincode.
				//Any subsequent items without a bincode will be forced to the end.
				newItems.add(itemCompare); 
				continue; 
			}
			// Lines with no item or no location are appended at the end; a located line is
			// inserted before the first of them.
			if (itemCompare.getItem() != null && itemCompare.getItem().getLocation() != null){
				String sCompareItem = itemCompare.getItem().getLocation();
				for (OrderItem itemNew : newItems){
					if (itemNew.getItem() == null || itemNew.getItem().getLocation() == null){
						newItems.add(newItems.indexOf(itemNew), itemCompare); //Forces items with no bin to the end of the list
						continue outer;
					}
					// Locations are compared ignoring case, so "a1" and "A1" tie and fall through
					// to back-end id.
					int decision = sCompareItem.compareToIgnoreCase(itemNew.getItem().getLocation());
                	if (decision < 0){
						//Add the item before the compared item
						newItems.add(newItems.indexOf(itemNew), itemCompare);
						continue outer;
					} else if (decision == 0){
						//Secondary sort by backend id
						decision = itemCompare.getItem().getBackEndId().compareTo(itemNew.getItem().getBackEndId());		                    
						if (decision < 0){
							//Add the item before the compared item
							newItems.add(newItems.indexOf(itemNew), itemCompare);
							continue outer;
						} else if (decision == 0){
							//3rd Sort by Exo Order
							if (itemCompare.getExoOrderNumber() <= itemNew.getExoOrderNumber()){
								//Add the item before the compared item
								newItems.add(newItems.indexOf(itemNew), itemCompare);
								continue outer;
							}
						}
					}
				}
				//Checked all items, didn't find any more to compare it to, so just append it to the end
				newItems.add(itemCompare);
			}
			else { newItems.add(itemCompare); }
		}
												
		//Update the array
		mItems.clear(); addAll(newItems);
	}
}
