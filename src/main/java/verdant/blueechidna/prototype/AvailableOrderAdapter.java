/*
 * Builds each row of the available-orders list from an AvailableOrderSummary. A row shows the
 * order number, customer, status, picker, checker, due date and counts, plus an optional narrative
 * or address. Which views are visible and what they show depends on settings read from
 * ConfigSettingsManager for every row, on the adapter's narrative flag, and on the order's lock,
 * status and urgency. Ticking a row's checkbox reports back to the hosting
 * PickingSystemLandingScreenActivity, which keeps the set of selected orders. toggleShowNarratives
 * flips the narrative flag and redraws the list.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.AvailableOrderSummary;

public class AvailableOrderAdapter extends ArrayAdapter<AvailableOrderSummary> {

	/**
	 * Row layout inflated for each row.
	 */
	private int             layoutId;
    /**
     * Host activity that receives selection changes; it is obtained by casting the context.
     */
    private PickingSystemLandingScreenActivity mParent;
    /**
     * When true, rows show the narrative fields in place of the checker and item count.
     */
    private boolean                     mShowNarratives = false;
    private Context     mContext;

    /**
     * Supplies the number format used for item counts.
     */
    private ApplicationSettings as = ApplicationSettings.Instance();

    //
    // Constructor for this adapter.
    //
    public AvailableOrderAdapter(Context context, int layoutId, List<AvailableOrderSummary> items)
    {
		super(context, layoutId, items);
		
		mContext = context;
        // The context must be a PickingSystemLandingScreenActivity, or this cast throws
        // ClassCastException.
        mParent = (PickingSystemLandingScreenActivity)context;
		this.layoutId = layoutId;
	}

    //
    // Display the view for the current row.
    //
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		View oLandingScreenView;
    	
    	LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is not reused, so no colour or
		// visibility from an earlier row carries over.
		oLandingScreenView = inflater.inflate(layoutId, parent, false);
		
    	// Any of these lookups returns null when the layout lacks that view, so each use below is
    	// guarded.
    	TextView mOrderNoLabel        = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_order_number_label);
		TextView mOrderNo             = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_order_number);
        CheckBox oSelectedCheckbox    = (CheckBox) oLandingScreenView.findViewById(R.id.list_item_selected_checkbox);
		TextView mCustomerName        = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_customer_name);
		TextView mOrderStatus         = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_order_status);
        TextView mOrderStatusLabel    = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_order_status_label);
        TextView oCustomerAddress     = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_customer_address);
        TextView mCustomerNameLabel   = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_customer_name_label);
        TextView mPickerNameLabel     = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_picker_name_label);
		TextView mPickerName          = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_picker_name);
        TextView mDueDate             = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_order_due_date);
        TextView mDueDateLabel        = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_order_due_date_label);
        TextView mSalesName           = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_custom_field);
        TextView mSalesNameLabel      = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_custom_field_label);
        TextView mOrderLineCountLabel = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_order_line_count_label);
        TextView mOrderLineCount      = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_order_line_count);
        TextView mNarrativeLabel      = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_narrative_label);
        TextView mNarrative           = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_narrative);
        TextView mCheckerNameLabel    = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_checker_name_label);
        TextView mCheckerName         = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_checker_name);
        TextView mItemCountLabel      = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_order_item_count_label);
        TextView mItemCount           = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_order_item_count);
        TextView mRunSeqno            = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_run_seqno);
        TextView mCustomerNotes       = (TextView) oLandingScreenView.findViewById(R.id.landing_screen_list_item_customer_notes);

        final AvailableOrderSummary oOrderSummary = getItem(position);
        // Orders with priority 1 get a dark red row background; other priorities keep the layout's
        // default.
        if ( oOrderSummary.OrderPriority == 1)
        {
            oLandingScreenView.setBackgroundColor(Color.rgb(94, 53, 53));
        }

        // In this mode the run-sequence and customer-notes views show the order type's value and
        // name instead.
        if( ConfigSettingsManager.getInstance().getAvailableOrdersNitroCustom() == true)
        {
            if (mRunSeqno != null) {
                mRunSeqno.setText("" + oOrderSummary.OrderType.Value);
            }

            if (mCustomerNotes != null) {
                mCustomerNotes.setText(oOrderSummary.OrderType.Name);
            }
        }


        // Narrative mode and the default mode show opposite sets of views. The later
        // hidden-order-size and customer-address blocks can hide the checker and item count again,
        // overriding what is set here.
        if( mShowNarratives == false )
        {
            if( mNarrativeLabel != null )
            {
                mNarrativeLabel.setVisibility(View.GONE);
            }

            if( mNarrative != null )
            {
                mNarrative.setVisibility(View.GONE);
            }

            if( mCheckerNameLabel != null )
            {
                mCheckerNameLabel.setVisibility(View.VISIBLE);
            }

            if( mCheckerName != null )
            {
                mCheckerName.setVisibility(View.VISIBLE);
            }

            if( mItemCountLabel != null )
            {
                mItemCountLabel.setVisibility(View.VISIBLE);
            }

            if( mItemCount != null )
            {
                mItemCount.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if( mNarrativeLabel != null )
            {
                mNarrativeLabel.setVisibility(View.VISIBLE);
            }

            if( mNarrative != null )
            {
                mNarrative.setVisibility(View.VISIBLE);
                mNarrative.setText(oOrderSummary.Narrative);
            }

            if (mCheckerNameLabel != null)
            {
                mCheckerNameLabel.setVisibility(View.GONE);
            }

            if( mCheckerName != null )
            {
                mCheckerName.setVisibility(View.GONE);
            }

            if( mItemCountLabel != null )
            {
                mItemCountLabel.setVisibility(View.GONE);
            }

            if( mItemCount != null )
            {
                mItemCount.setVisibility(View.GONE);
            }
        }

        if( mOrderNo != null )
		{
			mOrderNo.setText( Integer.toString(oOrderSummary.OrderNo));
		}

		if( mCustomerName != null )
		{
			mCustomerName.setText(oOrderSummary.CustomerName);
		}
		
		if( mOrderStatus != null )
		{
            // The status is upper-cased so the comparisons below match input of any case.
            String sStatus = oOrderSummary.OrderStatus.toUpperCase();
            // A lock replaces the status text unless the order is already PICKED. The text becomes
            // a symbol plus the locking computer's name, orange for a BE lock and red for any
            // other lock.
            if( ( oOrderSummary.iOrderLocked != AvailableOrderSummary.iLOCK_STATUS_NONE ) &&
                                         ( sStatus.equals("PICKED") == false ) )
            {
                if( oOrderSummary.iOrderLocked == AvailableOrderSummary.iLOCK_STATUS_BE )
                {
                    mOrderStatus.setTextColor(Color.rgb(255, 165, 0));
                }
                else
                {
                    mOrderStatus.setTextColor(Color.RED);
                }
                mOrderStatus.setText("\uD83D\uDD12" + oOrderSummary.sLockedComputer);
            }
            else
            {
                mOrderStatus.setText(sStatus);

                // Ready orders show green, and an urgent pickslip also turns every label and value
                // in the row red. PICKING, PICKED and CHECKING each get their own colour, and any
                // other status keeps the default.
                if( sStatus.equals("READY") == true )
                {
                    mOrderStatus.setTextColor(Color.GREEN);

                    if( oOrderSummary.pickslipUrgent == true )
                    {
                        if (mOrderNo != null) {
                            mOrderNo.setTextColor(Color.RED);
                        }
                        if (mOrderNoLabel != null) {
                            mOrderNoLabel.setTextColor(Color.RED);
                        }
                        if (mCustomerName != null) {
                            mCustomerName.setTextColor(Color.RED);
                        }
                        if (mCustomerNameLabel != null) {
                            mCustomerNameLabel.setTextColor(Color.RED);
                        }
                        if (mPickerNameLabel != null) {
                            mPickerNameLabel.setTextColor(Color.RED);
                        }
                        if (mPickerName != null) {
                            mPickerName.setTextColor(Color.RED);
                        }
                        if (mNarrativeLabel != null) {
                            mNarrativeLabel.setTextColor(Color.RED);
                        }
                        if (mNarrative != null) {
                            mNarrative.setTextColor(Color.RED);
                        }
                        if (mCheckerNameLabel != null) {
                            mCheckerNameLabel.setTextColor(Color.RED);
                        }
                        if (mCheckerName != null) {
                            mCheckerName.setTextColor(Color.RED);
                        }
                        if (mOrderLineCountLabel != null) {
                            mOrderLineCountLabel.setTextColor(Color.RED);
                        }
                        if (mOrderLineCount != null) {
                            mOrderLineCount.setTextColor(Color.RED);
                        }
                        if (mItemCountLabel != null) {
                            mItemCountLabel.setTextColor(Color.RED);
                        }
                        if (mItemCount != null) {
                            mItemCount.setTextColor(Color.RED);
                        }
                        if (mSalesName != null) {
                            mSalesName.setTextColor(Color.RED);
                        }
                        if (mSalesNameLabel != null) {
                            mSalesNameLabel.setTextColor(Color.RED);
                        }
                        if (mDueDate != null) {
                            mDueDate.setTextColor(Color.RED);
                        }
                        if (mDueDateLabel != null) {
                            mDueDateLabel.setTextColor(Color.RED);
                        }
                        if (mOrderStatusLabel != null) {
                            mOrderStatusLabel.setTextColor(Color.RED);
                        }
                    }
                }
                else if( sStatus.equals("PICKING") == true )
                {
                    mOrderStatus.setTextColor(Color.CYAN);
                }
                else if( sStatus.equals("PICKED") == true )
                {
                    mOrderStatus.setTextColor(Color.YELLOW);
                }
                else if( sStatus.equals("CHECKING") == true )
                {
                    mOrderStatus.setTextColor(Color.MAGENTA);
                }
            }
		}

		if( oSelectedCheckbox != null )
		{
			// The checkbox reflects the summary's SelectedRow flag.
			oSelectedCheckbox.setChecked(oOrderSummary.SelectedRow);
			
			final CheckBox selected = oSelectedCheckbox;
			
			oSelectedCheckbox.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
                    // The checkbox has already toggled when onClick runs, so isChecked gives the
                    // new state, which decides whether the order is added or removed.
                    mParent.doSelectButtonOnClick(oOrderSummary, true);

                    if(selected.isChecked())
                    {
                        mParent.addToSelectedOrders(oOrderSummary);
                    }
                    else
                    {
                        mParent.removeFromSelectedOrders(oOrderSummary);
                    }
				}
		    });
		}

		if( mPickerNameLabel != null )
		{
			// The label text comes from configuration with a colon appended.
			mPickerNameLabel.setText(ConfigSettingsManager.getInstance().getCustomSalesOrderFieldNamePicker() + ":");
		}
		
		if( mPickerName != null )
		{
			mPickerName.setText(oOrderSummary.OrderPickerName);
		}

        if( mCheckerName != null )
        {
            mCheckerName.setText(oOrderSummary.OrderCheckerName);
        }

        // Needs both views. With no custom field name configured, the pair shows the salesperson,
        // or Not specified when that is null or empty. Otherwise the label is the configured name
        // and the value is the order's custom field, left as laid out when that is null.
        if(( mSalesName != null ) && (mSalesNameLabel != null ) )
        {
            String sCustomFieldName = ConfigSettingsManager.getInstance().getPickingAvailableOrdersCustomFieldName();
            if( sCustomFieldName.equals("") )
            {
                mSalesNameLabel.setText("Sales:");

                if ( ( oOrderSummary.SalesPerson == null ) ||
                        ( oOrderSummary.SalesPerson.length() <= 0 ) ) {
                    mSalesName.setText("Not specified");
                } else {
                    mSalesName.setText(oOrderSummary.SalesPerson);
                }
            }
            else
            {
                mSalesNameLabel.setText(sCustomFieldName);
                if( oOrderSummary.CustomField != null ) {
                    mSalesName.setText(oOrderSummary.CustomField);
                }
            }
        }

        if( mDueDate != null )
        {
            String sDueDate = "";
            // A missing due date leaves the field blank. Otherwise it is shown as
            // day/month/four-digit year, with day and month padded to two digits.
            if( oOrderSummary.DueDate != null )
            {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    String formattedDate = sdf.format(oOrderSummary.DueDate);

                    sDueDate = formattedDate;
            }
            mDueDate.setText(sDueDate);
        }

        // A setting of 1 hides both counts. Any other value fills the line count as an integer and
        // the item count through the app's decimal format.
        if( ConfigSettingsManager.getInstance().getPickingHideOrderSize() == 1)
        {
            if( mOrderLineCountLabel != null )
            {
                mOrderLineCountLabel.setVisibility(View.GONE);
            }

            if( mOrderLineCount != null )
            {
                mOrderLineCount.setVisibility(View.GONE);
            }

            if( mItemCountLabel != null )
            {
                mItemCountLabel.setVisibility(View.GONE);
            }

            if( mItemCount != null )
            {
                mItemCount.setVisibility(View.GONE);
            }
        }
        else
        {

            if (mOrderLineCount != null) {
                mOrderLineCount.setText(Integer.toString(oOrderSummary.OrderLineCount));
            }

            if (mItemCount != null) {
                mItemCount.setText(as.getDecimalFormat().format(oOrderSummary.TotalItemCount));
            }
        }

        // With automatic next-order allocation, the order number is shown disabled.
        if( ConfigSettingsManager.getInstance().getPickingAutoAllocateNextOrder() == 1)
        {
            if( mOrderNo != null )
            {
                mOrderNo.setEnabled(false);
            }
        }

        // Address mode hides the checker and item count whatever the narrative setting, and shows
        // the address instead.
        if( ConfigSettingsManager.getInstance().getPickingCustomerAddressEnabled() == true)
        {
            if( mCheckerNameLabel != null )
            {
                mCheckerNameLabel.setVisibility(View.GONE);
            }

            if( mCheckerName != null )
            {
                mCheckerName.setVisibility(View.GONE);
            }

            if( mItemCountLabel != null )
            {
                mItemCountLabel.setVisibility(View.GONE);
            }

            if( mItemCount != null )
            {
                mItemCount.setVisibility(View.GONE);
            }

            if( oCustomerAddress != null )
            {
                oCustomerAddress.setVisibility(View.VISIBLE);
            }

            // Normalises comma spacing and writes the result back into the summary. For example,
            // 12 Main St,,Town, State becomes 12 Main St,Town, State, then 12 Main St,Town,State,
            // then 12 Main St, Town, State.
            if( oOrderSummary.CustomerAddress != null ) {
                oOrderSummary.CustomerAddress = oOrderSummary.CustomerAddress.replace(",,", ",");
                oOrderSummary.CustomerAddress = oOrderSummary.CustomerAddress.replace(", ", ",");
                oOrderSummary.CustomerAddress = oOrderSummary.CustomerAddress.replaceAll(",", ", ");
            }

            if( oCustomerAddress != null )
            {
                oCustomerAddress.setText(oOrderSummary.CustomerAddress);
            }
        }

        return oLandingScreenView;
	}

    /**
     * Changing the flag calls notifyDataSetChanged, so all visible rows are rebuilt with the new
     * choice.
     */
    public void toggleShowNarratives( boolean bFlag )
    {
        mShowNarratives = bFlag;
        notifyDataSetChanged();
    }
}
