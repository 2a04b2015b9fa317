/*
 * Lists client activity kinds with integer codes 0 to 15, numbered differently from the other
 * activity enum; PURCHASE is 4 here and 3 there.
 */
package verdant.blueechidna.prototype.DataModels;

public enum BlueEchidnaClientActivityEnum
{
    PICKING(0),
    GOODS_RECEIPTED(1),
    STOCKTAKE(2),
    STOCK_ENQUIRY(3),
    PURCHASE(4),
    DELIVERY_SIGNOFF(5),
    MULTIBIN(6),
    PRINT(7),
    LOGIN_ADMIN(8),
    WORK_ORDERS(9),
    JOBS(10),
    DA_TRANSFER_REQUEST(11),
    MANAGE_USERS(12),
    EDIT_CONFIG_SETTINGS(13),
    SCAN_PACK(14),
    SALES_ORDER_TRANSFER(15);

    private int code;

    private BlueEchidnaClientActivityEnum(int c) {
        code = c;
    }

    public int getCode() {
        return code;
    }

    /**
     * Overwrites the code on the single shared constant, so every later getCode on that constant
     * anywhere in the process returns the new value.
     */
    public void setCode(int clientEnumValue) {
        code=clientEnumValue;
    }
}
