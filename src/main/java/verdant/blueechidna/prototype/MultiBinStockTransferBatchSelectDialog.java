/*
 * Shows the batches of one stock item in a dialog list and hands the chosen batch on to a quantity
 * dialog. The caller must supply parent, summary and fromBin, and normally the usage type, through
 * the setters before showing the dialog, because onActivityCreated builds the adapter from
 * summary.Batches on parent. A batch is chosen either by tapping a row or by passing a scanned
 * code to doScanBatch. Both paths end in doScanClick, which creates the quantity dialog, registers
 * it on the host activity according to the usage type and shows it.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class MultiBinStockTransferBatchSelectDialog extends DialogFragment
{
	private View view;
	private ListView lvBatches;
	private BatchSelectAdapter bsa;
	private BaseFragmentActivity parent;
	private MultiBinStockTransferBatchSelectDialog mBatchSelectFragment = this;
	private StockItemSummary summary;
	private Bin fromBin;
	private View vwHeader;
	private ApplicationData.UsageType mUsageType;
	
	protected BatchSelectAdapter getAdapter()
	{
		return bsa;
	}
	
	public void setUsageType(ApplicationData.UsageType UsageType)
	{
		this.mUsageType = UsageType;
	}
	/**
	 * Works only after onActivityCreated has created the adapter; a code with no matching batch
	 * plays the pick-error sound and leaves the dialog open.
	 */
	public void doScanBatch(String batchCode) 
	{
		Batch batchItem = bsa.getBatchFromBatchCode(batchCode);
		if(batchItem != null)
		{
			doScanClick(batchItem);
		}
		else
		{
			CommonUtils.getInstance().playSound(parent.getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR); 
		}
	}
	
	public void notifyListViewChanged()
	{
		bsa.notifyDataSetChanged();
	}
	
	public void setParent(BaseFragmentActivity parent)
	{
		this.parent = parent;
	}
	
	public void setSummary(StockItemSummary sis)
	{
		this.summary = sis;
	}
	
	public void setFromBin(Bin bin)
	{
		this.fromBin = bin;		
	}
	
	@Override
	public void onDestroyView()
	{
	  // On a configuration change, a retained DialogFragment's dialog is destroyed along with its
	  // view. Clearing the dismiss listener first stops that teardown from dismissing the fragment
	  // itself.
	  if (getDialog() != null && getRetainInstance()) {
		getDialog().setOnDismissListener(null);
	  }
	  super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.batch_select_dialog,
				container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		this.setRetainInstance(true);

		vwHeader = View.inflate(parent, R.layout.batch_select_list_header, null);
		lvBatches = (ListView) view.findViewById(R.id.batch_select_list);
		// The header is added before setAdapter, so every batch row is shifted down by one and
		// position 0 is the header.
		lvBatches.addHeaderView(vwHeader);
		getDialog().setTitle("Select Batch");
				
		bsa = new BatchSelectAdapter(parent, R.layout.batch_select_list_item, summary.Batches);
		
		lvBatches.setAdapter(bsa);
		
		lvBatches.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
			{
				// position 0 is the header row
				if (pos == 0)
					return;
				Batch b = (Batch) arg0.getItemAtPosition(pos);
				doScanClick(b);
			}
		});
		
		Button btn = (Button) view.findViewById(R.id.batch_select_close);
		
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{ 
				dismiss();	
			}
		});
	}
	
	
	/**
	 * The cast target follows mUsageType, so parent must be the matching activity type or the cast
	 * throws. If the usage type matches none of the four cases, the quantity dialog is not
	 * registered with any activity but is still configured and shown.
	 */
	private void doScanClick(Batch batch)
	{

		MultiBinStockTransferStockQtyDialog stockQtyDialog = new MultiBinStockTransferStockQtyDialog();
		if(mUsageType == ApplicationData.UsageType.NonMultiBinStockTransfer)
		{
			((NonMultibinStockTransferActivity)parent).setStockQtyDialog(stockQtyDialog);
		}
		else if(mUsageType == ApplicationData.UsageType.MultiBinStockTransfer)
		{
			((NewMultibinStockTransferActivity)parent).setStockQtyDialog(stockQtyDialog);
		}
		else if(mUsageType == ApplicationData.UsageType.Jobs)
		{
			((JobsSelectStockItemActivity)parent).setStockQtyDialog(stockQtyDialog);
		}
		else if(mUsageType == ApplicationData.UsageType.StockTransfer)
		{
			((MultiBinStockTransferStockListActivity)parent).setStockQtyDialog(stockQtyDialog);
		}
		stockQtyDialog.setStockItem(summary);
		stockQtyDialog.setFromBin(fromBin);
		stockQtyDialog.setBatch(batch);
		stockQtyDialog.setParent(parent);
		stockQtyDialog.setUsageType(mUsageType);
		

		stockQtyDialog.show(parent.getSupportFragmentManager(), "stockTransferStockQtyDialog");
	}
}
