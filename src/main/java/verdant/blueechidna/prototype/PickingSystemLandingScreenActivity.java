/*
 * Shows the orders the server says are available, lets the user mark orders by tapping a row,
 * typing a number or scanning one, and then asks the server to hand over each marked order before
 * opening PickingSystemPickingActivity with the accepted numbers. loadAvailableOrders sends the
 * request, and AvailableOrderRequestResponseListener refills mAvailableOrders. The display filters
 * then rebuild mFilteredOrders in place, because that list is the adapter's backing list. Get
 * Order fills the queue mSelectedOrderNumberList. tryAndGetOrder checks its head with the server,
 * OrderRequestResponseListener moves accepted numbers into mLoadOrderNumberList, and
 * processNextOrderInSelectionList advances the queue until it is empty and then calls loadOrder.
 * Settings from ConfigSettingsManager switch on the due date and run number filters, the blended
 * carrier and courier rules, auto allocation of the next order and one order per picker.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.AvailableOrderSummary;
import verdant.blueechidna.prototype.DataModels.OrderType;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.AvailableOrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.AvailableOrderResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderTypesRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderTypesResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServicePicking;

public class PickingSystemLandingScreenActivity extends BaseScanningFragmentActivity
{
    /**
     * Holds this activity so that loadAvailableOrders can pass it as the context for the location
     * lookup.
     */
    private PickingSystemLandingScreenActivity mParent;
    /**
     * Wraps mFilteredOrders, so the list shows whatever that list holds the next time
     * notifyDataSetChanged is called.
     */
    private AvailableOrderAdapter mAvailableOrderAdapter;
    private ListView mAvailableOrdersListView;
    /**
     * Taken again from the application data before each request, so each request uses the client
     * that ApplicationData holds at that moment.
     */
    private DefaultHttpClient hc;
    private int mOrderNumber;
    /**
     * 0 means picking and 1 means Sales Order Transfer. onCreate sets it from the "mode" extra,
     * and loadOrder turns it back into the matching string for the next screen.
     */
    private int mMode;

    private Spinner mRunNumberspinner;
    /**
     * "N/A" means no run number filter. It is also the first spinner entry after every successful
     * load.
     */
    private String mSelectedRunNumber = "N/A";
    private EditText mOrderNumberField;
    private Button mSelectOrderButton;
    private Button mGetOrderButton;
    private Button mRefreshOrdersButton;
    /**
     * Orders whose selection is restored after a reload by matching OrderNo. onResume clears it.
     */
    private List<AvailableOrderSummary> mSelectedOrders;
    /**
     * Order numbers the server accepted, or whose takeover the user confirmed. loadOrder hands
     * them to the picking screen.
     */
    private ArrayList<String> mLoadOrderNumberList;
    /**
     * Queue of order numbers still to be checked with the server. Index 0 is the one whose request
     * is in flight.
     */
    private ArrayList<String> mSelectedOrderNumberList;
    /**
     * Full result of the last successful load. Every filter starts again from this list.
     */
    private List<AvailableOrderSummary> mAvailableOrders;
    /**
     * The adapter keeps a reference to this list, so filters clear and refill it rather than
     * assign a new list.
     */
    private List<AvailableOrderSummary> mFilteredOrders;

    private RadioGroup mRadioGroup;
    private boolean mRegisterScanner = false;
    /**
     * Selects toggle 1, 2 or 3 and is sent as ViewFilter with each load. It is 0 in Sales Order
     * Transfer mode, where all toggles are hidden.
     */
    private int mViewFilter = 1;

    private ToggleButton mFilter1RadioButton;
    private ToggleButton mFilter2RadioButton;
    private ToggleButton mFilter3RadioButton;
    private TextView mOrderTypeFilterLabel;
    /**
     * Null means no order type filter. It is saved in the instance state so it survives
     * recreation.
     */
    private OrderType mOrderTypeFilter = null;

    private BaseRequestDataModel mBaseRequestDataModel;
    private ArrayList<String> mRunNumberList;
    private ArrayAdapter<String> mRunNumberSpinnerAdapter;
    /**
     * The run number spinner that onCreate binds. It stays null unless the due date and run number
     * filters are enabled, so code that uses it checks that setting first.
     */
    private Spinner mRunNumberSpinner;

    // The following are only used when the due date / run number filters are enabled
    private TextView mDueDateLabel;
    private EditText mDueDateEditText;
    private TextView mRunNumberLabel;
    /**
     * The chosen due date. Orders are matched against it at day precision, and it starts at the
     * current time.
     */
    private Calendar mDueDateCalendar;
    private TextView mOrderNumberFieldLabel;
    /**
     * Captured in onCreateOptionsMenu and null until then, so the urgent order item updates check
     * it first.
     */
    private Menu mActionBarMenu;
    /**
     * True while a blended carrier or courier order is the only row shown. In that state the long
     * press select all does nothing, and the flag is passed to the picking screen.
     */
    private boolean mBlendedOrderSelected = false;
    private boolean mUrgentOrderWaiting = false;

    /**
     * The last row tapped. The Select button toggles it unless a typed order number matches first.
     */
    AvailableOrderSummary mSelectedAvailableOrder = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Restores the order type filter saved by onSaveInstanceState. doFilterOrdersList
            // applies it again after the next load.
            mOrderTypeFilter = (OrderType)savedInstanceState.getSerializable("mOrderTypeFilter");
        }

        mParent = this;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.landing_screen);

        Bundle extras = getIntent().getExtras();

        // The launching intent must supply "user" and "mode" extras. If the intent has no extras,
        // getExtras returns null and these calls throw.
        this.mUser = (User)extras.getSerializable("user");

        this.mRunNumberList = new ArrayList<String>();

        this.mMode = 0; // picking
        // Any mode string other than exactly "Sales Order Transfer" leaves the screen in picking
        // mode.
        if (extras.getString("mode").equals("Sales Order Transfer"))
        {
            this.mMode = 1;
        }

        mAvailableOrders = new ArrayList<AvailableOrderSummary>();
        mSelectedOrderNumberList = new ArrayList<String>();
        mSelectedOrders = new ArrayList<AvailableOrderSummary>();
        mLoadOrderNumberList = new ArrayList<String>();
        mFilteredOrders = new ArrayList<AvailableOrderSummary>();

        // Every request model on this screen is built from this base, which carries the user id
        // and the installation id.
        this.mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));
        ProgressBar progress = (ProgressBar)this.findViewById(R.id.picking_available_orders_list_progress);
        // Hidden until loadAvailableOrders starts a request. The response listener hides it again.
        progress.setVisibility(View.GONE);

        // The due date and run number controls are made visible and wired only when this setting
        // is on. Otherwise their fields stay null.
        if (ConfigSettingsManager.getInstance().getEnabledueDateRunNumberFilters())
        {
            this.mDueDateLabel = (TextView)this.findViewById(R.id.landing_screen_run_due_date_label);
            this.mDueDateEditText = (EditText)this.findViewById(R.id.landing_screen_run_due_date_value);

            this.mRunNumberLabel = (TextView)this.findViewById(R.id.landing_screen_run_number_label);
            this.mRunNumberSpinner = (Spinner)this.findViewById(R.id.landing_screen_run_number_spinner);

            this.mDueDateLabel.setVisibility(View.VISIBLE);
            this.mDueDateEditText.setVisibility(View.VISIBLE);
            this.mRunNumberLabel.setVisibility(View.VISIBLE);
            this.mRunNumberSpinner.setVisibility(View.VISIBLE);

            this.mDueDateCalendar = Calendar.getInstance();
            // Stores the picked day in mDueDateCalendar, updates the field text and refilters with
            // the current run number. The zero-based month from the picker matches Calendar.MONTH
            // directly.
            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    mDueDateCalendar.set(Calendar.YEAR, year);
                    mDueDateCalendar.set(Calendar.MONTH, monthOfYear);
                    mDueDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();
                    filterListOnRunNumberAndDueDate(mSelectedRunNumber);
                }

            };
            this.mDueDateEditText.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Opens the picker at the date currently held, so reopening it shows the last
                    // choice.
                    new DatePickerDialog(PickingSystemLandingScreenActivity.this, date, mDueDateCalendar.get(Calendar.YEAR), mDueDateCalendar.get(Calendar.MONTH),
                            mDueDateCalendar.get(Calendar.DAY_OF_MONTH)).show();

                }
            });

            // Fills the field with today's date before the user picks one.
            updateLabel();

            // The spinner shows mRunNumberList, which each successful load refills with "N/A"
            // followed by the distinct run ids.
            mRunNumberSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, mRunNumberList);
            mRunNumberSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            this.mRunNumberSpinner.setAdapter(mRunNumberSpinnerAdapter);
            mRunNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // The chosen run number is stored so that later refilters, such as a date
                    // change or doFilterOrdersList, reuse it.
                    mSelectedRunNumber = mRunNumberSpinner.getSelectedItem().toString();
                    filterListOnRunNumberAndDueDate(mSelectedRunNumber);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }

        this.mOrderNumberFieldLabel = (TextView)this.findViewById(R.id.landing_screen_order_number_label);
        this.mOrderNumberField = (EditText)this.findViewById(R.id.landing_screen_order_number);

        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Treats a hardware Enter key press (IME_NULL with a key-down event), Done, Next
                // and Search alike. Every action returns true, so the field never handles the key
                // itself.
                if ((actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null)
                    {
                        IBinder binder = view.getWindowToken();
                        if (binder != null)
                        {
                            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    // Reloads from the server, and the typed text goes into the request as
                    // SearchText.
                    loadAvailableOrders();
                }
                return true;
            }
        };
        this.mOrderNumberField.setOnEditorActionListener(listener);

        mSelectOrderButton = (Button)findViewById(R.id.select_order_button);
        mSelectOrderButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The typed order number is tried first inside doSelectButtonOnClick. The tapped
                // row is toggled only if that fails.
                doSelectButtonOnClick(mSelectedAvailableOrder, true);
            }
        });
        mSelectOrderButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Long press selects every row in the list that is not a blended carrier or
                // courier order.
                doSelectButtonOnLongClick();
                return true;
            }
        });

        mOrderTypeFilterLabel = (TextView)this.findViewById(R.id.lbl_order_type_filter);

        mGetOrderButton = (Button)findViewById(R.id.get_order_button);
        mGetOrderButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                doGetOrderOnClick();
            }
        });

        this.mRefreshOrdersButton = (Button)this.findViewById(R.id.show_orders_button);

        if (this.mRefreshOrdersButton != null)
        {
            this.mRefreshOrdersButton.setEnabled(true);

            this.mRefreshOrdersButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    loadAvailableOrders();
                }
            });
        }

        this.mAvailableOrdersListView = (ListView)this.findViewById(R.id.available_orders_list);
        if (this.mAvailableOrdersListView != null)
        {
            mAvailableOrdersListView.setItemsCanFocus(false);

            // Use the custom list item layout when configured
            if (ConfigSettingsManager.getInstance().getAvailableOrdersNitroCustom())
            {
                mAvailableOrderAdapter = new AvailableOrderAdapter(this, R.layout.landing_screen_list_item_nitrogenx, mFilteredOrders);
            }
            else
            {
                mAvailableOrderAdapter = new AvailableOrderAdapter(this, R.layout.landing_screen_list_item, mFilteredOrders);
            }

            mAvailableOrdersListView.setAdapter(mAvailableOrderAdapter);

            // A tap only records the row and empties the number field, so that the next Select
            // press acts on this row instead of a typed number.
            mAvailableOrdersListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    mSelectedAvailableOrder = (AvailableOrderSummary)parent.getItemAtPosition(position);
                    if (mOrderNumberField != null)
                    {
                        mOrderNumberField.setText("");
                    }
                }
            });
        }

        // Auto allocate next order functionality
        if (ConfigSettingsManager.getInstance().getPickingAutoAllocateNextOrder() == 1)
        {
            mAvailableOrdersListView.setEnabled(false);
            mOrderNumberField.setEnabled(false);
        }

        mRadioGroup = (RadioGroup)this.findViewById(R.id.landing_screen_filters_radiogroup);

        if (mRadioGroup != null)
        {
            mFilter1RadioButton = (ToggleButton)this.findViewById(R.id.landing_screen_filter1_radiobutton);
            mFilter2RadioButton = (ToggleButton)this.findViewById(R.id.landing_screen_filter2_radiobutton);
            mFilter3RadioButton = (ToggleButton)this.findViewById(R.id.landing_screen_filter3_radiobutton);

            // In Sales Order Transfer mode all three toggles are hidden. In picking mode a toggle
            // is hidden only when its configured label is empty.
            showOrHide(mFilter1RadioButton, ConfigSettingsManager.getInstance().getSalesOrdersFilter1Label(), mMode);
            showOrHide(mFilter2RadioButton, ConfigSettingsManager.getInstance().getSalesOrdersFilter2Label(), mMode);
            showOrHide(mFilter3RadioButton, ConfigSettingsManager.getInstance().getSalesOrdersFilter3Label(), mMode);

            // The first visible toggle becomes the starting filter. If none is visible,
            // mViewFilter keeps its starting value of 1.
            if (mFilter1RadioButton.getVisibility() == View.VISIBLE)
                mViewFilter = 1;
            else if (mFilter2RadioButton.getVisibility() == View.VISIBLE)
                mViewFilter = 2;
            else if (mFilter3RadioButton.getVisibility() == View.VISIBLE)
                mViewFilter = 3;

            // Counts the visible children of the group. With one or none visible, the group is
            // hidden, and UpdateToggleButtons then leaves the toggles alone.
            int activeCount = 0;
            // check to see if more then one option is available
            for (int i = 0; i < mRadioGroup.getChildCount(); i++)
            {
                View child = mRadioGroup.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE)
                {
                    activeCount++;
                }
            }
            if (activeCount <= 1)
            {
                // only one so hide the group
                mRadioGroup.setVisibility(View.GONE);
            }
            // Sales Order Transfer loads are sent with ViewFilter 0.
            if (this.mMode == 1) // S/O Transfer
                mViewFilter = 0;

            UpdateToggleButtons();

            if (ConfigSettingsManager.getInstance().getEnabledueDateRunNumberFilters())
            {
                // Runs before any load, so mAvailableOrders is still empty and the list stays
                // empty until the first response arrives.
                filterListOnRunNumberAndDueDate("N/A");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // If active filter on see if we want to maintain it after rotate
        if (this.mOrderTypeFilter != null)
        {
            // Only a non-null filter is stored. On restore a missing key yields null, which means
            // no filter.
            savedInstanceState.putSerializable("mOrderTypeFilter", this.mOrderTypeFilter);
        }
    }

    private void onSearchTextDone()
    {
        doFilterOrdersList();
    }

    private void updateLabel()
    {
        // Shows the day number and a short English month name. Locale.US fixes the month names
        // whatever the device language.
        String myFormat = "dd-MMM";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        this.mDueDateEditText.setText(sdf.format(mDueDateCalendar.getTime()));
    }

    private void UpdateToggleButtons()
    {
        // The toggles behave like radio buttons: all are cleared and then the one for mViewFilter
        // is set. A value of 0 leaves all of them off.
        if (mRadioGroup.getVisibility() == View.VISIBLE)
        {
            mFilter1RadioButton.setChecked(false);
            mFilter2RadioButton.setChecked(false);
            mFilter3RadioButton.setChecked(false);

            switch (mViewFilter)
            {
                case 1:
                    mFilter1RadioButton.setChecked(true);
                    break;
                case 2:
                    mFilter2RadioButton.setChecked(true);
                    break;
                case 3:
                    mFilter3RadioButton.setChecked(true);
                    break;
            }
        }
    }

    /**
     * A ToggleButton flips its own state when tapped, so UpdateToggleButtons runs at the end to
     * leave exactly the button for mViewFilter checked. Each choice fetches the list again with
     * the new ViewFilter.
     */
    public void onToggle(View view)
    {
        switch (view.getId())
        {
            case R.id.landing_screen_filter1_radiobutton:
                mViewFilter = 1;
                loadAvailableOrders();
                break;
            case R.id.landing_screen_filter2_radiobutton:
                mViewFilter = 2;
                loadAvailableOrders();
                break;
            case R.id.landing_screen_filter3_radiobutton:
                mViewFilter = 3;
                loadAvailableOrders();
                break;
        }
        UpdateToggleButtons();
    }

    /**
     * Looks for orderNo among the adapter's current rows, which is the filtered list, not all
     * orders. It toggles the first match and returns true, or returns false when there is no match
     * or orderNo is -1.
     */
    private boolean selectOrder(int orderNo)
    {
        boolean orderSelected = false;

        if (orderNo != -1)
        {
            // find the order in the list and check the select checkbox against it
            for (int index = 0; index < mAvailableOrderAdapter.getCount(); index++)
            {
                AvailableOrderSummary thisAvailableOrder = mAvailableOrderAdapter.getItem(index);
                if (thisAvailableOrder.OrderNo == orderNo)
                {
                    orderSelected = true;
                    // A toggle, not a set, so scanning or typing the same number twice unmarks the
                    // order.
                    thisAvailableOrder.SelectedRow = !thisAvailableOrder.SelectedRow;

                    mAvailableOrdersListView.requestFocusFromTouch();

                    // set the selection to this index
                    mAvailableOrdersListView.setSelection(index);

                    // also we need to simulate clicking on the checkbox
                    // so lets simulate touch events on it
                    mAvailableOrdersListView.performItemClick(mAvailableOrdersListView.getAdapter().getView(index, null, null), index, index);

                    mAvailableOrdersListView.smoothScrollToPosition(index);

                    mAvailableOrderAdapter.notifyDataSetChanged();
                    // Applies the blended carrier rules as a tap on Select does.
                    filterCourierCarrierOrders(thisAvailableOrder);
                    // Only the first row with this number is handled.
                    break;
                }
            }
        }

        return (orderSelected);

    }

    /**
     * Orders added here are marked as selected again after each successful reload.
     */
    public void addToSelectedOrders(AvailableOrderSummary order)
    {
        mSelectedOrders.add(order);
    }

    /**
     * Removes only the first entry with a matching OrderNo. Breaking right after the remove keeps
     * the for-each loop from continuing over a changed list, which would throw
     * ConcurrentModificationException.
     */
    public void removeFromSelectedOrders(AvailableOrderSummary order)
    {
        for (AvailableOrderSummary thisOrder : mSelectedOrders)
        {
            if (order.OrderNo == thisOrder.OrderNo)
            {
                mSelectedOrders.remove(thisOrder);
                break;

            }
        }
    }

    /**
     * Hides the keyboard, then tries the number typed in the field before falling back to the
     * passed order. The typed text must be longer than one character, so "7" is skipped while "42"
     * is parsed and looked up with selectOrder.
     */
    public void doSelectButtonOnClick(AvailableOrderSummary order, boolean checkOrderNumberField)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null)
        {
            IBinder binder = view.getWindowToken();
            if (binder != null)
            {
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        boolean orderSelected = false;

        // allow selection of an order number typed into the order number field
        if (this.mOrderNumberField.getText().toString().length() > 1)
        {
            try
            {
                int searchOrderNo = Integer.parseInt(this.mOrderNumberField.getText().toString());

                if (searchOrderNo != -1)
                {
                    orderSelected = selectOrder(searchOrderNo);

                    if (orderSelected)
                    {
                        this.mOrderNumberField.setText("");
                        // With the field emptied, doFilterOrdersList rebuilds mFilteredOrders from
                        // the current filters, and the method returns without touching the passed
                        // order.
                        onSearchTextDone();
                        return;
                    }
                }
            }
            catch (NumberFormatException e)
            {
                // we failed to parse so dont prime the order number
            }
        }

        if (order != null)
        {
            // A reload replaces the order objects, so the current one with the same number is used.
            for (AvailableOrderSummary thisOrder : mAvailableOrders)
            {
                if (thisOrder.OrderNo == order.OrderNo)
                {
                    order = thisOrder;
                    break;
                }
            }
            // Any exception in this block is swallowed, and SelectedRow stays toggled even if the
            // later steps did not run.
            try
            {
                order.SelectedRow = !order.SelectedRow;
                mAvailableOrdersListView.smoothScrollToPosition(mAvailableOrderAdapter.getPosition(order));

                filterCourierCarrierOrders(order);

                mAvailableOrderAdapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Applies the blended carrier rules after a row is toggled. With carrier type 3 configured and
     * a just-selected order of type 3, only that order is shown and mBlendedOrderSelected becomes
     * true. When an order is deselected, the full list returns if nothing else is selected, and
     * otherwise only the non-blended orders remain. Courier rules apply only when carrier
     * filtering is also on, because the method returns first when it is off.
     */
    public void filterCourierCarrierOrders(AvailableOrderSummary orderSummary)
    {
        boolean filterCarriers = ConfigSettingsManager.getInstance().getPickingBlendedCarrierEnabled();
        boolean filterCouriers = ConfigSettingsManager.getInstance().getPickingBlendedCourierEnabled();
        int carrierConsignmentType = ConfigSettingsManager.getInstance().getPickingBlendedCarrierType();
        int courierConsignmentType = ConfigSettingsManager.getInstance().getPickingBlendedCourierType();

        AvailableOrderSummary setOrder = null;

        if (!filterCarriers) // No filtering - return
        {
            this.mBlendedOrderSelected = false;
            return;
        }
        else
        {
            // Cleared before every branch, and each branch refills it before notifying the
            // adapter.
            mFilteredOrders.clear();

            // Filter logic...
            // Case #1 - Selected order is a carrier order
            if (orderSummary.SelectedRow && orderSummary.BlendedCarrierType == carrierConsignmentType)
            {
                mFilteredOrders.add(orderSummary);
                mAvailableOrderAdapter.notifyDataSetChanged();
                this.mBlendedOrderSelected = true;
                return;
            }
            // Case #2 - Selected order is a courier order
            else if ((filterCouriers) && (orderSummary.SelectedRow == true) && (orderSummary.BlendedCarrierType == courierConsignmentType))
            {
                mFilteredOrders.add(orderSummary);
                mAvailableOrderAdapter.notifyDataSetChanged();
                this.mBlendedOrderSelected = true;
                return;
            }
            // Case #3 - Return all orders if nothing is selected, otherwise all non-blended orders
            else
            {
                // Looks for any order that is still selected after the toggle, which decides
                // between the full list and the list without blended orders.
                for(AvailableOrderSummary order : mAvailableOrders)
                {
                    if(order.SelectedRow)
                    {
                        setOrder = order;
                        break;
                    }
                }
                if (setOrder == null)
                {
                    for (AvailableOrderSummary order : mAvailableOrders)
                    {
                        mFilteredOrders.add(order);
                    }
                }
                else
                {
                    for (AvailableOrderSummary order : mAvailableOrders)
                    {
                        // Exclude filtered carrier and courier orders
                        if (order.BlendedCarrierType == carrierConsignmentType)
                        {
                            continue;
                        }
                        else if ((filterCouriers) && (order.BlendedCarrierType == courierConsignmentType))
                        {
                            continue;
                        }
                        else
                        {
                            mFilteredOrders.add(order);
                        }
                    }
                }
            }
        }
        // Only the third case gets here, so a blended order is no longer the single order shown.
        this.mBlendedOrderSelected = false;
        mAvailableOrderAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every current row as selected except blended carrier and courier orders, which are
     * unmarked, and then shows only the marked rows. It does nothing while a blended order is
     * selected.
     */
    private void doSelectButtonOnLongClick()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null)
        {
            IBinder binder = view.getWindowToken();
            if (binder != null)
            {
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // If we have a blended/courier order selected, we don't want to allow selecting all orders - return
        if (this.mBlendedOrderSelected)
        {
            return;
        }

        boolean filterCarriers = ConfigSettingsManager.getInstance().getPickingBlendedCarrierEnabled();
        boolean filterCouriers = ConfigSettingsManager.getInstance().getPickingBlendedCourierEnabled();
        int carrierConsignmentType = ConfigSettingsManager.getInstance().getPickingBlendedCarrierType();
        int courierConsignmentType = ConfigSettingsManager.getInstance().getPickingBlendedCourierType();

        // The rows come from mFilteredOrders, which is cleared below, so the kept orders are
        // gathered in a separate list first.
        List<AvailableOrderSummary> nonBlendedOrders = new ArrayList<AvailableOrderSummary>();
        int count = mAvailableOrderAdapter.getCount();
        for (int index = 0; index < count; index++)
        {
            AvailableOrderSummary summary = mAvailableOrderAdapter.getItem(index);
            if (summary != null)
            {
                if (filterCarriers && summary.BlendedCarrierType == carrierConsignmentType)
                {
                    summary.SelectedRow = false;
                }
                else if (filterCouriers && summary.BlendedCarrierType == courierConsignmentType)
                {
                    summary.SelectedRow = false;
                }
                else
                {
                    summary.SelectedRow = true;
                    nonBlendedOrders.add(summary);
                }
            }
        }

        // Show only the selected non-blended orders
        mFilteredOrders.clear();
        mFilteredOrders.addAll(nonBlendedOrders);
        mAvailableOrderAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Kept so that loads can later show or hide the urgent order item.
        mActionBarMenu = menu;
        inflater.inflate(R.menu.filter_picking_orders, menu);

        if (ConfigSettingsManager.getInstance().enableFilterPickingOrdersByType() == false)
        {
            MenuItem filterItem = menu.findItem(R.id.action_filter_picking_orders);

            filterItem.setVisible(false);
        }

        // Are we showing locked orders?
        MenuItem mi = menu.findItem(R.id.actionShowLockedOrders);
        // The locked orders check mark reflects the stored preference. The narratives item always
        // starts unchecked.
        mi.setChecked(CommonUtils.getShowLockedOrders(this));

        mi = menu.findItem(R.id.actionToggleNarratives);
        mi.setChecked(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_filter_picking_orders:
                // Handle item selection
                showPickingOrdersFilterDialog();
                return true;

            case R.id.action_preferences:
                showPreferences();
                return true;

            case R.id.actionResetOrder:
                resetOrder();
                return super.onOptionsItemSelected(item);

            case R.id.actionShowLockedOrders:
                // Flips and stores the preference, then refilters locally without a new server
                // request.
                boolean showLockedOrders = !CommonUtils.getShowLockedOrders(this);
                CommonUtils.saveShowLockedOrders(this, showLockedOrders);
                item.setChecked(showLockedOrders);
                doFilterOrdersList();
                return super.onOptionsItemSelected(item);

            case R.id.actionToggleNarratives:
                // Toggles the application-wide setting and passes the new state to the adapter.
                ApplicationSettings.Instance().toggleShowNarratives();
                item.setChecked(ApplicationSettings.Instance().getShowNarrativesToggle());
                mAvailableOrderAdapter.toggleShowNarratives(item.isChecked());
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Counts the selected rows in the adapter and stops at two, since only "exactly one" matters.
     * For example, if orders 101 and 205 are both selected the count reaches 2 and the error is
     * shown.
     */
    private void resetOrder()
    {
        int totalOrderSelected = 0;
        int orderNumberToReset = -1;
        for (int index = 0; index < mAvailableOrderAdapter.getCount(); index++)
        {
            AvailableOrderSummary thisAvailableOrder = mAvailableOrderAdapter.getItem(index);
            if (thisAvailableOrder.SelectedRow)
            {
                if (orderNumberToReset == -1)
                {
                    orderNumberToReset = thisAvailableOrder.OrderNo;
                }
                totalOrderSelected++;
                if (totalOrderSelected > 1)
                {
                    break;
                }
            }
        }

        if (totalOrderSelected != 1)
        {
            CommonUtils.displayErrorMsg("Please ensure exactly ONE order is selected when resetting an order.");
        }
        else
        {
            // This progress dialog is dismissed by SendBackToOfficeListener when the response
            // arrives.
            mProgressDialog = ProgressDialog.show(this, "Please wait...", "Resetting order ...", true);
            // The listener keeps the order number so that the success message can name it.
            new WebServicePicking(this.mUser, gson).RequestSendBackToOffice(orderNumberToReset, "Reset Order", true, new SendBackToOfficeListener(orderNumberToReset));
        }
    }

    /**
     * Handles the reset response. A null model, from a failed parse or no response, is reported as
     * a connection problem. On success the list is reloaded so that the reset order shows its new
     * state.
     */
    public class SendBackToOfficeListener implements NetworkComm.TaskResponseListener
    {
        int OrderToReset;

        public SendBackToOfficeListener(int order)
        {
            OrderToReset = order;
        }

        @Override
        public void onTaskResponse(int taskId, String successResponse, Object Data)
        {
            OrderResponseDataModel sendBackToOfficeResponse = null;
            try
            {
                sendBackToOfficeResponse = gson.fromJson(successResponse, OrderResponseDataModel.class);
            }
            catch (Exception ex)
            {
                // An unparseable response leaves the model null
            }

            // Dismissed before any alert, whatever the outcome.
            mProgressDialog.dismiss();
            if (sendBackToOfficeResponse != null)
            {
                if (sendBackToOfficeResponse.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    showAlert(sendBackToOfficeResponse.StatusMessage);
                }
                else
                {
                    showAlert("Order " + String.valueOf(OrderToReset) + " successfully reset.");
                    loadAvailableOrders();
                }
            }
            else
            {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Returns mode when the label is non-empty and sets it as the button text. Otherwise it hides
     * the button and returns 0, and a null button also gives 0.
     */
    private int showOrHideRadioButton(RadioButton radioButton, String label, int mode)
    {
        if (radioButton != null)
        {
            if (label.length() != 0)
            {
                radioButton.setText(label);
                return mode;
            }
            radioButton.setVisibility(View.GONE);
        }
        return 0;
    }

    /**
     * The same label is used for the plain, on and off texts, so the button text does not change
     * when it is checked or unchecked.
     */
    private void showOrHide(ToggleButton toggleButton, String label, int mode)
    {
        if (toggleButton != null)
        {
            if (mode == 1)
            {
                toggleButton.setVisibility(View.GONE);
            }
            else
            {
                if (label.length() == 0)
                {
                    toggleButton.setVisibility(View.GONE);
                }
                else
                {
                    toggleButton.setText(label);
                    toggleButton.setTextOn(label);
                    toggleButton.setTextOff(label);
                }
            }
        }
    }

    /**
     * With locked orders shown, this returns mAvailableOrders itself, not a copy, so callers must
     * not change it. Otherwise it builds a new list of unlocked orders plus those whose status is
     * exactly "PICKED", matched with case.
     */
    private List<AvailableOrderSummary> getAvailableOrders()
    {
        List<AvailableOrderSummary> ret;
        if (CommonUtils.getShowLockedOrders(this))
        {
            ret = this.mAvailableOrders;
        }
        else
        {
            // Show unlocked orders and locked orders that have been picked
            ret = new ArrayList<AvailableOrderSummary>();

            for (AvailableOrderSummary order : this.mAvailableOrders)
            {
                if (order.iOrderLocked == AvailableOrderSummary.iLOCK_STATUS_NONE || order.OrderStatus.equals("PICKED"))
                {
                    ret.add(order);
                }
            }
        }
        return ret;
    }

    /**
     * In due date mode the order type filter is not applied again here. In the other mode it
     * narrows the text-filtered list further without resetting it.
     */
    private void doFilterOrdersList()
    {
        if (ConfigSettingsManager.getInstance().getEnabledueDateRunNumberFilters())
        {
            this.filterListOnRunNumberAndDueDate(mSelectedRunNumber);
        }
        else
        {
            doFilterOrdersListInternal();

            // Check for active order filter and only apply to new filter list if enabled
            filterByOrderType(mOrderTypeFilter, false);
        }
    }

    /**
     * An empty search lists all orders, subject to the locked orders setting. A search keeps
     * orders whose number equals the trimmed text or whose customer name contains it, ignoring
     * case, so "smi" keeps a customer whose name contains "SMI". That search runs over every
     * order, locked ones included.
     */
    private void doFilterOrdersListInternal()
    {
        this.mFilteredOrders.clear();
        String filterName = this.mOrderNumberField.getText().toString().trim();

        if (filterName.length() == 0)
        {
            this.mFilteredOrders.addAll(this.getAvailableOrders());
        }
        else
        {
            for (AvailableOrderSummary order : this.mAvailableOrders)
            {
                if ((order.OrderNo + "").trim().equals(filterName) || order.CustomerName.toUpperCase().contains(filterName.toUpperCase()))
                {
                    this.mFilteredOrders.add(order);
                }
            }
        }

        this.mAvailableOrderAdapter.notifyDataSetChanged();

        // Has user scanned/entered a valid order number into order number box?
        if (mFilteredOrders.size() == 0)
        {
            try
            {
                int iOrderNumber = Integer.parseInt(filterName);
                if (iOrderNumber > 0)
                {
                    doGetOrderOnClick();
                }
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Builds the queue of order numbers to request and starts with its first entry. Both queues
     * are cleared first, so an earlier unfinished run is dropped.
     */
    private void doGetOrderOnClick()
    {
        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null)
            {
                IBinder binder = view.getWindowToken();
                if (binder != null)
                {
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

        mSelectedOrderNumberList.clear();
        mLoadOrderNumberList.clear();

        // Auto-allocate next order functionality
        if (ConfigSettingsManager.getInstance().getPickingAutoAllocateNextOrder() == 0)
        {
            // Reads the list view's adapter, so only selected orders that are currently shown are
            // queued.
            for (int index = 0; index < mAvailableOrdersListView.getCount(); index++)
            {
                AvailableOrderSummary thisAvailableOrder = (AvailableOrderSummary)mAvailableOrdersListView.getAdapter().getItem(index);
                if (thisAvailableOrder != null)
                {
                    if (thisAvailableOrder.SelectedRow)
                    {
                        mSelectedOrderNumberList.add("" + thisAvailableOrder.OrderNo);
                    }
                }
            }
        }
        else
        {
            if (mFilteredOrders != null && mFilteredOrders.size() > 0)
            {
                // Auto allocation always takes the first order in the filtered list and also shows
                // its number in the field.
                this.mOrderNumberField.setText("" + mFilteredOrders.get(0).OrderNo);
                mSelectedOrderNumberList.add("" + mFilteredOrders.get(0).OrderNo);
            }
            else
            {
                showAlert("There are currently no orders available, please refresh the order list.");
                return;
            }
        }

        // The typed text is used only when no row was selected. It is checked later by
        // tryAndGetOrder.
        if (mSelectedOrderNumberList.size() == 0)
        {
            // nothing has been assigned from either option so
            // check on basis of order no field
            if (this.mOrderNumberField.getText().toString().length() > 0)
            {
                mSelectedOrderNumberList.add(this.mOrderNumberField.getText().toString());
            }
            else
            {
                showAlert("Please select at least one order.");
                return;
            }
        }

        // Only the head is sent now. Each response calls processNextOrderInSelectionList, which
        // sends the next one.
        tryAndGetOrder(mSelectedOrderNumberList.get(0)); // process the first order
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        ApplicationData appData = ((ScannerSettingsApplication)this.getApplicationContext()).getAppData();

        if (this.mMode == 0) // Picking
        {
            // The picking title includes the configured custom module name.
            this.setTitle(appData.getTitleStr() + " -" + ConfigSettingsManager.getInstance().getCustomModuleNamePicking() + "-");
        }
        else
        // Sales Order Transfer
        {
            this.setTitle(appData.getTitleStr() + " -S/O TRANSFER-");
        }

        // Reloads on every resume, including a return from the picking screen.
        loadAvailableOrders();

        mSelectedOrders.clear();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected boolean doScannedData(char[] data)
    {
        // Scans are ignored while a progress dialog is up, and false is returned so the scan is
        // not treated as handled.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            return false;
        }

        String strValue = new String(data);
        strValue = CommonUtils.stripLineFeeds(strValue);

        if (strValue != null)
        {
            try
            {
                // A numeric scan toggles that order, and nothing is shown if it is not in the
                // list. Any other text goes into the number field and is sent as the search text
                // of a fresh load.
                int orderNo = Integer.parseInt(strValue);

                if (orderNo != -1)
                {
                    selectOrder(orderNo);
                }
            }
            catch (NumberFormatException e)
            {
                mOrderNumberField.setText(strValue);
                showAlert("Not a valid order number. Searching...");
                loadAvailableOrders();
            }
        }
        else
        {
            showAlert("Error scanning order number");
        }

        return (true);
    }

    /**
     * Drops the head, which has just been handled, and sends the next queued number. When the
     * queue is empty and at least one order was accepted, the picking screen opens. If none was
     * accepted, nothing further happens.
     */
    private void processNextOrderInSelectionList()
    {
        if (mSelectedOrderNumberList.size() > 0)
        {
            mSelectedOrderNumberList.remove(0);
        }

        if (mSelectedOrderNumberList.size() > 0)
        {
            tryAndGetOrder(mSelectedOrderNumberList.get(0));
        }
        else
        {
            if (mLoadOrderNumberList.size() > 0)
            {
                loadOrder();
            }
        }

    }

    /**
     * Checks that the number parses and exists in mAvailableOrders, the full list and not only the
     * rows shown. It then posts TryRequestOrderForPicking with the device location. The reply goes
     * to OrderRequestResponseListener.
     */
    public void tryAndGetOrder(String order)
    {
        int OrderNo = -1;
        boolean found = false;

        try
        {
            OrderNo = Integer.parseInt(order);
        }
        catch (NumberFormatException e)
        {
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }
            // A bad number also empties the field so the next entry starts fresh.
            mOrderNumberField.setText("");
            showAlert("Not a valid order number.");
            return;
        }

        for (AvailableOrderSummary thisOrder : mAvailableOrders)
        {
            if (thisOrder.OrderNo == OrderNo)
            {
                found = true;
                break;
            }
        }

        if (found == false)
        {
            // The queue is left as it is. The next Get Order clears it.
            showAlert("That order was not found in the available order list.");
            return;
        }

        mOrderNumberField.setText("");
        // Leaves without sending a request while another dialog is still showing. The field has
        // already been emptied at this point.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            return;
        }

        // OrderRequestResponseListener dismisses this dialog.
        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Checking order details ...", true);

        OrderRequestDataModel orderRequest = new OrderRequestDataModel(mBaseRequestDataModel, OrderNo, ApplicationSettings.Instance().getLocationId(this), null);
        String requestStr = gson.toJson(orderRequest);
        ApplicationData appData = ((ScannerSettingsApplication)this.getApplicationContext()).getAppData();

        hc = appData.getHTTPClient();
        BasicHttpContext httpContext = new BasicHttpContext();

        String urlStr = ApplicationSettings.Instance().getServerString() + "TryRequestOrderForPicking/";

        NetworkComm.TaskResponseListener listener = new OrderRequestResponseListener();

        NetworkComm networkCommTask = new NetworkComm(hc, httpContext, listener, 0, requestStr, urlStr, "");
        networkCommTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Empties the lists and spinner data straight away, hides the urgent item and shows the
     * progress bar in place of the list. It then posts RequestAvailableOrders with the current
     * toggle filter and search text. AvailableOrderRequestResponseListener reverses the view
     * changes and refills the lists.
     */
    public void loadAvailableOrders()
    {
        if (mActionBarMenu != null)
        {
            MenuItem menuItem = mActionBarMenu.findItem(R.id.action_urgent_order);
            if (menuItem != null)
            {
                menuItem.setVisible(false);
            }
        }
        AvailableOrderRequestDataModel orderRequest = new AvailableOrderRequestDataModel(mBaseRequestDataModel);
        orderRequest.Location = ApplicationSettings.Instance().getLocationId(this.mParent);
        orderRequest.ViewFilter = mViewFilter;
        orderRequest.SearchText = mOrderNumberField.getText().toString();
        mAvailableOrders.clear();
        mFilteredOrders.clear();
        mRunNumberList.clear();
        if (mRunNumberSpinnerAdapter != null)
        {
            mRunNumberSpinnerAdapter.notifyDataSetChanged();
        }
        if (this.mAvailableOrdersListView != null)
        {
            this.mAvailableOrderAdapter.notifyDataSetChanged();
        }
        String requestStr = gson.toJson(orderRequest);
        ApplicationData appData = ((ScannerSettingsApplication)this.getApplicationContext()).getAppData();

        hc = appData.getHTTPClient();
        BasicHttpContext httpContext = new BasicHttpContext();

        CommonUtils.logToFile(this.getApplicationContext(), "Picking - RequestAvailableOrders");

        String urlStr = ApplicationSettings.Instance().getServerString() + "RequestAvailableOrders/";

        NetworkComm.TaskResponseListener listener = new AvailableOrderRequestResponseListener();

        NetworkComm networkCommTask = new NetworkComm(hc, httpContext, listener, 0, requestStr, urlStr, "");

        networkCommTask.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

        ProgressBar l = (ProgressBar)this.findViewById(R.id.picking_available_orders_list_progress);
        l.setVisibility(View.VISIBLE);

        // A local variable that shadows the field. It looks up the same view by id.
        ListView mAvailableOrdersListView = (ListView)this.findViewById(R.id.available_orders_list);
        mAvailableOrdersListView.setVisibility(View.GONE);

    }

    /**
     * Shows only the orders whose picker name equals the user's name. If there are none, it shows
     * every order, including locked ones.
     */
    private void filterOneOrderPerPicker()
    {
        mFilteredOrders.clear();

        for (AvailableOrderSummary order : mAvailableOrders)
        {
            if (mUser.Name.equals(order.OrderPickerName))
            {
                mFilteredOrders.add(order);
            }
        }

        if (mFilteredOrders.isEmpty())
        {
            mFilteredOrders.addAll(mAvailableOrders);
        }

        mAvailableOrderAdapter.notifyDataSetChanged();
        mAvailableOrdersListView.setSelection(0);
    }

    /**
     * Handles the available orders reply. Whatever the outcome, it restores the list view, hides
     * the progress bar and enables Refresh. On success it rebuilds the lists and run numbers,
     * restores saved selections and then applies the configured filter.
     */
    public class AvailableOrderRequestResponseListener implements NetworkComm.TaskResponseListener
    {
        @Override
        public void onTaskResponse(int taskId, String successResponse, Object Data)
        {
            // Hide progress animation
            ProgressBar l = (ProgressBar)findViewById(R.id.picking_available_orders_list_progress);
            l.setVisibility(View.GONE);
            ListView mAvailableOrdersListView = (ListView)findViewById(R.id.available_orders_list);
            mAvailableOrdersListView.setVisibility(View.VISIBLE);
            AvailableOrderResponseDataModel availableOrderResponse = null;

            try
            {
                CommonUtils.logToFile(getApplicationContext(), "Picking - RequestAvailableOrders Start JSON conversion");
                availableOrderResponse = gson.fromJson(successResponse, AvailableOrderResponseDataModel.class);
                CommonUtils.logToFile(getApplicationContext(), "Picking - RequestAvailableOrders End JSON conversion");
            }
            catch (Exception ex)
            {
                // An unparseable response leaves the model null
            }
            mRefreshOrdersButton.setEnabled(true);
            if (availableOrderResponse != null)
            {
                if (availableOrderResponse.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    showAlert(availableOrderResponse.StatusMessage);
                }
                else // SUCCESS
                {
                    mAvailableOrders.clear();
                    mFilteredOrders.clear();
                    mRunNumberList.clear();

                    // "N/A" is always first, so the spinner's default entry means no run filter.
                    mRunNumberList.add("N/A");

                    if (availableOrderResponse.AvailableOrders != null)
                    {
                        for (AvailableOrderSummary order : availableOrderResponse.AvailableOrders)
                        {
                            mAvailableOrders.add(order);
                            mFilteredOrders.add(order);

                            // Skips null and "-1" run ids and duplicates, keeping first-seen
                            // order. Run ids "7", "-1", "7", "9" give the list "N/A", "7", "9".
                            if (order.RunID != null && order.RunID.equals("-1") == false && mRunNumberList.contains(order.RunID) == false)
                            {
                                mRunNumberList.add(order.RunID);
                            }

                            // An urgent order whose status is "ready", in any case, reveals the
                            // urgent order menu item.
                            if (order.pickslipUrgent && order.OrderStatus.equalsIgnoreCase("ready"))
                            {
                                if (mActionBarMenu != null)
                                {
                                    MenuItem menuItem = mActionBarMenu.findItem(R.id.action_urgent_order);
                                    if (menuItem != null)
                                    {
                                        menuItem.setVisible(true);
                                    }
                                }
                            }

                        }
                        if (ConfigSettingsManager.getInstance().getEnabledueDateRunNumberFilters())
                        {
                            mRunNumberSpinnerAdapter.notifyDataSetChanged();
                        }
                    }

                    if (mAvailableOrdersListView != null)
                    {
                        mAvailableOrderAdapter.notifyDataSetChanged();
                    }

                    // Selections are restored before the filters run, so the filters see the
                    // restored marks.
                    for (AvailableOrderSummary thisAvailableOrder : mAvailableOrders)
                    {
                        for (AvailableOrderSummary selectedOrder : mSelectedOrders)
                        {
                            if (thisAvailableOrder.OrderNo == selectedOrder.OrderNo)
                            {
                                thisAvailableOrder.SelectedRow = true;
                            }
                        }
                    }

                    // One order per picker replaces the other filters, including the order type
                    // filter.
                    if (ConfigSettingsManager.getInstance().getAvailableOrdersOneOrderPerPicker())
                    {
                        filterOneOrderPerPicker();
                    }
                    else
                    {
                        doFilterOrdersList();
                    }

                    // Auto allocate next order functionality
                    if (ConfigSettingsManager.getInstance().getPickingAutoAllocateNextOrder() == 1)
                    {
                        if (mFilteredOrders != null && mFilteredOrders.size() > 0)
                        {
                            mOrderNumberField.setText("" + mFilteredOrders.get(0).OrderNo);
                        }
                    }

                }
            }
            else
            {
                // likely to be an error connecting
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Fills the filter dialog's spinner once the order types arrive. A "SHOW ALL" entry with value
     * 999 always comes first, and the OK handler treats it as clearing the filter. The spinner
     * shows each OrderType through its toString, as ArrayAdapter does.
     */
    public class OrderTypesRequestResponseListener implements NetworkComm.TaskResponseListener
    {

        private Spinner ddlOrderType;

        public OrderTypesRequestResponseListener(Spinner ddlOrderType)
        {
            this.ddlOrderType = ddlOrderType;
        }

        @Override
        public void onTaskResponse(int taskId, String successResponse, Object Data)
        {
            OrderTypesResponseDataModel orderTypesResponseDataModel = null;
            try
            {
                orderTypesResponseDataModel = gson.fromJson(successResponse, OrderTypesResponseDataModel.class);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if (orderTypesResponseDataModel != null)
            {
                if (orderTypesResponseDataModel.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    showAlert(orderTypesResponseDataModel.StatusMessage);
                }
                else
                    // SUCCESS
                {
                    List<OrderType> orderTypes = new ArrayList<OrderType>();

                    OrderType showAllType = new OrderType();
                    showAllType.Value = 999;
                    showAllType.Name = "SHOW ALL";
                    orderTypes.add(showAllType);

                    for (OrderType newOrderType : orderTypesResponseDataModel.OrderTypes)
                    {
                        // With this setting on, a type is offered only if at least one loaded
                        // order has it.
                        if (ConfigSettingsManager.getInstance().getOnlyShowFiltersWithOrders())
                        {
                            if (doesOrderListContainOrderType(newOrderType))
                            {
                                orderTypes.add(newOrderType);
                            }
                        }
                        else
                        {
                            orderTypes.add(newOrderType);
                        }
                    }

                    ArrayAdapter<OrderType> orderTypesAdapter = new ArrayAdapter<OrderType>(PickingSystemLandingScreenActivity.this, android.R.layout.simple_spinner_dropdown_item, orderTypes);
                    orderTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    this.ddlOrderType.setAdapter(orderTypesAdapter);
                }
            }
            else
            {
                // likely to be an error connecting
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Sends the accepted numbers, the user, the blended flag and a mode string matching what
     * onCreate reads, so the next screen gets the same values.
     */
    protected void loadOrder()
    {
        Intent Picking = new Intent(this, PickingSystemPickingActivity.class);

        Picking.putStringArrayListExtra("orderNumbers", mLoadOrderNumberList);
        Picking.putExtra("user", mUser);
        Picking.putExtra("blendedOrder", mBlendedOrderSelected);

        if (0 == mMode)
        {
            Picking.putExtra("mode", "Picking");
        }
        else
        {
            Picking.putExtra("mode", "Sales Order Transfer");
        }
        // Start the next activity
        startActivity(Picking);
    }

    /**
     * The dialog opens at once, while the spinner stays empty until the order types reply arrives.
     * Pressing OK before then reports that no filter was selected.
     */
    private void showPickingOrdersFilterDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.filter_by_order_type_dialog);
        final Spinner ddlOrderType = (Spinner)dialog.findViewById(R.id.order_type_ddl);

        Button btnOK = (Button)dialog.findViewById(R.id.order_type_ok_btn);

        Button btnCancel = (Button)dialog.findViewById(R.id.order_type_cancel_btn);

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (ddlOrderType.getSelectedItem() != null)
                {
                    OrderType selectedOrderType = (OrderType)ddlOrderType.getSelectedItem();

                    if (selectedOrderType.Value == 999)
                    {
                        filterByOrderType(null, true);
                    }
                    else
                    {
                        filterByOrderType(selectedOrderType, true);
                    }

                    dialog.dismiss();
                }
                else
                {
                    showAlert("No order type filter was selected.");
                    if (mOrderTypeFilter == null)
                    {
                        mOrderTypeFilterLabel.setVisibility(View.GONE);
                    }
                }

                dialog.dismiss();
            }
        });

        // Asynchronous. OrderTypesRequestResponseListener sets the spinner adapter later.
        getOrderTypesFromExo(ddlOrderType);

        dialog.show();
    }

    /**
     * With reset true, the list is first rebuilt from every order, with no text or locked filter.
     * With reset false, only the current list is narrowed. Orders with no type, or a different
     * Value, are removed. A null type clears the filter and its label, and then only reset changes
     * the list.
     */
    private void filterByOrderType(OrderType selectedOrderType, Boolean reset)
    {
        if (reset)
        {
            this.mFilteredOrders.clear();
            for (AvailableOrderSummary order : this.mAvailableOrders)
            {
                this.mFilteredOrders.add(order);
            }
        }

        if (selectedOrderType != null)
        {
            // Orders to drop are gathered first and removed afterwards, because removing inside
            // the for-each loop would throw ConcurrentModificationException.
            ArrayList<AvailableOrderSummary> orders2Remove = new ArrayList<AvailableOrderSummary>();

            for (AvailableOrderSummary order : this.mFilteredOrders) // loop through all orders from Exo
            {
                if (order.OrderType == null || order.OrderType.Value != selectedOrderType.Value)
                {
                    orders2Remove.add(order); // add list of orders that will need to be removed from mFilteredOrders
                }
            }

            this.mFilteredOrders.removeAll(orders2Remove);

            this.mOrderTypeFilter = selectedOrderType;

            this.mOrderTypeFilterLabel.setText("Filtered by order type: " + this.mOrderTypeFilter.toString());
            this.mOrderTypeFilterLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            this.mOrderTypeFilter = null;
            this.mOrderTypeFilterLabel.setVisibility(View.GONE);
        }

        this.mAvailableOrderAdapter.notifyDataSetChanged();
    }



    /**
     * Unmarks every order, then keeps those whose DueDate falls on the chosen day. The yyyyMMdd
     * text of both dates is compared, so the time of day is ignored. Then it applies the run
     * number filter unless "N/A", and finally the untrimmed search text.
     */
    private void filterListOnRunNumberAndDueDate(String runNumberFilter)
    {
        if (ConfigSettingsManager.getInstance().getEnabledueDateRunNumberFilters() == false)
            return;

        mFilteredOrders.clear();

        for (AvailableOrderSummary order : this.mAvailableOrders)
        {
            order.SelectedRow = false;
        }

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");
        for (AvailableOrderSummary order : this.getAvailableOrders())
        {
            dateFormat2.format(order.DueDate);
            dateFormat2.format(mDueDateCalendar.getTime());
            if (dateFormat2.format(order.DueDate).equals(dateFormat2.format(mDueDateCalendar.getTime())))
            {
                if (!runNumberFilter.equals("N/A"))
                {
                    if (order.RunID != null && order.RunID.equals(runNumberFilter))
                    {
                        // In Sales Order Transfer mode, every order due that day on the chosen run
                        // is selected automatically. For example, choosing run "7" marks and shows
                        // all of them.
                        if (mMode == 1)
                        {
                            order.SelectedRow = true;
                        }
                    }
                    else
                        continue;
                }

                String filterName = this.mOrderNumberField.getText().toString();
                if (filterName.length() > 0)
                {
                    if ((order.OrderNo + "").equals(filterName) || order.CustomerName.toUpperCase().contains(filterName.toUpperCase()))
                    {
                        this.mFilteredOrders.add(order);
                    }
                }
                else
                {
                    this.mFilteredOrders.add(order);
                }
            }
        }

        this.mAvailableOrderAdapter.notifyDataSetChanged();

    }

    /**
     * Posts RequestOrderTypesForPicking, with the reply going to OrderTypesRequestResponseListener
     * for the given spinner.
     */
    private void getOrderTypesFromExo(Spinner ddlOrderType)
    {
        OrderTypesRequestDataModel orderRequest = new OrderTypesRequestDataModel(mBaseRequestDataModel);

        String requestStr = gson.toJson(orderRequest);
        ApplicationData appData = ((ScannerSettingsApplication)this.getApplicationContext()).getAppData();

        hc = appData.getHTTPClient();
        BasicHttpContext httpContext = new BasicHttpContext();

        String urlStr = ApplicationSettings.Instance().getServerString() + "RequestOrderTypesForPicking/";

        NetworkComm.TaskResponseListener listener = new OrderTypesRequestResponseListener(ddlOrderType);

        NetworkComm networkCommTask = new NetworkComm(hc, httpContext, listener, 0, requestStr, urlStr, "");
        networkCommTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * True as soon as any loaded order has a type with the same Value. Orders with no type are
     * skipped.
     */
    private boolean doesOrderListContainOrderType(OrderType newOrderType)
    {
        for(AvailableOrderSummary thisOrderSummary : this.mAvailableOrders)
        {
            if(thisOrderSummary.OrderType != null && thisOrderSummary.OrderType.Value == newOrderType.Value)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the reply for the head of the queue. Success accepts the order and moves on. An
     * ownership error asks whether to take the order over: Yes accepts it, No skips it, and both
     * move on. Any other error, or no parsable reply, shows an alert and stops the chain with the
     * queue left as it is.
     */
    public class OrderRequestResponseListener implements NetworkComm.TaskResponseListener
    {
        @Override
        public void onTaskResponse(int taskId, String successResponse, Object Data)
        {
            OrderResponseDataModel orderResponse = null;
            try
            {
                orderResponse = gson.fromJson(successResponse, OrderResponseDataModel.class);
            }
            catch (Exception ex)
            {
                // An unparseable response leaves the model null
            }

            mProgressDialog.dismiss();
            if (orderResponse != null)
            {
                if (orderResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    if (mSelectedOrderNumberList.size() > 0)
                    {
                        mLoadOrderNumberList.add(mSelectedOrderNumberList.get(0));
                    }
                    processNextOrderInSelectionList();
                }
                else if (orderResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_DEVICE_DOES_NOT_OWN_ORDER
                        || orderResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_USER_DOES_NOT_OWN_ORDER)
                {
                    // With an empty queue, no takeover question is shown and the chain ends.
                    if (mSelectedOrderNumberList.size() > 0)
                    {
                        String message = "Order " + mSelectedOrderNumberList.get(0) + " has already been allocated to another device or user. " + " Please confirm you would like to take over picking/checking.";

                        AlertDialog alertDialog;

                        alertDialog = new AlertDialog.Builder(PickingSystemLandingScreenActivity.this).setTitle("Order owned by another user").setMessage(message)
                                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int i)
                                    {
                                        processNextOrderInSelectionList();
                                    }
                                }).setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int i)
                                    {
                                        if (mSelectedOrderNumberList.size() > 0)
                                        {
                                            mLoadOrderNumberList.add(mSelectedOrderNumberList.get(0));
                                        }

                                        processNextOrderInSelectionList();

                                    }

                                }).create();

                        alertDialog.show();
                    }
                }
                else
                {
                    // other error
                    showAlert(orderResponse.StatusMessage);
                }
            }
            else
            {
                // likely to be an error connecting
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
}
