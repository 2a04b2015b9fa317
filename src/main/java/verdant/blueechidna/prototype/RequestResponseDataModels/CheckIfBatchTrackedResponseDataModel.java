/*
 * Says whether the item is batch tracked or serial tracked, with its batches, its serials and a
 * serial tracking type.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Batch;

public class CheckIfBatchTrackedResponseDataModel extends BaseResponseDataModel {

	public boolean IsBatchTracked;
	public List<Batch> Batches;
	public boolean IsSerialTracked;
	public List<String> Serials;
	public int SerialTrackingType;
}
