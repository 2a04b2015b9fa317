/*
 * Sends picking-related office notifications and customer alert responses to the ScanOrder
 * controller through the send without AndWait. Each request is built from the base model, an order
 * id and the warehouse location read from ApplicationSettings at call time.
 */
package verdant.blueechidna.prototype.Utility;

import com.google.gson.Gson;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SaveCustomerAlertRequestDataModel;

public class WebServicePicking extends WebServiceAPI {

    public WebServicePicking(User aoBaseDataUser, Gson aoGson) {
        super(aoBaseDataUser, aoGson);
    }

    /**
     * BlendedOrder is set on the built model rather than passed to the constructor.
     * RequestNotifyOffice sends the same model type and leaves that field as the constructor set
     * it.
     */
    public void RequestSendBackToOffice(int aiOrderId, String asNotes, boolean abIsBlendOrder,
                                        NetworkComm.TaskResponseListener ahListener) {
        int liWarehouseLocation = ApplicationSettings.Instance().getLocationId(
                ApplicationSettings.Instance().getAppContext());
        OrderRequestDataModel loOrderRequestDataModel = new OrderRequestDataModel(getBaseDataModel(),
                aiOrderId, liWarehouseLocation, asNotes);
        loOrderRequestDataModel.BlendedOrder = abIsBlendOrder;
        SendRequestScanOrder("RequestSendBackToOffice", loOrderRequestDataModel, ahListener);
    }

    public void RequestNotifyOffice(int aiOrderId, String asNotes,
                                        NetworkComm.TaskResponseListener ahListener) {
        int liWarehouseLocation = ApplicationSettings.Instance().getLocationId(
                ApplicationSettings.Instance().getAppContext());
        OrderRequestDataModel loOrderRequestDataModel = new OrderRequestDataModel(getBaseDataModel(),
                aiOrderId, liWarehouseLocation, asNotes);
        SendRequestScanOrder("RequestNotifyOffice", loOrderRequestDataModel, ahListener);
    }

    /**
     * The alert key and response are sent as given, together with the order id and location;
     * nothing here checks them for null or emptiness.
     */
    public void RequestSaveCustomerAlertResponse(int aiOrderId, String asAlertKey, String asResponse, NetworkComm.TaskResponseListener ahListener) {
        int liWarehouseLocation = ApplicationSettings.Instance().getLocationId(
                ApplicationSettings.Instance().getAppContext());
        SaveCustomerAlertRequestDataModel loSaveCustomerAlertRequestDataModel = new SaveCustomerAlertRequestDataModel(
                getBaseDataModel(), aiOrderId, liWarehouseLocation, asAlertKey, asResponse);

        SendRequestScanOrder("RequestSaveCustomerAlertResponse", loSaveCustomerAlertRequestDataModel, ahListener);
    }
}
