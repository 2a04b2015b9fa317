/*
 * Enumerates activity kinds, each carrying a fixed integer code from 0 to 11 set in its
 * constructor. getDescription maps that code, not the constant's ordinal, to display text, so
 * reordering the constants without changing their codes keeps the descriptions the same.
 */
package verdant.blueechidna.prototype.DataModels;

public enum BlueEchidnaActivityEnum
{
    PICKING(0),
    GOODS_RECEIPTED(1),
    STOCKTAKE(2),

    PURCHASE(3),
    DELIVERY_SIGNOFF(4),
    MULTIBIN(5),

    WORK_ORDERS(6),

    JOBS(7),
    DA_TRANSFER_REQUEST(8),
    SCAN_PACK(9),
    SALES_ORDER_TRANSFER(10),
    DASHBOARD(11);

    private int code;

    private BlueEchidnaActivityEnum(int c) {
        code = c;
    }

    public int getCode() {
        return code;
    }

    /**
     * Most texts match the constant name, but code 1 gives "GOODS RECEIPT" and code 4 gives
     * "DELIVERY SIGNOFF" with a space; "UNKNOWN" is reached only for a code outside 0 to 11, which
     * no constant has.
     */
    public String getDescription() {
        switch (code) {
            case 0:
                return "PICKING";
            case 1:
                return "GOODS RECEIPT";
            case 2:
                return "STOCKTAKE";
            case 3:
                return  "PURCHASE";
            case 4:
                return  "DELIVERY SIGNOFF";
            case 5:
                return  "MULTIBIN";
            case 6:
                return  "WORK_ORDERS";
            case 7:
                return  "JOBS";
            case 8:
                return  "DA_TRANSFER_REQUEST";
            case 9:
                return  "SCAN_PACK";
            case 10:
                return "SALES_ORDER_TRANSFER";
            case 11:
                return  "DASHBOARD";
            default:
                return "UNKNOWN";
        }
    }
}
