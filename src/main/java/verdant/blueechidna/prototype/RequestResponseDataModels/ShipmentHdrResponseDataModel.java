/*
 * Response with the list of shipment headers, each a ShipmentHdrModel record.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.ShipmentHdrModel;

public class ShipmentHdrResponseDataModel extends BaseResponseDataModel {

	public List<ShipmentHdrModel> ShipmentHdrs;
}
