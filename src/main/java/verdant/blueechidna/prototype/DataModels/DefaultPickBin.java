/*
 * Pairs a stock code with its default pick bin code.
 */
package verdant.blueechidna.prototype.DataModels;

public class DefaultPickBin {
    public String Stockcode;
    public String Bincode;


}
