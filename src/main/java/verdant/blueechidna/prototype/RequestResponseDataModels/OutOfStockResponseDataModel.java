/*
 * Response to an out-of-stock request, adding no fields to the base.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class OutOfStockResponseDataModel extends BaseResponseDataModel {
}
