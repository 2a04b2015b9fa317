/*
 * Carries one goods-received submission: a header and its lines, plus printer, location, shipment
 * and inwards-goods numbers and two flags, AppendToReceipt and FinalOrderToSubmit.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.GoodsReceiptedGoodsReceivedHeader;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedGoodsReceivedLine;

/**
 * The caller fills the header and lines, which start empty, and sets the other fields.
 */
public class GoodsReceiptedSubmitGoodsReceivedRequestDataModel extends BaseRequestDataModel {

	/**
	 * Both are created per instance, so neither is null right after construction and two requests
	 * never share a header or a list.
	 */
	public GoodsReceiptedGoodsReceivedHeader GoodsReceivedHeader = new GoodsReceiptedGoodsReceivedHeader();
	public ArrayList<GoodsReceiptedGoodsReceivedLine> GoodsReceivedLines = new ArrayList<GoodsReceiptedGoodsReceivedLine>();
	public int PrinterId;
	public boolean AppendToReceipt;
	public int InwardsGoodsSeqno;
	public int Location;
	public int ShipmentNumber;
	public boolean FinalOrderToSubmit;

	public GoodsReceiptedSubmitGoodsReceivedRequestDataModel(BaseRequestDataModel baseRequest) {
		super(baseRequest);
	}
}
