/*
 * Response carrying the packing boxes as an ArrayList of PackingBox records.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.PackingBox;

public class PackingBoxesResponseDataModel extends BaseResponseDataModel {

	public ArrayList<PackingBox> PackingBoxes;
}
