package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.Bin;

/**
 * Saves one bin from the bin admin screen: a new bin when IsNew, otherwise the bin whose SeqNo
 * Bin carries. The efficiency and storage types are 1-based indexes into the type lists of
 * RequestBinCodes.
 */
public class BinAddEditRequestDataModel extends BaseRequestDataModel {

	public Bin Bin;
	public boolean IsNew;

	public BinAddEditRequestDataModel(BaseRequestDataModel baseRequest, Bin bin, boolean isNew) {
		super(baseRequest);
		Bin = bin;
		IsNew = isNew;
	}
}
