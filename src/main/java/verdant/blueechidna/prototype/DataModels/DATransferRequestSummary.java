/*
 * Header for a transfer request: the sequence number the request returns as its back-end id,
 * source and destination locations as numbers and text, dates, user, status text, notes, delivery
 * address and two lock flags.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.Date;

public class DATransferRequestSummary {

    public int StockRequestSeqno;
    public int FromLoc;
    public int ToLoc;
    public String FromLocString;
    public String ToLocString;
    public int Narrative_Seqno;
    public Date RequestDate;
    public String UserName;
    public String BEStatus;
    public Date RequireDate;
    public String Notes;
    public String DeliveryAddress;
    public boolean IsBELocked;
    public boolean IsEXOLocked;


}
