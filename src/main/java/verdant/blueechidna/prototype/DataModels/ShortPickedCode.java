/*
 * Serializable holder of an id, a numeric code and the text shown for that code in a dropdown.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class ShortPickedCode implements Serializable
{
    public int Id;
    public int Code;
    public String DropdownText;


    public ShortPickedCode()
    {
    }
}
