/*
 * An ArrayAdapter that draws one row per ExceptionItemEXOToBEMapping for
 * ExceptionsItemDetailActivity. Each row gets a batch code and two quantity labels, both read from
 * the item's EXOBatchDetails. The constructor keeps the activity for inflation and copies the
 * supplied list into mItems through updateDataSet, and getView reads rows by position from that
 * copy.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.ExceptionItemEXOToBEMapping;

public class ExceptionsItemDetailMultibinAdapter extends ArrayAdapter<ExceptionItemEXOToBEMapping>	
{    
	/**
	 * Set by casting the constructor's Context, so the adapter must be created with an
	 * ExceptionsItemDetailActivity or the constructor throws ClassCastException.
	 */
	ExceptionsItemDetailActivity		mContext;
    ArrayList<ExceptionItemEXOToBEMapping>	mItems;        
    private ApplicationSettings as = ApplicationSettings.Instance();
	private boolean						mHAS_BN;
	private boolean						mHAS_SN;
    
    public ExceptionsItemDetailMultibinAdapter(Context context, boolean has_bn, boolean has_sn, int textViewResourceId, List<ExceptionItemEXOToBEMapping> objects) 
    {
        super(context, textViewResourceId, objects);
    	this.mContext	= (ExceptionsItemDetailActivity)context;
    	this.mHAS_BN	= has_bn;
    	this.mHAS_SN	= has_sn;
        updateDataSet(objects);        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		// A new row is inflated on every call and convertView is not reused, so every label starts
		// from the layout's defaults.
		rowView = inflater.inflate(R.layout.exceptions_item_detail_multibin, parent, false);
		TextView				tvBatchCode				= (TextView)rowView.findViewById(R.id.exceptions_item_detail_multibin_batch);
		TextView				tvExoPhysical			= (TextView)rowView.findViewById(R.id.exceptions_item_detail_multibin_exo_physical);
		TextView				tvExoUncosted			= (TextView)rowView.findViewById(R.id.exceptions_item_detail_multibin_exo_uncosted);
		TextView				tvExoTotal				= (TextView)rowView.findViewById(R.id.exceptions_item_detail_multibin_exo_total);
		TextView				tvBETotal				= (TextView)rowView.findViewById(R.id.exceptions_item_detail_multibin_be_total);
		TextView				tvAssigned				= (TextView)rowView.findViewById(R.id.exceptions_item_detail_multibin_assigned);
		TextView				tvOldQuantity			= (TextView)rowView.findViewById(R.id.exceptions_item_detail_multibin_old_quantity);
		EditText				etNewQuantity			= (EditText)rowView.findViewById(R.id.exceptions_item_detail_multibin_new_quantity);

		// Each label is set only if the layout contains it, because findViewById returns null for
		// an id that is absent.
		if (tvBatchCode != null)
			tvBatchCode.setText(this.mItems.get(position).EXOBatchDetails.Batchcode);
		// Physical and uncosted both show the batch quantity
		if (tvExoPhysical != null)
			tvExoPhysical.setText("" + this.mItems.get(position).EXOBatchDetails.Quantity);
		if (tvExoUncosted != null)
			tvExoUncosted.setText("" + this.mItems.get(position).EXOBatchDetails.Quantity);
        return rowView;
    }     
    
    /**
     * Replaces the contents of mItems with objects. The list is created on the first call, from
     * the constructor, because the field has no initializer. Entries are copied into a separate
     * list, so later changes to the caller's list do not reach getView until this is called again.
     * A null objects throws NullPointerException at addAll.
     */
    public void updateDataSet(List<ExceptionItemEXOToBEMapping> objects)
    {
		if (mItems == null)
		{
			mItems = new ArrayList<ExceptionItemEXOToBEMapping>();
		}
		else
		{
			mItems.clear();
		}
        
        mItems.addAll(objects);
    }        
}
