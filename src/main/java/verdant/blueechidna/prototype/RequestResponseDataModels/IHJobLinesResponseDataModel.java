/*
 * Returns the job lines together with a separate list of IH_StockcodeQuantity entries, beside the
 * inherited status fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.IH_JobLine;
import verdant.blueechidna.prototype.DataModels.IH_StockcodeQuantity;

public class IHJobLinesResponseDataModel extends BaseResponseDataModel {

	public List<IH_JobLine> JobLines;
	public List<IH_StockcodeQuantity> StockcodeQuantities;
}
