package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.BoxPackingSummaryDataModel;

public class PackingBoxesSavePDFRequestDataModel extends BaseRequestDataModel {

	public BoxPackingSummaryDataModel BoxSummaries;
	public int SalesOrderId;
	public int SpareBins;
	public int Location;

	public PackingBoxesSavePDFRequestDataModel(BaseRequestDataModel baseRequest, BoxPackingSummaryDataModel boxSummaries) {
		super(baseRequest);
		BoxSummaries = boxSummaries;
	}

	public PackingBoxesSavePDFRequestDataModel(BaseRequestDataModel baseRequest, BoxPackingSummaryDataModel boxSummaries, int salesOrderId, int spareBins, int location) {
		super(baseRequest);
		BoxSummaries = boxSummaries;
		SalesOrderId = salesOrderId;
		SpareBins = spareBins;
		Location = location;
	}
}
