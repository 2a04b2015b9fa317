/*
 * Reply model with no fields beyond those of the base response.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class WorksOrderResponseDataModel extends BaseResponseDataModel {
}
