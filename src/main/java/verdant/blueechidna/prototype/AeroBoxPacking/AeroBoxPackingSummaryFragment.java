/*
 * Shows the summary screen of a box-packing order: order details, optional service and printer
 * pickers, and a Submit button that hands the packed containers back to the owning activity. The
 * fragment reads every value from the parent activity set through setParent, so that must happen
 * before the view is built or refreshed. refreshData fills the text fields and rebuilds both
 * spinners, while the spinner listeners keep the chosen service and printer names in fields. The
 * activity later turns those names into ids through getSelectedServiceNo and getSelectedPrinterID.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DataModels.BoxPackingContainerViewListItem;
import verdant.blueechidna.prototype.DataModels.LocationPrinter;
import verdant.blueechidna.prototype.DataModels.ScanPackService;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.PrintingUtil;

public class AeroBoxPackingSummaryFragment extends Fragment {

    private AeroBoxPackingMainActivity mParent;
    private boolean mbExpand = true;
    private Button mBtnExpand;
    private Button mBtnEditBox;
    private Button mBtnAddContainer;
    private Button mBtnSubmit;

    private ListView mContainerList;
    private ArrayList<BoxPackingContainerViewListItem> mContainerViewListItems = new ArrayList<>();

    /**
     * Null only until the first services refresh. After that it keeps the spinner's text, "Not
     * Selected" included, across later refreshes.
     */
    private String mSelectedService = null;
    private String mSelectedPrinter = null;
    /**
     * Read only on the first services refresh, when mSelectedService is still null, to preselect a
     * service.
     */
    public ScanPackService mDefaultService;

    public AeroBoxPackingSummaryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aero_scanpack_summary_fragment, container, false);

        // getView() is still null inside onCreateView, so this call returns at once. The fields
        // fill only on a later refreshData call once the view exists.
        refreshData();

        mBtnSubmit = (Button) view.findViewById(R.id.aero_scanpack_submit);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // A confirmation is asked only when the order needs packing and items are still
                // left to pack. Otherwise submit goes straight through. The No button has no
                // listener, so it just closes the dialog.
                if (mParent.isPackingRequired() && mParent.getToPackItems().size() > 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mParent)
                            .setTitle("Warning")
                            .setMessage("You have not packed all items in this order, are you sure you want to submit?")
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    mParent.submitContainers();
                                }
                            })
                            .create();
                    alertDialog.show();
                } else {
                    mParent.submitContainers();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setParent(AeroBoxPackingMainActivity mainActivity) {
        mParent = mainActivity;
    }

    public AeroBoxPackingMainActivity getParent() {
        return mParent;
    }

    /**
     * Maps the chosen service name back to its sequence number by a linear search of the parent's
     * service list. For example, if the list holds A(5) and B(9) and B is chosen, it returns 9.
     * "Not Selected" or an unmatched name gives 0.
     */
    public int getSelectedServiceNo() {
        for (ScanPackService service : getParent().getServiceList()) {
            if (service.Service.equals(mSelectedService)) {
                return service.Seqno;
            }
        }
        return 0;
    }

    public void refreshData() {

        View view = getView();
        // Guards calls made before the view exists or after it is gone.
        if (view == null) return;

        TextView orderNumberTxt = (TextView) view.findViewById(R.id.order_number);
        TextView accountNameTxt = (TextView) view.findViewById(R.id.aero_account_name);
        TextView sessionNumberTxt = (TextView) view.findViewById(R.id.aero_session_number);
        TextView containerCountTxt = (TextView) view.findViewById(R.id.aero_container_count);
        TextView itemCountTxt = (TextView) view.findViewById(R.id.aero_item_count);
        TextView customFieldLabelTxt = (TextView) view.findViewById(R.id.aero_custom_field_label);
        TextView customFieldTxt = (TextView) view.findViewById(R.id.aero_custom_field);

        refreshServicesData(view);
        refreshPrintersData(view);

        String field1Name = ConfigSettingsManager.getInstance().getPackingCustomField1Name();

        // The custom field row shows only when its configured name is non-blank, so a name of
        // spaces hides it too.
        if (field1Name != null && !field1Name.trim().isEmpty()) {
            customFieldLabelTxt.setVisibility(View.VISIBLE);
            customFieldTxt.setVisibility(View.VISIBLE);


        } else {
            customFieldLabelTxt.setVisibility(View.GONE);
            customFieldTxt.setVisibility(View.GONE);
        }

        // With no parent, every value is blanked, but the custom field label keeps its earlier
        // text.
        if (mParent != null) {
            orderNumberTxt.setText(Integer.toString(mParent.getOrder().Seqno));
            accountNameTxt.setText(mParent.getOrder().Name);
            sessionNumberTxt.setText(Integer.toString(mParent.getOrder().SessionNumber));
            containerCountTxt.setText(Integer.toString(mParent.getContainerCount()));
            itemCountTxt.setText(Integer.toString(mParent.getContainerItemCount()));
            customFieldLabelTxt.setText(field1Name);
            customFieldTxt.setText(mParent.getOrder().CustomField);
        }
        else {
            orderNumberTxt.setText("");
            accountNameTxt.setText("");
            sessionNumberTxt.setText("");
            containerCountTxt.setText("");
            itemCountTxt.setText("");
            customFieldTxt.setText("");
        }
    }

    private void refreshServicesData(View view) {
        LinearLayout serviceSpinnerLayout = (LinearLayout) view.findViewById(R.id.aero_service_spinner_layout);
        final Spinner spnServices = (Spinner) view.findViewById(R.id.aero_service_spinner);

        // When the dropdown is off, the row is hidden and no selection is made, so
        // getSelectedServiceNo returns 0.
        if (!ConfigSettingsManager.getInstance().getScanPackServiceDropdownEnabled()) {
            serviceSpinnerLayout.setVisibility(View.GONE);
            return;
        }

        if (mSelectedService == null) { // First time
            if (mDefaultService != null && mDefaultService.Service != null) {
                mSelectedService = mDefaultService.Service;
            } else {
                mSelectedService = "Not Selected";
            }
        }

        List<String> services = new ArrayList<>();
        // Position 0 is reserved for "Not Selected", so each service sits one place after its
        // index in the service list.
        services.add("Not Selected"); // Always add not selected
        int index = 0, counter = 1;

        for (ScanPackService service : getParent().getServiceList()) {
            services.add(service.Service);
            if (service.Service.equals(mSelectedService)) {
                // For example, with services [A, B] and B selected, B is added at position 2, so
                // index becomes 2. If no name matches, index stays 0. If names repeat, the last
                // match wins.
                index = counter;
            }
            counter++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mParent, R.layout.spinner_item_large, services);
        adapter.setDropDownViewResource(R.layout.spinner_item_large);

        spnServices.setAdapter(adapter);
        // Selection is set before the listener is attached, so this call does not write back to
        // mSelectedService. The spinner's own first selection event, if any, stores the same name.
        spnServices.setSelection(index);
        spnServices.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mSelectedService = (String) spnServices.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void refreshPrintersData(View view) {
        LinearLayout printerSpinnerLayout = (LinearLayout) view.findViewById(R.id.aero_printer_spinner_layout);
        final Spinner spnPrinters = (Spinner) view.findViewById(R.id.aero_printer_spinner);

        // When the dropdown is off, mSelectedPrinter is left as it was, so getSelectedPrinterID
        // works on whatever name it last held.
        if (!ConfigSettingsManager.getInstance().getScanPackPrinterDropdownEnabled()) {
            printerSpinnerLayout.setVisibility(View.GONE);
            return;
        }

        // Load default printer
        mSelectedPrinter = CommonUtils.getScanPackDefaultPrinter(getActivity());

        List<LocationPrinter> printerList = PrintingUtil.getNormalPrinters(getActivity());
        List<String> strPrinters = new ArrayList<>();

        strPrinters.add("Not Selected"); // Always add not selected
        int index = 0, counter = 1;
        for (LocationPrinter printer : printerList) {
            strPrinters.add(printer.PrinterName);
            if (printer.PrinterName.equals(mSelectedPrinter)) {
                index = counter;
            }
            counter++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mParent, R.layout.spinner_item_large, strPrinters);
        adapter.setDropDownViewResource(R.layout.spinner_item_large);

        spnPrinters.setAdapter(adapter);
        spnPrinters.setSelection(index);
        spnPrinters.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every pick is persisted, "Not Selected" included, so that placeholder can become
                // the stored default. It then matches no printer and leaves the spinner at
                // position 0 next time.
                mSelectedPrinter = (String) spnPrinters.getSelectedItem();
                // Save default printer
                CommonUtils.saveScanPackDefaultPrinter(getActivity(), mSelectedPrinter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public int getSelectedPrinterID() {
        // Fetches the printer list again instead of keeping the one shown in the spinner, so the
        // id comes from the list as it is now.
        List<LocationPrinter> printerList = PrintingUtil.getNormalPrinters(getActivity());

        for (LocationPrinter printer : printerList) {
            if (printer.PrinterName.equals(mSelectedPrinter)) {
                return printer.ID;
            }
        }
        // Returned for "Not Selected", a null selection, or a name no longer in the list.
        return -1;
    }
}
