/*
 * Carries a whole DATransferRequest object, rather than just an id, for a detail lookup, with
 * shared request fields from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.DATransferRequest;

public class DATransferRequestDetailRequestDataModel extends BaseRequestDataModel {

	public DATransferRequest DATransferRequest;

	public DATransferRequestDetailRequestDataModel(BaseRequestDataModel baseRequest, DATransferRequest daTransferRequest) {
		super(baseRequest);
		DATransferRequest = daTransferRequest;
	}
}
