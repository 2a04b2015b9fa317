/*
 * Response to setting a user activity, adding no fields to the base.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SetUserActivityResponseDataModel extends BaseResponseDataModel {
}
