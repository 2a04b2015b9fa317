/*
 * Returns an ExceptionItemDetailsDataModel, the type that ExceptionsCommitRequestDataModel sends
 * back as ItemDetails.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsDataModel;

public class ExceptionsItemDetailsResponseDataModel extends BaseResponseDataModel {

	public ExceptionItemDetailsDataModel ItemDetails;
}
