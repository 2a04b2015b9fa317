/*
 * Reply to a substitute item request, with no fields beyond the base response.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SubstituteItemResponseDataModel extends BaseResponseDataModel {
}
