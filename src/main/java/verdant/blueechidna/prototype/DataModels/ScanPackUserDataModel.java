/*
 * Holds a staff number and name and has no behaviour.
 */
package verdant.blueechidna.prototype.DataModels;

public class ScanPackUserDataModel
{
    public int StaffNo;
    public String Name;

    public ScanPackUserDataModel()
    {
    }
}
