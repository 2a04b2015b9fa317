/*
 * Lists the drums of a batch as checkable rows and colours each drum's status. The checked drums
 * are tracked in selectedDrums as drum-number strings. Because every getView call inflates a new
 * row, this list is the only place where the checked state is kept. It is re-applied to each new
 * row after the number label is set. getSelectedDrums returns that same list for callers to read.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;

public class DrumBatchDetailsAdapter extends ArrayAdapter<DrumBatchSummary>{

	private Context mContext;
    private ApplicationSettings as = ApplicationSettings.Instance();
    /**
     * Drum numbers are stored as the label text, for example "7". A rebuilt row looks up its
     * checked state by that text.
     */
    ArrayList<String> selectedDrums = new ArrayList<String>();
	
	public DrumBatchDetailsAdapter(Context context, int layoutId, List<DrumBatchSummary> list){
		super(context, layoutId, list);
		mContext = context;
	}
	

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.drum_management_details_item, parent, false);
        
        final TextView lblDrum = (TextView) view.findViewById(R.id.drum_management_details_item_drum_lbl);
        TextView lblMasterBatch = (TextView) view.findViewById(R.id.drum_management_details_item_master_batch_lbl);
        TextView lblSubBatch = (TextView) view.findViewById(R.id.drum_management_details_item_sub_batch_lbl);
        TextView lblStatus = (TextView) view.findViewById(R.id.drum_management_details_item_status_lbl);
        
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.drum_managemnet_details_checkBox);
        // The listener is attached before setChecked further down, so restoring a checked row
        // fires it with true. By then the label holds the drum number, and the contains check
        // stops it from being added twice.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				String drum = lblDrum.getText().toString();
				
					if(isChecked){
						if(!selectedDrums.contains(drum)){
							selectedDrums.add(drum);
						}
					}else{
						// remove(Object) deletes the first match. A drum that is not in the list
						// leaves the list unchanged.
						selectedDrums.remove(drum);
					}
				
				
			}
			
		});
        
        DrumBatchSummary d = getItem(position);

        if(d != null){
            if(lblMasterBatch != null){
            	lblMasterBatch.setText(d.Masterbatch);
            }
            
            if(lblSubBatch != null){
            	lblSubBatch.setText(d.Subbatch);
            }
            
            if(lblDrum != null){
            	lblDrum.setText(Integer.toString(d.DrumNumber));
            	// A new row starts unchecked, so only drums that are already selected cause a
            	// state change here.
            	checkBox.setChecked(selectedDrums.contains(lblDrum.getText().toString()));
            }
            
            if(lblStatus != null){
            	lblStatus.setText(d.Status);
            	
            	// A null Status would throw at equals. The status colours are Available green,
            	// Quarantine or Waiting Clearance yellow, and Committed red. Any other status
            	// keeps the layout's default text colour.
            	if(d.Status.equals("Available")){
            		lblStatus.setTextColor(Color.GREEN);
            	}else if(d.Status.equals("Quarantine") || d.Status.equals("Waiting Clearance")){
            		lblStatus.setTextColor(Color.YELLOW);
            	}else if(d.Status.equals("Committed")){
            		lblStatus.setTextColor(Color.RED);
            	}
            }
           
        }


        

        return view;
        
    }
    
    /**
     * Returns the live list, so later checkbox changes appear in a list that a caller is already
     * holding.
     */
    ArrayList<String> getSelectedDrums(){
		return selectedDrums;
	}

}
