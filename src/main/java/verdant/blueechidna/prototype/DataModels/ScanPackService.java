/*
 * Holds a service name with its seqno and has no behaviour.
 */
package verdant.blueechidna.prototype.DataModels;

public class ScanPackService
{
    public int Seqno;
    public String Service;

    public ScanPackService()
    {
    }
}
