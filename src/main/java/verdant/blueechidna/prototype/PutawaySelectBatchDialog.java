/*
 * Shows the batches passed to setBatches in a list under a header, with the batch code, put-away
 * quantity and expiry on each row, and reports a tapped row to PutawayQuantitySelectionActivity
 * through setScannedBatchSerialFromDialog. setParent and setBatches must be called before the
 * dialog is shown, because onActivityCreated inflates with the parent and binds the list. The
 * fragment retains its instance, and onDestroyView clears the dismiss listener so that a
 * configuration change does not close the retained dialog.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;

/**
 * Lists the unallocated batch rows of the item being put away. A tap hands the row's index in
 * the list given to setBatches back to the parent, then closes the dialog. Scans are handled by
 * the parent, which closes the dialog on a match.
 */
public class PutawaySelectBatchDialog extends DialogFragment
{
	private View view;
	/**
	 * Serves both as the Context for inflation and as the receiver of the chosen index.
	 */
	private PutawayQuantitySelectionActivity parent;
	/**
	 * Kept as given, so list positions line up with the caller's indices.
	 */
	private ArrayList<PutawayStockLocBinInfo> batches;
	private ApplicationSettings as = ApplicationSettings.Instance();

	public void setParent(PutawayQuantitySelectionActivity parent)
	{
		this.parent = parent;
	}

	public void setBatches(ArrayList<PutawayStockLocBinInfo> batches)
	{
		this.batches = batches;
	}

	@Override
	public void onDestroyView()
	{
		// A retained dialog's view is destroyed on a configuration change; clearing the listener
		// stops that teardown from dismissing the fragment for good.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.batch_select_dialog, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Retaining keeps parent and batches across rotation, since the setters are the only way
		// they are supplied and they are not saved in a bundle.
		this.setRetainInstance(true);

		getDialog().setTitle("Select Batch");

		ListView lvBatches = (ListView) view.findViewById(R.id.batch_select_list);
		// The header takes position 0, so a row's index in batches is its position less one.
		lvBatches.addHeaderView(View.inflate(parent, R.layout.batch_select_list_header, null));
		// The quantity shown comes from getPutawayQty rather than a raw field.
		lvBatches.setAdapter(new ArrayAdapter<PutawayStockLocBinInfo>(parent, R.layout.batch_select_list_item, batches)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup viewGroup)
			{
				LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View row = inflater.inflate(R.layout.batch_select_list_item, viewGroup, false);
				PutawayStockLocBinInfo item = getItem(position);

				TextView txtBatchCode = (TextView) row.findViewById(R.id.batch_select_item_batch_code);
				TextView txtQty = (TextView) row.findViewById(R.id.batch_select_item_batch_qty);
				TextView txtExpiry = (TextView) row.findViewById(R.id.batch_select_item_batch_expiry);

				if (txtBatchCode != null)
					txtBatchCode.setText(item.Batchcode);
				if (txtQty != null)
					txtQty.setText(as.getDecimalFormat().format(item.getPutawayQty()));
				if (txtExpiry != null)
					txtExpiry.setText(item.Expiry);

				return row;
			}
		});

		lvBatches.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id)
			{
				// position 0 is the header row
				if (pos == 0)
					return;
				// For example, tapping the third batch gives pos 3 and sends index 2.
				parent.setScannedBatchSerialFromDialog(pos - 1);
				dismiss();
			}
		});

		// Closing this way reports nothing to the parent.
		Button btnClose = (Button) view.findViewById(R.id.batch_select_close);
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
}
