/*
 * Builds JSON request bodies for a warehouse server and posts them to URLs of the form
 * base/controller/action/, passing a caller-supplied NetworkComm.TaskResponseListener along with
 * each request. Most public Request methods wrap their arguments into a request model, usually
 * together with the per-user base model made in the constructor and the current warehouse
 * location. They then hand the model to SendRequest or SendRequestAndWait, which serialise it with
 * Gson and start a NetworkComm on the shared static HTTP client. Printing takes two steps: the
 * print methods park a model and listener in fields, and handlePrinting later stamps the chosen
 * printer id on the model and sends it.
 */
package verdant.blueechidna.prototype.Utility;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.StockManagementUpdateDataModel;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BatchAdjustRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BinCodeRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ClarityPrintRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DrumManagementBatchRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DrumRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LoginRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustNewRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockEnquiryDetailsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockItemByStockcodeRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockManagementDetailsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockManagementSaveChangesRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.UpdateBarcodesRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.UpdateSalesOrderLineQuantityRequestDataModel;

public class WebServiceAPI implements IHandlePrinting {
    /**
     * Shared by every instance and subclass. The first constructor call creates it with HTTP/1.1
     * and TCP_NODELAY, and later constructions reuse it without changing its parameters.
     */
    private static DefaultHttpClient smHttpClient = null;
    /**
     * Pairs the user id with an installation id and is embedded in most requests. It is null when
     * the instance was built without a user, and requests that embed it then pass null onward.
     */
    private BaseRequestDataModel mBaseRequestDataModel = null;
    /**
     * Timeout handed to NetworkComm on every send. It is read from ConfigSettingsManager once in
     * the constructor, so a setting changed afterwards only affects instances created later.
     */
    private int miTimeOut;
    private Gson moGson;

    /**
     * Pending print request between RequestClarityPrintInternal and handlePrinting. Only one can
     * be pending, so a second print call before the callback replaces both the first model and its
     * listener.
     */
    private ClarityPrintRequestDataModel mPrintDataModel = null;
    /**
     * Listener for the pending print request. Unlike mPrintDataModel, it is not cleared after
     * sending.
     */
    private NetworkComm.TaskResponseListener mListener = null;

