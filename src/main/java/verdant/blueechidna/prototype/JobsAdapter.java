package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.JobSummary;

/**
 * Rows for jobs. Jobs that isLocked reports as locked for the local user are shown in red.
 */
public class JobsAdapter extends ArrayAdapter<JobSummary> {
	private String mLocalUserName;

	public JobsAdapter(Context context, int textViewResourceId,
			List<JobSummary> objects, String localUserName) {
		super(context, textViewResourceId, objects);
		mLocalUserName = localUserName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// assign the view we are converting to a local variable
		View v = convertView;

		// first check to see if the view is null. if so, we have to inflate it.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.jobs_screen_list_item, parent, false);
		}

		/*
		 * Recall that the variable position is sent in as an argument to this
		 * method. The variable simply refers to the position of the current
		 * object in the list. (The ArrayAdapter iterates through the list we
		 * sent it)
		 * 
		 * Therefore, i refers to the current Item object.
		 */
		TextView tvJobNumber = (TextView) v
				.findViewById(R.id.jobs_screen_list_item_jobnumber);
		TextView tvJobCode = (TextView) v
				.findViewById(R.id.jobs_screen_list_item_jobcode);
		TextView tvJobTitle = (TextView) v
				.findViewById(R.id.jobs_screen_list_item_jobtitle);
		TextView tvLockedBy = (TextView) v
				.findViewById(R.id.jobs_screen_list_item_locked_by);

		JobSummary i = getItem(position);

		// if the item isn't null, fill in its fields
		if (i != null) {
			// Concatenating with "" sends JobNo as text; a bare int passed to setText would be
			// taken as a string resource id.
			tvJobNumber.setText("" + i.JobNo);
			tvJobCode.setText(i.JobCode);
			tvJobTitle.setText(i.JobTitle);
			tvLockedBy.setText(i.LockedByUser);
			
			// Both branches set every colour, because a recycled row keeps whatever colour its
			// previous job had.
			if (i.isLocked(mLocalUserName) == false) {
				tvJobCode.setTextColor(Color.WHITE);
				tvJobTitle.setTextColor(Color.WHITE);
				tvLockedBy.setTextColor(Color.WHITE);
			} else {
				tvJobCode.setTextColor(Color.RED);
				tvJobTitle.setTextColor(Color.RED);
				tvLockedBy.setTextColor(Color.RED);
			}
		}
		// the view must be returned to our activity
		return v;
	}
}
