/*
 * Carries one order's summary as public, mutable fields: due date, number, customer, item and line
 * counts, statuses, priority, run, picker and checker names, lock state, and a row-selection flag.
 * It is serializable, so instances can travel wherever Java serialization is used.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.util.Date;

public class AvailableOrderSummary implements Serializable {

    public int BlendedCarrierType;

    public boolean SelectedRow;

    public Date DueDate;
    public int OrderNo;
    public String CustomerName;
    public double TotalItemCount;
    public String Narrative;

    public String CustomField;
    public String OrderStatus;
    public int PickingStatus;

    public boolean pickslipUrgent;
    public int OrderPriority;
    public int OrderLineCount;
    public String CustomerAddress;
    public String SalesPerson;

    public String RunID;
    public OrderType OrderType;
    public String OrderPickerName;
    public String OrderCheckerName;

    public int iOrderLocked;
    public String sLockedComputer;

    /**
     * Three distinct plain ints, 0, 1 and 2; nothing in this class ties them to iOrderLocked.
     */
    public static int iLOCK_STATUS_NONE = 0;
    public static int iLOCK_STATUS_BE = 1;
    public static int iLOCK_STATUS_EXO = 2;
}
