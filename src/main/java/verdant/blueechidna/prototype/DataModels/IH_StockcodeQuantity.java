/*
 * Plain holder pairing a stock code with a quantity.
 */
package verdant.blueechidna.prototype.DataModels;

    public class IH_StockcodeQuantity {


    public String Stockcode;
    public double Quantity;
}
