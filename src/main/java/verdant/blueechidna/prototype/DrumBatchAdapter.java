/*
 * Turns each DrumBatchSummary into a list row that shows its master batch, sub-batch and drum
 * number. getView inflates a new row for each position and fills only the labels that the layout
 * provides.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;

public class DrumBatchAdapter extends ArrayAdapter<DrumBatchSummary>{

	private Context mContext;
    private ApplicationSettings as = ApplicationSettings.Instance();
	
	public DrumBatchAdapter(Context context, int layoutId, List<DrumBatchSummary> list){
		super(context, layoutId, list);
		mContext = context;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so a new row is inflated on every call and no row is recycled.
        View view = inflater.inflate(R.layout.drum_management_batch_list_item, parent, false);
        
        TextView lblMasterBatch = (TextView) view.findViewById(R.id.drum_management_item_master_batch_lbl);
        TextView lblSubBatch = (TextView) view.findViewById(R.id.drum_management_item_sub_batch_lbl);
        TextView lblDrumCount = (TextView) view.findViewById(R.id.drum_management_item_drum_count_lbl);
        DrumBatchSummary d = getItem(position);

        // A null item leaves the labels with their layout defaults. The null checks on each label
        // let the row layout omit any of these ids without a crash.
        if(d != null){
            if(lblMasterBatch != null){
            	lblMasterBatch.setText(d.Masterbatch);
            }
            
            if(lblSubBatch != null){
            	lblSubBatch.setText(d.Subbatch);
            }
            
            if(lblDrumCount != null){
            	// The integer DrumNumber is converted to text for the drum-count column. For
            	// example, 12 is shown as "12".
            	lblDrumCount.setText(Integer.toString(d.DrumNumber));
            }
           
        }
        return view;   
    }

}
