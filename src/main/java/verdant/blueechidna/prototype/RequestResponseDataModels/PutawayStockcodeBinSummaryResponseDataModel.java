/*
 * Response with two lists for one stock code: its bin summary entries and its
 * PutawayStockcodeJobsIWG job entries.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.PutawayStockcodeBinSummary;
import verdant.blueechidna.prototype.DataModels.PutawayStockcodeJobsIWG;

public class PutawayStockcodeBinSummaryResponseDataModel extends BaseResponseDataModel {

	public List<PutawayStockcodeBinSummary> StockBinSummary;
	public List<PutawayStockcodeJobsIWG> StockIWGJobSummary;
}
