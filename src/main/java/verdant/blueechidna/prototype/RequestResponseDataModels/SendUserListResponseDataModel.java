/*
 * Response to sending a user, adding no fields to the base.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SendUserListResponseDataModel extends BaseResponseDataModel {
}
