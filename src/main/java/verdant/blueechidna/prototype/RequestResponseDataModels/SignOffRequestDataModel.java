package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SignOffRequestDataModel extends BaseRequestDataModel {

	public String Signature;
	public int SalesOrderSeqNo;
	public String InvNo;
	public int CustomerAccNo;
	public int Pod;
	public String Signee;
	public double Qty;
	public String Containers;
	public String Image;
	public String Notes;

	/**
	 * Signature and image are Base64 images; image is null when no photo was taken. A sales order is sent
	 * with a null invNo, an invoice with salesOrderSeqNo -1. qty -1 means no quantity was entered. Pod
	 * is sent as the enum's ordinal, as in ProofOfDeliveryResponseDataModel.
	 */
	public SignOffRequestDataModel(BaseRequestDataModel baseRequest, String signature, int salesOrderSeqNo, String invNo, int customerAccNo, BaseResponseDataModel.ProofOfDeliveryEnum pod, String signee, double qty, String containers, String image, String notes) {
		super(baseRequest);
		Signature = signature;
		SalesOrderSeqNo = salesOrderSeqNo;
		InvNo = invNo;
		CustomerAccNo = customerAccNo;
		Pod = pod.ordinal();
		Signee = signee;
		Qty = qty;
		Containers = containers;
		Image = image;
		Notes = notes;
	}
}
