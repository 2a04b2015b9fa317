/*
 * Shows picked purchase order lines in a list kept in sorted order, and lets a long press on a row
 * open a contextual action bar with an un-pick action. Lines can arrive through
 * setPurchaseOrderLines before the adapter exists; onActivityCreated then copies them in. Later
 * additions go through setPurchaseOrderLines, addItem and removeItem, which change the adapter's
 * own sorted list. A long press marks its row as the adapter's expanded item, and the un-pick
 * action sends that line to the host activity. Rows turn red when less has been picked than was
 * ordered.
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

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderLine;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class GoodsReceiptedPickedFragment extends ListFragment {
    /**
     * One callback serves every row. It finds the target line through the adapter's expanded flag,
     * not through a row position.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.goods_receipted_picked_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_un_pick:
                    ((GoodsReceiptedPickingActivity) getActivity()).unPickItem(mAdapter.getExpanded());
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets the next long press start a new mode. The field is static,
            // so this applies across every instance of the fragment.
            mActionMode = null;
        }
    };

    private PickedAdapter mAdapter;
    /**
     * Static, so at most one action mode is tracked for all instances of this fragment.
     */
    private static ActionMode mActionMode;
    private ListView mListView;

    private ArrayList<GoodsReceiptedPurchaseOrderLine> mPurchaseOrderLines;

    private ApplicationSettings as = ApplicationSettings.Instance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager adds it
        // itself.
        return inflater.inflate(R.layout.goods_receipted_picked_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh sorted list is built, and any lines handed over earlier are added to it here.
        SortedArrayList<GoodsReceiptedPurchaseOrderLine> items = new SortedArrayList<>();

        if (mPurchaseOrderLines != null) {
            items.addAll(mPurchaseOrderLines);
        }

        mAdapter = new PickedAdapter(getActivity(), R.layout.goods_receipted_picked_list_item, items);
        setListAdapter(mAdapter);

        mListView = getListView();
        mListView.setItemsCanFocus(true);
        registerForContextMenu(mListView);
    }

    public void setPurchaseOrderLines(ArrayList<GoodsReceiptedPurchaseOrderLine> purchaseOrderLines) {
        mPurchaseOrderLines = purchaseOrderLines;
        // New lines are added to what the adapter already holds rather than replacing it. An empty
        // list changes nothing. Before the adapter exists, only the reference is kept for
        // onActivityCreated to use.
        if (purchaseOrderLines.size() > 0 && getAdapter() != null) {
            getAdapter().addAll(purchaseOrderLines);
            getAdapter().notifyDataSetChanged();
        }
    }

    public PickedAdapter getAdapter() {
        return mAdapter;
    }

    public void addItem(GoodsReceiptedPurchaseOrderLine item) {
        if (item != null) {
            // insertSorted places the item in order without re-sorting the whole list. This needs
            // onActivityCreated to have run already, since mAdapter is used directly.
            mAdapter.getItems().insertSorted(item);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void removeItem(GoodsReceiptedPurchaseOrderLine item) {
        mAdapter.getItems().remove(item);
        mAdapter.notifyDataSetChanged();
    }

    // Adapter for the list of picked lines
    public class PickedAdapter extends GoodsReceiptedPickingArrayAdapter {
        public PickedAdapter(Context context, int layout, SortedArrayList<GoodsReceiptedPurchaseOrderLine> items) {
            super(context, layout, items);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null || convertView.getId() != R.layout.goods_receipted_picked_list_item) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.goods_receipted_picked_list_item, null);
            }
            // A new listener is bound on each call, because a recycled row can show a different
            // position than before.
            convertView.setOnLongClickListener(new OnItemLongClickListener(position));
            GoodsReceiptedPurchaseOrderLine item = mItems.get(position);
            if (item != null) {
                int textColor = getResources().getColor(R.color.white);
                // Only an under-picked line is red. Example: ordered 5, picked 3 is red, while
                // picked 5 or 6 stays white.
                if(item.OrderQuantity > item.getPickedQty()) textColor = getResources().getColor(R.color.red);

                TextView location = (TextView) convertView.findViewById(R.id.goods_receipted_picked_location);
                TextView stockcode = (TextView) convertView.findViewById(R.id.goods_receipted_picked_stockcode);
                TextView description = (TextView) convertView.findViewById(R.id.goods_receipted_picked_description);
                TextView picked = (TextView) convertView.findViewById(R.id.goods_receipted_picked_picked);

                if (location != null) {
                    location.setText(item.BinLocation);
                    location.setTextColor(textColor);
                }

                if (stockcode != null) {
                    stockcode.setText(item.Stockcode.toString());
                    stockcode.setTextColor(textColor);
                }

                if (description != null) {
                    description.setText(item.getDescriptionWithDecalsExpandBatchSerials());
                    description.setTextColor(textColor);
                }

                if (picked != null) {
                    StringBuilder pickedText = new StringBuilder();
                    pickedText.append(as.getDecimalFormat().format(item.getPickedQty()));

                    String orderQtyText = as.getDecimalFormat().format(item.OrderQuantity);
                    String zeroQtyText = as.getDecimalFormat().format(0);

                    // Formatted strings are compared, so an order quantity that rounds to zero in
                    // the app's number format counts as zero. A line with 2 picked then shows "2
                    // OVERSCAN" instead of "2 of 0".
                    if (orderQtyText.equals(zeroQtyText)) {
                        pickedText.append(" OVERSCAN");
                    } else {
                        pickedText.append(" of ");
                        pickedText.append(as.getDecimalFormat().format(item.OrderQuantity));
                    }
                    picked.setText(pickedText.toString());
                    picked.setTextColor(textColor);
                }
            }
            return convertView;
        }
    }

    private class OnItemLongClickListener implements View.OnLongClickListener {
        private int mPosition;

        OnItemLongClickListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // While a mode is open, further long presses are ignored. Returning false leaves the
            // press to the view's default handling.
            if (mActionMode != null) {
                return false;
            }

            // Start the CAB using the ActionMode.Callback defined above
            mAdapter.setExpanded(mPosition);
            mListView.setSelection(mPosition);
            mActionMode = getActivity().startActionMode(mActionModeCallback);

            return true;
        }
    }
}
