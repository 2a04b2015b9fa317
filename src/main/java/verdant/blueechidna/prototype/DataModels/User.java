/*
 * Holds a user's ids, name, password, role and a flag for each system the user may access. It can
 * be filled as a copy of another user.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class User implements Serializable {

    public int UserId;

    public int BackEndId;

    public String Name;

    public String UserPassword;

    public int UserRoleId;

    public UserRole UserRole;

    public boolean AccessPickingSystem;

    public boolean AccessStocktakeSystem;

    public boolean AccessGoodsReceiptedSystem;

    public boolean AccessDeliverySignOffSystem;

    public boolean AccessStockAdjustSystem;

    public User() {

    }

    /**
     * Builds the copy through CopyFrom, so a new field only needs to be added to CopyFrom.
     */
    public User(User userToCopy)
    {
        CopyFrom(userToCopy);
    }

    /**
     * Copies every field from userToCopy, which must not be null. UserRole is assigned by
     * reference, so both users then share one role object.
     */
    public void CopyFrom(User userToCopy)
    {
        UserId = userToCopy.UserId;

        BackEndId = userToCopy.BackEndId;

        Name = userToCopy.Name;

        UserPassword = userToCopy.UserPassword;

        UserRoleId = userToCopy.UserRoleId;

        UserRole = userToCopy.UserRole;

        AccessPickingSystem = userToCopy.AccessPickingSystem;

        AccessStocktakeSystem = userToCopy.AccessStocktakeSystem;

        AccessGoodsReceiptedSystem = userToCopy.AccessGoodsReceiptedSystem;

        AccessDeliverySignOffSystem = userToCopy.AccessDeliverySignOffSystem;

        AccessStockAdjustSystem = userToCopy.AccessStockAdjustSystem;
    }
}
