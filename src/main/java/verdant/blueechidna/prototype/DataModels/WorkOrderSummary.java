/*
 * Holds the summary fields of one work order: status, product, batch and quantity, the linked
 * sales order and line, lock details and notes.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class WorkOrderSummary implements Serializable {
    public int SeqNo;

    public int OrdStatus;

    public int SOLineID;

    public String Notes;

    public String ProdCode;

    public String BatchCode;

    public int ProdLocNo;

    public double ProdQty;

    public int SalesOrdNo;

    public String LockedBy;

    public boolean IsBELocked;

    public boolean PrintShopRequired;

    public String CustomField1;
}
