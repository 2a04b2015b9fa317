package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * miKey echoes the key of the new box sent; miSeqno is the seqno the server gave the container.
 */
public class AeroAddContainerResponseDataModel extends BaseResponseDataModel {

	public int miKey;
	public int miSeqno;
}
