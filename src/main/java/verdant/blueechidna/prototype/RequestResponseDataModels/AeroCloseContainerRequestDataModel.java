/*
 * Request body naming one container of a sales order by its seqno, along with a height, location
 * and printer id.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class AeroCloseContainerRequestDataModel extends BaseRequestDataModel {

	public int SalesOrderId;
	public int ContainerSeqno;
	public int Height;
	public int Location;
	public int PrinterId;

	public AeroCloseContainerRequestDataModel(BaseRequestDataModel baseRequest, int salesOrderId, int containerSeqno, int height, int location, int printerId) {
		super(baseRequest);
		SalesOrderId = salesOrderId;
		ContainerSeqno = containerSeqno;
		Height = height;
		Location = location;
		PrinterId = printerId;
	}
}
