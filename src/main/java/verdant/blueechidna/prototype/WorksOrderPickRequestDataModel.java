/*
 * Holds the request for picking one works order line. It keeps the base request details passed to
 * the parent constructor, plus the line and order ids, the quantity, optional multi-bin
 * information and the picking type.
 */
package verdant.blueechidna.prototype;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;

public class WorksOrderPickRequestDataModel extends BaseRequestDataModel {

	public static enum PickingType {

		MANUAL(0),
		SCAN(1);

	    private int code;

	    private PickingType(int code) { this.code = code; }

	    public int getCode() { return code; }
	}
	
	public int OrderItemId;
	public int PickType;
	public int OrderId;
	public double PickQty;
	public PutawayStockLocBinInfo MultiBinInfo;
	
	
	public WorksOrderPickRequestDataModel(BaseRequestDataModel baseInfo, int orderItemId, int orderId, double pickQty, PutawayStockLocBinInfo multiBinInfo, PickingType pickType) {
		super(baseInfo);
		
		OrderItemId = orderItemId;
		OrderId = orderId;
		PickQty = pickQty;
		MultiBinInfo = multiBinInfo;
		// The type is stored as its int code, MANUAL as 0 and SCAN as 1, so the request carries a
		// number, not the enum name.
		PickType = pickType.getCode();
	}
	
}
