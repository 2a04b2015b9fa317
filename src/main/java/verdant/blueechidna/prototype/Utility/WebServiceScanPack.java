/*
 * Sends the scan-pack request for one sales order's lines through the inherited web-service
 * plumbing. The request combines the base data model from the superclass, the order id, and the
 * location id read from application settings on each call. The reply reaches the caller's
 * listener.
 */
package verdant.blueechidna.prototype.Utility;

import com.google.gson.Gson;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.ScanPackSalesOrderLinesRequestDataModel;

public class WebServiceScanPack extends WebServiceAPI {

    public WebServiceScanPack(User user,Gson gson){
        super(user,gson);
    }


    public void RequestScanPackGetSalesOrderLines(int orderId, NetworkComm.TaskResponseListener listener)
    {
        int locationId = ApplicationSettings.Instance().getLocationId(ApplicationSettings.Instance().getAppContext());

        ScanPackSalesOrderLinesRequestDataModel dataModel = new ScanPackSalesOrderLinesRequestDataModel(getBaseDataModel(),orderId,locationId);

        SendRequestAndWaitScanOrder("RequestScanPackGetSalesOrderLines", dataModel, listener);

    }
}
