/*
 * Adds no fields; only Status and StatusMessage report the result.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class IHJobLinesSubmitResponseDataModel extends BaseResponseDataModel {
}
