package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * InwardsGoodsSeqno is set by a goods receipt submit only.
 */
public class SubmitResponseDataModel extends BaseResponseDataModel {

	public int InwardsGoodsSeqno;
}
