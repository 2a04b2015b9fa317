/*
 * Holds a bin code, a location number and a barcode. Equality ignores the barcode.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class PutawayInfo implements Serializable {
    public String Bincode;
    public int Location;
    public String Barcode;

    @Override
    public boolean equals(Object obj){
        if (!(obj instanceof PutawayInfo)) return false;
        PutawayInfo putawayInfo = (PutawayInfo) obj;

        // Gives false when the other entry's Bincode is null, even if this one's is also null.
        return putawayInfo.Bincode != null && putawayInfo.Bincode.equals(this.Bincode) && putawayInfo.Location == this.Location;
    }
}
