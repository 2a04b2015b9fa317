/*
 * Returns one list of transfer request summaries, beside the inherited Status and StatusMessage.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.DATransferRequestSummary;

public class DATransferRequestsResponseDataModel extends BaseResponseDataModel {

	public List<DATransferRequestSummary> TransferRequests;
}
