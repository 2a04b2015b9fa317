/*
 * Response to an order action, with no fields beyond the base response.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class OrderResponseDataModel extends BaseResponseDataModel {
}
