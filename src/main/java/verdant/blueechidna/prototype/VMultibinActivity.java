/*
 * Declares getBins, through which an activity hands out its PutawayStockLocBinInfo list.
 */
package verdant.blueechidna.prototype;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;

interface VMultibinActivity {
    ArrayList<PutawayStockLocBinInfo> getBins(boolean queryIfNoneRetrieved, boolean clear);
}
