/*
 * Plain field holder for an IWG line: its header and line seqnos, job number, PO number and line,
 * stockcode, job reserve bin, location and quantities, with no behaviour of its own.
 */
package verdant.blueechidna.prototype.DataModels;

import java.math.BigDecimal;

public class PutawayStockcodeJobsIWG {
    public int IWGHdrSeqno ;
    public int IWGLineSeqno ;
    public boolean X_BE_Created ;
    public int JobNo ;
    public int PoNumber ;
    public int PoLineNum ;
    public String Stockcode ;
    public String JobReserveBincode ;
    public int JobReserveBinSeqno ;
    public BigDecimal InvQuant ;
    public int Location ;
    public BigDecimal Quantity ;
    public BigDecimal X_BE_QtyPutaway ;

    public PutawayStockcodeJobsIWG() {
    }
}
