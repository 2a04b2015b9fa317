/*
 * Binds each CourierPackingDetailsModel in a shared list to a row of seven edit fields and a
 * delete button. getView fills the fields from the model, formatting the numbers through
 * formatNumber. It then attaches one watcher per field that writes back on every change, through
 * parseNumber for the numeric fields. The list given to the constructor is the same object
 * ArrayAdapter holds, so adds and deletes made here change the caller's list as well.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.CourierPackingDetailsModel;

/**
 * Editable rows of the courier packing list: item count, pack, description, length, width,
 * height and weight. Typing writes straight into the row's model, so getCourierPackingList
 * always returns what the screen shows. An empty or unreadable number counts as 0.
 */
public class CourierPackingAdapter extends ArrayAdapter<CourierPackingDetailsModel> {

	private Context mContext;
	/**
	 * The same list object that was passed to ArrayAdapter's constructor, so changes to it show
	 * through getCount and getItem after notifyDataSetChanged.
	 */
	private ArrayList<CourierPackingDetailsModel> mCourierPackingList;

	public CourierPackingAdapter(Context context, int resource, ArrayList<CourierPackingDetailsModel> items) {
		super(context, resource, items);
		this.mContext = context;
		this.mCourierPackingList = items;
	}

	/**
	 * Adds a blank row (one item, zero dimensions) at the end of the list.
	 */
	public void addCourierPackingItem() {
		mCourierPackingList.add(new CourierPackingDetailsModel());
		// Redraws the list so the new row appears.
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy, so callers see later edits and any change they make
	 * reaches the screen on the next redraw.
	 */
	public ArrayList<CourierPackingDetailsModel> getCourierPackingList() {
		return mCourierPackingList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row each time, so no text watcher of an earlier row is left on a reused view.
		View v = inflater.inflate(R.layout.courier_packing_details_list_item, parent, false);

		// Final so the watchers and the delete listener below can capture this row's model.
		final CourierPackingDetailsModel item = mCourierPackingList.get(position);

		EditText txtItems = (EditText) v.findViewById(R.id.courier_packing_list_item_items);
		EditText txtPack = (EditText) v.findViewById(R.id.courier_packing_list_item_pack);
		EditText txtDesc = (EditText) v.findViewById(R.id.courier_packing_list_item_desc);
		EditText txtLength = (EditText) v.findViewById(R.id.courier_packing_list_item_length);
		EditText txtWidth = (EditText) v.findViewById(R.id.courier_packing_list_item_width);
		EditText txtHeight = (EditText) v.findViewById(R.id.courier_packing_list_item_height);
		EditText txtWeight = (EditText) v.findViewById(R.id.courier_packing_list_item_weight);
		Button btnDelete = (Button) v.findViewById(R.id.courier_packing_list_item_delete_btn);

		// Text is set before the watchers are attached, so filling the fields does not write back
		// into the model.
		txtItems.setText(String.valueOf(item.getNumberOfItems()));
		txtPack.setText(item.getPack());
		txtDesc.setText(item.getDesc());
		txtLength.setText(formatNumber(item.getLength()));
		txtWidth.setText(formatNumber(item.getWidth()));
		txtHeight.setText(formatNumber(item.getHeight()));
		txtWeight.setText(formatNumber(item.getWeight()));

		// Item count goes through parseNumber and is cast to int, so "2.7" stores 2 and an empty
		// field stores 0.
		txtItems.addTextChangedListener(new AfterTextChanged() {
			@Override
			public void afterTextChanged(Editable s) {
				item.setNumberOfItems((int) parseNumber(s.toString()));
			}
		});
		txtPack.addTextChangedListener(new AfterTextChanged() {
			@Override
			public void afterTextChanged(Editable s) {
				item.setPack(s.toString());
			}
		});
		txtDesc.addTextChangedListener(new AfterTextChanged() {
			@Override
			public void afterTextChanged(Editable s) {
				item.setDesc(s.toString());
			}
		});
		txtLength.addTextChangedListener(new AfterTextChanged() {
			@Override
			public void afterTextChanged(Editable s) {
				item.setLength(parseNumber(s.toString()));
			}
		});
		txtWidth.addTextChangedListener(new AfterTextChanged() {
			@Override
			public void afterTextChanged(Editable s) {
				item.setWidth(parseNumber(s.toString()));
			}
		});
		txtHeight.addTextChangedListener(new AfterTextChanged() {
			@Override
			public void afterTextChanged(Editable s) {
				item.setHeight(parseNumber(s.toString()));
			}
		});
		txtWeight.addTextChangedListener(new AfterTextChanged() {
			@Override
			public void afterTextChanged(Editable s) {
				item.setWeight(parseNumber(s.toString()));
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes the first element equal to this row's model rather than a position, so
				// the row captured when the view was built is the one targeted.
				mCourierPackingList.remove(item);
				notifyDataSetChanged();
			}
		});

		return v;
	}

	/**
	 * Null gives an empty field.
	 */
	private static String formatNumber(Double value) {
		if (value == null)
			return "";
		// 30.0 shows as "30", 2.5 as "2.5".
		if (value == Math.rint(value))
			return String.valueOf(value.longValue());
		return String.valueOf(value);
	}

	/**
	 * Trims before parsing, so " 12 " gives 12.0; text such as "abc" gives 0 instead of throwing.
	 */
	private static double parseNumber(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Leaves only afterTextChanged abstract, so each field's watcher needs to supply just that one
	 * method.
	 */
	private abstract static class AfterTextChanged implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}
}
