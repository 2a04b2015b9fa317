/*
 * Carries a batch adjustment: a location, a batch, a Binrec and a quantity, plus the shared
 * request fields handed on through the base constructor.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class BatchAdjustRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public String Batch;
	public String Binrec;
	public double Quantity;

	public BatchAdjustRequestDataModel(BaseRequestDataModel baseRequest, int location, String batch, String binrec, double quantity) {
		super(baseRequest);
		Location = location;
		Batch = batch;
		Binrec = binrec;
		Quantity = quantity;
	}
}
