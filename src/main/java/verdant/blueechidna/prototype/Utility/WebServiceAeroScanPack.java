/*
 * Adds the AeroScanPack box-packing calls: listing sales orders and their lines, fetching
 * services, managing containers and items within an order, and submitting the packed result. Every
 * method builds a request model around getBaseDataModel() and sends it through
 * SendRequestAeroScanPack, the variant without AndWait, passing the caller's listener through. The
 * URL path therefore always uses the AeroScanPack controller. Several methods read the warehouse
 * location straight from ApplicationSettings' own context rather than via getWarehouseLocation, so
 * they do not get its default of 1.
 */
package verdant.blueechidna.prototype.Utility;

import com.google.gson.Gson;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.BoxPackingSummaryDataModel;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.AeroAddContainerRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.AeroAddItemRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.AeroCloseContainerRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BasePickRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PackingBoxesRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PackingBoxesSavePDFRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SalesOrderForBoxPackingRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ScanPackServicesRequestDataModel;

public class WebServiceAeroScanPack extends WebServiceScanPack {

    public WebServiceAeroScanPack(User aoBaseDataUser, Gson aoGson) {
        super(aoBaseDataUser, aoGson);
    }

    /**
     * The location is read at call time and sent with the base model, so a changed location
     * applies to the next call.
     */
    public void RequestAeroScanPackGetSalesOrders(NetworkComm.TaskResponseListener ahListener) {
        int liWarehouseLocation = ApplicationSettings.Instance().getLocationId(
                ApplicationSettings.Instance().getAppContext());
        SalesOrderForBoxPackingRequestDataModel loSalesOrderForBoxPackingRequestDataModel =
                new SalesOrderForBoxPackingRequestDataModel(getBaseDataModel(), liWarehouseLocation);
        SendRequestAeroScanPack("RequestAeroScanPackGetSalesOrders", loSalesOrderForBoxPackingRequestDataModel, ahListener);
    }

    /**
     * The null final argument leaves the notes empty. The same OrderRequestDataModel type carries
     * notes in the send-back-to-office calls.
     */
    public void RequestAeroScanPackGetSalesOrderLines(int aiSalesOrderId, NetworkComm.TaskResponseListener ahListener) {
        int liWarehouseLocation = ApplicationSettings.Instance().getLocationId(
                ApplicationSettings.Instance().getAppContext());
        OrderRequestDataModel oOrderRequest = new OrderRequestDataModel(getBaseDataModel(),
                aiSalesOrderId, liWarehouseLocation, null);

        SendRequestAeroScanPack("RequestAeroScanPackGetSalesOrderLines", oOrderRequest, ahListener);
    }

    public void RequestAeroScanPackGetServices(int aiSalesOrderId, NetworkComm.TaskResponseListener ahListener) {
        int liWarehouseLocation = ApplicationSettings.Instance().getLocationId(
                ApplicationSettings.Instance().getAppContext());
        ScanPackServicesRequestDataModel oScanPackServicesRequest =
                new ScanPackServicesRequestDataModel(aiSalesOrderId,
                        getBaseDataModel());

        SendRequestAeroScanPack("RequestAeroScanPackGetServices", oScanPackServicesRequest, ahListener);
    }

    /**
     * The box summaries, order id, spare bin count and current warehouse location all go into one
     * PackingBoxesSavePDFRequestDataModel under the Submit action.
     */
    public void RequestAeroScanPackSubmit(BoxPackingSummaryDataModel aoBoxSummaries, int aiSalesOrderId, int aiSpareBins,
                                          NetworkComm.TaskResponseListener ahListener) {

        int liWarehouseLocation = ApplicationSettings.Instance().getLocationId(
                ApplicationSettings.Instance().getAppContext());
        PackingBoxesSavePDFRequestDataModel loPackingBoxModel = new PackingBoxesSavePDFRequestDataModel(getBaseDataModel(),
                aoBoxSummaries, aiSalesOrderId, aiSpareBins, liWarehouseLocation);

        SendRequestAeroScanPack("RequestAeroScanPackSubmit", loPackingBoxModel, ahListener);
    }

    /**
     * The listener comes first in this signature, unlike the other methods. abIsCompletedOrders is
     * the only value added to the base model.
     */
    public void RequestAeroScanPackBoxesForPacking(NetworkComm.TaskResponseListener ahListener, boolean abIsCompletedOrders) {
        PackingBoxesRequestDataModel loPackingBoxesRequestDataModel = new PackingBoxesRequestDataModel(
                getBaseDataModel(), abIsCompletedOrders);

        SendRequestAeroScanPack("RequestAeroScanPackBoxesForPacking", loPackingBoxesRequestDataModel, ahListener);
    }

