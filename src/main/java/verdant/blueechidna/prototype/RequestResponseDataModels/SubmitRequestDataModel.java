/*
 * Request model for submitting an order. It bundles the order with a submit type, a short-picked
 * code, an unpicked-locations flag, extra picking summary fields, a printer id, a drum batch
 * barcode list, courier packing details and a service number.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.CourierPackingDetailsModel;
import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.PickingSummaryExtraFields;

public class SubmitRequestDataModel extends BaseRequestDataModel {

	public Order Order;
	public int SubmitType;
	public int ShortPickedCode;
	public boolean UnpickedLocationsExist;
	public PickingSummaryExtraFields PickingSummaryExtraFields;
	public int PrinterId;
	public ArrayList<DrumBatchSummary> JPBarcodeList;
	public ArrayList<CourierPackingDetailsModel> CourierPackingDetails;
	public int ServiceNo;
	/**
	 * The constructor does not set this field, so it stays at Java's default of 0 unless a caller
	 * assigns it after construction.
	 */
	public int Location;

	/**
	 * Stores the caller's order and lists themselves rather than copies, so any later change a
	 * caller makes to those objects shows through this model.
	 */
	public SubmitRequestDataModel(BaseRequestDataModel baseRequest, Order order, int submitType, int shortPickedCode, boolean unpickedLocationsExist, PickingSummaryExtraFields pickingSummaryExtraFields, int printerId, ArrayList<DrumBatchSummary> jpBarcodeList, ArrayList<CourierPackingDetailsModel> courierPackingDetails, int serviceNo) {
		super(baseRequest);
		Order = order;
		SubmitType = submitType;
		ShortPickedCode = shortPickedCode;
		UnpickedLocationsExist = unpickedLocationsExist;
		PickingSummaryExtraFields = pickingSummaryExtraFields;
		PrinterId = printerId;
		JPBarcodeList = jpBarcodeList;
		CourierPackingDetails = courierPackingDetails;
		ServiceNo = serviceNo;
	}
}
