/*
 * Shows packing boxes in a full-screen list dialog for a picking activity, in one of two modes
 * fixed by setSelectMode before the view is created. In add mode the rows come from the
 * application's packing box list. A search field filters them by package type or exact barcode,
 * and clicking a row opens an add dialog; this dialog closes itself once that dialog reports a
 * container was added. In select mode the rows are the boxes of the parent's containers that are
 * not closed, and a click tells the parent which container to select. The list is only filled when
 * setParent was called before the activity is created.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.Utility.DismissDialogFragment;
import verdant.blueechidna.prototype.Utility.DismissDialogListener;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class BlendedPickingSelectBoxDialog extends DialogFragment
{
    private ListView mListView;
    private BlendedPickingSelectBoxAdapter mAdapter;
    private EditText mSearchText;
    /**
     * Data rows behind the list: list position p maps to index p - 1 here, because the header view
     * sits at position 0.
     */
    private ArrayList<PackingBox> mItems;
    private ApplicationData appData;
    private Button mClearButton;
    /**
     * Set through setSelectMode before onCreateView runs; read there and in onActivityCreated to
     * choose the title, which widgets show and which rows load.
     */
    private boolean mSelectMode = false;

    private PickingSystemPickingActivity mParent;

    public BlendedPickingSelectBoxDialog() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.blended_picking_select_box_dialog, container, false);
        if (!mSelectMode)
        {
            getDialog().setTitle("Add Container");
        }
        else
            getDialog().setTitle("Select Container");

        mListView = v.findViewById(R.id.box_packing_list);
        // Opens the edit dialog for the clicked box, or selects the container in select mode.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) // This prevents a popup dialog opening when the header view is clicked.
                {
                    if(!mSelectMode) {
                        // position - 1 skips the header row, and the add dialog receives the
                        // result of Clone() rather than the listed box object.
                        openEditDialog(mAdapter.getItem(position - 1).Clone());
                    }
                    else
                    {
                        PackingBox box = mItems.get(position-1);

                        // The parent is given miPalletDisplayIndex minus one, so a box with
                        // display index 3 selects container 2.
                        mParent.setSelectedContainer(box.miPalletDisplayIndex - 1);
                        dismiss();
                    }

                }
            }
        });

        // In select mode a long press opens the container for editing or removal instead.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false in add mode or on the header lets normal click handling run;
                // otherwise the press is consumed even when setupEditMode returns false and
                // nothing opens.
                if (!mSelectMode || position == 0) {
                    return false;
                }
                BlendedPickingEditBoxDialog dialog = new BlendedPickingEditBoxDialog();
                if (dialog.setupEditMode(mParent, mItems.get(position - 1).miPalletDisplayIndex - 1)) {
                    // The fragment manager is read before dismiss(), while this fragment is still
                    // attached, so the edit dialog can be shown after this one closes.
                    FragmentManager fragmentManager = getFragmentManager();
                    dismiss();
                    dialog.show(fragmentManager, "BoxPackingToPickFragment");
                }
                return true;
            }
        });

        mSearchText = (EditText) v.findViewById(R.id.box_packing_to_pick_pkg_type);
        if(!mSelectMode)
        {
            mSearchText.addTextChangedListener(new TextWatcher() {
                @Override    public void beforeTextChanged( CharSequence s, int start, int count, int after) { }
                @Override    public void onTextChanged( CharSequence s, int start, int before, int count) { }
                @Override    public void afterTextChanged( Editable s)    { doSearch(); }
            });
        }
        else
        {
            // Select mode hides the search field and its whole row, and no text watcher is
            // attached.
            mSearchText.setVisibility(View.GONE);
            LinearLayout ll = v.findViewById(R.id.box_packing_search_layout);
            ll.setVisibility(View.GONE);

        }

        mClearButton = (Button) v.findViewById(R.id.box_packing_to_pick_clear_button);

        // The clear button may be absent from the layout; in add mode it empties the search text
        // and re-filters, and in select mode it is hidden.
        if(mClearButton != null) {
            if (!mSelectMode) {
                mClearButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mSearchText.setText("");
                        doSearch();
                    }
                });
            }
            else
                mClearButton.setVisibility(View.GONE);
        }


        return v;
    }

    public void setSelectMode(boolean selectMode)
    {
        mSelectMode = selectMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mListView.setItemsCanFocus(true);
        if (mParent != null) { // mParent may not have been set.

            View header = View.inflate(mParent, R.layout.blended_picking_select_box_list_header, null);

            // Passing false makes the header unselectable; it still shifts every data row down by
            // one, which the click handlers undo with position - 1.
            mListView.addHeaderView(header, null, false);

            appData = ((ScannerSettingsApplication) mParent.getApplicationContext()).getAppData();

            if(!mSelectMode)
                mItems = appData.getPackingBoxList();
            else
            {
                // Select mode rebuilds the list in place from the parent's containers, keeping
                // only those with mbIsClosed false; e.g. containers A open, B closed, C open give
                // rows A then C.
                if(mItems == null)
                    mItems = new ArrayList<>();
                else
                    mItems.clear();

                for(PackingBoxContainer box : mParent.getContainers())
                {
                    if(box.mbIsClosed == false) {
                        mItems.add(box.moBox);
                    }
                }
            }
            mAdapter = new BlendedPickingSelectBoxAdapter(getActivity(),R.layout.blended_picking_select_box_list_item, mItems);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume()
    {
        // Stretches the dialog window to fill the screen each time it resumes.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    public BlendedPickingSelectBoxAdapter getAdapter() { return mAdapter; }
    protected void setParent(PickingSystemPickingActivity parent) { mParent = parent; }

    private void doSearch()
    {
        // Filtering restarts from the full application list each time, so a keystroke never
        // narrows the previously shown results.
        mItems = appData.getPackingBoxList();
        ArrayList<PackingBox> results = new SortedArrayList<>();
        String input = mSearchText.getText().toString();
        if (input.length() != 0) // Field has a string in it.
        {
            for (PackingBox i : mItems)
            {
                // Case-insensitive substring match on package type; e.g. input "ctn" matches a
                // PkgType of "CTN-12".
                if (i.PkgType.toUpperCase().contains(input.toUpperCase()))
                    results.add(i);
                else
                {
                    // A barcode must match exactly and case-sensitively; the first such box stops
                    // the scan and opens the add dialog for that box itself, so later boxes are
                    // left out of the results.
                    if (i.Barcode != null && i.Barcode.equals(input)) {
                        results.add(i);
                        openEditDialog(i);
                        break;
                    }
                }
            }
        }
        else // No string in the search field: list all items again.
            results.addAll(mItems);

        // The existing adapter is refilled rather than replaced; results is a SortedArrayList, so
        // rows follow whatever order that list keeps.
        mAdapter.clear();
        mAdapter.addAll(results);
        mAdapter.notifyDataSetChanged();
    }

    private void openEditDialog(PackingBox box)
    {
        BlendedPickingEditBoxDialog dialog = new BlendedPickingEditBoxDialog();
        // This listener is what lets a successful add close the list dialog as well.
        dialog.setOnDismissListener(new MyDismissDialogListener());
        dialog.setupAddMode(mParent, box);
        dialog.show(getFragmentManager(), "BoxPackingToPickFragment");
    }

    class MyDismissDialogListener implements DismissDialogListener
    {
        public void onDismissDialog(DismissDialogFragment dialog)
        {
            // Only BlendedPickingEditBoxDialog instances register this listener, which makes the
            // cast hold.
            if(((BlendedPickingEditBoxDialog) dialog).isContainerAdded())
                dismiss(); //also dismiss the list view
        }
    }

}
