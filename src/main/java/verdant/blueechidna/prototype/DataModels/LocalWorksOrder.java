/*
 * Holds one works order as public mutable fields, including two lists of LocalWorksOrderItem, and
 * is Serializable so it can go through Java object serialization.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.util.ArrayList;

public class LocalWorksOrder implements Serializable {
    public Location ProdLoc;
    public String ProdCode;
    public String BatchCode;
    public String Notes;
    public double ProdQty;
    public int OrdStatus;
    public int SalesOrdNo;
    public Location ComponentLoc;
    /**
     * Null until assigned, since no constructor creates it.
     */
    public ArrayList<LocalWorksOrderItem> WorksOrderItems;
    public ArrayList<LocalWorksOrderItem> WorksOrderComponentsToCreate;

    public int BackEndId;
}
