/*
 * Returns bill of materials headers as one list, beside the inherited status fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.BillofMaterialsHeader;

public class JobsGetBOMHeadersResponseDataModel extends BaseResponseDataModel {

	public List<BillofMaterialsHeader> BOMHeaders;
}
