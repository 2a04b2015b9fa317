package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * Base of the pick requests; holds the kind of pick, which is sent as its numeric code.
 */
public abstract class BasePickRequestDataModel extends BaseRequestDataModel {

	/**
	 * Only the code is sent; the codes must not be renumbered.
	 */
	public static enum PickingType {

		MANUAL(0),
		SCAN(1),
		OUT_OF_STOCK(2);

		private int code;

		private PickingType(int code) { this.code = code; }

		public int getCode() { return code; }
	}

	protected BasePickRequestDataModel(BaseRequestDataModel baseRequest) {
		super(baseRequest);
	}
}
