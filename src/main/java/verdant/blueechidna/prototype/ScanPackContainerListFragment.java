/*
 * Hosts the container list for a ScanPackActivity, together with a submit button and long-press
 * unpacking of packed items. setParent must be called before onCreateView, which wires the button
 * to the activity and reads its order items. The adapter is attached in onActivityCreated over the
 * activity's own list of row items, so the activity and this list share one backing list.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import verdant.blueechidna.prototype.DataModels.ScanOrderContainerViewListItem;

public class ScanPackContainerListFragment extends Fragment {
    private ListView mContainerList;
    private ScanPackContainerListAdapter mAdapter;
    private ScanPackActivity parent;
    private Button btnSubmit = null;

    /**
     * Exposes the button, whose visibility is otherwise decided only once, when the view is
     * created.
     */
    public Button getSubmitButton() {
        return btnSubmit;
    }

    public ListView getListView() {
        return mContainerList;
    }

    public ScanPackContainerListAdapter getAdapter() {
        return mAdapter;
    }

    public void setParent(ScanPackActivity parent) {
        this.parent = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.scan_pack_container_list_fragment, container, false);

        btnSubmit = (Button) layoutView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.submitContainers();
            }
        });

        // The submit button is shown only when the activity's order item list is empty at the time
        // the view is created.
        if(parent.getOrderItems().size() == 0) {
            btnSubmit.setVisibility(Button.VISIBLE);
        }
        else {
            btnSubmit.setVisibility(Button.GONE);
        }

        mContainerList = (ListView) layoutView.findViewById(R.id.containers_list);

        // A long press acts only on order item rows; container rows do nothing, but the press is
        // still consumed.
        mContainerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row index goes straight to the adapter, with no header offset applied.
                final ScanOrderContainerViewListItem listItem = mAdapter.getItem(i);

                if(listItem.orderItem != null) {
                    AlertDialog.Builder builder;
                    // On API 21 and later the dialog uses the Material alert theme; older versions
                    // fall back to the default.
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(parent, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(parent);
                    }

                    builder.setTitle("Unpack item?")
                            .setMessage("Are you sure you want to unpack this item?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row item is final, so the dialog acts on the row that
                                    // was pressed even if the list changes while the dialog is
                                    // open.
                                    parent.undoPack(listItem);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }

                // Returning true stops the long press from also firing a normal item click.
                return true;
            }
        });

        View vwHeader = View.inflate(this.parent, R.layout.scan_pack_container_list_header, null);

        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mContainerList != null) {
            // Backed by the activity's own row list, so updates the activity makes to that list
            // appear after notifyDataSetChanged.
            mAdapter = new ScanPackContainerListAdapter(this.parent, R.layout.scan_pack_container_list_item, this.parent.getContainerViewListItems());
            mContainerList.setAdapter(mAdapter);
        }
    }
}
