/*
 * Plain fields for a sales order offered for box packing, including its counts, the staff member
 * who locked it and the picking user.
 */
package verdant.blueechidna.prototype.DataModels;

public class SalesOrderForBoxPacking
{
    public int Seqno;
    public String Name;
    public double LineCount;
    public double ItemCount;
    public String CustomField;
    public boolean RequireItemPacking;
    public int SessionNumber;
    public int LockedByStaffNo;
    public String LockedByStaffName;
    public int PickedByUserId;
}
