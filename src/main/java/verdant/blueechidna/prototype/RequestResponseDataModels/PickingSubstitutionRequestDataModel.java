/*
 * Request carrying a proposed picking substitution together with the back-end order id and the
 * location it applies to; the constructor sets all three fields alongside the base request.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.PickingSubstitution;

public class PickingSubstitutionRequestDataModel extends BaseRequestDataModel {

	public PickingSubstitution PickingSubstitution;
	public int OrderBackEndId;
	public int Location;

	public PickingSubstitutionRequestDataModel(BaseRequestDataModel baseRequest, PickingSubstitution pickingSubstitution, int orderBackEndId, int location) {
		super(baseRequest);
		PickingSubstitution = pickingSubstitution;
		OrderBackEndId = orderBackEndId;
		Location = location;
	}
}
