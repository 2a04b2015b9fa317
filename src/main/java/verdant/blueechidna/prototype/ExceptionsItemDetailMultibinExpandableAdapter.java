/*
 * Backs an expandable list in which each group is an EXO batch and its children are multibin
 * lines, each with an editable new counted quantity. Group rows add up the children's NewQuantity
 * and Quantity values and colour the totals against the batch's EXO quantity. Child rows show a
 * bin or order label, an optional serial number, the old quantity and an editable new quantity. An
 * edit is committed either by an editor action or by the field losing focus. Both paths parse the
 * text, update the child object in place, mark it Counted, recolour the serial and call the
 * activity's refreshSummary. mbInEndEdit stops the focus path from running while the editor-action
 * path is already handling the edit.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsEXOBatches;
import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsMultibin;

public class ExceptionsItemDetailMultibinExpandableAdapter extends BaseExpandableListAdapter
{

    /**
     * Serves as the context for inflation and for the input method service, and is told through
     * refreshSummary after each committed edit.
     */
    private ExceptionsItemDetailActivity _context;
    private List<ExceptionItemDetailsEXOBatches> _listDataHeader;
    /**
     * Lookups use the header objects themselves as keys, so matching depends on the equals and
     * hashCode of ExceptionItemDetailsEXOBatches.
     */
    private HashMap<ExceptionItemDetailsEXOBatches, List<ExceptionItemDetailsMultibin>> _listDataChild;

    private boolean mAllowUncostedGoods;

    /**
     * -1 means no selection; getSelectedGroupItem returns null in that case.
     */
    private int mSelectedGroupItem = -1;
    private int mSelectedChildItem = -1;

    /**
     * True only while the editor-action handler runs. The focus listener checks it so the same
     * edit is not applied twice.
     */
    private boolean mbInEndEdit = false;

    private boolean mHasBN;
    private boolean mHasSN;

    /**
     * Serial numbers known to EXO. isSerialInExo compares against them case-insensitively.
     */
    private List<String> mExoSerialNos;

    public ExceptionsItemDetailMultibinExpandableAdapter(
            ExceptionsItemDetailActivity context,
            boolean allowUncostedGoods,
            List<ExceptionItemDetailsEXOBatches> listDataHeader,
            HashMap<ExceptionItemDetailsEXOBatches, List<ExceptionItemDetailsMultibin>> listChildData,
            boolean hasBN,
            boolean hasSN,
            List<String> exoSerialNos)
    {
        this._context = context;
        this.mAllowUncostedGoods = allowUncostedGoods;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;

        this.mHasBN = hasBN;
        this.mHasSN = hasSN;

        this.mExoSerialNos = exoSerialNos;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon)
    {
        // Looks up the group's header first, then takes the child list stored for that header in
        // the map.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {

        final ExceptionItemDetailsMultibin childMultibin = (ExceptionItemDetailsMultibin) getChild(groupPosition, childPosition);

        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh view is inflated for each child, so both listeners are attached again on every
        // redraw.
        View mView=inflater.inflate(R.layout.exceptions_expandable_list_child, null);

        final TextView txtBincode = mView.findViewById(R.id.exceptions_expandable_list_child_assigned);

        // order types: 1 = SO, 2 = WO, 3 = TO
        switch(childMultibin.OrderType){
            case 1:
                txtBincode.setText("SO:" + childMultibin.OrderSeqno);
                break;
            case 2:
                txtBincode.setText("WO:" +childMultibin.OrderSeqno);
                break;
            case 3:
                txtBincode.setText("TO:" +childMultibin.OrderSeqno);
                break;
            default:
                txtBincode.setText(childMultibin.Bincode);
        }


        TextView txtSerial = mView.findViewById(R.id.exceptions_expandable_list_child_serial);

        if(txtSerial != null) {
            if (mHasSN) {
                txtSerial.setText("#" + childMultibin.SerialNo);

                handleSerialColor(txtSerial, childMultibin);

            } else {
                //hide the serial no label
                txtSerial.setVisibility(View.GONE);
            }

        }

        TextView txtOldQty = mView.findViewById(R.id.exceptions_expandable_list_child_old_quantity);
        txtOldQty.setText(ApplicationSettings.Instance().getDecimalFormatExceptions().format(childMultibin.Quantity));

        //set edit text new quantity
        final EditText edtNewQ = mView.findViewById(R.id.exceptions_expandable_list_child_new_quantity);
        edtNewQ.setText(ApplicationSettings.Instance().getDecimalFormatExceptions().format(childMultibin.NewQuantity));

        edtNewQ.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                try
                {
                    mbInEndEdit = true; //prevent end edit logic running twice;

                    // Only Next, Done and Previous commit the edit. Other actions return false, so
                    // the default handling still runs.
                    if ((actionId == EditorInfo.IME_ACTION_NEXT) ||
                            (actionId == EditorInfo.IME_ACTION_DONE) ||
                            (actionId == EditorInfo.IME_ACTION_PREVIOUS))
                    {
                        String newTxt = "";
                        EditText e;
                        if (v instanceof EditText)
                        {
                            e = (EditText) v;

                            // An empty box is treated as 0 and written back into the field before
                            // parsing.
                            if (e.getText().toString().equals(null) || e.getText().toString().isEmpty())
                            {
                                e.setText("0");
                            }

                            newTxt = e.getText().toString();

                            // Text that cannot be parsed yields the current NewQuantity, so
                            // txtChanged is false and nothing is updated.
                            double newQuant = parseNewQuantity(newTxt, e, childMultibin);

                            // The comparison is exact, so re-entering the same value leaves
                            // Counted and the colours unchanged.
                            boolean txtChanged = (newQuant != childMultibin.NewQuantity);

                            InputMethodManager im = (InputMethodManager) _context.getSystemService(_context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(e.getWindowToken(), 0);

                            e.getParent().clearChildFocus(e);

                            if (txtChanged)
                            {
                                childMultibin.NewQuantity = newQuant;
                                childMultibin.Counted = true;

                                //serial no colour
                                handleSerialColor(txtSerial, childMultibin);

                                _context.refreshSummary();

                                // Rebuilds the rows so that both the child colours and the group
                                // totals reflect the new value. The focus path below does not call
                                // this, so its changes appear only on the next redraw.
                                notifyDataSetChanged();
                            }
                        }

                        handled = true;
                    }
                }
                finally
                {
                    // Runs in finally so the flag is reset even if parsing or a UI call throws.
                    mbInEndEdit = false;
                }

                return handled;
            }
        });

        edtNewQ.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!mbInEndEdit && !hasFocus) //don't do logic if editor_end and focus both fire
                {
                    String newTxt = "";
                    EditText e;
                    if (view instanceof EditText)
                    {
                        e = (EditText)view;

                        if (e.getText().toString().equals(null) || e.getText().toString().isEmpty())
                        {
                            e.setText("0");
                        }

                        newTxt = e.getText().toString();

                        // Uses the same parsing as the editor path: bad text restores the old
                        // value, and 0 is used for empty text.
                        double newVal = parseNewQuantity(newTxt, e, childMultibin);

                        if (newVal != childMultibin.NewQuantity) {
                            childMultibin.NewQuantity = newVal;
                            childMultibin.Counted = true;


                            InputMethodManager im = 
                                (InputMethodManager) _context.getSystemService(_context.INPUT_METHOD_SERVICE);
                            
                            im.hideSoftInputFromWindow(e.getWindowToken(), 0);

                            //serial no colour
                            handleSerialColor(txtSerial, childMultibin);

                            _context.refreshSummary();
                        }
                    }
                }
            }
        });

        // Gray marks a line already counted. For an uncounted line the colour is green when the
        // new quantity is above the old one, red when it is below, and white when they are equal.
        // For example, old 3 and new 5 gives green.
        int color = Color.GRAY;

        if (!childMultibin.Counted) {

            if (childMultibin.Quantity < childMultibin.NewQuantity) {
                color = Color.GREEN;
            } else if (childMultibin.Quantity > childMultibin.NewQuantity) {
                color = Color.RED;
            } else {

                // When the quantities are equal, an order-linked line (OrderSeqno > 0) is left
                // editable and stays gray. A negative quantity disables the field and also stays
                // gray. Only the remaining case turns white.
                if (childMultibin.OrderSeqno > 0) {
                    //allow edit of order linked exo multibin lines
                    edtNewQ.setEnabled(true);

                } else if (childMultibin.Quantity < 0) {
                    edtNewQ.setEnabled(false);
                } else {
                    color = Color.WHITE;
                }
            }
        }

        txtBincode.setTextColor(color);
        txtOldQty.setTextColor(color);
        edtNewQ.setTextColor(color);

        return mView;
    }

    /**
     * Unparseable text keeps the line's current value and restores its display.
     */
    private double parseNewQuantity(String newTxt, EditText e, ExceptionItemDetailsMultibin childMultibin)
    {
        try
        {
            return Double.parseDouble(newTxt);
        }
        catch (NumberFormatException ex)
        {
            e.setText(ApplicationSettings.Instance().getDecimalFormatExceptions().format(childMultibin.NewQuantity));
            return childMultibin.NewQuantity;
        }
    }

    /**
     * Green when at least one unit is counted and the old quantity was 0 or the serial is not in
     * EXO. White when it is counted and also present in EXO. Red when the new quantity is exactly
     * 0. Values between 0 and 1, or below 0, leave the colour as it was.
     */
    public void handleSerialColor(TextView txtSerial, ExceptionItemDetailsMultibin childMultibin){
        if (mHasSN && null != txtSerial) {

            if (childMultibin.NewQuantity >= 1) {

                if ((childMultibin.Quantity == 0) || !isSerialInExo(childMultibin.SerialNo)) {
                    txtSerial.setTextColor(Color.GREEN);        //green
                }else{
                    txtSerial.setTextColor(Color.WHITE);       //white if in EX-O as well as BE
                }
            } else if (childMultibin.NewQuantity == 0) {
                txtSerial.setTextColor(Color.RED);      //red
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        ExceptionItemDetailsEXOBatches thisBatch = this._listDataHeader.get(groupPosition);
        // A batch with no entry in the map reports zero children.
        List<ExceptionItemDetailsMultibin> bins = this._listDataChild.get(thisBatch);

        if (null != bins)
        {
            return bins.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ExceptionItemDetailsEXOBatches thisBatch = (ExceptionItemDetailsEXOBatches) getGroup(groupPosition);

        // Unlike the child views, group views reuse convertView when one is given.
        if (null == convertView)
        {
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.exceptions_expandable_list_group, null);
        }


        List<ExceptionItemDetailsMultibin> bins = this._listDataChild.get(thisBatch);

        double be_new_total = 0;
        double be_old_total = 0;

        if (null != bins)
        {
            for(ExceptionItemDetailsMultibin m : bins)
            {
                be_new_total += m.NewQuantity;
                be_old_total += m.Quantity;

            }
        }

        // The colour comparison always includes Uncosted, while the displayed total adds it only
        // when uncosted goods are allowed. For example, Quantity 4, Uncosted 1 and a new child
        // total of 5 gives white, yet the total shows 4 when uncosted goods are not allowed.
        double exo_total = thisBatch.Quantity + thisBatch.Uncosted;

        int color = Color.WHITE;

        if (exo_total > be_new_total)
        {
            color = Color.RED;
        }
        else if (exo_total < be_new_total)
        {
            color = Color.GREEN;
        }

        // Green when the new child total has grown past the old one, red when it has shrunk, and
        // white when they are equal.
        int oldTotalcolor = Color.GREEN;

        if (be_new_total < be_old_total)
        {
            oldTotalcolor = Color.RED;
        }
        else if (!(be_new_total > be_old_total))
        {
            oldTotalcolor = Color.WHITE;
        }


        //#########################
        //batches and groups logic

        TextView Batchcode = convertView.findViewById(R.id.exceptions_item_detail_multibin_batch);
        Batchcode.setTypeface(null, Typeface.BOLD);

        // A null or empty batch code is shown as UNDEFINED.
        if(!(thisBatch.Batchcode == null || thisBatch.Batchcode.length() == 0) ){

            Batchcode.setText(thisBatch.Batchcode);

        }else{
            Batchcode.setText("UNDEFINED");
        }

        if (!mHasBN)
        {
            // INVISIBLE keeps the column's space, whereas the serial label below uses GONE and
            // gives its space up.
            Batchcode.setVisibility(View.INVISIBLE);
        }

        TextView txtSerial = convertView.findViewById(R.id.exceptions_item_detail_multibin_serial);

        if (null != txtSerial)
        {
            if (!mHasSN)
            {
                txtSerial.setVisibility(View.GONE);
            }
        }

        //#########################
        //physical,Uncosted, total column values logic

        TextView exoTotal = convertView.findViewById(R.id.exceptions_item_detail_multibin_exo_physical);
        exoTotal.setTypeface(null,Typeface.BOLD);
        // Concatenation shows the raw double text, not the exceptions decimal format used for the
        // other totals.
        exoTotal.setText(""+thisBatch.Quantity);

        TextView exoUncosted = convertView.findViewById(R.id.exceptions_item_detail_multibin_exo_uncosted);
        exoUncosted.setTypeface(null , Typeface.BOLD);
        exoUncosted.setText(""+thisBatch.Uncosted);

        TextView exoTotalUncosted = convertView.findViewById(R.id.exceptions_item_detail_multibin_exo_total);

        double total = thisBatch.Quantity;

        if (mAllowUncostedGoods)
        {
            total += thisBatch.Uncosted;
        }

        exoTotalUncosted.setTypeface(null,Typeface.BOLD);
        exoTotalUncosted.setTextColor(color);
        exoTotalUncosted.setText(ApplicationSettings.Instance().getDecimalFormatExceptions().format(total));

        //###################################
        //batch total amount box

        TextView totalQty = convertView.findViewById(R.id.exceptions_item_detail_multibin_be_total);
        totalQty.setTypeface(null,Typeface.BOLD);
        // totalQty and beNewTotal show the same number; only their colour rules differ.
        totalQty.setText(ApplicationSettings.Instance().getDecimalFormatExceptions().format(be_new_total));
        totalQty.setTextColor(color);

        //#################################
        TextView beOldTotal = convertView.findViewById(R.id.exceptions_item_detail_multibin_be_old_total);
        beOldTotal.setTypeface(null,Typeface.BOLD);
        beOldTotal.setText(ApplicationSettings.Instance().getDecimalFormatExceptions().format(be_old_total));
        beOldTotal.setTextColor(oldTotalcolor);

        //#################################
        TextView beNewTotal = convertView.findViewById(R.id.exceptions_item_detail_multibin_be_new_total);
        beNewTotal.setTypeface(null,Typeface.BOLD);
        beNewTotal.setText(ApplicationSettings.Instance().getDecimalFormatExceptions().format(be_new_total));
        beNewTotal.setTextColor(oldTotalcolor);


        return convertView;
    }

    public void setSelectedGroupItem(int position)
    {
        // The position is stored without any range check.
        mSelectedGroupItem = position;
    }

    public void setSelectedChildItem(int position)
    {
        mSelectedChildItem = position;
    }

    public int getSelectedChildItem()
    {
        return mSelectedChildItem;
    }

    public ExceptionItemDetailsEXOBatches getSelectedGroupItem()
    {
        if (mSelectedGroupItem == -1)
        {
            return null;
        }

        // The stored position must still be within the header list when this is called.
        return _listDataHeader.get(mSelectedGroupItem);
    }

    /**
     * Returns true on the first case-insensitive match, skips null entries, and returns false when
     * the list itself is null.
     */
    public boolean isSerialInExo(String serialno){
        boolean retVal = false;

        if (mExoSerialNos != null){
            for (String exoSerial : mExoSerialNos){
                if (exoSerial != null && exoSerial.equalsIgnoreCase(serialno)) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public boolean hasStableIds()
    {
        // IDs are just positions, so they are not stable across changes to the data.
        return false;
    }
}
