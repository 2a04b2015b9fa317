/*
 * Request sending box packing summaries to be saved as a PDF, with an optional service number,
 * printer and location.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.BoxPackingSummaryDataModel;

public class PackingBoxesSavePDFRequestDataModel extends BaseRequestDataModel {

	public BoxPackingSummaryDataModel BoxSummaries;
	public int ServiceNo;
	public int PrinterId;
	public int Location;

	/**
	 * With this constructor, ServiceNo, PrinterId and Location stay 0, the int default; use the
	 * five-argument form to set them.
	 */
	public PackingBoxesSavePDFRequestDataModel(BaseRequestDataModel baseRequest, BoxPackingSummaryDataModel boxSummaries) {
		super(baseRequest);
		BoxSummaries = boxSummaries;
	}

	public PackingBoxesSavePDFRequestDataModel(BaseRequestDataModel baseRequest, BoxPackingSummaryDataModel boxSummaries, int serviceNo, int printerId, int location) {
		super(baseRequest);
		BoxSummaries = boxSummaries;
		ServiceNo = serviceNo;
		PrinterId = printerId;
		Location = location;
	}
}
