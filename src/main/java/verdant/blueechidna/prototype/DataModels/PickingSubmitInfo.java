/*
 * Carries the numbers of trolleys, cartons, pallets and skids picked, a submit type and a
 * short-pick code, all set once by the constructor.
 */
package verdant.blueechidna.prototype.DataModels;

public class PickingSubmitInfo {

    public int trolleysPickedNumber;
    public int cartonsPickedNumber;
    public int palletsPickedNumber;
    public int skidsPickedNumber;
    public int SubmitType;  // 0 = Checking, 1 = Location, 2 = Invoicing
    public int shortPickedcode;

    /**
     * The constructor stores any int without checking it against these values.
     */
    public static final int iSUBMIT_TYPE_CHECKING = 0;
    public static final int iSUBMIT_TYPE_LOCATION = 1;
    public static final int iSUBMIT_TYPE_INVOICING = 2;

    public PickingSubmitInfo(int trolleysPickedNumber, int cartonsPickedNumber, int palletsPickedNumber, int skidsPickedNumber, int submitType, int shortPickedcode) {
        this.trolleysPickedNumber = trolleysPickedNumber;
        this.cartonsPickedNumber = cartonsPickedNumber;
        this.palletsPickedNumber = palletsPickedNumber;
        this.skidsPickedNumber = skidsPickedNumber;
        SubmitType = submitType;
        this.shortPickedcode = shortPickedcode;
    }
}
