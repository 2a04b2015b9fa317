/*
 * Response model carrying the list of Bin records for a stock transfer.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Bin;

public class StockTransferBinListResponseDataModel extends BaseResponseDataModel {

	public List<Bin> Bins;
}
