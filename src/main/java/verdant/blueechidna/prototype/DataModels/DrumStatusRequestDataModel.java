/*
 * Request body asking that the listed drums of one stock code, masterbatch and subbatch at a
 * location take a new status; the shared request fields come from the base-request constructor.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;

public class DrumStatusRequestDataModel extends BaseRequestDataModel
{

	public DrumStatusRequestDataModel(BaseRequestDataModel baseRequest, String StockCode, int Location, String Masterbatch, String Subbatch, ArrayList<Integer> Drums, String UpdatedStatus)
	{
		super(baseRequest);
		
		this.StockCode = StockCode;
		this.Location = Location;
		this.Masterbatch = Masterbatch;
		this.Subbatch = Subbatch;
		// The caller's list is kept, not copied, so later changes to it change this request.
		this.Drums = Drums;
		this.UpdatedStatus = UpdatedStatus;
	}
	
	public String StockCode;
	public int Location;
	public String Masterbatch;
	public String Subbatch;

	public ArrayList<Integer> Drums;
	public String UpdatedStatus;
}
