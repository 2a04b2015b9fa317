/*
 * Response to a stock adjustment, reporting success as one boolean.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockAdjustResponseDataModel extends BaseResponseDataModel {

	public boolean Success;
}
