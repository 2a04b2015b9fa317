/*
 * Sends transfer-request operations to the ScanOrder controller: listing requests, picking,
 * resetting picks, adding, editing and removing lines, submitting, and sending a request back to
 * the office. Most methods take a ready-made request model from the caller and pass it through
 * unchanged, so the caller must fill in the base model itself. RequestDATransferRequests,
 * RequestDATransferRequestsReceipting and TryRequestDATransferRequestForPicking use the send
 * without AndWait; all the others use SendRequestAndWaitScanOrder.
 */
package verdant.blueechidna.prototype.Utility;

import com.google.gson.Gson;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferAddEditRemoveRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestDetailRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestPickRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickRequestDataModel;

public class WebServiceDATransfer extends WebServiceAPI {

    public WebServiceDATransfer(User aoBaseDataUser, Gson aoGson) {
        super(aoBaseDataUser, aoGson);
    }

    /**
     * Builds its own model from the notes and the location read from ApplicationSettings, without
     * getWarehouseLocation's default of 1.
     */
    public void RequestSendDATransferRequestBackToOffice(int aiOrderId, String asNotes,
                                                      NetworkComm.TaskResponseListener ahListener) {
        int liWarehouseLocation = ApplicationSettings.Instance().getLocationId(
                ApplicationSettings.Instance().getAppContext());
        OrderRequestDataModel loOrderRequestDataModel = new OrderRequestDataModel(getBaseDataModel(),
                aiOrderId, liWarehouseLocation, asNotes);
        SendRequestAndWaitScanOrder("RequestSendDATransferRequestBackToOffice", loOrderRequestDataModel, ahListener);
    }

    /**
     * Override and normal picking requests take the same model type and differ only in the action
     * name.
     */
    public void RequestDATransferRequestForPickingOverride(OrderRequestDataModel aoDataModel,
                                                           NetworkComm.TaskResponseListener ahListener) {
        SendRequestAndWaitScanOrder("RequestDATransferRequestForPickingOverride", aoDataModel, ahListener);
    }

    /**
     * Edit, remove and add share DATransferAddEditRemoveRequestDataModel, and only the action name
     * selects the operation.
     */
    public void RequestDATransferEditQuantity(DATransferAddEditRemoveRequestDataModel aoDataModel,
                                              NetworkComm.TaskResponseListener ahListener) {
        SendRequestAndWaitScanOrder("RequestDATransferEditQuantity", aoDataModel, ahListener);
    }

    public void RequestDATransferRemoveLine(DATransferAddEditRemoveRequestDataModel aoDataModel,
                                            NetworkComm.TaskResponseListener ahListener) {
        SendRequestAndWaitScanOrder("RequestDATransferRemoveLine", aoDataModel, ahListener);
    }

    public void RequestDATransferAddLine(DATransferAddEditRemoveRequestDataModel aoDataModel,
                                         NetworkComm.TaskResponseListener ahListener) {
        SendRequestAndWaitScanOrder("RequestDATransferAddLine", aoDataModel, ahListener);
    }

    public void RequestDATransferRequestForPicking(OrderRequestDataModel aoDataModel, NetworkComm.TaskResponseListener ahListener) {
        SendRequestAndWaitScanOrder("RequestDATransferRequestForPicking", aoDataModel, ahListener);
    }

    public void RequestDATransferRequestPickItem(DATransferRequestPickRequestDataModel aoDataModel, NetworkComm.TaskResponseListener ahListener) {
        SendRequestAndWaitScanOrder("RequestDATransferRequestPickItem", aoDataModel, ahListener);
    }

    /**
     * Takes a PickRequestDataModel rather than the DATransferRequestPickRequestDataModel used by
     * RequestDATransferRequestPickItem.
     */
    public void RequestDATransferRequestResetPickItem(PickRequestDataModel aoPickRequestDataModel, NetworkComm.TaskResponseListener ahListener) {
        SendRequestAndWaitScanOrder("RequestDATransferRequestResetPickItem", aoPickRequestDataModel, ahListener);
    }

    public void RequestDATransferRequestSubmit(DATransferRequestDetailRequestDataModel aoDataModel,
                                            NetworkComm.TaskResponseListener ahListener) {
        SendRequestAndWaitScanOrder("RequestDATransferRequestSubmit", aoDataModel, ahListener);
    }

    public void RequestDATransferRequests(DATransferRequestsRequestDataModel aoDataModel,
                                       NetworkComm.TaskResponseListener ahListener) {
        SendRequestScanOrder("RequestDATransferRequests", aoDataModel, ahListener);
    }

    public void RequestDATransferRequestsReceipting(DATransferRequestsRequestDataModel aoDataModel,
                                                  NetworkComm.TaskResponseListener ahListener) {
        SendRequestScanOrder("RequestDATransferRequestsReceipting", aoDataModel, ahListener);
    }

    /**
     * Unlike RequestDATransferRequestForPicking, this builds the model itself from the order id
     * and getWarehouseLocation, with no notes, and uses the send without AndWait.
     */
    public void TryRequestDATransferRequestForPicking(int aiOrderBackendId, NetworkComm.TaskResponseListener ahListener) {
        OrderRequestDataModel loOrderRequestDataModel = new OrderRequestDataModel(getBaseDataModel(),
                aiOrderBackendId, getWarehouseLocation(), null);
        SendRequestScanOrder("TryRequestDATransferRequestForPicking", loOrderRequestDataModel, ahListener);
    }
}
