/*
 * Holds a role's id, name and boxed permission flags, which stay null until they are assigned.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class UserRole implements Serializable {
    public int UserRoleId;
    public String Name;
    public Boolean CanPick;
    public Boolean CanCheck;
    public Boolean CanPickAndCheck;
    public Boolean CanMerge;
}
