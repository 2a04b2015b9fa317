/*
 * Sends back a list of IH_JobLine objects, the type IHJobLinesResponseDataModel returns, with a
 * location and shared request fields from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.IH_JobLine;

public class IHJobLinesSubmitRequestDataModel extends BaseRequestDataModel {

	public ArrayList<IH_JobLine> JobLines;
	public int Location;

	public IHJobLinesSubmitRequestDataModel(BaseRequestDataModel baseRequest, ArrayList<IH_JobLine> jobLines, int location) {
		super(baseRequest);
		JobLines = jobLines;
		Location = location;
	}
}
