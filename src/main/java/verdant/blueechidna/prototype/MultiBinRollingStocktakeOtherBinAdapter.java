package verdant.blueechidna.prototype;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.Bin;

/**
 * The bins offered by the other-bin dialog of a rolling stocktake: one row per bin code.
 */
public class MultiBinRollingStocktakeOtherBinAdapter extends ArrayAdapter<Bin>
{
	public MultiBinRollingStocktakeOtherBinAdapter(MultiBinStocktakeStockBinBreakdownActivity parent, int layoutId, ArrayList<Bin> bins)
	{
		super(parent, layoutId, bins);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).BinCode);
		return row;
	}
}
