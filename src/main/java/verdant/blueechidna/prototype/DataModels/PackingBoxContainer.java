package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;

/**
 * A box with the order items packed into it.
 */
public class PackingBoxContainer {
    public boolean mbIsClosed;
    public PackingBox moBox;
    public int miPalletDisplayIndex = -1;
    public int miSeqno = -1;
    public ArrayList<OrderItem> mOrderItems = new ArrayList<OrderItem>(); // Contents of the box
    public boolean mbExpanded = false; // Flag for stating if packing box is expanded

    public PackingBoxContainer(){

    }

    /**
     * Sums PackedQty over the contents; an empty box gives 0.
     */
    public double getItemCount(){
        double d = 0f;

        for(OrderItem oi : mOrderItems){
            d += oi.PackedQty;
        }

        return d;
    }
}