    public WebServiceAPI(User aoBaseDataUser, Gson aoGson) {
        if(smHttpClient == null) {
            BasicHttpParams loParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(loParams, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setTcpNoDelay(loParams, true);
            smHttpClient = new DefaultHttpClient(loParams);
        }

        miTimeOut = ConfigSettingsManager.getInstance().getServerResponseTimeout();
        moGson = aoGson;

        // A null user leaves no base model; RequestLogin and RequestVersionInformation do not use
        // it.
        if(aoBaseDataUser != null) {
            mBaseRequestDataModel = new BaseRequestDataModel(aoBaseDataUser.UserId,
                    Installation.id(ApplicationSettings.Instance().getAppContext()));
        }
        else {
            mBaseRequestDataModel = null;
        }
    }

    public BaseRequestDataModel getBaseDataModel() {
        return mBaseRequestDataModel;
    }

    /**
     * Falls back to location 1 when ScannerSettingsApplication has no context yet; otherwise it
     * asks ApplicationSettings for the stored location id. Code that reads ApplicationSettings'
     * own context directly does not get this fallback.
     */
    protected int getWarehouseLocation() {
        Context loContext = ScannerSettingsApplication.getInstance().getAppContext();
        int liWarehouseLocation = 1;
        if(loContext != null) {
            liWarehouseLocation = ApplicationSettings.Instance().getLocationId(loContext);
        }
        return liWarehouseLocation;
    }

    /**
     * A null model posts an empty string body rather than JSON. Example: with base server string
     * S, controller ScanOrder and action RequestLogout, the URL is S/ScanOrder/RequestLogout/,
     * always ending in a slash. A fresh BasicHttpContext per request keeps per-call HTTP context
     * apart while the client itself is shared.
     */
    private void SendRequest(String asController, String asActionName, BaseRequestDataModel aDataModel, NetworkComm.TaskResponseListener ahListener) {
        String lsJSON = "";
        if(aDataModel != null) {
            lsJSON = moGson.toJson(aDataModel);
        }

        BasicHttpContext loContext = new BasicHttpContext();
        String lsURL = ApplicationSettings.Instance().getBaseServerString()  + "/" + asController + "/" + asActionName + "/";
        NetworkComm loNetworkComm = new NetworkComm(smHttpClient, loContext, ahListener,
            0, lsJSON, lsURL, "");
        loNetworkComm.startInBackgroundWithTimeLimit(miTimeOut);
    }

    /**
     * Identical to SendRequest except that it starts NetworkComm with startWithTimeLimit instead
     * of startInBackgroundWithTimeLimit. Keep the two bodies in step when changing how the URL or
     * body is built.
     */
    private void SendRequestAndWait(String asController, String asActionName, BaseRequestDataModel aDataModel, NetworkComm.TaskResponseListener ahListener) {
        String lsJSON = "";
        if(aDataModel != null) {
            lsJSON = moGson.toJson(aDataModel);
        }

        BasicHttpContext loContext = new BasicHttpContext();
        String lsURL = ApplicationSettings.Instance().getBaseServerString() + "/" + asController + "/" + asActionName + "/";
        NetworkComm loNetworkComm = new NetworkComm(smHttpClient, loContext, ahListener,
                0, lsJSON, lsURL, "");
        loNetworkComm.startWithTimeLimit(miTimeOut);
    }

    /**
     * These four helpers only fix the controller segment of the URL. Callers choose between the
     * ScanOrder and AeroScanPack controllers and between the two start modes.
     */
    protected void SendRequestScanOrder(String asActoionName, BaseRequestDataModel aDataModel, NetworkComm.TaskResponseListener ahListener) {
        SendRequest("ScanOrder", asActoionName, aDataModel, ahListener);
    }

    protected void SendRequestAndWaitScanOrder(String asActoionName, BaseRequestDataModel aDataModel, NetworkComm.TaskResponseListener ahListener) {
        SendRequestAndWait("ScanOrder", asActoionName, aDataModel, ahListener);
    }

    protected void SendRequestAeroScanPack(String asActoionName, BaseRequestDataModel aDataModel, NetworkComm.TaskResponseListener ahListener) {
        SendRequest("AeroScanPack", asActoionName, aDataModel, ahListener);
    }

    protected void SendRequestAndWaitAeroScanPack(String asActoionName, BaseRequestDataModel aDataModel, NetworkComm.TaskResponseListener ahListener) {
        SendRequestAndWait("AeroScanPack", asActoionName, aDataModel, ahListener);
    }

    /**
     * Sends no body at all, so it works even when the instance has no base model.
     */
    public void RequestVersionInformation(NetworkComm.TaskResponseListener ahListener) {
        SendRequestScanOrder("RequestVersionInformation", null, ahListener);
    }

    /**
     * The login model carries only the credentials, not the base model, and is sent through the
     * waiting variant.
     */
    public void RequestLogin(String asUsername, String asPassword, NetworkComm.TaskResponseListener ahListener) {
        BaseRequestDataModel loLoginData = new LoginRequestDataModel(asUsername, asPassword);
        SendRequestAndWaitScanOrder("RequestLogin", loLoginData, ahListener);
    }

    public void RequestStockImage(String asStockCode, NetworkComm.TaskResponseListener ahListener) {
        StockImageRequestDataModel loStockImageRequestDataModel = new StockImageRequestDataModel(getBaseDataModel(), asStockCode);
        SendRequestScanOrder("RequestStockImage", loStockImageRequestDataModel, ahListener);
    }

    public void RequestLogout(NetworkComm.TaskResponseListener ahListener) {
        SendRequestScanOrder("RequestLogout", getBaseDataModel(), ahListener);
    }

    /**
     * The warehouse location is resolved at call time, so a location change between calls is
     * picked up without rebuilding this object.
     */
    public void RequestStockItemByStockcode(String asStockcode, NetworkComm.TaskResponseListener ahListener) {
        StockItemByStockcodeRequestDataModel loStockItemByStockcodeRequestDataModel = new StockItemByStockcodeRequestDataModel(getBaseDataModel(),
                asStockcode, getWarehouseLocation());
        SendRequestScanOrder("RequestStockItemByStockcode", loStockItemByStockcodeRequestDataModel, ahListener);
    }

    public void RequestStockEnquiryDetails(String asStockcode, NetworkComm.TaskResponseListener ahListener) {
        StockEnquiryDetailsRequestDataModel loStockEnquiryDetailsRequestDataModel = new StockEnquiryDetailsRequestDataModel(getBaseDataModel(),
                asStockcode, getWarehouseLocation());
        SendRequestScanOrder("RequestStockEnquiryDetails", loStockEnquiryDetailsRequestDataModel, ahListener);
    }

    /**
     * Unlike the enquiry and stock-item requests, this one includes no warehouse location.
     */
    public void RequestStockManagementDetails(String asStockcode, NetworkComm.TaskResponseListener ahListener) {
        StockManagementDetailsRequestDataModel loStockManagementDetailsRequestDataModel = new StockManagementDetailsRequestDataModel(getBaseDataModel(),
                asStockcode);
        SendRequestScanOrder("RequestStockManagementDetails", loStockManagementDetailsRequestDataModel, ahListener);
    }

    public void RequestStockManagementSaveChanges(String asStockcode, ArrayList<StockManagementUpdateDataModel> aoStockManagementUpdateDataModel,
                                                  NetworkComm.TaskResponseListener ahListener) {
        StockManagementSaveChangesRequestDataModel loStockManagementSaveChangesRequestDataModel = new StockManagementSaveChangesRequestDataModel(getBaseDataModel(),
                asStockcode, aoStockManagementUpdateDataModel);
        SendRequestScanOrder("RequestStockManagementSaveChanges", loStockManagementSaveChangesRequestDataModel, ahListener);
    }

    /**
     * Sends both the caller's aiWarehouseId and the configured location from getWarehouseLocation.
     * The drum location identifier precedes the stock code in the model's argument order.
     */
    public void RequestDrumStatus(String asStockcode, int aiWarehouseId, String asDrumLocationIdentifier, NetworkComm.TaskResponseListener ahListener) {
        DrumRequestDataModel loDrumStatusRequestDataModel = new DrumRequestDataModel(getBaseDataModel(), asDrumLocationIdentifier, asStockcode, getWarehouseLocation(), aiWarehouseId);
        SendRequestScanOrder("RequestDrumStatus", loDrumStatusRequestDataModel, ahListener);
    }

    public void RequestBinCodes(String asStockcode, NetworkComm.TaskResponseListener ahListener) {
        BinCodeRequestDataModel loBinCodeRequestDataModel = new BinCodeRequestDataModel(getBaseDataModel(), asStockcode, getWarehouseLocation());
        SendRequestScanOrder("RequestBinCodes",loBinCodeRequestDataModel, ahListener);
    }

    /**
     * The four skip flags are forwarded unchanged into the model. RequestSystemStockAdjust sends
     * the same model type with all of them false.
     */
    public void RequestStockAdjust(List<StockItemSummary> aoStockItemSummary, Integer aiStockAdjustId,
                                   boolean aSkipBins, boolean aSkipLatLon, boolean aSkipStockcodes,
                                   boolean aSkipStockAdjustReason, NetworkComm.TaskResponseListener ahListener) {
        StockAdjustRequestDataModel loStockAdjustRequestDataModel = new StockAdjustRequestDataModel(
                mBaseRequestDataModel, aoStockItemSummary, getWarehouseLocation(),aiStockAdjustId, aSkipBins,
                aSkipLatLon, aSkipStockcodes, aSkipStockAdjustReason);
        SendRequestScanOrder("RequestStockAdjust", loStockAdjustRequestDataModel, ahListener);
    }

    public void RequestStockAdjustNew(StockAdjustNewRequestDataModel.MultiBinUpdateExoType aoAdjustType, List<StockItemSummary> aoStockItemSummary,
                                      NetworkComm.TaskResponseListener ahListener) {
        StockAdjustNewRequestDataModel loStockAdjustRequestDataModel  = new StockAdjustNewRequestDataModel(mBaseRequestDataModel,
                aoAdjustType, aoStockItemSummary, getWarehouseLocation());
        SendRequestScanOrder("RequestStockAdjustNew", loStockAdjustRequestDataModel, ahListener);
    }

    /**
     * The action name sent is RequestUpdateStockItemBarcodes, not the method name. The three
     * parallel lists of warehouse ids, barcodes and quantities are passed as given, with no length
     * check here.
     */
    public void RequestUpdateBarcodes(String asStockcode, ArrayList<Integer> aiWarehouseIds, ArrayList<String> aoBarcodes, ArrayList<Double> aoQuantities,
                                      NetworkComm.TaskResponseListener ahListener) {
        UpdateBarcodesRequestDataModel loUpdateBarcodesRequestDataModel = new UpdateBarcodesRequestDataModel(mBaseRequestDataModel, asStockcode, aiWarehouseIds,
                aoBarcodes, aoQuantities);
        SendRequestScanOrder("RequestUpdateStockItemBarcodes", loUpdateBarcodesRequestDataModel, ahListener);
    }

    /**
     * Sends the bare base model as the body. If the instance was built without a user, this
     * becomes an empty body.
     */
    public void RequestStockAdjustReasons(NetworkComm.TaskResponseListener ahListener) {
        SendRequestScanOrder("RequestStockAdjustReasons", mBaseRequestDataModel, ahListener);
    }

    public void RequestSystemStockAdjust(List<StockItemSummary> aoStockItemSummary, Integer aiStockAdjustId,
                                   NetworkComm.TaskResponseListener ahListener) {
        StockAdjustRequestDataModel loStockAdjustRequestDataModel = new StockAdjustRequestDataModel(
                mBaseRequestDataModel, aoStockItemSummary, getWarehouseLocation(), aiStockAdjustId, false,
                false, false, false);
        SendRequestScanOrder("RequestSystemStockAdjust", loStockAdjustRequestDataModel, ahListener);
    }

    /**
     * Sends the line id, new quantity and stock bin id alongside the base model; no warehouse
     * location is resolved here.
     */
    public void RequestUpdateSalesOrderLineQuantity(int aiSalesOrderLineId, double aoQuantity, int aiStockBinId, NetworkComm.TaskResponseListener ahListener) {
        UpdateSalesOrderLineQuantityRequestDataModel loUpdateSalesOrderLineQuantityRequestDataModel =
                new UpdateSalesOrderLineQuantityRequestDataModel(mBaseRequestDataModel, aiSalesOrderLineId, aoQuantity, aiStockBinId);
        SendRequestScanOrder("RequestUpdateSalesOrderLineQuantity", loUpdateSalesOrderLineQuantityRequestDataModel, ahListener);
    }

    /**
     * Normal and label printing differ only in the abIsLabel flag that ends up in
     * PrintingUtil.handlePrint.
     */
    public void RequestClarityNormalPrint(Context aoContext, String asCode, int aiQuantity, String asStockLocBin, String asLocation, double aoOriginalQuantity,
                                          NetworkComm.TaskResponseListener ahListener) {
        RequestClarityPrintInternal(aoContext, asCode, aiQuantity, asStockLocBin, asLocation, aoOriginalQuantity, false, ahListener);
    }

    public void RequestClarityLabelPrint(Context aoContext, String asCode, int aiQuantity, String asStockLocBin, String asLocation, double aoOriginalQuantity,
                                           NetworkComm.TaskResponseListener ahListener) {
        RequestClarityPrintInternal(aoContext, asCode, aiQuantity, asStockLocBin, asLocation, aoOriginalQuantity, true, ahListener);
    }

    // The request is sent later from handlePrinting, once a printer has been chosen.
    private void RequestClarityPrintInternal(Context aoContext, String asCode, int aiQuantity, String asStockLocBin, String asLocation, double aoOriginalQuantity,
                                             boolean abIsLabel, final NetworkComm.TaskResponseListener ahListener) {
        // The printer id starts as -1 and is replaced in handlePrinting before anything is sent.
        mPrintDataModel = new ClarityPrintRequestDataModel(mBaseRequestDataModel, asCode, aiQuantity,
                asStockLocBin, asLocation, aoOriginalQuantity, getWarehouseLocation(), -1);
        mListener = ahListener;

        // This object is passed as the IHandlePrinting callback. The context and label flag go to
        // PrintingUtil and are not stored in the model.
        PrintingUtil.handlePrint(this, aoContext, null, abIsLabel);
    }

    @Override
    public void handlePrinting(int aiPrinterServerId, Bundle extras) {
        if(mPrintDataModel != null) {
            mPrintDataModel.PrinterId = aiPrinterServerId;
            SendRequestScanOrder("RequestClarityPrint", mPrintDataModel, mListener);
        }

        mPrintDataModel = null;
    }

    public void RequestDrumBatches(String asStockcode, NetworkComm.TaskResponseListener ahListener) {
        DrumManagementBatchRequestDataModel loDrumManagementBatchRequestDataModel = new DrumManagementBatchRequestDataModel(getBaseDataModel(), asStockcode,
                getWarehouseLocation());
        SendRequestScanOrder("RequestDrumBatches", loDrumManagementBatchRequestDataModel, ahListener);
    }

    public void RequestBatchAdjust(String asBatch, String asBinrec, double aoQuantity, NetworkComm.TaskResponseListener ahListener) {
        BatchAdjustRequestDataModel loBatchAdjustRequestDataModel = new BatchAdjustRequestDataModel(mBaseRequestDataModel,
                getWarehouseLocation(), asBatch, asBinrec, aoQuantity);
        // Equivalent to SendRequestAndWaitScanOrder, called directly with the ScanOrder
        // controller. The action name differs from the method name.
        SendRequestAndWait("ScanOrder", "RequestBatchAdjustForSystemStocktake", loBatchAdjustRequestDataModel, ahListener);
    }
}
