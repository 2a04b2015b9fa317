/*
 * Wraps four works-order calls to the server: a picking request, a lookup by code, sending an
 * order back to the office, and picking one line. Each builds a request model from the inherited
 * base data model and sends it under an operation name through SendRequestScanOrder, and the
 * result goes to the caller's listener. Three of the calls read the location id from application
 * settings on every call; the pick-item call sends no location. Callers only pass ids, values and
 * a listener.
 */
package verdant.blueechidna.prototype.Utility;

import com.google.gson.Gson;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.WorkOrdersRequestDataModel;
import verdant.blueechidna.prototype.WorksOrderPickRequestDataModel;

public class WebServiceWorksOrders extends WebServiceAPI {

    public WebServiceWorksOrders(User user, Gson gson) {
        super(user,gson);
    }



    public void TryRequestWorksOrderForPicking(int worksOrderSeqno, NetworkComm.TaskResponseListener listener) {


        int locationId = ApplicationSettings.Instance().getLocationId(ApplicationSettings.Instance().getAppContext());
        // The trailing null fills the code slot that RequestSendBackToOffice fills, so the same
        // model type serves both calls.
        OrderRequestDataModel dataModel = new OrderRequestDataModel(getBaseDataModel(),worksOrderSeqno, locationId,null);

        SendRequestScanOrder("TryRequestWorksOrderForPicking", dataModel, listener);

    }

    public void RequestWorkOrders(String code, NetworkComm.TaskResponseListener listener) {

        int locationId = ApplicationSettings.Instance().getLocationId(ApplicationSettings.Instance().getAppContext());
        WorkOrdersRequestDataModel dataModel = new WorkOrdersRequestDataModel(getBaseDataModel(),code, locationId);

        SendRequestScanOrder("RequestWorkOrders", dataModel, listener);
    }

    public void RequestSendBackToOffice(int worksOrderSeqno, String code, NetworkComm.TaskResponseListener listener) {

        int locationId = ApplicationSettings.Instance().getLocationId(ApplicationSettings.Instance().getAppContext());

        OrderRequestDataModel reqDataModel = new OrderRequestDataModel(getBaseDataModel(),worksOrderSeqno,locationId,code);

        // The operation name differs from the method name; the server receives
        // RequestSendWorksOrderBackToOffice.
        SendRequestScanOrder("RequestSendWorksOrderBackToOffice", reqDataModel, listener);
    }


    public void RequestWorksOrderPickItem(int worksOrderSeqno, int lineSeqno, double qty, PutawayStockLocBinInfo putawayStockLocBinInfo, WorksOrderPickRequestDataModel.PickingType pickingType, NetworkComm.TaskResponseListener listener) {

        WorksOrderPickRequestDataModel reqDataModel = new WorksOrderPickRequestDataModel(getBaseDataModel(), worksOrderSeqno,lineSeqno,qty,putawayStockLocBinInfo,pickingType);

        SendRequestScanOrder("RequestWorksOrderPickItem", reqDataModel, listener);

    }

}
