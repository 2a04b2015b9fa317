/*
 * Response listing unallocated stock as location-and-bin entries, alongside a separate list of bin
 * codes held as PutawayInfo records.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.PutawayInfo;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;

public class PutawayUnallocatedStockResponseDataModel extends BaseResponseDataModel {

	public List<PutawayStockLocBinInfo> StockLocBinInfo;
	public List<PutawayInfo> Bincodes;
}
