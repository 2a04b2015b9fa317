package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * The callers set the filter fields after construction.
 */
public class AvailableOrderRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public int ViewFilter;
	public String SearchText;

	public AvailableOrderRequestDataModel(BaseRequestDataModel baseRequest) {
		super(baseRequest);
	}
}
