/*
 * Response to a packing-box save, adding no fields to the base response.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class MilsonsPackingBoxesSaveResponseDataModel extends BaseResponseDataModel {
}
