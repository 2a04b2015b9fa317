/*
 * A plain, mutable record of one line's bill code, sequence number, stock code, quantity and text
 * fields.
 */
package verdant.blueechidna.prototype.DataModels;

public class BOMLine {
    public String Billcode;
    public int Seqno;
    public String Stockcode;
    public double Quantity;
    public String Status;
    public String Pack;
    public String Bincode;
    public String Description;
}
