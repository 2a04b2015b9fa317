/*
 * Child row data: a batch code and a quantity as text, with batch and serial flags.
 */
package verdant.blueechidna.prototype.DataModels;

public class PickedExpandableListChildItem {
    public String Batchcode;
    public String Quantity;
    public boolean IsBatch = false;
    public boolean IsSerial = false;
}
