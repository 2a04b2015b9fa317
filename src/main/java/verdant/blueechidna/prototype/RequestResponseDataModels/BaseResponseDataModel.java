package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * Every response carries a status, sent as its numeric code, and a message for the user.
 */
public class BaseResponseDataModel {

	public static enum OrderResponseStatusEnum {
		SUCCESS(0),
		ERROR(1),
		ERROR_DEVICE_DOES_NOT_OWN_ORDER(2),
		ERROR_USER_DOES_NOT_OWN_ORDER(3),
		ERROR_ORDER_HAS_NO_ITEMS(4),
		ERROR_SENDING_EMAIL(5),
		ERROR_SERIALS_DO_NOT_MATCH(6),
		ERROR_CANNOT_SYNC_EXCEPTIONS(7);

		private int code;

		private OrderResponseStatusEnum(int code) { this.code = code; }

		/**
		 * An unknown code reads as ERROR.
		 */
		public static OrderResponseStatusEnum findByAbbr(int code) {
			for (OrderResponseStatusEnum status : values()) {
				if (status.code == code) {
					return status;
				}
			}
			return ERROR;
		}
	}

	/**
	 * Sent as its ordinal.
	 */
	public static enum ProofOfDeliveryEnum {
		SALES_ORDER,
		INVOICE,
		UNKNOWN
	}

	public OrderResponseStatusEnum Status;
	public String StatusMessage;
}
