/*
 * Returns a list of drum batch summaries beside the inherited Status and StatusMessage.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;

public class DrumBatchesResponseDataModel extends BaseResponseDataModel {

	public List<DrumBatchSummary> DrumBatches;
}
