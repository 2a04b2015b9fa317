/*
 * Collects OrderItem objects in the order they are added.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;

public class Spare
{
    private ArrayList<OrderItem> spareItems = new ArrayList<OrderItem>();

    public void addSpareItem(OrderItem orderItem)
    {
        spareItems.add(orderItem);
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it change this object's
     * contents.
     */
    public ArrayList<OrderItem> getSpareItems()
    {
        return spareItems;
    }

}
