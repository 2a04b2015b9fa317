/*
 * Returns a list of BOM lines beside the inherited Status and StatusMessage.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.BOMLine;

public class JobsGetBOMItemsResponseDataModel extends BaseResponseDataModel {

	public List<BOMLine> BOMLines;
}
