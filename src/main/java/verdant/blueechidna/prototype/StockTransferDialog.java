/*
 * Builds the stock-transfer confirmation dialog for either the non-multibin or the multibin
 * transfer screen, chosen by the usage type set before it is shown. On creation it shows a
 * progress dialog and posts a stock-locations request, and LocationsResponseListener fills the
 * reason and destination spinners and the from/to labels from the reply. The transfer button
 * checks the selection, then either goes through PrintingUtil with this dialog as the
 * IHandlePrinting callback or calls the pending fragment's transfer method directly with a print
 * count of -1. setParent and setUsageType must be called before onActivityCreated, since every
 * step casts or reads the parent.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Location;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LocationsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LocationsResponseDataModel;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.PrintingUtil;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class StockTransferDialog extends DialogFragment implements IHandlePrinting {

    /**
     * Host activity; it is cast to NonMultibinStockTransferActivity or
     * NewMultibinStockTransferActivity depending on usageType.
     */
    private BaseFragmentActivity parent;
    private View view;
    private Spinner locSpinner;
    private Spinner mReasonSpinner;
    private ApplicationSettings appSettings = ApplicationSettings.Instance();
    private ProgressDialog mProgressDialog;
    private ArrayList<String> mStockTransferReasonsList = new ArrayList<>();
    private ApplicationData.UsageType usageType;
    private DefaultHttpClient httpClient;
    /**
     * Reason chosen at click time, kept in a field so handlePrinting can pass it on later; stays
     * empty when no reason row is shown.
     */
    private String mReason = "";

    public void setUsageType(ApplicationData.UsageType usageType) {
        this.usageType = usageType;
    }

    public void setParent(BaseFragmentActivity parent) {
        this.parent = parent;
    }

    /**
     * Handles the stock-locations reply on the NetworkComm callback and fills every view that
     * depends on server data.
     */
    public class LocationsResponseListener implements NetworkComm.TaskResponseListener {
        @Override
        public void onTaskResponse(int code, String response, Object data) {
            LocationsResponseDataModel responseDataModel = null;
            try {
                // A reply that fails to parse leaves the model null, and that case is reported as
                // a Wi-Fi problem below.
                responseDataModel = parent.gson.fromJson(response, LocationsResponseDataModel.class);
            } catch (Exception e) {
            }

            // The progress dialog is dismissed on every outcome, so the user is never left
            // blocked.
            mProgressDialog.dismiss();

            if (responseDataModel != null) {
                if (responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    mStockTransferReasonsList.clear();
                    // The placeholder at index 0 is the text the click handler rejects as "no
                    // reason chosen".
                    mStockTransferReasonsList.add("NOT SELECTED");
                    mStockTransferReasonsList.addAll(responseDataModel.StockTransferReasons);
                    ArrayAdapter<String> reasonsAdapter = new ArrayAdapter<>(
                            parent,
                            android.R.layout.simple_spinner_dropdown_item,
                            mStockTransferReasonsList
                    );
                    reasonsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mReasonSpinner.setAdapter(reasonsAdapter);

                    // Stays -1 when usageType is neither transfer type, so no real location is
                    // filtered out.
                    int fromLocationId = -1;
                    if(usageType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
                        fromLocationId = ((NonMultibinStockTransferActivity) parent).getFromLocation();
                    } else if (usageType == ApplicationData.UsageType.MultiBinStockTransfer) {
                        fromLocationId = ((NewMultibinStockTransferActivity) parent).getFromLocation();
                    }

                    // Placeholder entry with Id -1 at the top of the destination list; the click
                    // handler treats Id -1 as "no location selected".
                    Location allLocations = new Location();
                    allLocations.Id = -1;
                    allLocations.Code = "";
                    allLocations.Description = "";

                    ArrayList<Location> locations = new ArrayList<Location>();
                    locations.add(allLocations);
                    for(Location location : responseDataModel.StockLocations) {
                        // The source location is left out so a transfer to the same place cannot
                        // be picked.
                        if(location.Id != fromLocationId) {
                            locations.add(location);
                        }
                    }

                    // Create an ArrayAdapter using the locations list and a default spinner layout
                    ArrayAdapter<Location> adapter = new ArrayAdapter<Location>(
                            parent,
                            android.R.layout.simple_spinner_dropdown_item,
                            locations);
                    // Specify the layout to use when the list of choices appears
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Apply the adapter to the spinner
                    locSpinner.setAdapter(adapter);

                    TextView fromLocationTxt = (TextView) view.findViewById(R.id.stock_transfer_txt_from_location);
                    TextView toLocationTxt = (TextView) view.findViewById(R.id.stock_transfer_txt_to_location2);
                    if(usageType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
                        // Only the source label is set here, so the loop stops at the first match.
                        for(int i = 0; i < responseDataModel.StockLocations.size(); i++){
                            if(responseDataModel.StockLocations.get(i).Id == ((NonMultibinStockTransferActivity)parent).getFromLocation()) {
                                fromLocationTxt.setText(responseDataModel.StockLocations.get(i).toString());
                                break;
                            }
                        }
                    } else if (usageType == ApplicationData.UsageType.MultiBinStockTransfer) {
                        // No break here, because one pass looks up both the source and the
                        // destination labels.
                        for(int i = 0; i < responseDataModel.StockLocations.size(); i++){
                            if(responseDataModel.StockLocations.get(i).Id == ((NewMultibinStockTransferActivity)parent).getFromLocation()) {
                                fromLocationTxt.setText(responseDataModel.StockLocations.get(i).toString());
                            }
                            if(responseDataModel.StockLocations.get(i).Id == ((NewMultibinStockTransferActivity)parent).getToLocation()) {
                                toLocationTxt.setText(responseDataModel.StockLocations.get(i).toString());
                            }
                        }
                    }
                } else {
                    // A parsed reply with a non-success status shows the server's own message.
                    parent.showAlert(responseDataModel.StatusMessage);
                }
            } else {
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Widens the dialog to the full screen width while keeping its height to its content.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained dialog from being dismissed when its view
        // is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.non_multibin_stock_transfer_dialog, container);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment, its fields and the pending request listener alive across
        // configuration changes.
        setRetainInstance(true);

        getDialog().setTitle("Stock Transfer");

        // Blocks input until LocationsResponseListener dismisses it.
        mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Loading data ...", true);

        locSpinner = (Spinner) view.findViewById(R.id.stock_transfer_spn_to_location);
        mReasonSpinner = (Spinner) view.findViewById(R.id.stock_transfer_spn_reason);

        Button bToLoc = (Button) view.findViewById(R.id.stock_transfer_btn_do_transfer);
        bToLoc.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(usageType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
                    // Rejects both an empty spinner and the Id -1 placeholder.
                    if(locSpinner.getSelectedItem() == null || ((Location)locSpinner.getSelectedItem()).Id == -1) {
                        parent.showAlert("You must select a location to transfer to");
                    } else {
                        Location toLocationId = (Location) locSpinner.getSelectedItem();
                        if(ConfigSettingsManager.getInstance().enableStockTransferPrint()) {
                            Bundle data = new Bundle();
                            // The chosen location travels in the Bundle so handlePrinting can read
                            // it back under the same "toLocation" key.
                            data.putSerializable("toLocation", toLocationId);
                            PrintingUtil.handlePrint(StockTransferDialog.this, parent, data, false);
                        } else {
                            ((NonMultibinStockTransferActivity)parent).getStockTransferPendingFragment().doStockTransfer(toLocationId.Id, -1);
                        }
                    }
                } else if (usageType == ApplicationData.UsageType.MultiBinStockTransfer) {
                    // The reason is checked only when the reason row is shown; the early return
                    // keeps the dialog open so the user can choose one.
                    if(showReason()) {
                        mReason = (String) mReasonSpinner.getSelectedItem();
                        if(mReason == null || mReason.equals("NOT SELECTED")) {
                            parent.showAlert("You must select a reason for the transfer");
                            return;
                        }
                    }
                    if(ConfigSettingsManager.getInstance().enableStockTransferPrint()) {
                        // The multibin path passes no Bundle, since handlePrinting reads only
                        // mReason for this case.
                        PrintingUtil.handlePrint(StockTransferDialog.this, parent, null, false);
                    } else {
                        ((NewMultibinStockTransferActivity)parent).getStockTransferPendingFragment().doMultibinStockTransfer(-1, mReason);
                    }
                }
                dismiss();
            }
        });

        Button bCancel = (Button) view.findViewById(R.id.stock_transfer_btn_cancel_transfer);
        bCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        // The multibin destination is already fixed by the activity, so the spinner is swapped for
        // a read-only label filled from the reply.
        if(usageType == ApplicationData.UsageType.MultiBinStockTransfer) {
            LinearLayout toLocLL = (LinearLayout) view.findViewById(R.id.stock_transfer_to_loc_spinner_ll);
            LinearLayout toLocTxtLL = (LinearLayout) view.findViewById(R.id.stock_transfer_to_loc_ll);
            toLocLL.setVisibility(View.GONE);
            toLocTxtLL.setVisibility(View.VISIBLE);
        }

        // The reason row stays visible only under the conditions in showReason.
        if(!showReason()) {
            LinearLayout reasonLL = (LinearLayout) view.findViewById(R.id.stock_transfer_reason_ll);
            reasonLL.setVisibility(View.GONE);
        }

        // retrieve stock locations from server
        LocationsRequestDataModel locReqData = new LocationsRequestDataModel();

        // The request model is serialised with the parent's Gson instance, the same one used to
        // parse the reply.
        String postData = parent.gson.toJson(locReqData);

        // Reuses the application-wide HTTP client rather than creating a new one for each request.
        httpClient = ((ScannerSettingsApplication)parent.getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext httpContext  = new BasicHttpContext();

        String url = ApplicationSettings.Instance().getServerString() + "RequestStockLocations/";
        int msgType = 0;
        String data = "";

        LocationsResponseListener responseListener = new LocationsResponseListener();

        NetworkComm networkComm = new NetworkComm(
                httpClient,
                httpContext,
                responseListener,
                msgType,
                postData,
                url,
                data);
        // The time limit comes from configuration.
        networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * True only for a multibin transfer with reasons enabled in config and with different source
     * and destination locations; a same-location move never asks for a reason.
     */
    private boolean showReason() {
        return usageType == ApplicationData.UsageType.MultiBinStockTransfer &&
                ConfigSettingsManager.getInstance().getMultibinStockTransferReasonEnabled() &&
                ((NewMultibinStockTransferActivity) parent).getFromLocation() != ((NewMultibinStockTransferActivity) parent).getToLocation();
    }

    /**
     * Receives the print count and Bundle and forwards them to the active transfer screen's
     * pending fragment; for the non-multibin case the Bundle must hold the "toLocation" entry
     * added in the click handler.
     */
    @Override
    public void handlePrinting(int numPrints, Bundle data) {
        if(usageType == ApplicationData.UsageType.NonMultiBinStockTransfer) {
            ((NonMultibinStockTransferActivity)parent).getStockTransferPendingFragment().doStockTransfer(((Location)data.getSerializable("toLocation")).Id, numPrints);
        } else if (usageType == ApplicationData.UsageType.MultiBinStockTransfer) {
            ((NewMultibinStockTransferActivity)parent).getStockTransferPendingFragment().doMultibinStockTransfer(numPrints, mReason);
        }
    }
}
