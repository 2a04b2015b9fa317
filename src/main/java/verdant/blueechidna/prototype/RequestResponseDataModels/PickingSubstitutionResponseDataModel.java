/*
 * Response to a picking substitution: the substitute order line together with lists of serial
 * numbers, batch numbers and multibin location entries for that line.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.DataModels.StockSerialNumber;

/**
 * The lists are ArrayLists because they are handed on as Intent extras.
 */
public class PickingSubstitutionResponseDataModel extends BaseResponseDataModel {

	public OrderItem SubstituteOrderItem;
	public ArrayList<StockSerialNumber> ItemSerialNumbers;
	public ArrayList<StockBatchNumber> ItemBatchNumbers;
	public ArrayList<PutawayStockLocBinInfo> MultiBinList;
}
