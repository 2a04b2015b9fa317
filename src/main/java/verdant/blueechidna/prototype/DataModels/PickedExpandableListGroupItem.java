/*
 * Group row data: a description, a stock code and an order number.
 */
package verdant.blueechidna.prototype.DataModels;

public class PickedExpandableListGroupItem {
    public String Description;
    public String Stockcode;
    public String OrderNo;
}
