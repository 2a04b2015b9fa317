/*
 * Request body asking that the listed drums of one stock code, masterbatch and subbatch at a
 * location move to a new bin location; the shared request fields come from the base-request
 * constructor.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;

public class DrumTransferRequestDataModel extends BaseRequestDataModel
{

	public DrumTransferRequestDataModel(BaseRequestDataModel baseRequest, String StockCode, int Location, String Masterbatch, String Subbatch, ArrayList<Integer> Drums, String UpdatedBinLocation)
	{
		super(baseRequest);
		
		this.StockCode = StockCode;
		this.Location = Location;
		this.Masterbatch = Masterbatch;
		this.Subbatch = Subbatch;
		// The caller's list is kept, not copied, so later changes to it change this request.
		this.Drums = Drums;
		this.UpdatedBinLocation = UpdatedBinLocation;
	}
	
	public String StockCode;
	public int Location;
	public String Masterbatch;
	public String Subbatch;

	public ArrayList<Integer> Drums;
	public String UpdatedBinLocation;
}
