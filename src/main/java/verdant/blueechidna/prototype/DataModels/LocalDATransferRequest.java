/*
 * Serializable holder pairing a request summary with its item list; both fields start null until
 * assigned.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.util.ArrayList;

public class LocalDATransferRequest implements Serializable
{
    public DATransferRequestSummary TransferRequestSummary;
    public ArrayList<LocalDATransferRequestItem> TransferRequestItems;
}
