/*
 * Returns the transfer request with its item batch numbers and serial numbers, plus a multi-bin
 * list of PutawayStockLocBinInfo entries, the same type that DATransferRequestPickRequestDataModel
 * sends back as MultiBinInfo.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.DATransferRequest;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.DataModels.StockSerialNumber;

public class DATransferRequestDetailResponseDataModel extends BaseResponseDataModel {

	public DATransferRequest DATransferRequest;
	public List<StockBatchNumber> ItemBatchNumbers;
	public List<StockSerialNumber> ItemSerialNumbers;
	public ArrayList<PutawayStockLocBinInfo> MultiBinList;
}
