/*
 * Holds the bins found, plus the lists of bin efficiency types and bin storage types, alongside
 * the Status and StatusMessage that every response inherits.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.BinEfficiencyType;
import verdant.blueechidna.prototype.DataModels.BinStorageType;

public class BinCodesResponseDataModel extends BaseResponseDataModel {

	public List<Bin> Bins;
	public ArrayList<BinEfficiencyType> BinEfficiencyTypeList;
	public ArrayList<BinStorageType> BinStorageTypeList;
}
