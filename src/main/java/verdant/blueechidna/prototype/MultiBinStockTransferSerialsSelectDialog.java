package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import verdant.blueechidna.prototype.BaseFragmentActivity.SoundEnum;
import verdant.blueechidna.prototype.DataModels.ApplicationData.UsageType;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.JobsSelectStockItemActivity.AddItemStateEnum;
import verdant.blueechidna.prototype.MultiBinStockTransferBinListActivity.BinListType;
import verdant.blueechidna.prototype.Utility.CommonUtils;

/**
 * Picks the serial numbers of a serial tracked item from summary.SerialCodes. For transfers and
 * jobs, a tap or a scan ticks a serial, and OK takes exactly summary.NewQty ticked serials to the
 * parent's pending list (or, in the bin-first transfer, on to the destination bin list). For
 * putaway each tapped or scanned serial is put away at once through the parent. Call setParent,
 * setSummary and setUsageType before show; the parent's class must match the usage type.
 */
public class MultiBinStockTransferSerialsSelectDialog extends DialogFragment
{
	private BaseFragmentActivity parent;
	private StockItemSummary summary;
	private UsageType usageType;
	private ArrayList<String> serials;
	private ArrayAdapter<String> adapter;
	private ListView lvSerials;
	private TextView txtQty;

	public void setParent(BaseFragmentActivity parent)
	{
		this.parent = parent;
	}

	public void setSummary(StockItemSummary summary)
	{
		this.summary = summary;
	}

	public void setUsageType(UsageType usageType)
	{
		this.usageType = usageType;
	}

	/**
	 * A serial that is not in the list plays the pick error sound.
	 */
	public void doScanSerial(String serial)
	{
		int index = serials.indexOf(serial);
		if (index < 0)
		{
			CommonUtils.getInstance().playSound(parent.getApplicationContext(), SoundEnum.PICK_ERROR);
			return;
		}

		if (usageType == UsageType.Putaway)
			putawaySerial(index);
		else
		{
			lvSerials.setItemChecked(index, true);
			updateQtyText();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		serials = new ArrayList<String>();
		if (summary.SerialCodes != null)
			serials.addAll(summary.SerialCodes);

		View view = View.inflate(parent, R.layout.multibin_stock_transfer_serials_dialog, null);
		lvSerials = (ListView) view.findViewById(R.id.multibin_stock_transfer_serials_list);
		txtQty = (TextView) view.findViewById(R.id.multibin_stock_transfer_serials_qty);

		AlertDialog.Builder builder = new AlertDialog.Builder(parent)
				.setTitle(summary.StockCode + " - Select Serials")
				.setView(view);

		if (usageType == UsageType.Putaway)
		{
			adapter = new ArrayAdapter<String>(parent, android.R.layout.simple_list_item_1, serials);
			lvSerials.setAdapter(adapter);
			lvSerials.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long id)
				{
					putawaySerial(position);
				}
			});
			builder.setNegativeButton("Close", null);
		}
		else
		{
			adapter = new ArrayAdapter<String>(parent, android.R.layout.simple_list_item_multiple_choice, serials);
			lvSerials.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			lvSerials.setAdapter(adapter);
			lvSerials.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long id)
				{
					updateQtyText();
				}
			});
			// The OK listener is set in onStart, so that a wrong count leaves the dialog open.
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setNegativeButton(android.R.string.cancel, null);
		}

		updateQtyText();
		return builder.create();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null)
		{
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					doOKClick();
				}
			});
		}
	}

	private ArrayList<String> getCheckedSerials()
	{
		ArrayList<String> checked = new ArrayList<String>();
		SparseBooleanArray positions = lvSerials.getCheckedItemPositions();
		if (positions != null)
		{
			for (int i = 0; i < serials.size(); i++)
			{
				if (positions.get(i))
					checked.add(serials.get(i));
			}
		}
		return checked;
	}

	private void updateQtyText()
	{
		if (txtQty == null)
			return;

		if (usageType == UsageType.Putaway)
			txtQty.setText(serials.size() + " serials left to put away");
		else
			txtQty.setText(getCheckedSerials().size() + " of " + ApplicationSettings.Instance().getDecimalFormat().format(summary.NewQty) + " selected");
	}

	/**
	 * Scans and taps are dropped while the parent waits for an earlier commit, because the
	 * parent would ignore the commit too.
	 */
	private void putawaySerial(int index)
	{
		if (parent.getProgressDialog() != null && parent.getProgressDialog().isShowing())
			return;

		String serial = serials.get(index);
		((PutawayQuantitySelectionActivity) parent).process1DBarcodeSerialTracked(serial);
		serials.remove(index);
		adapter.notifyDataSetChanged();
		updateQtyText();
	}

	private void doOKClick()
	{
		ArrayList<String> checked = getCheckedSerials();

		if (checked.size() != summary.NewQty)
		{
			parent.showAlert("Please select " + ApplicationSettings.Instance().getDecimalFormat().format(summary.NewQty) + " serial numbers");
			return;
		}

		if (usageType == UsageType.MultiBinStockTransfer)
		{
			NewMultibinStockTransferActivity mbst = (NewMultibinStockTransferActivity) parent;
			mbst.getStockTransferPendingFragment().addStockItemSummary(summary, null, checked, mbst.getAddItemState(), true);
		}
		else if (usageType == UsageType.NonMultiBinStockTransfer)
		{
			NonMultibinStockTransferActivity nmbst = (NonMultibinStockTransferActivity) parent;
			nmbst.getStockTransferPendingFragment().addStockItemSummary(summary, null, checked, AddItemStateEnum.StockItem, true);
		}
		else if (usageType == UsageType.Jobs)
		{
			JobsSelectStockItemActivity jobs = (JobsSelectStockItemActivity) parent;
			jobs.getJobsPendingFragment().addStockItemSummary(summary, null, checked, jobs.getAddItemState(), true);
		}
		else if (usageType == UsageType.StockTransfer)
		{
			// Next step of the bin-first transfer: pick the destination bin.
			MultiBinStockTransferStockListActivity stockList = (MultiBinStockTransferStockListActivity) parent;
			Intent i = new Intent(parent, MultiBinStockTransferBinListActivity.class);
			i.putExtra("user", parent.getUser_2());
			i.putExtra("title", parent.getTitle());
			i.putExtra("binListType", BinListType.To);
			i.putExtra("stockItem", summary);
			i.putExtra("fromBin", summary.Bin);
			i.putExtra("serials", checked);
			i.putExtra("location", stockList.getSelectedLocation());
			parent.startActivity(i);
			parent.finish();
		}

		dismiss();
	}
}
