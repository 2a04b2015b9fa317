/*
 * Plain holder for a freight stock code, its description and its price.
 */
package verdant.blueechidna.prototype.DataModels;

public class FreightChargesDataModel
{

    public String Stockcode;
    public String Description;
    public double Price;
}
