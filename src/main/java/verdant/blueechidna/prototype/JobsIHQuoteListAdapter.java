/*
 * Builds each row of a quote list of job lines, styling it by the line's kit role. A line whose
 * BOMTYPE is "K" is a kit header when LINETYPE is 1 and a kit component when LINETYPE is 2; any
 * other line is treated as plain. Header rows get a deep blue background with bold blue text,
 * component rows a pale blue background with blue text, and plain rows black with white text. The
 * constructor requires the context to be a JobsIHMainActivity, whose getStockOnHand supplies the
 * on-hand figures read in getView.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.IH_JobLine;

public class JobsIHQuoteListAdapter extends ArrayAdapter<IH_JobLine>
{
	private Context mContext;
	private ApplicationSettings applicationSettings = ApplicationSettings.Instance();
	
	private JobsIHMainActivity mMainActivity;
	private JobsIHQuoteFragment mQuoteFragment;
	private int mBomQty = 1;
	
	public JobsIHQuoteListAdapter(Context context, int resource, List<IH_JobLine> objects)
	{
		super(context, resource, objects);
		mContext = context;
		// The cast throws ClassCastException if the adapter is built with any context other than a
		// JobsIHMainActivity.
		mMainActivity = (JobsIHMainActivity)context;
		mQuoteFragment = mMainActivity.getJobsIHQuoteFragment();
	}
	
	/**
	 * Stores the new value and calls notifyDataSetChanged so visible rows are rebuilt.
	 */
	public void setBomQty(int newBomQty)
	{
		mBomQty = newBomQty;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		View rowView = inflater.inflate(R.layout.jobs_ih_quote_list_item, parent, false);
		
		// A lookup returns null if the inflated layout lacks that id, and each styling block below
		// is then skipped for that view.
		LinearLayout layoutView = (LinearLayout)rowView.findViewById(R.id.jobs_ih_quote_list_item_layout); 
		TextView stockCodeView = (TextView) rowView.findViewById(R.id.jobs_ih_quote_list_item_stockcode);
		TextView descriptionView = (TextView) rowView.findViewById(R.id.jobs_ih_quote_list_item_description);
		TextView qtyView = (TextView) rowView.findViewById(R.id.jobs_ih_quote_list_item_qty);
		TextView qtyOnHandView = (TextView) rowView.findViewById(R.id.jobs_ih_quote_list_item_qty_on_hand);
		
		IH_JobLine jobLine = this.getItem(position);
		if (jobLine != null)
		{
			// BOMTYPE must be non-null here, since equals is called on it directly.
			boolean isKitHeader = jobLine.BOMTYPE.equals("K") && (jobLine.LINETYPE == 1);
			boolean isKitComponent = jobLine.BOMTYPE.equals("K") && (jobLine.LINETYPE == 2);
			
			Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
			Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
			int softBlue = Color.rgb(242, 239, 253);
			int deepBlue = Color.rgb(183, 172, 220);
			
			if (layoutView != null)
			{
				if (isKitHeader)
					layoutView.setBackgroundColor(deepBlue);
				else if (isKitComponent)
					layoutView.setBackgroundColor(softBlue);
				else
					layoutView.setBackgroundColor(Color.BLACK);
			}
			
			if (stockCodeView != null)
			{
				stockCodeView.setText(jobLine.STOCKCODE);
				if (isKitHeader)
				{
					stockCodeView.setTypeface(boldTypeface);
					stockCodeView.setTextColor(Color.BLUE);
				}
				else if (isKitComponent)
				{
					stockCodeView.setTypeface(normalTypeface);
					stockCodeView.setTextColor(Color.BLUE);
				}
				else
				{
					stockCodeView.setTypeface(normalTypeface);
					stockCodeView.setTextColor(Color.WHITE);
				}
			}
			
			if (descriptionView != null)
			{
				descriptionView.setText(jobLine.DESCRIPTION);
				if (isKitHeader)
				{
					descriptionView.setTypeface(boldTypeface);
					descriptionView.setTextColor(Color.BLUE);
				}
				else if (isKitComponent)
				{
					descriptionView.setTypeface(normalTypeface);
					descriptionView.setTextColor(Color.BLUE);
				}
				else
				{
					descriptionView.setTypeface(normalTypeface);
					descriptionView.setTextColor(Color.WHITE);
				}
			}
			
			if (qtyView != null)
			{
				// Shows the quantity still to quote, e.g. TO_QUOTE_QTY 5 and PICKED_QTY 2 display
				// as 3 in the app's decimal format.
				qtyView.setText(applicationSettings.getDecimalFormat().format(jobLine.TO_QUOTE_QTY - jobLine.PICKED_QTY));
				if (isKitHeader)
				{
					qtyView.setTypeface(boldTypeface);
					qtyView.setTextColor(Color.BLUE);
				}
				else if (isKitComponent)
				{
					qtyView.setTypeface(normalTypeface);
					qtyView.setTextColor(Color.BLUE);
				}
				else
				{
					qtyView.setTypeface(normalTypeface);
					qtyView.setTextColor(Color.WHITE);
				}
			}
			
			if (qtyOnHandView != null)
			{
				double qtyOnHand = this.mMainActivity.getStockOnHand(jobLine.STOCKCODE);
				
				// Lookup items replace the activity's stock figure with the outstanding quantity,
				// so a lookup kit component can never pass the red check below.
				if ((jobLine.StockItemSummary != null) && jobLine.StockItemSummary.IsLookup)
					qtyOnHand = jobLine.TO_QUOTE_QTY - jobLine.PICKED_QTY;
				
				qtyOnHandView.setText(applicationSettings.getDecimalFormat().format(qtyOnHand));
				if (isKitHeader)
				{
					qtyOnHandView.setTypeface(boldTypeface);
					qtyOnHandView.setTextColor(Color.BLUE);
					// Kit headers blank the on-hand text that was just set, keeping only the
					// styling.
					qtyOnHandView.setText("");
				}
				else if (isKitComponent)
				{
					qtyOnHandView.setTypeface(normalTypeface);
					qtyOnHandView.setTextColor(Color.BLUE);
					
					// A component turns red when stock cannot cover what is outstanding, e.g. 2 on
					// hand against 5 quoted minus 2 picked, which is 3.
					if ((qtyOnHand < (jobLine.TO_QUOTE_QTY - jobLine.PICKED_QTY)))  // check if we have enough of this component
						qtyOnHandView.setTextColor(Color.RED);
				}
				else
				{
					qtyOnHandView.setTypeface(normalTypeface);
					qtyOnHandView.setTextColor(Color.WHITE);
					
					// Plain lines turn red only at exactly zero, however much is outstanding.
					if (qtyOnHand == 0)
						qtyOnHandView.setTextColor(Color.RED);
				}
			}
		}
		return rowView;
	}
	
	/**
	 * Delegates to ArrayAdapter, which returns the item's index in the backing list or -1 if it is
	 * not there.
	 */
	@Override
	public int getPosition(IH_JobLine item)
	{
		return super.getPosition(item);
	}
}
