/*
 * Response to a pick request, adding no fields to the base response.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class PickResponseDataModel extends BaseResponseDataModel {
}
