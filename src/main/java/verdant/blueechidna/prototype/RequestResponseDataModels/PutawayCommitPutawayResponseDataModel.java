/*
 * Response to a putaway commit, with no fields beyond the base response.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class PutawayCommitPutawayResponseDataModel extends BaseResponseDataModel {
}
