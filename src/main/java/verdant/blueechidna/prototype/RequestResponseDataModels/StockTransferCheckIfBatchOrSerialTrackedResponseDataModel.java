/*
 * Reply to the batch-or-serial check: one flag and one list for batches, one flag and one list for
 * serial numbers, plus an int serial tracking type.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Batch;

public class StockTransferCheckIfBatchOrSerialTrackedResponseDataModel extends BaseResponseDataModel {

	public boolean IsBatchTracked;
	public List<Batch> BatchesInBin;
	public boolean IsSerialTracked;
	public List<String> SerialNumbersInBin;
	public int SerialTrackingType;
}
