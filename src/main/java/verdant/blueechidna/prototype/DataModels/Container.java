/*
 * Serializable group of order items packed under one container type id and name; getQuantity
 * totals their packed quantities.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.util.ArrayList;

public class Container implements Serializable {

    public int containerTypeId;
    public String name;

    public ArrayList<OrderItem> orderItems;

    public transient boolean expanded = false; // Prevent from being saved as serialised data

    public Container() {
        orderItems = new ArrayList<OrderItem>();
    }

    /**
     * Sums PackedQty over all items, so 2.0 and 3.5 give 5.5; an empty list gives 0.0.
     */
    public double getQuantity() {
        double quantity = 0.0;

        for (OrderItem orderItem: orderItems) {
            quantity += orderItem.PackedQty;
        }

        return quantity;
    }

}
