/*
 * Adds no fields; the result is only the inherited Status and message.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class DATransferAddEditRemoveResponseDataModel extends BaseResponseDataModel {
}
