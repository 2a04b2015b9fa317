/*
 * Pairs an OrderItem with a Container in a single object.
 */
package verdant.blueechidna.prototype.DataModels;

public class ScanOrderContainerViewListItem
{
    public OrderItem orderItem;
    public Container container;
}
