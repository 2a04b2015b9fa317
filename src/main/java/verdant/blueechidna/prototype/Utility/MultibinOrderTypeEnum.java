/*
 * Order-type codes used in JSON. Each constant carries an int, and its @SerializedName holds the
 * same number as text for Gson.
 */
package verdant.blueechidna.prototype.Utility;

import com.google.gson.annotations.SerializedName;

public enum MultibinOrderTypeEnum {

    @SerializedName("-1")
    UNKNOWN(-1),

    @SerializedName("0")
    WAREHOUSE(0),

    @SerializedName("1")
    SALES_ORDER(1),

    @SerializedName("2")
    WORKS_ORDER(2),

    @SerializedName("3")
    TRANSFER_ORDER(3);

    private int numVal;

    MultibinOrderTypeEnum(int numVal) {
        this.numVal = numVal;
    }

    public int getValue() {
        return numVal;
    }

    public static MultibinOrderTypeEnum find(int value) {
        for (MultibinOrderTypeEnum f : values())
        {
            if (f.getValue() == value) {
                return f;
            }
        }
        // No constant has that value, for example find(7), so callers get null rather than
        // UNKNOWN.
        return null;
    }
}
