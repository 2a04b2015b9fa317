/*
 * Serializable name and value pair for one configuration setting, with an id and a description.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class ConfigSetting implements Serializable {
    public int Id;
    public String Name;
    public String Value;
    public String Description;
}
