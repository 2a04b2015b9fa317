/*
 * Holds one receipted purchase order line and tracks what has been received against it in one of
 * three stores: a plain running quantity, per-batch quantities in a list with one selected entry,
 * or a running quantity plus recorded serial numbers. manualPick and scanPick choose the store
 * from the serial tracking type and RequiresBatchNumber, and getPickedQty and getToPickQty read it
 * back, net of earlier scans and exception quantities. Batches are selected through
 * setBatchCodeAndExpiryDate, which also registers the batch with the order header, and the header
 * supplies batch expiry dates. setAppData must be called before serial-tracked picks, because the
 * picked serial is also handed to mAppData.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.GoodsReceiptedPickingActivity;
import verdant.blueechidna.prototype.RequestResponseDataModels.GoodsReceiptedExtrasItemResponseDataModel;

public class GoodsReceiptedPurchaseOrderLine implements Comparable<GoodsReceiptedPurchaseOrderLine>, Serializable
{
	/**
	 * Shared settings singleton, read by getFormattedValue to format the carton values.
	 */
	private static ApplicationSettings as = ApplicationSettings.Instance();

	/**
	 * Transient, so it is null after deserialisation until setAppData is called again, and
	 * serial-tracked picks dereference it.
	 */
	private transient ApplicationData mAppData;

	private GoodsReceiptedPurchaseOrderHeader    mOrderHeader;		
	/**
	 * One entry per distinct batch code, because setBatchCodeAndExpiryDate reuses an existing
	 * entry before it appends a new one.
	 */
	private ArrayList<GoodsReceiptedBatchCodePickedQty> mBatchCodePickedList;	
	/**
	 * Either null or one of the entries in mBatchCodePickedList; non-generated batch picks add
	 * only to this entry.
	 */
	private GoodsReceiptedBatchCodePickedQty  mSelectedBatchCode;	
	private Boolean                    mExpanded;		
	/**
	 * Received quantity for lines that do not require a batch number, including serial-tracked
	 * lines.
	 */
	private Double						         mNoBatchPickedQuantity;	
	
	public Double                 PreviouslyScannedQuantity;
	public Double                 OrderQuantity;	
	/**
	 * Serials received on this line, kept free of duplicates by addStockSerial.
	 */
	private ArrayList<String>     NewSerialNumbers;
	
	public ArrayList<String>      ExistingSerialNumbers;		
	
	public Double                 ExceptionsDamagedGoodsQuantity;
	public Double                 ExceptionsExpiryDateQuantity;
	public Double                 ExceptionsIncorrectSupplyQuantity;
	public int                    ExpiryDays;
	public String                 PictureURL;
	public transient String       PictureBase64;
	public int        		   Seqno;
	public int        		   HdrSeqno;
	public int        		   JobNo;	
	/**
	 * Preset batch read by initializeBatchInfo to preselect an entry; BatchExpiry below is its
	 * optional expiry.
	 */
	private String 			   Batchcode;
	public  Date			   X_LASTUPDATED_BY_BE;
	private Date			   BatchExpiry;
	public double  	   		   AmountPerUnit;	
	public int                 SerialTrackingType;	
	public String              Pack;
	public Double  	           UnitsPerOuter;
	public String              Stockcode;
	public String			   BinLocation;
	private String             ItemDescription;
	/**
	 * True for lines built from an extras item response, which start with OrderQuantity 0.
	 */
	public boolean			   mExtraItem = false;
	public boolean			   QA_WarningShown = false;
	public boolean			   QA_Required;
	public transient boolean   NoImage = false;
	private String             ItemDescription2;
	private Boolean            mCanPickInactiveItem = false;	
	
	public String 			   Barcode1;
	public String 			   Barcode2;
	public String 			   Barcode3;
	public String 			   Barcode4;
	public String 			   Barcode5;
	public String 			   Barcode6;
	public String 			   Barcode7;
	
	public double              Barcode1Qty;
	public double              Barcode2Qty;
	public double              Barcode3Qty;
	public double              Barcode4Qty;
	public double              Barcode5Qty;
	public double              Barcode6Qty;
	public double              Barcode7Qty;

	private int 			   POLineID;
	private double 			   PurchPackQuant;	
    public double              Weight;
    public Boolean	 		   RequiresBatchNumber;
    public Boolean	           RequiresExpiryDate;	
    public Boolean             ItemIsActive;
    
	//Custom fields
	public String CustomField1;	
	public String CustomField2;
	public String CustomField3;
	public String CustomField4;

	public GoodsReceiptedPurchaseOrderLine(GoodsReceiptedPurchaseOrderHeader orderHeader)
	{
		initialise(orderHeader);
	}
	
	/**
	 * Builds a line for an extra item from the response, marking it active with zero ordered and
	 * previously scanned quantities, so getToPickQty starts at 0 and goes negative as items are
	 * picked.
	 */
	public GoodsReceiptedPurchaseOrderLine(GoodsReceiptedPurchaseOrderHeader orderHeader, GoodsReceiptedExtrasItemResponseDataModel mod)
	{
		// Batchcode is still null on a new object, so the initializeBatchInfo call inside
		// initialise selects no batch here.
		initialise(orderHeader);		
		ItemDescription = mod.ItemDescription;
		ItemIsActive    = true;
	    NewSerialNumbers      = new ArrayList<String> ();		
		ExistingSerialNumbers = new ArrayList<String> ();
		OrderQuantity         = 0d;
		PictureURL            = mod.PictureURL;
		PreviouslyScannedQuantity = 0d;
		RequiresBatchNumber = mod.RequiresBatchNumber;
		RequiresExpiryDate  = mod.RequiresExpiryDate; 
		SerialTrackingType = mod.SerialTrackingType;
		Stockcode  = mod.Stockcode; 		
		BinLocation = mod.BinLocation;
		mExtraItem = true;
		
		Barcode1 = mod.Barcode1;
		Barcode2 = mod.Barcode2;
		Barcode3 = mod.Barcode3;
		Barcode4 = mod.Barcode4;
		Barcode5 = mod.Barcode5;
		Barcode6 = mod.Barcode6;
		Barcode7 = mod.Barcode7;		

		Barcode1Qty = mod.Barcode1Qty;		
		Barcode2Qty = mod.Barcode2Qty;		
		Barcode3Qty = mod.Barcode3Qty;		
		Barcode4Qty = mod.Barcode4Qty;		
		Barcode5Qty = mod.Barcode5Qty;		
		Barcode6Qty = mod.Barcode6Qty;		
		Barcode7Qty = mod.Barcode7Qty;		
		
		POLineID = mod.POLineID;
		PurchPackQuant = mod.PurchPackQuant;		
		Weight = mod.Weight;		
		
		//Custom fields
		CustomField1 = mod.CustomField1;	
		CustomField2 = mod.CustomField2;		
		CustomField3 = mod.CustomField3;		
		CustomField4 = mod.CustomField4;		
	}

	public void setAppData(ApplicationData appData)
	{

		mAppData = appData;
	}

	/**
	 * Resets picking state and attaches the header; it must run before any pick, since the pick
	 * and quantity methods use the lists and zeroed quantities created here.
	 */
	public void initialise(GoodsReceiptedPurchaseOrderHeader orderHeader)
	{
		mOrderHeader = orderHeader;
		NewSerialNumbers    = new ArrayList<String> ();	
		mBatchCodePickedList = new ArrayList<GoodsReceiptedBatchCodePickedQty>();
		mSelectedBatchCode = null;
		setExpanded(false);
		
		mNoBatchPickedQuantity = 0d;
		mCanPickInactiveItem = false;
		ExceptionsDamagedGoodsQuantity = 0d;
		ExceptionsExpiryDateQuantity = 0d;
		ExceptionsIncorrectSupplyQuantity = 0d;
		
		// Runs after the batch list is emptied, so any preset batch becomes the only entry and is
		// selected.
		initializeBatchInfo();
	}
	
	public void clearStockSerialList()
	{
		NewSerialNumbers.clear();
	}
	
	/**
	 * Duplicates are dropped using String.equals through contains.
	 */
	public void addStockSerial(String serialNumber)
	{
		if(!NewSerialNumbers.contains(serialNumber))
			NewSerialNumbers.add(serialNumber);
	}	
	
	public ArrayList<String> getNewStockSerialList()
	{
		return NewSerialNumbers;
	}
	
	public ArrayList<GoodsReceiptedBatchCodePickedQty> getBatchExpiryList()
	{
		return mBatchCodePickedList;
	}	
	
	public GoodsReceiptedPurchaseOrderHeader getPurchaseOrderHeader()
	{
		return mOrderHeader;
	}
	
	public void setExpanded(Boolean value)
	{
		mExpanded = value;	
	}

	public Boolean isExpanded()
	{
		return mExpanded;		
	}
	
	/**
	 * With per-roll auto-generation each batch entry counts as one unit whatever quantity it
	 * holds, so three generated batches of 12 give 3; otherwise batch quantities are summed, and
	 * lines without batches return the plain running quantity.
	 */
	public Double getPickedQty()
	{
		Double paidQuantity = 0d;
		
		if(RequiresBatchNumber)
		{
			if(ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled())
				paidQuantity = (double)mBatchCodePickedList.size();
			else
				for(GoodsReceiptedBatchCodePickedQty batchPickedQty : mBatchCodePickedList)
				{
					paidQuantity = paidQuantity + batchPickedQty.getPickedQty();
				}
		}
		else
		{
			paidQuantity = mNoBatchPickedQuantity;
		}
		
		return paidQuantity;
	}
	
	/**
	 * Same as getPickedQty except that in non-generated batch mode only the selected entry counts,
	 * giving 0 when no batch is selected.
	 */
	public Double getBatchPickedQty()
	{
		Double paidQuantity = 0d;
		
		if(RequiresBatchNumber)
		{
			if(ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled())
				paidQuantity = (double)mBatchCodePickedList.size();
			else
			{
				if(mSelectedBatchCode != null)
				{
					paidQuantity = mSelectedBatchCode.getPickedQty();
				}
			}
		}
		else
		{
			paidQuantity = mNoBatchPickedQuantity;
		}

		return paidQuantity;
	}	

	public Double getToPickQty()
	{
		// No clamping is done, so for example OrderQuantity 10, picked 3, previously scanned 2 and
		// damaged 1 gives 4, and over-receipt gives a negative value.
		return (OrderQuantity - getPickedQty() - PreviouslyScannedQuantity - ExceptionsDamagedGoodsQuantity - ExceptionsExpiryDateQuantity - ExceptionsIncorrectSupplyQuantity);
	}
	
	
	public Boolean getCanPickInactiveItem()
	{
		return mCanPickInactiveItem;
	}	
	
	public void setCanPickInactiveItem()
	{
		mCanPickInactiveItem = true;	
	}
	
	public String getBatchCode()
	{
		if(mSelectedBatchCode != null)
			return mSelectedBatchCode.getBatchCode();
		else
			return null;
	}
	
	/**
	 * With a selected batch the header is looked up by batch code and stock code; without one it
	 * falls back to today plus ExpiryDays, or null.
	 */
	public Calendar getExpiryDate()
	{
		if(mSelectedBatchCode != null)
		{
			return mOrderHeader.getExpiryDate(mSelectedBatchCode.getBatchCode(), Stockcode);
		}
		else
		{
			return getExpiryDaysDate();
		}
	}
	
	/**
	 * Returns the first entry whose code equals batchCode, or null when none matches.
	 */
	public GoodsReceiptedBatchCodePickedQty getBatchCodeEntry(String batchCode)
	{
		GoodsReceiptedBatchCodePickedQty batchEntry = null;
		
		for(GoodsReceiptedBatchCodePickedQty batchPickedQty : mBatchCodePickedList)
		{
			if(batchPickedQty.getBatchCode().equals(batchCode))
			{
				batchEntry = batchPickedQty;
				break;
			}
		}
		
		return batchEntry;
	}
	
	/**
	 * Returns true when the quantity was recorded, and false when a serial-tracked-in line gets a
	 * null serial or a non-generated batch line has no selected batch.
	 */
	public boolean manualPick(Double qtyPicked, String serialNumber, GoodsReceiptedPickingActivity pickingActivity)
	{
		if(isSerialTrackIn())
		{
			if(serialNumber == null)
				return false;
			else
			{
				mNoBatchPickedQuantity += qtyPicked;
				mAppData.addGoodsReceiptedStockSerial(Stockcode, serialNumber);
				addStockSerial(serialNumber);
			
				return true;
			}
		}
		else if(RequiresBatchNumber)
		{
			if(ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled())
			{
				String batchcode;
				// Next roll number is the count already received plus one, using int truncation;
				// with OrderQuantity 10 and two generated batches (toPick 8) this gives 3.
				int batchIndex = OrderQuantity.intValue() - getToPickQty().intValue() + 1;				
				
				// One batch is generated per whole unit of qtyPicked, so a quantity below 1
				// generates none yet still returns true.
				for (int i = qtyPicked.intValue(); i >  0; i--) {
					// Both numbers are zero-padded to ten digits, so POLineID 42 and index 3 give
					// "0000000042" followed by "0000000003".
					batchcode = String.format("%010d%010d",POLineID, batchIndex);
					// Creates and selects a fresh entry and registers it with the header, with no
					// expiry date.
					setBatchCodeAndExpiryDate(batchcode, null);
					if (mSelectedBatchCode != null) {
						GoodsReceiptedBatchCodePickedQty batchCodeEntry = getBatchCodeEntry(mSelectedBatchCode.getBatchCode());
						if (batchCodeEntry != null) {
							// Each generated batch holds PurchPackQuant, although getPickedQty
							// counts it as a single unit.
							batchCodeEntry.addPickedQty(PurchPackQuant);
							pickingActivity.sendPrintReceiptedBatchcodeRequest("RECEIPTING_BATCH_ITEMS_PICKED", batchcode, PurchPackQuant);

						}
					}
					// The index advances locally because getToPickQty is not re-read inside the
					// loop.
					batchIndex++;
				}

				return true;
			}
			else
			{				
				if(mSelectedBatchCode != null)
				{
					GoodsReceiptedBatchCodePickedQty batchCodeEntry = getBatchCodeEntry(mSelectedBatchCode.getBatchCode());

					if(batchCodeEntry != null)
					{
						batchCodeEntry.addPickedQty(qtyPicked);
						
						return true;
					}
				}
			}
		}
		else
		{
			mNoBatchPickedQuantity += qtyPicked;

			return true;
		}		
		
		return false;
	}
	
	/**
	 * Scan variant of manualPick that first adjusts the quantity, and in per-roll mode generates
	 * exactly one batch per scan whatever qty is passed.
	 */
	public boolean scanPick(String serialNumber, double qty, GoodsReceiptedPickingActivity pickingActivity)
	{
		double toPick = getToPickQty();
		double qtyPicked = qty;

		// A fractional remainder strictly between 0 and 1 replaces the scanned quantity, so with
		// 0.25 left a scan of 1 picks 0.25.
		if((toPick < 1) && (toPick > 0))
			qtyPicked = toPick;
		
		// A non-positive quantity, including a fully picked line, falls back to 1.
		if(qtyPicked <= 0)
			qtyPicked = 1;
		
		if(isSerialTrackIn())
		{
			if(serialNumber == null)
				return false;
			{
				mNoBatchPickedQuantity += qtyPicked;
				mAppData.addGoodsReceiptedStockSerial(Stockcode, serialNumber);
				addStockSerial(serialNumber);
			
				return true;
			}
		}
		else if(RequiresBatchNumber)
		{
			if(ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled())
			{
				String batchcode;
				// Same roll numbering as manualPick, computed before this scan's batch is added.
				int batchIndex = OrderQuantity.intValue() - getToPickQty().intValue() + 1;				
				
				batchcode = String.format("%010d%010d",POLineID, batchIndex);
				setBatchCodeAndExpiryDate(batchcode, null);
				if (mSelectedBatchCode != null) {
					GoodsReceiptedBatchCodePickedQty batchCodeEntry = getBatchCodeEntry(mSelectedBatchCode.getBatchCode());
					if (batchCodeEntry != null) {
						batchCodeEntry.addPickedQty(PurchPackQuant);
						pickingActivity.sendPrintReceiptedBatchcodeRequest("RECEIPTING_BATCH_ITEMS_PICKED", batchcode, PurchPackQuant);
						return true;

					}
				}			}
			else
			{				
			
				if(mSelectedBatchCode != null)
				{
					GoodsReceiptedBatchCodePickedQty batchCodeEntry = getBatchCodeEntry(mSelectedBatchCode.getBatchCode());
					
					if(batchCodeEntry != null)
					{
						batchCodeEntry.addPickedQty(qtyPicked);

						return true;
					}
				}
			}
		}
		else
		{
			mNoBatchPickedQuantity += qtyPicked;

			return true;
		}		
		
		return false;
	}
	
	public void resetBatchCode()
	{
		mSelectedBatchCode = null;
	}
	
	public void resetExceptions()
	{
		ExceptionsDamagedGoodsQuantity = 0d;
		ExceptionsExpiryDateQuantity = 0d;
		ExceptionsIncorrectSupplyQuantity = 0d;
	}
	
	/**
	 * Clears all picked batches and the running quantity but leaves serial numbers and exception
	 * quantities in place, then reselects any preset batch.
	 */
	public void resetItem()
	{
		mSelectedBatchCode = null;
		mBatchCodePickedList.clear();
		mNoBatchPickedQuantity = 0d;
		
		initializeBatchInfo();
	}

	/**
	 * Orders lines by BinLocation, placing a line with a null bin after the others.
	 */
	@Override
	public int compareTo(GoodsReceiptedPurchaseOrderLine o) 
	{		
		if(BinLocation == null)
			return 1;
		
		if(o.BinLocation == null)
			return -1;

		return BinLocation.compareTo(o.BinLocation);
	}

	/**
	 * A null code is ignored; otherwise the header is updated first, then the matching entry is
	 * selected or a new zero-quantity entry is appended and selected.
	 */
	public void setBatchCodeAndExpiryDate(String batchCode, Calendar expiryDate)
	{
		if(batchCode == null)
			return;
		
		mOrderHeader.setBatchCodeAndExpiryDate(batchCode, Stockcode, expiryDate);
		
		boolean batchFound = false;		
		
		for(GoodsReceiptedBatchCodePickedQty batchPickedQty : mBatchCodePickedList)
		{
			if(batchPickedQty.getBatchCode().equals(batchCode))
			{
				mSelectedBatchCode = batchPickedQty;
				batchFound = true;
				break;
			}			
		}
		
		if(!batchFound)
		{
			GoodsReceiptedBatchCodePickedQty newEntry = new GoodsReceiptedBatchCodePickedQty(batchCode, 0d);
			mBatchCodePickedList.add(newEntry);
			mSelectedBatchCode = newEntry;
		}
	}
	
	/**
	 * Preselects Batchcode only when it is non-empty, passing BatchExpiry as a Calendar when
	 * present, and without an expiry only if the line does not require one.
	 */
	private void initializeBatchInfo()
	{
		if(Batchcode != null && Batchcode.length() > 0)
		{
			if(BatchExpiry != null)
			{
				Calendar calBatchExpiry = Calendar.getInstance();			
				calBatchExpiry.setTime(BatchExpiry);
				
				setBatchCodeAndExpiryDate(Batchcode, calBatchExpiry);
			}
			else if(!RequiresExpiryDate)			
				setBatchCodeAndExpiryDate(Batchcode, null);
		}		
	}
	
	public String getDescription()
	{
		// Uses the alternate description only when the setting is on and it is non-empty, and
		// otherwise ItemDescription, or "" when that is null.
		if(ApplicationSettings.Instance().getDisplayAlternateDescription() && ItemDescription2 != null && ItemDescription2.length() > 0)
			return ItemDescription2;
		else if(ItemDescription != null)
			return ItemDescription;
		else
			return "";	
	}
	
	/**
	 * A batch marker takes precedence over serial markers; [S] means tracked in and out, [Si] in
	 * only and [So] out only.
	 */
	public String getDescriptionWithDecals()
	{
		String description = getDescription();
		
		if(RequiresBatchNumber)
		{				
			description = description + " [B]";
		}
		else if(isSerialTrackIn() || isSerialTrackOut())
		{
			if(isSerialTrackIn() && isSerialTrackOut())
				description = description + " [S]";
			else if(isSerialTrackIn())
				description = description + " [Si]";				
			else if(isSerialTrackOut())
				description = description + " [So]";			
		}
		
		return description;
	}
	
	/**
	 * Like getDescriptionWithDecals but lists the picked batch codes or '#'-prefixed new serials;
	 * a serial line with no serials yet shows " []" because NewSerialNumbers is set in initialise.
	 */
	public String getDescriptionWithDecalsExpandBatchSerials()
	{
		String description = getDescription();
		
		if(RequiresBatchNumber)
		{				
			if(mBatchCodePickedList != null && mBatchCodePickedList.size() > 0) 		
			{
				description = description  + " [";

				boolean firstEntry = true;

				for(GoodsReceiptedBatchCodePickedQty batchPickedQty : mBatchCodePickedList)
				{
					if(!firstEntry)
						description = description  + ", ";

					description = description  + batchPickedQty.getBatchCode();			

					firstEntry = false;
				}
					
				description = description  + "]";
			}
			else
				description = description + " [B]";
		}
		else if(isSerialTrackIn() || isSerialTrackOut())
		{
			if(NewSerialNumbers != null)
			{					
				description = description  + " [";

				boolean firstEntry = true;

				for(String newSerialNumber : NewSerialNumbers)
				{
					if(!firstEntry)
						description = description  + ", ";

					description = description  + "#" + newSerialNumber;			

					firstEntry = false;
				}
					
				description = description  + "]";
			}
			else
			{
				if(isSerialTrackIn() && isSerialTrackOut())
					description = description + " [S]";
				else if(isSerialTrackIn())
					description = description + " [Si]";
				else if(isSerialTrackOut())
					description = description + " [So]";				
			}
		}
		
		return description;
	}	
	
	/**
	 * Matches case-insensitively against the seven barcode slots; barcode itself must be non-null.
	 */
	public boolean isBarcode(String barcode)
	{		
		if(      (Barcode1 != null && barcode.equalsIgnoreCase(Barcode1))
			|| (Barcode2 != null && barcode.equalsIgnoreCase(Barcode2))
			|| (Barcode3 != null && barcode.equalsIgnoreCase(Barcode3))
			|| (Barcode4 != null && barcode.equalsIgnoreCase(Barcode4))
			|| (Barcode5 != null && barcode.equalsIgnoreCase(Barcode5))
			|| (Barcode6 != null && barcode.equalsIgnoreCase(Barcode6))
			|| (Barcode7 != null && barcode.equalsIgnoreCase(Barcode7)))
			return true;
		else
			return false;		
	}
	
	/**
	 * Matches case-sensitively and the first matching slot wins; a slot quantity of -1, no match,
	 * or disabled custom quantities all give 1.
	 */
	public double getQuantityToPickFromBarcode(String barcode)
	{		
		double quantityToPickFromBarcode = 1d;		
		
		if(ConfigSettingsManager.getInstance().isScanPickCustomQtysEnabled())
		{
			if((Barcode1 != null) && Barcode1.equals(barcode))
				quantityToPickFromBarcode = Barcode1Qty != -1 ? Barcode1Qty : 1d;
			else if((Barcode2 != null) && Barcode2.equals(barcode))			
				quantityToPickFromBarcode = Barcode2Qty != -1 ? Barcode2Qty : 1d;
			else if((Barcode3 != null) && Barcode3.equals(barcode))			
				quantityToPickFromBarcode = Barcode3Qty != -1 ? Barcode3Qty : 1d;
			else if((Barcode4 != null) && Barcode4.equals(barcode))			
				quantityToPickFromBarcode = Barcode4Qty != -1 ? Barcode4Qty : 1d;
			else if((Barcode5 != null) && Barcode5.equals(barcode))			
				quantityToPickFromBarcode = Barcode5Qty != -1 ? Barcode5Qty : 1d;
			else if((Barcode6 != null) && Barcode6.equals(barcode))			
				quantityToPickFromBarcode = Barcode6Qty != -1 ? Barcode6Qty : 1d;
			else if((Barcode7 != null) && Barcode7.equals(barcode))			
				quantityToPickFromBarcode = Barcode7Qty != -1 ? Barcode7Qty : 1d;	
		}
		
		return quantityToPickFromBarcode;		
	}		

	public boolean isSerialTracked()
	{
		// Any positive tracking type counts as tracked.
		return (SerialTrackingType > 0);
	}
	
	public boolean isSerialTrackIn()
	{
		// Together with isSerialTrackOut, types 1 and 4 give [S], types 2 and 5 give [Si], and
		// types 3 and 6 give [So].
		return (SerialTrackingType == 1 || SerialTrackingType == 2 || SerialTrackingType == 4 || SerialTrackingType == 5);
	}

	public boolean isSerialTrackInternal()
	{
		return (SerialTrackingType == 1 || SerialTrackingType == 2 || SerialTrackingType == 6 || SerialTrackingType == 7);
	}	
	
	public boolean isSerialTrackOut()
	{
		return (SerialTrackingType == 1 || SerialTrackingType == 3 || SerialTrackingType == 4 || SerialTrackingType == 6);
	}

	/**
	 * Parses Pack as a number; an empty, unparsable or zero value gives 1.
	 */
	public double getHitechPackSize()
	{		
		double packSize = 1;

    	if(Pack != null && Pack.length() > 0)
    		try
    		{		
    			packSize =  Double.parseDouble(Pack);

    			if(packSize == 0)
    				packSize = 1;
    		}
    		catch (Exception ex) 
    		{
			}		
		
		return packSize;
	}

	public String getFormattedHitechCartonQuantity()
	{	
		// Cartons are quantity times pack size over AmountPerUnit, so 24 ordered with Pack "6" and
		// AmountPerUnit 12 gives 12; this is double division, so AmountPerUnit 0 yields Infinity
		// or NaN rather than an exception.
		double value = ((OrderQuantity * getHitechPackSize()) / AmountPerUnit);		
		
		return getFormattedValue(value);
	}
	
	public String getFormattedHitechCartonToPick()
	{	
		double value = ((getToPickQty() * getHitechPackSize()) / AmountPerUnit);		
		
		return getFormattedValue(value);
	}	

	public String getFormattedHitechCartonPicked()
	{	
		double value = ((getPickedQty() * getHitechPackSize()) / AmountPerUnit);		
		
		return getFormattedValue(value);
	}
	
	public String getFormattedValue(double value)
	{		
		return as.getDecimalFormat().format(value);
	}

	/**
	 * Returns today plus ExpiryDays only when an expiry is required and the day count is positive,
	 * and otherwise null.
	 */
	public Calendar getExpiryDaysDate()
	{
		Calendar expDate = null;
		
		if(RequiresExpiryDate && ExpiryDays > 0)
		{
			expDate = Calendar.getInstance();
			expDate.add(Calendar.DAY_OF_MONTH, ExpiryDays);
		}			
		
		return expDate;
	}

}
