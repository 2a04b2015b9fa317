/*
 * Adds no fields; the inherited Status and StatusMessage carry the outcome.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class JobsBomSaveProgressResponseDataModel extends BaseResponseDataModel {
}
