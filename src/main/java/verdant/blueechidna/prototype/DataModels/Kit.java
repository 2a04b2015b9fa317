/*
 * Groups a header order item with its component order items.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;

public class Kit {
    private OrderItem kitHeader;
    private ArrayList<OrderItem> kitItems = new ArrayList<>();

    public void addKitItem(OrderItem item){
        kitItems.add(item);
    }

    /**
     * Returns the kit's own list, which is never null, so changes a caller makes show up in the
     * kit.
     */
    public ArrayList<OrderItem> getKitItems(){
        return kitItems;
    }

    public void setKitHeader(OrderItem item){
        kitHeader = item;
    }

    public OrderItem getKitHeader(){
        return kitHeader;
    }
}
