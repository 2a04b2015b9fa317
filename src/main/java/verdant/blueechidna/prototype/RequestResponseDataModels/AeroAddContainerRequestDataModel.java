package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.PackingBox;

public class AeroAddContainerRequestDataModel extends BaseRequestDataModel {

	public int SalesOrderId;
	public int ContainerId;
	public PackingBox PackingBox;

	/**
	 * Also used to edit (ContainerId is then the container seqno) and to remove (SalesOrderId -1, no box) a container.
	 */
	public AeroAddContainerRequestDataModel(BaseRequestDataModel baseRequest, int salesOrderId, int containerId, PackingBox packingBox) {
		super(baseRequest);
		SalesOrderId = salesOrderId;
		ContainerId = containerId;
		PackingBox = packingBox;
	}
}
