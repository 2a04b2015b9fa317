/*
 * Delivers configuration data: config settings, locations, container types, printers and print
 * events, plus two decimal display depths, a license approval flag for each module and a day count
 * until the next license expires.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.ConfigSetting;
import verdant.blueechidna.prototype.DataModels.ContainerType;
import verdant.blueechidna.prototype.DataModels.Location;
import verdant.blueechidna.prototype.DataModels.LocationPrinter;
import verdant.blueechidna.prototype.DataModels.PrintEvent;

public class ConfigSettingsResponseDataModel extends BaseResponseDataModel {

	/**
	 * Two separate display depths, the second named Billomat, used as given.
	 */
	public int DecimalDisplayDepth;
	public int DecimalDisplayDepthBillomat;
	public ArrayList<ConfigSetting> ConfigSettings;
	public ArrayList<Location> Locations;
	public ArrayList<ContainerType> ContainerTypes;
	public ArrayList<LocationPrinter> Printers;
	public ArrayList<PrintEvent> PrintEvents;
	/**
	 * One flag per module; CheckExpiryResponse has a like-named licence count for each of these
	 * flags.
	 */
	public boolean PickingLicenseApproved;
	public boolean StocktakeLicenseApproved;
	public boolean GoodsReceiptedLicenseApproved;
	public boolean PurchaseLicenseApproved;
	public boolean DeliverySignOffLicenseApproved;
	public boolean MultibinLicenseApproved;
	public boolean WorkOrdersLicenseApproved;
	public boolean JobsLicenseApproved;
	public boolean DATransferRequestLicenseApproved;
	public boolean ScanPackLicenseApproved;
	public boolean SalesOrderTransferLicenseApproved;
	public int NumDaysBeforeNextLicenseExpires;
}
