/*
 * Response model for one works order's detail: the order itself plus a list of putaway stock
 * location bin entries.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.WorksOrder;

public class WorksOrderDetailResponseDataModel extends BaseResponseDataModel {

	public WorksOrder WorksOrder;
	public ArrayList<PutawayStockLocBinInfo> MultiBinList;
}
