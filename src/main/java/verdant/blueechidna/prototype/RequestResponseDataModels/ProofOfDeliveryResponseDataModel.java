package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.CustomerSummary;
import verdant.blueechidna.prototype.DataModels.InvoiceSummary;
import verdant.blueechidna.prototype.DataModels.SalesOrderSummary;

/**
 * Pod is the ordinal of a BaseResponseDataModel.ProofOfDeliveryEnum: whether sales orders or invoices came back.
 */
public class ProofOfDeliveryResponseDataModel extends BaseResponseDataModel {

	public CustomerSummary Customer;
	public int Pod;
	public List<SalesOrderSummary> SalesOrders;
	public List<InvoiceSummary> Invoices;
}
