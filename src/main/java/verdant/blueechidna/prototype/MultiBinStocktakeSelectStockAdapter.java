/*
 * Renders stock item summaries as list rows showing the transaction date, stock code, description,
 * optional custom field, quantity and notes. Row text colours come from setColour. When IH jobs
 * are enabled and job transfer mode is 1, items with nothing left to transfer are struck through.
 * setCheckExoSync and setJobTransferMode change how later rows are drawn. findItemPosByBarcode
 * maps a scanned barcode to a row position.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class MultiBinStocktakeSelectStockAdapter extends ArrayAdapter<StockItemSummary> 
{
	private Context mContext = null;
	private boolean checkExoSync = false;
	private ApplicationSettings as = ApplicationSettings.Instance();
	/**
	 * Only the value 1 matters here: together with the IH job setting, it turns on strike-through
	 * for rows that need no transfer.
	 */
	private int mJobTransferMode = 0;
	
	public MultiBinStocktakeSelectStockAdapter(Context context, int textViewResourceId, List<StockItemSummary> list) 
    {
        super(context, textViewResourceId, list);
        this.mContext = context;
    }
	
	public void setCheckExoSync(boolean checkExoSync) {
		this.checkExoSync = checkExoSync;
	}
	
	public void setJobTransferMode(int jobTransferMode) {
		this.mJobTransferMode = jobTransferMode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled, so every branch below sets or clears visibility, paint flags and
        // colour, so that a reused row carries nothing over from the item it showed before.
        View view = convertView;
        if (view == null)
            view = vi.inflate(R.layout.multibin_stocktake_select_stock_item, parent, false);
        
        boolean jobTransferStockOnVanCheck = ConfigSettingsManager.getInstance().getIHJobEnabled() && mJobTransferMode == 1;
        // An item counts as already on the van when its required transfer quantity is 0 or less,
        // for example 0 or -2.
        boolean hasStockOnVan = jobTransferStockOnVanCheck && getItem(position).IHRequiredTransferToVanQty <= 0;
        
        TextView transDate = (TextView) view.findViewById(R.id.multibin_stocktake_item_transdate);
        if(getItem(position).TransDate != null) {
        	transDate.setVisibility(View.VISIBLE);
        	transDate.setText(getItem(position).TransDate);        	
        }
        else
        	transDate.setVisibility(View.GONE);

        TextView stockcode = (TextView) view.findViewById(R.id.multibin_stocktake_item_stockcode);
        if (stockcode != null)
        {
        	stockcode.setText(getItem(position).StockCode);
        	setColour(stockcode, getItem(position));
        	
        	if(hasStockOnVan) {
        		// OR adds the strike-through flag and AND-NOT removes it, leaving the view's other
        		// paint flags untouched.
        		stockcode.setPaintFlags(stockcode.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        	} else {
        		stockcode.setPaintFlags(stockcode.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        	}
        }
        
        TextView description = (TextView) view.findViewById(R.id.multibin_stocktake_item_description);
        if (description != null)
        {
        	description.setText(getItem(position).getDescriptionWithDecals());
        	setColour(description, getItem(position));
        	
        	if(hasStockOnVan) {
        		description.setPaintFlags(description.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        	} else {
        		description.setPaintFlags(description.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        	}
        }
        
        TextView customField = (TextView) view.findViewById(R.id.multibin_stocktake_custom_field);
        
        // The custom field appears only when a stocktake custom field is configured, meaning the
        // setting is not an empty string.
        if (customField != null && !ConfigSettingsManager.getInstance().getStocktakeCustomField().equals("")){
        	customField.setVisibility(View.VISIBLE);
        	customField.setText(getItem(position).CustomField);
        	setColour(customField, getItem(position));
        } else if(customField != null){
            customField.setVisibility(View.GONE);
        }

        TextView qty = (TextView) view.findViewById(R.id.multibin_stocktake_item_qty);
        if(ConfigSettingsManager.getInstance().getIHJobEnabled()) {
        	StockItemSummary sis = getItem(position);
        		
        	String totalQty = as.getDecimalFormat().format(sis.Qty);
        	// A negative required quantity is shown as 0. The text is the required quantity
        	// followed by the total in parentheses, so required -2 with total 10 shows 0 followed
        	// by (10), each in the app's decimal format.
        	double requiredTransferQty = sis.IHRequiredTransferToVanQty < 0 ? 0 : sis.IHRequiredTransferToVanQty;
        	qty.setText(as.getDecimalFormat().format(requiredTransferQty) + " (" + totalQty + ")");
        	
        	if(hasStockOnVan) {
        		qty.setPaintFlags(qty.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        	} else {
        		qty.setPaintFlags(qty.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        	}
        }
        else {
        	qty.setText(as.getDecimalFormat().format(getItem(position).Qty));
        }

        // The juice hint appends Qty / Weight with at most two decimals; for example, Qty 5 and
        // Weight 2 append " (2.5)". A weight of 0 gives an infinite or NaN result, so no hint is
        // added.
        if (ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint() && !Double.isInfinite(getItem(position).Qty / getItem(position).Weight) && !Double.isNaN(getItem(position).Qty / getItem(position).Weight))
        {
          double qq = getItem(position).Qty / getItem(position).Weight;
          DecimalFormat fmt = new DecimalFormat("0.##");
          String formattedQty = fmt.format(qq);
          qty.setText(qty.getText() + " (" + formattedQty + ")");
        }
        setColour(qty, getItem(position));
        
        ConfigSettingsManager configSettingsManager =  ConfigSettingsManager.getInstance();
    	int notesLines = -1;
		// If reading the limit throws, notesLines stays -1, which hides the notes, because the
		// check below needs 0 or more.
		try{ notesLines = configSettingsManager.getNotesLinesLimit(); }catch(Exception e) { }
    	
        TextView notes = (TextView) view.findViewById(R.id.multibin_stocktake_item_notes);
        if (notes != null && getItem(position).Notes != null && !getItem(position).Notes.equals("") && configSettingsManager.showNotes() && notesLines >= 0)
        {
        	notes.setVisibility(View.VISIBLE);
        	notes.setMaxLines(notesLines);
        	notes.setText(getItem(position).Notes);
        	setColour(notes, getItem(position));
        }
        else
        	notes.setVisibility(View.GONE);

        return view;
	}

	/**
	 * Linear scan that returns the first row whose item accepts the barcode, or -1 when none does.
	 */
	public int findItemPosByBarcode(String barcode)
    {
        for (int i = 0; i < this.getCount(); i++)
        {
        	StockItemSummary sis = this.getItem(i);
            if (sis.isBarcode(barcode))
                return i;
        }
        return -1;
    }
	
	/**
	 * For the single-item, rolling and system stocktake usage types, the row's quantity is
	 * compared with the updated item that has the same stock code: lower than the updated quantity
	 * gives orange, higher gives green and equal gives gray. The loop stops at the first match.
	 * Each non-matching item seen before it sets white, and an empty updated list leaves the
	 * colour as it was.
	 */
	private void setColour(TextView tv, StockItemSummary sis)
	{
		if ((mContext instanceof StocktakeSelectStockBaseFragmentActivity) && 
			(((StocktakeSelectStockBaseFragmentActivity) mContext).getUsageType() == ApplicationData.UsageType.SingleItemStocktake ||
			((StocktakeSelectStockBaseFragmentActivity) mContext).getUsageType() == ApplicationData.UsageType.RollingStocktake ||
			((StocktakeSelectStockBaseFragmentActivity) mContext).getUsageType() == ApplicationData.UsageType.SystemStocktake))
		{
			StocktakeSelectStockBaseFragmentActivity parent = ((StocktakeSelectStockBaseFragmentActivity) mContext);
			
			List<StockItemSummary> updatedItems = parent.getUpdatedItems();
			
			for (StockItemSummary item : updatedItems)
			{
				if (sis.StockCode.equals(item.StockCode))
				{
					if (sis.Qty < item.Qty)
					{
						tv.setTextColor(Color.rgb(255, 106, 0));
						return;
					}
					else if (sis.Qty > item.Qty)
					{
						tv.setTextColor(Color.GREEN);
						return;
					}
					else
					{
						tv.setTextColor(Color.GRAY);
						return;
					}
				}
				else
					tv.setTextColor(Color.WHITE);
			}
		}
		else
		{
			// Outside those stocktake types, red marks items that are not synced when sync
			// checking is on, gray marks synced items, and anything else is white.
			if(!sis.MultiBinSystemStocktakeSyncedWithExo && checkExoSync)
				tv.setTextColor(Color.RED);
			else if(sis.MultiBinSystemStocktakeSyncedWithExo)
				tv.setTextColor(Color.GRAY);
			else
				tv.setTextColor(Color.WHITE);
		}
	}
}
