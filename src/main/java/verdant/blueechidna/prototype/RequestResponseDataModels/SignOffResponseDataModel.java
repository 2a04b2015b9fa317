/*
 * Response to a delivery sign-off, reporting the outcome as one boolean.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SignOffResponseDataModel extends BaseResponseDataModel {

	public boolean Success;
}
