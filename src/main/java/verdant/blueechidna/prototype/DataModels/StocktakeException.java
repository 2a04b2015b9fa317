/*
 * Records one stocktake mismatch for a stock code, location and batch: the quantity each of the
 * two sources reports, and how the mismatch is to be handled.
 */
package verdant.blueechidna.prototype.DataModels;

public class StocktakeException {
    public String StockCode;

    public int Location;
    public double QtyFromBE;
    public double QtyFromExo;

    public String BatchCode;

    public HandleTypeEnum HandleType;

    /**
     * Each handling choice carries a fixed integer code from 0 to 3, which getCode returns.
     */
    public enum HandleTypeEnum
    {
        NotHandled(0), Overwrite(1), Keep(2), Add(3);

        private int code;
        private HandleTypeEnum(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }
    }
}
