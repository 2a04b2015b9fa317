package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * Looks up a customer's sales orders or invoices, by account number or (with CustomerAccNo -1) by a
 * typed or scanned filter.
 */
public class ProofOfDeliveryRequestDataModel extends BaseRequestDataModel {

	public int CustomerAccNo;
	public String Filter;
	public boolean IsInvoice;

	public ProofOfDeliveryRequestDataModel(BaseRequestDataModel baseRequest, int customerAccNo, String filter, boolean isInvoice) {
		super(baseRequest);
		CustomerAccNo = customerAccNo;
		Filter = filter;
		IsInvoice = isInvoice;
	}
}
