/*
 * Response to a packing slip print, reporting the outcome as one boolean flag.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class PrintPackingSlipResponseDataModel extends BaseResponseDataModel {

	public boolean Success;
}