    /**
     * Add and edit send an identical model and differ only in the action name, so only the URL
     * distinguishes them.
     */
    public void RequestAeroScanPackAddContainer(int aiSalesOrderId, int aiContainerId, PackingBox aoPackingBox,
                                                NetworkComm.TaskResponseListener ahListener) {
        AeroAddContainerRequestDataModel loAeroAddContainerRequestDataModel = new AeroAddContainerRequestDataModel(
                getBaseDataModel(), aiSalesOrderId, aiContainerId, aoPackingBox);
        SendRequestAeroScanPack("RequestAeroScanPackAddContainer", loAeroAddContainerRequestDataModel, ahListener);
    }

    public void RequestAeroScanPackEditContainer(int aiSalesOrderId, int aiContainerId, PackingBox aoPackingBox,
                                                NetworkComm.TaskResponseListener ahListener) {
        AeroAddContainerRequestDataModel loAeroAddContainerRequestDataModel = new AeroAddContainerRequestDataModel(
                getBaseDataModel(), aiSalesOrderId, aiContainerId, aoPackingBox);
        SendRequestAeroScanPack("RequestAeroScanPackEditContainer", loAeroAddContainerRequestDataModel, ahListener);
    }

    /**
     * ArrayId is passed last, after the warehouse location, while aiIndex and aiLength come before
     * it. Keep this order in step with the model constructor.
     */
    public void RequestAeroScanPackCloseContainer(int aiSalesOrderId, int aiIndex, int aiLength, int ArrayId,
                                                  NetworkComm.TaskResponseListener ahListener) {
        int liWarehouseLocation = ApplicationSettings.Instance().getLocationId(
                ApplicationSettings.Instance().getAppContext());

        AeroCloseContainerRequestDataModel loAeroCloseContainerRequestDataModel = new AeroCloseContainerRequestDataModel(
                getBaseDataModel(), aiSalesOrderId, aiIndex, aiLength, liWarehouseLocation, ArrayId);
        SendRequestAeroScanPack("RequestAeroScanPackCloseContainer", loAeroCloseContainerRequestDataModel, ahListener);
    }

    /**
     * Reuses the add-container model with -1 for the order id and no box, putting aiIndex in the
     * container-id slot.
     */
    public void RequestAeroScanPackRemoveContainer(int aiIndex, NetworkComm.TaskResponseListener ahListener) {
        AeroAddContainerRequestDataModel loAeroAddContainerRequestDataModel = new AeroAddContainerRequestDataModel(
                getBaseDataModel(), -1, aiIndex, null);
        SendRequestAeroScanPack("RequestAeroScanPackRemoveContainer", loAeroAddContainerRequestDataModel, ahListener);
    }

    /**
     * aoOrderItem must be non-null, since its back-end id and stock code are read here before
     * anything is sent. A null item throws a NullPointerException on the calling thread.
     */
    public void RequestAeroScanPackAddItem(boolean abIsContainerItem, int aiIndex, int aiIdentifier, OrderItem aoOrderItem,
                                           double aoQuantityNormal, double aoQuantity, BasePickRequestDataModel.PickingType aePickingType,
                                           String asBarcode, String asUserRefDocket, double aoPricePerUnit,
                                           PutawayStockLocBinInfo aoPawStockLocBinInfo, NetworkComm.TaskResponseListener ahListener) {

        AeroAddItemRequestDataModel loThisRequestModel = new AeroAddItemRequestDataModel(getBaseDataModel(), abIsContainerItem,
                aiIndex, aiIdentifier, aoOrderItem.getBackEndId(), aoQuantityNormal, aoQuantity, aePickingType,
                aoOrderItem.getStockCode(), asBarcode, asUserRefDocket, aoPricePerUnit, aoPawStockLocBinInfo);

        SendRequestAeroScanPack("RequestAeroScanPackAddItem", loThisRequestModel, ahListener);
    }

    /**
     * Reuses the add-item model with abIsContainerItem forced to false and the second quantity set
     * to 0.0, so only aoQuantityNormal carries an amount. As in RequestAeroScanPackAddItem,
     * aoOrderItem must be non-null.
     */
    public void RequestAeroScanPackRemoveItem(int aiIndex, int aiIdentifier, OrderItem aoOrderItem, double aoQuantityNormal,
                                           BasePickRequestDataModel.PickingType aePickingType,
                                           String asBarcode, String asUserRefDocket, double aoPricePerUnit,
                                           PutawayStockLocBinInfo aoPawStockLocBinInfo, NetworkComm.TaskResponseListener ahListener) {

        AeroAddItemRequestDataModel loThisRequestModel = new AeroAddItemRequestDataModel(getBaseDataModel(), false,
                aiIndex, aiIdentifier, aoOrderItem.getBackEndId(), aoQuantityNormal, 0.0, aePickingType,
                aoOrderItem.getStockCode(), asBarcode, asUserRefDocket, aoPricePerUnit, aoPawStockLocBinInfo);

        SendRequestAeroScanPack("RequestAeroScanPackRemoveItem", loThisRequestModel, ahListener);
    }
}
