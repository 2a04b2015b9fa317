/*
 * Holds EXO_Qty and BE_Qty for one Stockcode, with works-order, receipt and sales-order text and
 * an IsUpdateable flag.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class MultibinExoException implements Serializable {
    public String Stockcode;
    public String WorksOrders;
    public String Receipts;
    public String SalesOrders;
    public double EXO_Qty;
    public double BE_Qty;
    public boolean IsUpdateable;
}
