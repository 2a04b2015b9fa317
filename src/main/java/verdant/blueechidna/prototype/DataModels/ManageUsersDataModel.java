/*
 * Holds a username, a role and four boolean flags, all set by the one constructor in its parameter
 * order.
 */
package verdant.blueechidna.prototype.DataModels;

public class ManageUsersDataModel {
    public String Username;
    public String Role;
    public boolean Pick;
    public boolean Stock;
    public boolean Receipt;
    public boolean Sign;
    public ManageUsersDataModel(String username, String role, boolean pick, boolean stock, boolean receipt, boolean sign){
        Username = username;
        Role = role;
        Pick = pick;
        Stock = stock;
        Receipt = receipt;
        Sign = sign;
    }
}
