/*
 * Sends FreightMapping lines, the type FreightMappingResponseDataModel returns, back for one sales
 * order number at a location, with shared request fields from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.FreightMapping;

public class MilsonsPackingBoxesSaveRequestDataModel extends BaseRequestDataModel {

	public ArrayList<FreightMapping> FreightLines;
	public int SalesOrderNumber;
	public int Location;

	public MilsonsPackingBoxesSaveRequestDataModel(BaseRequestDataModel baseRequest, ArrayList<FreightMapping> freightLines, int salesOrderNumber, int location) {
		super(baseRequest);
		FreightLines = freightLines;
		SalesOrderNumber = salesOrderNumber;
		Location = location;
	}
}
