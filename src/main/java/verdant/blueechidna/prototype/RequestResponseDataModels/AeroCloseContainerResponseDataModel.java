/*
 * Reply to the close-container request, carrying only the inherited status fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class AeroCloseContainerResponseDataModel extends BaseResponseDataModel {
}
