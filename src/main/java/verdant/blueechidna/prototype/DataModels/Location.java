/*
 * A location with an id, code, description and vehicle flag, shown as its code and description.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

// Location model object that defines a location.
public class Location implements Serializable {

    public int Id;
    public String Code;
    public String Description;
    public boolean IsVehicle;

    public Location() {
    }

    @Override
    public String toString()
    {
        // Gives "" when both are empty, otherwise "Code - Description", for example "A1 - " when
        // the description is empty. Code must not be null.
        if (this.Code.equals("") && this.Description.equals(""))
            return "";
        else
            return this.Code + " - " + this.Description;
    }
}
