/*
 * Plain fields of a shipment header; ship method and status are kept both as numbers and as
 * display names, while the ETA and departure dates and the weight are kept as strings.
 */
package verdant.blueechidna.prototype.DataModels;

public class ShipmentHdrModel
{
    public int Seqno;
    public int ShipMethod;
    public String ShipMethodDisplayName;
    public String IntShipref;
    public String Vessel;
    public String ETA_Date;
    public String DEP_Date;
    public int Status;
    public String StatusDisplayName;
    public String Notes;
    public String Weight;
    public String Carrier;
    public String ExtShipref;
    public int CarrierNo;
    public int SessionId;


    public ShipmentHdrModel()
    {
    }
}
