/*
 * Groups an order number, 0 by default, with its packing box containers; the constructor creates
 * the empty list so callers can add at once.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;

public class BoxPackingSummaryDataModel {
    public int OrderNumber = 0;

    public ArrayList<PackingBoxContainer> maPackingBoxInfo;

    public BoxPackingSummaryDataModel() {
        maPackingBoxInfo =  new ArrayList<>();
    }
}
