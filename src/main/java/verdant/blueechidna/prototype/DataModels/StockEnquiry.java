/*
 * Holds stock details for one code: weight, picture link, supplier code, and physical, incoming,
 * committed and free quantities.
 */
package verdant.blueechidna.prototype.DataModels;

public class StockEnquiry {


    public String StockCode;
    public Double Weight;

    public String PictureURL;
    public String SupplierCode;

    public double Physical;
    public double Incoming;
    public double Committed;
    public double FreeStock;

    public StockEnquiry()
    {
    }
}
