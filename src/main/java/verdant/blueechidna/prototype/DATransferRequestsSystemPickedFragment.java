/*
 * Lists the picked lines of a transfer request under a header row. A long press expands one line
 * and opens an action mode whose un-pick action passes that line back to the hosting picking
 * activity. The order can arrive through setOrder before or after the fragment is attached, and
 * updateAdapter builds a new adapter from the order's picked items each time it runs; addItem and
 * removeItem only trigger that rebuild. The host must be a
 * DATransferRequestsSystemPickingActivity, because getActivity() is cast to it for the receipting
 * state, multi-bin lookups and un-picking.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import verdant.blueechidna.prototype.DataModels.DATransferRequest;
import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class DATransferRequestsSystemPickedFragment extends ListFragment {

	private ApplicationSettings as = ApplicationSettings.Instance();

	private DATransferRequestPickedAdapter mAdapter;

	public class DATransferRequestPickedAdapter extends
			DATransferRequestsSystemPickingArrayAdapter {
		public DATransferRequestPickedAdapter(Context context, int resource,
				SortedArrayList<DATransferRequestItem> items) {
			super(context, resource, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null || v.getId() != R.layout.transfer_picked_list_item) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.transfer_picked_list_item, null);
			}

			// A new listener is attached on every bind, so a recycled view carries the position of
			// the row it now shows rather than the row it was first built for.
			v.setOnLongClickListener(new OnItemLongClickListener(position));

			DATransferRequestItem item = mItems.get(position);
			if (item != null) {
				int nColor = getResources().getColor(R.color.white);

				TextView orderNumber = (TextView) v.findViewById(R.id.order_number);
				TextView location = (TextView) v.findViewById(R.id.location);
				TextView stockCode = (TextView) v.findViewById(R.id.stockcode);
				TextView description = (TextView) v.findViewById(R.id.description);
				TextView picked = (TextView) v.findViewById(R.id.picked);

				if (orderNumber != null) {
					// Every row shows the order's back-end id, not a per-line value. When mOrder
					// is null the item list is empty, so this line is not reached.
					orderNumber.setText(String.valueOf(mOrder
							.getBackEndId()));
				}

				if (stockCode != null) {
					stockCode.setText(item.getStockCode());
					stockCode.setTextColor(nColor);
				}

				if (location != null) {
					// The bin text is resolved through the host activity's multi-bin manager for
					// this order, and it includes batch and serial numbers.
					location.setText(item.getBinDescriptionWithBatchAndSerialNumbers(((DATransferRequestsSystemPickingActivity) getActivity())
									.getMultiBinListManager(), mOrder.getBackEndId()));
					location.setTextColor(nColor);
				}

				if (description != null) {
					description.setText(item.getDescription());
					description.setTextColor(nColor);
				}

				if (picked != null) {
					// Both quantities use the app's decimal format, with the picked quantity first
					// and the ordered quantity second, joined by " of ".
					picked.setText(as.getDecimalFormat().format(item.getPickedQty()) + " of " + as.getDecimalFormat().format(item.getOrderedQty()));
					picked.setTextColor(nColor);
				}
			}
			return v;
		}
	}

	private DATransferRequest mOrder;
	private ListView mListView;

	private ActionMode mActionMode;
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.picked_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			// Un-pick acts on the currently expanded line, which the long press set through
			// setExpanded.
			case R.id.action_un_pick:
				mAdapter.getExpanded();
				((DATransferRequestsSystemPickingActivity) getActivity())
						.unPickItem(mAdapter.getExpanded());
				// Finishing the mode calls onDestroyActionMode, which clears mActionMode so that a
				// later long press can open a new mode.
				mode.finish();
				return true;
			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
		}
	};

	private class OnItemLongClickListener implements View.OnLongClickListener {
		private int mPosition;

		OnItemLongClickListener(int position) {
			mPosition = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// While a mode is already open, returning false leaves the long press unhandled, so
			// only one action mode exists at a time.
			if (mActionMode != null)
				return false;

			// The adapter's setExpanded expands the line at mPosition and collapses every other
			// line, whatever flag is passed. It may also ask the activity to fetch a stock image
			// for that line.
			mAdapter.setExpanded(mPosition, false);
			mListView.setSelection(mPosition);
			mActionMode = getActivity().startActionMode(mActionModeCallback);
			return true;
		}
	}

	public DATransferRequestsSystemPickedFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.works_orders_picked_fragment,
				container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListView = getListView();
		mListView.setItemsCanFocus(true);

		View header = View.inflate(getActivity(),
				R.layout.transfer_picked_list_item_header, null);
		mListView.addHeaderView(header);

		registerForContextMenu(mListView);
		updateAdapter();
	}

	/**
	 * The order usually arrives before the pager has attached this page; the list is then built
	 * in onActivityCreated.
	 */
	public void setOrder(DATransferRequest order) {
		mOrder = order;
		// updateAdapter needs the host activity for isReceipting, so before attachment only the
		// order is stored.
		if (isAdded()) {
			updateAdapter();
		}
	}

	public void updateAdapter() {
		// Starting from an empty list means the adapter is still built, but empty, when no order
		// has been set.
		SortedArrayList<DATransferRequestItem> items = new SortedArrayList<DATransferRequestItem>();
		if (mOrder != null) {
			// The activity's receipting flag decides which picked items the order returns.
			items = mOrder
					.getPickedItems(((DATransferRequestsSystemPickingActivity) getActivity())
							.isReceipting());
		}

		// A new adapter wraps the freshly fetched list on each call, so a reference obtained
		// earlier from getAdapter goes stale after any rebuild.
		mAdapter = new DATransferRequestsSystemPickedFragment.DATransferRequestPickedAdapter(
				getActivity(), R.layout.transfer_picked_list_item, items);
		setListAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	public DATransferRequestsSystemPickedFragment.DATransferRequestPickedAdapter getAdapter() {
		return mAdapter;
	}

	public void addItem(DATransferRequestItem item) {
		// The passed item is not inserted here; the list is fetched again from the order's picked
		// items.
		updateAdapter();
	}

	public void removeItem(DATransferRequestItem item) {
		updateAdapter();
	}

	public void destroyActionMode() {
		// This only forgets the reference and does not finish an open mode, so a long press can
		// then start another one.
		mActionMode = null;
	}

}
