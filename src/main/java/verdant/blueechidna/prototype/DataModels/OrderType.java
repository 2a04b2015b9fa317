/*
 * An order type name and value, which toString shows as for example "Sales - 3".
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class OrderType implements Serializable {

    public String Name;
    public int Value;


     public OrderType() {
     }

    @Override
    public String toString()
    {
        return this.Name + " - " + String.valueOf(this.Value);
    }

}
