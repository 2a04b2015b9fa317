/*
 * Adapts a list of StockItemSummary entries into rows showing bin and quantity, plus batch code
 * for batch-tracked stock, inside NewMultibinStockTransferActivity. getView picks one of two row
 * layouts from the item's batch tracking and the activity's current add-item state, labels
 * pick-face bins, and formats quantities with the shared ApplicationSettings decimal format. When
 * the hosting context is a stocktake activity with multibin enabled, setColour tints the text by
 * comparing each row against quantities already counted. findItemPosByBarcode maps a scanned bin
 * barcode to its row position.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class StockTransferBinBreakdownAdapter extends ArrayAdapter<StockItemSummary>
{ 
	private Context mContext;
	/**
	 * Shared settings instance, read for the decimal format applied to every quantity.
	 */
	private ApplicationSettings as;
	  public StockTransferBinBreakdownAdapter(Context context, int textViewResourceId,
	      List<StockItemSummary> objects) 
	  {
	    super(context, textViewResourceId, objects);
	    as = ApplicationSettings.Instance();
	    mContext = context;
	  }
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {

	    LayoutInflater inflater = (LayoutInflater) mContext
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    StockItemSummary item = getItem(position);
	    StockItemSummary biin = getItem(position);
	    View row = null;
	    // The adapter must be constructed with a NewMultibinStockTransferActivity as its context,
	    // since this cast runs for every row.
	    NewMultibinStockTransferActivity activity = (NewMultibinStockTransferActivity) mContext;
	    
	    // The batch layout, with its extra batch code column, is used only for batch-tracked items
	    // while the activity is not in the ToBin state. Rows in the ToBin state always use the
	    // plain bin layout.
	    if (item.IsBatchTracked && activity.getAddItemState() != JobsSelectStockItemActivity.AddItemStateEnum.ToBin) 
	    {
	        row = inflater.inflate(R.layout.stock_transfer_bin_breakdown_batch_item, parent, false);

	        TextView txtBinCode = (TextView) row.findViewById (R.id.multibin_stocktake_list_batch_item_bincode);
	  		 if (txtBinCode != null)
	  		 {
	  			// A bin that equals a non-empty pick-face bin gets a suffix: BinCode "A1" with
	  			// PickFaceBin "A1" shows "A1 (PICK-FACE)". A null or empty PickFaceBin never
	  			// matches.
	  			if (biin.PickFaceBin != null && biin.PickFaceBin.length() > 0 && 
	  					biin.BinCode != null && biin.PickFaceBin.equals(biin.BinCode))
	  			{
				    txtBinCode.setText(getItem(position).BinCode + " (PICK-FACE)");
	  			}
	  			else
	  			{
				    txtBinCode.setText(getItem(position).BinCode);
	  			}
				setColour(txtBinCode, getItem(position));
	  		}
	  		
	  		TextView txtBatchCode = (TextView) row.findViewById (R.id.multibin_stocktake_list_batch_item_batchcode);
	  		
	  		if (txtBatchCode != null)
	  			txtBatchCode.setText(getItem(position).BatchCode);			    
	  		else
	  			txtBatchCode.setText("N/A");
	  		
		    TextView itemCount = (TextView) row.findViewById (R.id.multibin_stocktake_list_batch_item_item_count);

		    if (itemCount != null)
		    {
			    // Qty goes through the shared decimal format, so display precision follows the
			    // application settings.
			    itemCount.setText(as.getDecimalFormat().format(getItem(position).Qty));
				setColour(itemCount, getItem(position));
		    }

		    
	  	}
	  	else
	  	{
	    	row = inflater.inflate(R.layout.stock_transfer_bin_breakdown_item, parent, false);

	    	TextView txtBinCode = (TextView) row.findViewById (R.id.multibin_stocktake_list_item_bincode);
		    if (txtBinCode != null)
		    {
    			if (biin.PickFaceBin != null && biin.PickFaceBin.length() > 0 && 
    					biin.BinCode != null && biin.PickFaceBin.equals(biin.BinCode))
    			{
    				txtBinCode.setText(getItem(position).BinCode + " (PICK-FACE)");
    			}
    			else
    			{
    				txtBinCode.setText(getItem(position).BinCode);   				
    			}
  				setColour(txtBinCode, getItem(position));		    	
		    }
		    
		    TextView itemCount = (TextView) row.findViewById (R.id.multibin_stocktake_list_item_item_count);
		    
		    if (itemCount != null)
		    {
			    itemCount.setText(as.getDecimalFormat().format(getItem(position).Qty));
			    setColour(itemCount, getItem(position));
		    }

		}
	    
	    return row;
	  }
	  
	  /**
	   * Returns the index of the first item whose bin barcode equals the scanned text, or -1 when
	   * none matches. With duplicate barcodes, the lowest position wins.
	   */
	  public int findItemPosByBarcode(char[] barcode)
	  {
		  String barcodeStr = new String(barcode);
		  // The scanned characters pass through CommonUtils.stripLineFeeds before the exact,
		  // case-sensitive equals comparison below.
		  barcodeStr = CommonUtils.stripLineFeeds(barcodeStr);
		  for (int i=0; i < getCount(); i++)
		  {
			  StockItemSummary item = getItem(i);
			  
			  if (item.Bin.BarCode != null && item.Bin.BarCode.equals(barcodeStr))
				  return i;			  
		  }
		  
		  return -1;
	  }
	  
	  private void setColour(TextView txt, StockItemSummary item)
	  {
		  // Colouring applies only inside stocktake activities, and other hosts keep the layout's
		  // default text colours.
		  if ((mContext instanceof StocktakeSelectStockBaseFragmentActivity) == false)
			  return;
		  
		  StocktakeSelectStockBaseFragmentActivity activity = (StocktakeSelectStockBaseFragmentActivity) mContext;

		  boolean doSystemStocktakeColourScheme;

		  // The comparison scheme runs only for single-item, rolling or system stocktakes, and
		  // only when multibin is enabled.
		  doSystemStocktakeColourScheme = (activity.getUsageType() == ApplicationData.UsageType.SingleItemStocktake ||
		  										activity.getUsageType() == ApplicationData.UsageType.RollingStocktake ||
		  										activity.getUsageType() == ApplicationData.UsageType.SystemStocktake) && 
										  ConfigSettingsManager.getInstance().getEnableMultibin();
		  
		  if (doSystemStocktakeColourScheme)
		  {
				// colour by comparing against the already counted quantity for the same stock code and bin
				ArrayList<StockItemSummary> existingTakes = activity.getUpdatedItems();
				Iterator<StockItemSummary> it = existingTakes.iterator();
				
				while(it.hasNext())
				{
					StockItemSummary summary = it.next();
					
					  // A match needs both stock code and bin code equal. A row Qty of 3 against a
					  // counted 5 turns orange, 7 against 5 turns green, and 5 against 5 turns
					  // grey.
					  if (item.StockCode.equals(summary.StockCode) && item.BinCode.equals(summary.BinCode))
					  {
						  if (item.Qty < summary.Qty)
						  {
							  txt.setTextColor(Color.rgb(255, 106, 0));
							  return;
						  }
						  else if (item.Qty > summary.Qty)
						  {
							  txt.setTextColor(Color.GREEN);
							  return;
						  }
						  else
						  {
							  txt.setTextColor(Color.GRAY);
							  return;
						  }
					  }
					  else
					  {
						  // A non-matching entry sets white, but the loop keeps going, so a later
						  // match still overrides it. With no match the text ends white, and with
						  // an empty list its colour is left unchanged.
						  txt.setTextColor(Color.WHITE);
					  }
				}
			}
	  }
}
