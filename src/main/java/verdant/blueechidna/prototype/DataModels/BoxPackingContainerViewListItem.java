/*
 * Links an order item to the packing box container it sits in and that container's index.
 */
package verdant.blueechidna.prototype.DataModels;

public class BoxPackingContainerViewListItem {
    public OrderItem orderItem;
    public PackingBoxContainer container;
    public int iContainerIndex;

}
