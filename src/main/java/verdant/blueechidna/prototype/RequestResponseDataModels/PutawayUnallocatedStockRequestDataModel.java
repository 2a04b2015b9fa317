/*
 * Request for unallocated stock at a location, optionally for one stock code, with a mode value
 * passed through as an int.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class PutawayUnallocatedStockRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public String Stockcode;
	public int Mode;

	/**
	 * A null stockcode asks for every unallocated item.
	 */
	public PutawayUnallocatedStockRequestDataModel(BaseRequestDataModel baseRequest, int location, String stockcode, int mode) {
		super(baseRequest);
		Location = location;
		Stockcode = stockcode;
		Mode = mode;
	}
}
