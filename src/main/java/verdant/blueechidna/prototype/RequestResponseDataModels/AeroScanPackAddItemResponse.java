/*
 * Reply that carries the container's weight as a float beside the status.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class AeroScanPackAddItemResponse extends BaseResponseDataModel {

	public float mContainerWeight;
}
