/*
 * Adds no fields; only the inherited Status and StatusMessage carry the result.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class ClearUserActivityResponseDataModel extends BaseResponseDataModel {
}
