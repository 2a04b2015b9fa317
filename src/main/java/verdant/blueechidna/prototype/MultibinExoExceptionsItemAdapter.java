/*
 * Draws MultibinExoException rows for the multi-bin exceptions list: the stock code, and the EXO
 * and BE quantities formatted with the application's decimal format. Rows whose item is not
 * updateable are drawn in red and the rest in white, matching the activity's choice between the
 * adjust dialog and the open-orders message. Rows are read from mItems, a copy made by
 * updateDataSet, so the activity builds a new adapter whenever its own list changes.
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
import java.util.List;

import verdant.blueechidna.prototype.DataModels.MultibinExoException;

public class MultibinExoExceptionsItemAdapter extends ArrayAdapter<MultibinExoException>	
{    
    ArrayList<MultibinExoException>	mItems;        
    private ApplicationSettings as = ApplicationSettings.Instance();
    private Context mContext;   
    
    
    public MultibinExoExceptionsItemAdapter(Context context, int textViewResourceId, List<MultibinExoException> items) 
    {
        super(context, textViewResourceId, items);
		mContext = context;
        updateDataSet(items);        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {            	
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.multibin_exo_exceptions_list_item, parent, false);
		TextView tvStockcode = (TextView)rowView.findViewById(R.id.multibin_exo_exceptions_list_item_stockcode_label);
		TextView tvEXOQty = (TextView)rowView.findViewById(R.id.multibin_exo_exceptions_list_item_exoqty_label);
		TextView tvBEQty = (TextView)rowView.findViewById(R.id.multibin_exo_exceptions_list_item_beqty_label);
                    
        // A null entry returns the inflated row with its labels left unset.
        MultibinExoException oException = mItems.get(position); 
        if (oException != null)
        {
        	int oTextColor = Color.WHITE;
        	if(!oException.IsUpdateable)
        	{
        		oTextColor = Color.RED;
        	}

        	if (tvStockcode != null)
            {
        		tvStockcode.setTextColor(oTextColor);
        		tvStockcode.setText(oException.Stockcode);
            }
        	if (tvEXOQty != null)
            {
        		tvEXOQty.setTextColor(oTextColor);
        		tvEXOQty.setText(as.getDecimalFormat().format(oException.EXO_Qty));
            }
        	if (tvBEQty != null)
            {
        		tvBEQty.setTextColor(oTextColor);
        		tvBEQty.setText(as.getDecimalFormat().format(oException.BE_Qty));
            }   		        	     
        } 
        
        return rowView;
    }     
    
    
    /**
     * Clears and refills mItems from items. The list is created on the first call, from the
     * constructor, because the field has no initializer and is still null then. A null items
     * throws NullPointerException in the loop.
     */
    public void updateDataSet(List<MultibinExoException> items)
    {
		if (mItems == null)
		{
			mItems = new ArrayList<MultibinExoException>();
		}
		else
		{
			mItems.clear();
		}

		for (MultibinExoException oException : items)
		{   
            mItems.add(oException);
        }          
    }        
}
