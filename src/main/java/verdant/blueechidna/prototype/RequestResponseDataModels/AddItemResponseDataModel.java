/*
 * Reply to an add-item request that adds nothing to the inherited status fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class AddItemResponseDataModel extends BaseResponseDataModel {
}
