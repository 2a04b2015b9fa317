/*
 * A login record holding the username, device, activity and activity date.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class LoginAdminUserDetails implements Serializable {
    public String Username;
    public String DeviceId;
    public int Activity;
    public String ActivityDate;
    public int  Seqno;              // SeqNo

    /**
     * Activity -1 gives "N/A". Any other value indexes BlueEchidnaActivityEnum.values(), so it
     * must fall within that enum's range.
     */
    public String getProduct() {
        String product = "N/A";
        if (this.Activity != -1)
            product = BlueEchidnaActivityEnum.values()[this.Activity].getDescription();

        return product;
    }

}
