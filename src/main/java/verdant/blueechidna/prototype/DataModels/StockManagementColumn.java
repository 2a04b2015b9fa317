/*
 * Describes one column of stock management data: its name and label, type, editability, width,
 * order and value.
 */
package verdant.blueechidna.prototype.DataModels;

public class StockManagementColumn {
    public String COLUMN_NAME;
    public String DISPLAY_NAME;
    public String COLUMN_TYPE;
    public boolean CAN_EDIT;
    public int COLUMN_WIDTH;
    public int SEQNO;
    public int SECTION_SEQNO;
    public String DATA_VALUE;
}
