/*
 * Request that commits a putaway of a stock code into a bin, with batch, serial, location, bin
 * location, quantity, mode and drum details, all set by the constructor.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.math.BigDecimal;

import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;

public class PutawayCommitPutawayRequestDataModel extends BaseRequestDataModel {

	public String Stockcode;
	public String Bincode;
	public String Batchcode;
	public String Serialno;
	public int Location;
	public int BinLocation;
	/**
	 * Quantity is a BigDecimal, so fractional amounts are held as exact decimals rather than as a
	 * binary double.
	 */
	public BigDecimal Quantity;
	public int Mode;
	public DrumBatchSummary JPDrum;

	public PutawayCommitPutawayRequestDataModel(BaseRequestDataModel baseRequest, String stockcode, String bincode, String batchcode, String serialno, int location, int binLocation, BigDecimal quantity, int mode, DrumBatchSummary jpDrum) {
		super(baseRequest);
		Stockcode = stockcode;
		Bincode = bincode;
		Batchcode = batchcode;
		Serialno = serialno;
		Location = location;
		BinLocation = binLocation;
		Quantity = quantity;
		Mode = mode;
		JPDrum = jpDrum;
	}
}
