/*
 * Public-field record for one job line, carrying its kit, component and quantity columns plus an
 * attached StockItemSummary, with no behaviour of its own.
 */
package verdant.blueechidna.prototype.DataModels;

public class IH_JobLine {

    public int JOBNO;
    public String JOBCODE;
    public String STOCKCODE;
    public String BOMTYPE;
    public String DESCRIPTION;
    public int LINETYPE;
    public int JOB_LINE_SEQNO;
    public String LINE_STATUS;
    public double NUM_KITS_QTY;
    public int KITSEQNO;
    public double QUOTE_QTY;
    public String KITCODE;
    public double NUM_COMPONENTS_PER_KIT;
    public double PICKED_QTY;
    public double TO_QUOTE_QTY;
    public double COSTED_QTY;

    public StockItemSummary StockItemSummary;

}
