/*
 * Holds the app's downloaded configuration in one shared object and turns raw name/value settings
 * into typed answers for the rest of the code. Callers load data through refreshSettings,
 * setLocations, setContainerTypes, setLocationPrinters, setPrintEvents and setOnlineLicenses;
 * before those run, the lookups see empty collections. Most getters go through getSettingValue,
 * which scans the settings list ignoring case and yields an empty string for a missing name, so
 * each getter's fallback branch decides its default. Flags are mostly true only for the exact text
 * "1", while numeric settings are parsed with a fixed default when parsing fails. The license
 * approval flags and the days-to-expiry count are plain fields that callers set and read; no
 * setting is consulted for them.
 */
package verdant.blueechidna.prototype;

import android.os.Environment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.ConfigSetting;
import verdant.blueechidna.prototype.DataModels.ContainerType;
import verdant.blueechidna.prototype.DataModels.Location;
import verdant.blueechidna.prototype.DataModels.LocationPrinter;
import verdant.blueechidna.prototype.DataModels.PrintEvent;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;

public class ConfigSettingsManager {

    /**
     * Created lazily by getInstance and then kept, so every caller reads and writes the same lists
     * and flags.
     */
    private static ConfigSettingsManager instance;

    /**
     * Keys of the map stored by setOnlineLicenses; this class only keeps that map and never reads
     * its Integer values itself.
     */
    public enum OnlineLicense {
        Picking,
        Stocktake,
        Purchase,
        GoodsReceipted,
        DeliverySignoff,
        Multibin,
        WorksOrders,
        Jobs,
        DATransferRequest,
        ScanPack,
        SOTransfer
    }

    /**
     * Returned by getLicensingType, which picks Online only when ENABLE_ONLINE_LICENSING holds
     * exactly "1".
     */
    public enum LicensingType {
        Local,
        Online
    }
    
    /**
     * Each constant below is the setting name passed to getSettingValue. The lookup upper-cases
     * both sides, so only the letters of the string value matter. Where a field name and its
     * string differ, the string is what gets matched.
     */
    private String PICKING_LICENSE_KEY = "PICKING_LICENSE_KEY";
	private String PICKING_TOPICK_DISPLAY_MODE = "PICKING_TOPICK_DISPLAY_MODE";
    private String PICKING_HIDE_ORDER_SIZE = "PICKING_HIDE_ORDER_SIZE";
    private String PICKING_AUTO_ALLOCATE_NEXT_ORDER = "PICKING_AUTO_ALLOCATE_NEXT_ORDER";
    private String PICKING_DISABLE_CHECKING = "PICKING_DISABLE_CHECKING";
	private String PICKING_DISABLE_TROLLEY_SCREEN = "PICKING_DISABLE_TROLLEY_SCREEN";
	private String PICKING_DISABLE_SKIDS_SCREEN = "PICKING_DISABLE_SKIDS_SCREEN";
	private final String PICKING_ALLOW_KIT_SUBSTITUTION = "PICKING_ALLOW_KIT_SUBSTITUTION";
    private final String PICKING_DISABLE_SUBSTITUTIONS = "PICKING_DISABLE_SUBSTITUTIONS";
    private String ENABLE_SALES_ORDER_LINES_NOTES = "ENABLE_SALES_ORDER_LINES_NOTES";
    private String PICKING_CUSTOM_FIELD_1 = "PICKING_CUSTOM_FIELD_1";
    private String PICKING_CUSTOM_FIELD_2 = "PICKING_CUSTOM_FIELD_2";
    private String PICKING_CUSTOM_FIELD_3 = "PICKING_CUSTOM_FIELD_3";
    private String AERO_PACKING_CUSTOM_FIELD_1 = "AERO_PACKING_CUSTOM_FIELD_1";
	private String PICKING_AVAILABLE_ORDERS_CUSTOM_FIELD = "PICKING_AVAILABLE_ORDERS_CUSTOM_FIELD";
    private String PICKING_DISPLAY_LINE_NARRATIVES = "PICKING_DISPLAY_LINE_NARRATIVES";
    private String PICKING_DISPLAY_ORDER_NARRATIVE = "PICKING_DISPLAY_ORDER_NARRATIVE";
    private String PICKING_SUMMARY_DISPLAY_ORDER_NARRATIVE = "PICKING_SUMMARY_DISPLAY_ORDER_NARRATIVE";
    private String PICKING_ENABLE_NOT_DELIVERED = "PICKING_ENABLE_NOT_DELIVERED";
	private String PICKING_FILTER_DUE_DATE_AND_RUN_NUMBER = "PICKING_FILTER_DUE_DATE_AND_RUN_NUMBER";
    private String PICKING_ADD_ITEMS_TO_SALES_ORDER = "PICKING_ADD_ITEMS_TO_SALES_ORDER";
    private String PICKING_HIDE_BIN_FIELD = "PICKING_HIDE_BIN_FIELD";
    /**
     * The string here puts ENABLE first, unlike the field name, and that string is the name
     * matched at lookup.
     */
    private final String PICKING_ENABLE_SUBMIT_LOCATION_FOR_INVOICE = "ENABLE_PICKING_SUBMIT_LOCATION_FOR_INVOICE";
	private final String ENABLE_NUMBER_PICKER_HUNDREDS = "ENABLE_NUMBER_PICKER_HUNDREDS";
	private final String COURIER_FOR_PICKING_ENABLED = "COURIER_FOR_PICKING_ENABLED";
	private final String COURIER_SERVICE_FOR_PICKING_ENABLED = "COURIER_SERVICE_FOR_PICKING_ENABLED";
	private final String FREIGHT_FOR_PICKING_ENABLED = "FREIGHT_FOR_PICKING_ENABLED";
	private final String FREIGHT_FOR_PICKING_USER_ROLE = "FREIGHT_FOR_PICKING_USER_ROLE";
	private final String SHOW_FREIGHT_RULE_ENABLED = "SHOW_FREIGHT_RULE_ENABLED";
	private final String PICKING_SHOW_FREIGHT_MULTIPLIER = "PICKING_SHOW_FREIGHT_MULTIPLIER";
	/**
	 * Read by two getters as a three-state value: "1" or "2" turns the con note on, and any value
	 * other than "0" or "1" also marks it optional.
	 */
	private final String CON_NOTE_FOR_PICKING_ENABLED = "CON_NOTE_FOR_PICKING_ENABLED";
	private final String NETWEIGHT_FOR_PICKING_ENABLED = "NETWEIGHT_FOR_PICKING_ENABLED";
	/**
	 * Parsed as an int by getPickingWheelMode, with -1 when the value is absent or not a number.
	 */
	private final String PICKING_WHEEL_MODE = "PICKING_WHEEL_MODE";
	private final String ENABLE_FILTER_PICKING_ORDERS_BY_TYPE = "ENABLE_FILTER_PICKING_ORDERS_BY_TYPE";
	private final String ENABLE_HIDE_LOW_QUANTITY_PICKING_BINS = "ENABLE_HIDE_LOW_QUANTITY_PICKING_BINS";
	/**
	 * Parsed by getExpiryWarningDays, which falls back to 14 days when the value is absent or not
	 * a number.
	 */
	private final String EXPIRY_WARNING_DAYS = "EXPIRY_WARNING_DAYS";
	private final String ENABLE_PICKING_SUMMARY_EXTRA_FIELD_WEIGHT = "ENABLE_PICKING_SUMMARY_EXTRA_FIELD_WEIGHT";
	private final String ENABLE_PICKING_SUMMARY_EXTRA_FIELD_CARTONS = "ENABLE_PICKING_SUMMARY_EXTRA_FIELD_CARTONS";
	private final String ENABLE_PICKING_SUMMARY_EXTRA_FIELD_PALLETS = "ENABLE_PICKING_SUMMARY_EXTRA_FIELD_PALLETS";
	private final String ENABLE_PICKING_SUMMARY_EXTRA_FIELD_CUBE = "ENABLE_PICKING_SUMMARY_EXTRA_FIELD_CUBE";
	private final String PICKING_SHOW_ORDER_NOTE_ON_SUMMARY_TAB = "PICKING_SHOW_ORDER_NOTE_ON_SUMMARY_TAB";
	private final String SALES_ORDERS_FILTER1_LABEL = "SALES_ORDERS_FILTER1_LABEL";
	private final String SALES_ORDERS_FILTER2_LABEL = "SALES_ORDERS_FILTER2_LABEL";
	private final String SALES_ORDERS_FILTER3_LABEL = "SALES_ORDERS_FILTER3_LABEL";
	private final String ENABLE_OVERSCAN_RECEIPTING = "ENABLE_OVERSCAN_RECEIPTING";
	private final String ENABLE_CHECKING_PROGRESS_CHECKBOX = "ENABLE_CHECKING_PROGRESS_CHECKBOX";
	private final String ENABLE_PICKING_SHIP_VIA_ADDRESS = "ENABLE_PICKING_SHIP_VIA_ADDRESS";
	private final String PICKING_TROLLEYS_CUSTOM_NAME = "PICKING_TROLLEYS_CUSTOM_NAME";
	private final String PICKING_CARTONS_CUSTOM_NAME = "PICKING_CARTONS_CUSTOM_NAME";
	private final String PICKING_PALLETS_CUSTOM_NAME = "PICKING_PALLETS_CUSTOM_NAME";
	private final String PICKING_SKIDS_CUSTOM_NAME = "PICKING_SKIDS_CUSTOM_NAME";
	/**
	 * Only the exact value "2" makes its getter return true; "1" leaves it false.
	 */
	private final String ENABLE_CUSTOM_SCAN_PACK = "ENABLE_CUSTOM_SCAN_PACK";
	private final String ENABLE_ORDER_MINQUANTITY_WARNING = "ENABLE_ORDER_MINQUANTITY_WARNING";
	private final String ENABLE_CUSTOM_PICK_QTY_1 = "ENABLE_CUSTOM_PICK_QTY_1";
	private final String JUICE_PRODUCTS_LABEL = "JUICE_PRODUCTS_LABEL";
	private final String PICKING_OUT_OF_STOCK_TITLE = "PICKING_OUT_OF_STOCK_TITLE";
	private final String ENFORCE_PICKING_OLDEST_BATCH = "ENFORCE_PICKING_OLDEST_BATCH";
	private final String PICKING_BLENDED_CARRIER_ENABLED = "PICKING_BLENDED_CARRIER_ENABLED";
	private final String PICKING_BLENDED_COURIER_ENABLED = "PICKING_BLENDED_COURIER_ENABLED";
	/**
	 * The carrier type defaults to 1 and the courier type on the next line defaults to 2 when
	 * either cannot be parsed.
	 */
	private final String PICKING_BLENDED_CARRIER_TYPE = "PICKING_BLENDED_CARRIER_TYPE";
	private final String PICKING_BLENDED_COURIER_TYPE = "PICKING_BLENDED_COURIER_TYPE";
	private final String PICKING_NOTES_EDIT_TEXT = "PICKING_NOTES_EDIT_TEXT";
	private final String POD_NOTES_EDIT_TEXT = "POD_NOTES_EDIT_TEXT";
	private final String ENABLE_PICK_ALL = "ENABLE_PICK_ALL";
	private final String PICKING_ASSET_TAG = "PICKING_ASSET_TAG";
	private final String DA_TRANSFER_ALLOW_OVER_PICKING = "DA_TRANSFER_ALLOW_OVER_PICKING";
	private final String DA_SUMMARY_NOTES_ENABLED = "DA_SUMMARY_NOTES_ENABLED";
	private final String PICKING_ENABLE_NOTIFY_OFFICE = "PICKING_ENABLE_NOTIFY_OFFICE";
	private final String PICKING_ALLOW_ORDER_QTY_CHANGE = "PICKING_ALLOW_ORDER_QTY_CHANGE";
	private final String PICKING_ALLOW_KIT_COMPONENT_OUT_OF_STOCK = "PICKING_ALLOW_KIT_COMPONENT_OUT_OF_STOCK";
	private final String PICKING_MULTIBIN_DISABLE_SORT_ON_BIN_SELECT = "PICKING_MULTIBIN_DISABLE_SORT_ON_BIN_SELECT";
	private final String PICKING_SORT_BY_EXO_BATCHCODE = "PICKING_SORT_BY_EXO_BATCHCODE";
	private final String PICKING_DONT_CLOSE_SERIAL_ON_SCAN = "PICKING_DONT_CLOSE_SERIAL_ON_SCAN";
	private final String PICKING_ENFORCE_NETWEIGHT_FILLED = "PICKING_ENFORCE_NETWEIGHT_FILLED";
	private final String CUSTOM_PRINT_SHOP_ENABLED = "CUSTOM_PRINT_SHOP_ENABLED";
	private final String PICKING_ENFORCE_DEFAULT_BIN_FIRST = "PICKING_ENFORCE_DEFAULT_BIN_FIRST";
	private final String DAMAGED_STOCK_ENABLED = "DAMAGED_STOCK_ENABLED";
	private final String ONLY_SHOW_FILTERS_WITH_ORDERS = "ONLY_SHOW_FILTERS_WITH_ORDERS";
	private final String WAVE_PICKING_UPDATE_DEFAULT_BIN_ENABLED = "WAVE_PICKING_UPDATE_DEFAULT_BIN_ENABLED";
	private final String PICKING_MOQ_ENABLED = "PICKING_MOQ_ENABLED";
	private final String PICKING_SUMMARY_HIDE_SALES_PERSON = "PICKING_SUMMARY_HIDE_SALES_PERSON";
	private final String PICKING_CUSTOMER_ALERT_MSG_ENABLED = "PICKING_CUSTOMER_ALERT_MSG_ENABLED";
	private final String PICKING_AVAILABLE_ORDERS_CUSTOMER_ADDRESS_ENABLED = "PICKING_AVAILABLE_ORDERS_CUSTOMER_ADDRESS_ENABLED";
	private final String PICKING_AVAILABLE_ORDERS_NITRO_CUSTOM = "PICKING_AVAILABLE_ORDERS_NITRO_CUSTOM";
	private final String PICKING_AVAILABLE_ORDERS_ONE_ORDER_PER_PICKER = "PICKING_AVAILABLE_ORDERS_ONE_ORDER_PER_PICKER";
	private final String SEND_ORDER_BACK_TO_OFFICE_REASON_DISABLED = "SEND_ORDER_BACK_TO_OFFICE_REASON_DISABLED";
	private final String CUSTOM_MODULE_NAME_PICKING = "CUSTOM_MODULE_NAME_PICKING";
    private final String CUSTOM_SALES_ORDERS_FIELD_NAME_PICKER = "CUSTOM_SALES_ORDERS_FIELD_NAME_PICKER";
    private final String CUSTOM_MODULE_NAME_PICKING_TO_PICK = "CUSTOM_MODULE_NAME_PICKING_TO_PICK";
	private final String CUSTOM_MODULE_NAME_PICKING_PICKED = "CUSTOM_MODULE_NAME_PICKING_PICKED";
	
	private String STOCKTAKE_LICENSE_KEY = "STOCKTAKE_LICENSE_KEY";
    private final String STOCKTAKE_SHOW_NOTES = "STOCKTAKE_SHOW_NOTES";
	private final String STOCKTAKE_LIMIT_NOTES_LINES = "STOCKTAKE_LIMIT_NOTES_LINES";
	private final String ROLLING_STOCKTAKE_CHECK_ALL_BEFORE_UPLOAD = "ROLLING_STOCKTAKE_CHECK_ALL_BEFORE_UPLOAD";
	private final String SYSTEM_STOCKTAKE_CHECK_ALL_BEFORE_UPLOAD = "SYSTEM_STOCKTAKE_CHECK_ALL_BEFORE_UPLOAD";
	private final String STOCK_IMAGE_FOLDER = "STOCK_IMAGE_FOLDER";
	private final String ENFORCE_SCAN_PICK = "ENFORCE_SCAN_PICK";
	private final String ENFORCE_SCAN_PICK_FIRST_TIME = "ENFORCE_SCAN_PICK_FIRST_TIME";
	private final String ENABLE_DEBUG_FEATURES = "ENABLE_DEBUG_FEATURES";
	/**
	 * Shared by two getters: "1" turns on short-picked codes and "2" turns on the backorder
	 * prompt, so at most one of them is true at a time.
	 */
	private final String ENABLE_SHORTPICKED_CODES = "ENABLE_SHORTPICKED_CODES";
	private final String ENABLE_MULTIBIN = "ENABLE_MULTIBIN";
	/**
	 * Parsed by getServerResponseTimeout with a default of 10.
	 */
	private final String SERVER_RESPONSE_TIMEOUT = "SERVER_RESPONSE_TIMEOUT";
	private final String MULTIBIN_LAST_STOCKTAKE_EXPIRY = "MULTIBIN_LAST_STOCKTAKE_EXPIRY";
	private final String DISABLE_PICK_CONFIRMATION = "DISABLE_PICK_CONFIRMATION";
	private final String SINGLE_ITEM_STOCKTAKE_EXO_UPDATE_ANYTIME = "SINGLE_ITEM_STOCKTAKE_EXO_UPDATE_ANYTIME";
	private final String ENABLE_SYSTEM_STOCKTAKE_ADDITIVE = "ENABLE_SYSTEM_STOCKTAKE_ADDITIVE";
	private final String SINGLE_ITEM_STOCKTAKE_PROMPT_UPDATE = "SINGLE_ITEM_STOCKTAKE_PROMPT_UPDATE";
	private final String STOCKTAKE_FINALIZE_HIDDEN = "STOCKTAKE_FINALIZE_HIDDEN";
	private final String STOCKTAKE_DISABLE_EXO_ADJUST = "STOCKTAKE_DISABLE_EXO_ADJUST";
	private final String ENABLE_NEW_EXCEPTIONS = "ENABLE_NEW_EXCEPTIONS";
	private final String STOCKTAKE_ADDITIVE_FROM_ZERO = "STOCKTAKE_ADDITIVE_FROM_ZERO";
	private final String STOCKTAKE_CUSTOM_FIELD = "STOCKTAKE_CUSTOM_FIELD";
	private final String STOCKTAKE_WEB_MULTIPLIER_ENABLED = "STOCKTAKE_WEB_MULTIPLIER_ENABLED";
	private final String STOCK_TRANSFER_REPLENISH_ENABLED = "STOCK_TRANSFER_REPLENISH_ENABLED";

	/**
	 * The field name says PURCHASE_ORDERING, but the name matched in the settings is
	 * PURCHASE_LICENSE_KEY.
	 */
	private String PURCHASE_ORDERING_LICENSE_KEY = "PURCHASE_LICENSE_KEY";
    private String GOODSRECEIPTED_LICENSE_KEY = "GOODSRECEIPTED_LICENSE_KEY";

	private String ENABLE_MULTIPLE_SERIAL_NUMBER_SCANNING = "ENABLE_MULTIPLE_SERIAL_NUMBER_SCANNING";
	private String ENABLE_CLARITY_BARCODES = "ENABLE_CLARITY_BARCODES";
	private String BARCODE1_FRIENDLY_NAME = "BARCODE1_FRIENDLY_NAME";
	private String BARCODE2_FRIENDLY_NAME = "BARCODE2_FRIENDLY_NAME";
	private String BARCODE3_FRIENDLY_NAME = "BARCODE3_FRIENDLY_NAME";
	private String RECEIPTING_DISABLE_EXO_SHIPMENTS = "RECEIPTING_DISABLE_EXO_SHIPMENTS";
	private String RECEIPTING_ENABLE_AUTO_BATCHCODE_PER_ROLL = "RECEIPTING_ENABLE_AUTO_BATCHCODE_PER_ROLL";
	private String RECEIPTING_IWG_NEW_OR_APPEND_DIALOG = "RECEIPTING_IWG_NEW_OR_APPEND_DIALOG";
	private String GOODS_RECEIPTING_ENABLE_PICK_ALL = "GOODS_RECEIPTING_ENABLE_PICK_ALL";
	private String GOODS_RECEIPTING_CUSTOM_FIELD_1 = "GOODS_RECEIPTING_CUSTOM_FIELD_1";
	private String GOODS_RECEIPTING_CUSTOM_FIELD_2 = "GOODS_RECEIPTING_CUSTOM_FIELD_2";
	private String GOODS_RECEIPTING_CUSTOM_FIELD_3 = "GOODS_RECEIPTING_CUSTOM_FIELD_3";
	private String GOODS_RECEIPTING_CUSTOM_FIELD_4 = "GOODS_RECEIPTING_CUSTOM_FIELD_4";

	/**
	 * Parsed by getReceiptingProductCheckDays, giving 0 when it is absent or not a number.
	 */
	private String GOODS_RECEIPTING_PRODUCT_CHECK_DAYS = "GOODS_RECEIPTING_PRODUCT_CHECK_DAYS";
	private String GOODS_RECEIPTING_SUMMARY_NOTES_ENABLED = "GOODS_RECEIPTING_SUMMARY_NOTES_ENABLED";
	
	private String DELIVERY_SIGN_OFF_LICENSE_KEY = "DELIVERY_SIGN_OFF_LICENSE_KEY";
    private String DELIVERY_SIGNOFF_ENTER_QTY = "DELIVERY_SIGNOFF_ENTER_QTY";

    /**
     * Mapped by getProofOfDeliveryMode: "0" and "1" select a mode, and anything else selects
     * UNKNOWN.
     */
    private String PROOF_OF_DELIVERY_MODE = "PROOF_OF_DELIVERY_MODE";

	private String WORKS_ORDERS_CUSTOM_FIELD_1 = "WORKS_ORDERS_CUSTOM_FIELD_1";
	private String WORKS_ORDERS_CUSTOM_FIELD_2 = "WORKS_ORDERS_CUSTOM_FIELD_2";
	private String WORKS_ORDERS_ALLOW_OVER_PICKING = "WORKS_ORDERS_ALLOW_OVER_PICKING";
	private String WORKS_ORDER_SHOW_PRODUCT_IMAGE = "WORKS_ORDER_SHOW_PRODUCT_IMAGE";
	private String WORKS_ORDER_PRINT_NOTES_FIELD_ENABLED = "WORKS_ORDER_PRINT_NOTES_FIELD_ENABLED";

	private String NON_MULTIBIN_STOCK_TRANSFER_ALLOW_NEGATIVE = "NON_MULTIBIN_STOCK_TRANSFER_ALLOW_NEGATIVE";
	private String ENABLE_SELECT_TO_BIN_ON_CROSS_LOC_TRANSFER = "ENABLE_SELECT_TO_BIN_ON_CROSS_LOC_TRANSFER";
	private String MULTIBIN_STOCK_TRANSFER_REASON_ENABLED = "MULTIBIN_STOCK_TRANSFER_REASON_ENABLED";

	private String STOCKCODE_CHECK_ENABLED = "STOCKCODE_CHECK_ENABLED";
	private String STOCKCODE_CHECK_EMAIL = "STOCKCODE_CHECK_EMAIL";
	private String ENABLE_STOCK_ENQUIRY_SET_BIN_LOC = "ENABLE_STOCK_ENQUIRY_SET_BIN_LOC";

	private String BARCODE_2D_ENABLED = "BARCODE_2D_ENABLED";

	/**
	 * The string BULKAREA does not follow the field name; it is the name matched, and it is also
	 * the fallback for the works-orders putaway bin.
	 */
	private final String BULK_AREA_BIN_LABEL = "BULKAREA";
	private String WORKS_ORDERS_PUTAWAY_DEFAULT_BIN = "WORKS_ORDERS_PUTAWAY_DEFAULT_BIN";

	private final String ENABLE_STOCK_ITEM_DECIMAL_OPTION = "ENABLE_STOCK_ITEM_DECIMAL_OPTION";

	private final String ENABLE_FAST_PICK = "ENABLE_FAST_PICK";
	private final String ENABLE_BONUS_ITEM_OOS = "ENABLE_BONUS_ITEM_OOS";
	private final String ENABLE_SCAN_PICK_CUSTOM_QTYS = "ENABLE_SCAN_PICK_CUSTOM_QTYS";
	private final String ENABLE_STOCK_IMAGES_ON_SERVER = "ENABLE_STOCK_IMAGES_ON_SERVER";
	private final String SHOW_STOCK_IMAGES = "SHOW_STOCK_IMAGES";
	private final String JUICE_PRODUCTS_HINT = "JUICE_PRODUCTS_HINT";

	/**
	 * Chooses between the two LicensingType values; see getLicensingType.
	 */
	private final String ENABLE_ONLINE_LICENSING = "ENABLE_ONLINE_LICENSING";

	private final String SCAN_PACK_SERVICE_DROPDOWN_ENABLED = "SCAN_PACK_SERVICE_DROPDOWN_ENABLED";
	private final String SCAN_PACK_PRINTER_DROPDOWN_ENABLED = "SCAN_PACK_PRINTER_DROPDOWN_ENABLED";
	private final String BLENDED_PICKING_PRINTER_DROPDOWN_ENABLED = "BLENDED_PICKING_PRINTER_DROPDOWN_ENABLED";
	private final String SCAN_PACK_FILTER_ORDERS_BY_USER_ENABLED = "SCAN_PACK_FILTER_ORDERS_BY_USER_ENABLED";

	private final String IH_JOB_ENABLED = "IH_JOB_ENABLED";

	private final String PICKING_SUMMARY_SPARES_ENABLED = "PICKING_SUMMARY_SPARES_ENABLED";

	/**
	 * Each approval flag starts false and changes only through its setter; nothing in this class
	 * compares the license key settings with these flags.
	 */
	private boolean PickingLicenseApproved = false;
	private boolean StocktakeLicenseApproved = false;
	private boolean PurchaseLicenseApproved = false;
    private boolean GoodsReceiptedLicenseApproved = false;
    private boolean DeliverySignOffLicenseApproved = false;
    private boolean MultibinLicenseApproved = false;
    private boolean WorkOrdersLicenseApproved = false;
    private boolean JobsLicenseApproved = false;
    private boolean DATransferRequestApproved = false;
    private boolean ScanPackApproved = false;
    private boolean SalesOrderTransferApproved = false;
    /**
     * Holds 999 until setNumDaysBeforeNextLicenseExpires stores a real count.
     */
    private int NumDaysBeforeNextLicenseExpires = 999;

	/**
	 * These array lists are created once in the constructor and afterwards only cleared and
	 * refilled, so a list returned by getLocations or getContainerTypes is the live list and
	 * reflects later reloads.
	 */
	private ArrayList<Location> mLocations;
	private ArrayList<ContainerType> mContainerTypes;
	/**
	 * Unlike the lists, this map is replaced wholesale by setOnlineLicenses, so a map fetched
	 * before a later set is no longer the one held here.
	 */
	private HashMap<OnlineLicense, Integer> mOnlineLicenses;
	private ArrayList<LocationPrinter> mPrinters;
	private ArrayList<PrintEvent> mPrintEvents;
	private ArrayList<ConfigSetting> mConfigSettings;

	/**
	 * Null until the first getBarcode2DFormatter call, and replaced with a new formatter on every
	 * call after that.
	 */
	private BarcodeGS1Formatter Barcode2DFormatterSettings = null;
	
	/**
	 * Private so instances come only from getInstance; every collection starts empty, so the
	 * getters work on empty data before any setter runs.
	 */
	private ConfigSettingsManager()
	{
		mLocations = new ArrayList<Location>();
		mContainerTypes = new ArrayList<ContainerType>();
		mOnlineLicenses = new HashMap<OnlineLicense, Integer>();
		mPrinters = new ArrayList<LocationPrinter>();
		mPrintEvents = new ArrayList<PrintEvent>();
		mConfigSettings = new ArrayList<ConfigSetting>();
	}
	
	public static ConfigSettingsManager getInstance()
	{
		// The first call builds the instance, and every later call returns that same object.
		if (instance == null) instance = new ConfigSettingsManager();
		return instance;
	}
	
	/**
	 * True once refreshSettings has stored at least one setting; a later refresh with null or an
	 * empty list makes it false again.
	 */
	public boolean isPopulated()
	{
		return (mConfigSettings.size() > 0);
	}

	public void refreshSettings(ArrayList<ConfigSetting> configSettingsList)
	{
        // The list is cleared before the null check, so passing null wipes the previous settings
        // instead of keeping them.
        mConfigSettings.clear();
        if (configSettingsList == null)
            return;

        // Copies the references into the owned list, so adding or removing items in the caller's
        // list afterwards does not change lookups.
        for(ConfigSetting c : configSettingsList) {
            mConfigSettings.add(c);
        }
	}

	/**
	 * Like the other one-line flag getters, this is true only when the stored value is exactly
	 * "1"; a missing setting reads as empty and gives false.
	 */
	public boolean getDamagedStockEnabled()
	{
		return getBooleanSetting(DAMAGED_STOCK_ENABLED);
	}

	public boolean enforcePickingOldestBatch()
	{
		return getBooleanSetting(ENFORCE_PICKING_OLDEST_BATCH);
	}

	public boolean getPickingSummarySparesEnabled()
	{
		return getBooleanSetting(PICKING_SUMMARY_SPARES_ENABLED);
	}

	public boolean getSendBackToOfficeReasonDisabled()
	{
		return getBooleanSetting(SEND_ORDER_BACK_TO_OFFICE_REASON_DISABLED);
	}

	public boolean getPickingCustomerAlertMsgEnabled()
	{
		return getBooleanSetting(PICKING_CUSTOMER_ALERT_MSG_ENABLED);
	}

	public boolean getAvailableOrdersNitroCustom()
	{
		return getBooleanSetting(PICKING_AVAILABLE_ORDERS_NITRO_CUSTOM);
	}

	public boolean getAvailableOrdersOneOrderPerPicker()
	{
		return getBooleanSetting(PICKING_AVAILABLE_ORDERS_ONE_ORDER_PER_PICKER);
	}

	public boolean getPickingCustomerAddressEnabled() { return getBooleanSetting(PICKING_AVAILABLE_ORDERS_CUSTOMER_ADDRESS_ENABLED); }

	public boolean getIHJobEnabled() { return getBooleanSetting(IH_JOB_ENABLED); }

	public boolean enforcePickingDefaultBinFirst()
	{
		return getBooleanSetting(PICKING_ENFORCE_DEFAULT_BIN_FIRST);
	}

	public boolean getStocktakeWebMultiplierEnabled()
	{
		return getBooleanSetting(STOCKTAKE_WEB_MULTIPLIER_ENABLED);
	}

	public boolean getGoodsReceiptingSummaryNotesEnabled()
	{
		return getBooleanSetting(GOODS_RECEIPTING_SUMMARY_NOTES_ENABLED);
	}

	public boolean getWorksOrderPrintNotesFieldEnabled()
	{
		return getBooleanSetting(WORKS_ORDER_PRINT_NOTES_FIELD_ENABLED);
	}

	public boolean getPickingMOQEnabled()
	{
		return getBooleanSetting(PICKING_MOQ_ENABLED);
	}

	public boolean getStockTransferReplenishEnabled()
	{
		return getBooleanSetting(STOCK_TRANSFER_REPLENISH_ENABLED);
	}

	public boolean stocktakeAdditiveFromZero()
	{
		return getBooleanSetting(STOCKTAKE_ADDITIVE_FROM_ZERO);
	}

	public boolean getShowWorksOrderProductImageEnabled()
	{
		return getBooleanSetting(WORKS_ORDER_SHOW_PRODUCT_IMAGE);
	}

	public boolean getWavePickingUpdateDefaultBinEnabled()
	{
		return getBooleanSetting(WAVE_PICKING_UPDATE_DEFAULT_BIN_ENABLED);
	}

	public boolean getScanPackFilterOrdersByUserEnabled()
	{
		return getBooleanSetting(SCAN_PACK_FILTER_ORDERS_BY_USER_ENABLED);
	}

	public boolean getPickingNotifyOfficeEnabled()
	{
		return getBooleanSetting(PICKING_ENABLE_NOTIFY_OFFICE);
	}

	public boolean getMultibinStockTransferReasonEnabled()
	{
		return getBooleanSetting(MULTIBIN_STOCK_TRANSFER_REASON_ENABLED);
	}

	public boolean getScanPackServiceDropdownEnabled()
	{
		return getBooleanSetting(SCAN_PACK_SERVICE_DROPDOWN_ENABLED);
	}

	public boolean getScanPackPrinterDropdownEnabled()
	{
		return getBooleanSetting(SCAN_PACK_PRINTER_DROPDOWN_ENABLED);
	}

	public boolean getBlendedPickingPrinterDropdownEnabled()
	{
		return getBooleanSetting(BLENDED_PICKING_PRINTER_DROPDOWN_ENABLED);
	}

	/**
	 * Stores the caller's map itself rather than a copy; passing null makes getOnlineLicenses
	 * return null.
	 */
	public void setOnlineLicenses(HashMap<OnlineLicense, Integer> onlineLicenses)
	{
		mOnlineLicenses = onlineLicenses;
	}
	
	public HashMap<OnlineLicense, Integer> getOnlineLicenses()
	{
		return mOnlineLicenses;
	}
	
	public void setLocations(ArrayList<Location> locations)
	{
		// Cleared first, as in refreshSettings, so a null argument leaves no locations loaded.
		mLocations.clear();
        if (locations == null)
            return;

        for(Location l : locations) {
            mLocations.add(l);
        }
	}

	/**
	 * Reads the device's current location id from ApplicationSettings and returns IsVehicle from
	 * the matching entry. getLocationFromId throws when that id is not loaded, so setLocations
	 * must have been called with a list that contains it.
	 */
	public boolean isLocationVehicle() {

		int locationId = ApplicationSettings.Instance().getLocationId(ApplicationSettings.Instance().getAppContext());
		Location location = getLocationFromId(locationId);
		return location.IsVehicle;
	}
	
	public ArrayList<Location> getLocations()
	{
		return mLocations;
	}
	
	/**
	 * Linear scan that returns the first entry whose Id equals locationId; a later entry with the
	 * same Id is never reached.
	 */
	public Location getLocationFromId(int locationId)
	{
		 for (Location location : mLocations)
		 {
			 // An empty list or an unknown id falls through the loop to the RuntimeException below
			 // rather than returning null.
			 if (location.Id == locationId) return location;
		 }
		 // if the specified Id doesn't exist, it sets things up to throw an exception.
		 throw new RuntimeException("The specified location was not found.");
	}
	
	public void setContainerTypes(ArrayList<ContainerType> containerTypes)
	{
		// Same clear-then-copy pattern as setLocations; null leaves the list empty.
		mContainerTypes.clear();
		if (containerTypes == null)
            return;

        for(ContainerType c : containerTypes) {
            mContainerTypes.add(c);
        }
	}
	
	public ArrayList<ContainerType> getContainerTypes()
	{
		return mContainerTypes;
	}
	
	/**
	 * Linear search over the loaded settings, comparing upper-cased names so that
	 * "picking_wheel_mode" and "PICKING_WHEEL_MODE" hit the same entry. A matching entry's Value
	 * is returned unchanged. With no match, or before refreshSettings has run, the result is the
	 * empty string, and that empty string is what drives most getters into their default branch.
	 */
	private String getSettingValue(String settingName)
	{
		String settingValue = "";

        for(ConfigSetting c : mConfigSettings) {
            // Every loaded entry needs a non-null Name, because toUpperCase is called on it for
            // each comparison until a match is found.
            if (c.Name.toUpperCase().equals(settingName.toUpperCase())) {
                settingValue = c.Value;
                // Stopping at the first hit means that when the same name appears twice, the
                // earlier entry in the list wins.
                break;
            }
        }
        return settingValue;
	}

	public boolean getBooleanSetting(String settingName)
	{
		// returns true if setting value is '1', otherwise returns false
		String settingValue = getSettingValue(settingName);
		if (settingValue == null) return false;
		
		// The comparison is exact, so values such as "true", "yes" or " 1" all give false.
		if (settingValue.equals("1"))
			return true;
		else
			return false;
	}

	/**
	 * Public access to the raw value for names without a dedicated getter; a missing name yields
	 * the empty string.
	 */
	public String getStringSetting(String settingName)
	{
		return getSettingValue(settingName);
	}

	/**
	 * Maps the text to one of the modes 1, 2 or 3, and anything else, including a missing setting,
	 * falls back to 1. For example "3" gives 3, while "4" or "" gives 1.
	 */
	public int getPickingToPickDisplayMode()
	{
		String settingValue = getSettingValue(PICKING_TOPICK_DISPLAY_MODE);
		if (settingValue == null) return 1;

		if (settingValue.equals("1"))
			return 1;
		else if (settingValue.equals("2"))
			return 2;
		else if (settingValue.equals("3"))
			return 3;
		else
			return 1;
	}

	/**
	 * Returns the flag as an int: 1 only for exactly "1", otherwise 0.
	 */
	public int getPickingHideOrderSize()
	{
		String settingValue = getSettingValue(PICKING_HIDE_ORDER_SIZE);
		if (settingValue == null) return 0;

		if (settingValue.equals("1"))
			return 1;
		else
			return 0;
	}

	public boolean getPickingBlendedCarrierEnabled()
	{
		return getBooleanSetting(PICKING_BLENDED_CARRIER_ENABLED);
	}

    /**
     * The courier flag counts only when the carrier flag is also "1". With the carrier off this
     * returns false whatever PICKING_BLENDED_COURIER_ENABLED holds.
     */
    public boolean getPickingBlendedCourierEnabled()
    {
		if (getPickingBlendedCarrierEnabled()) return getBooleanSetting(PICKING_BLENDED_COURIER_ENABLED);
		else return false;
    }

	public boolean getCustomPrintShopEnabled() { return getBooleanSetting(CUSTOM_PRINT_SHOP_ENABLED);}

	public boolean getPickingMultibinDisableSortOnBinSelect()
	{
		return getBooleanSetting(PICKING_MULTIBIN_DISABLE_SORT_ON_BIN_SELECT);
	}

	/**
	 * Parses the whole value as a decimal int. An absent setting reads as "", which parseInt
	 * rejects, so the catch yields 0. "7" gives 7, "7 days" gives 0, and "-3" passes through as -3
	 * because no range is checked.
	 */
	public int getReceiptingProductCheckDays()
	{
		String settingValue = getSettingValue(GOODS_RECEIPTING_PRODUCT_CHECK_DAYS);
		if (settingValue == null) return 0;

		int ret;
		try {
			ret = Integer.parseInt(settingValue);
		}
		catch (Exception e)
		{
			ret = 0;
		}

		return ret;
	}

	/**
	 * Same parse-or-default shape as above, with 1 as the default; "3" gives 3, while "" or "x"
	 * gives 1.
	 */
	public int getPickingBlendedCarrierType()
	{
		String settingValue = getSettingValue(PICKING_BLENDED_CARRIER_TYPE);
		if (settingValue == null) return 1;

		int ret;
		try {
			ret = Integer.parseInt(settingValue);
		}
		catch (Exception e)
		{
			ret = 1;
		}

		return ret;
	}

    /**
     * Defaults to 2 rather than 1, so an unset courier type differs from an unset carrier type.
     */
    public int getPickingBlendedCourierType()
    {
        String settingValue = getSettingValue(PICKING_BLENDED_COURIER_TYPE);
        if (settingValue == null) return 2;

        int ret;
        try {
            ret = Integer.parseInt(settingValue);
        }
        catch (Exception e)
        {
            ret = 2;
        }

        return ret;
    }

    /**
     * An absent or non-numeric value gives 14, "30" gives 30, and "0" is kept as 0.
     */
    public int getExpiryWarningDays()
	{
		String settingValue = getSettingValue(EXPIRY_WARNING_DAYS);
		if (settingValue == null) return 14;

		int ret;
		try {
			ret = Integer.parseInt(settingValue);
		}
		catch (Exception e)
		{
			ret = 14;
		}

		return ret;
	}

	/**
	 * -1 is the default for an absent or unparseable value, so callers can tell "not set" apart
	 * from any non-negative mode.
	 */
	public int getPickingWheelMode()
	{
		String settingValue = getSettingValue(PICKING_WHEEL_MODE);
		if (settingValue == null) return -1;

		int ret;
		try {
			ret = Integer.parseInt(settingValue);
		}
		catch (Exception e)
		{
			ret = -1;
		}

		return ret;
	}


	/**
	 * The label text as stored, or empty when the setting is absent; the same holds for the next
	 * two filter labels.
	 */
	public String getSalesOrdersFilter1Label()
	{
		String settingValue = getSettingValue(SALES_ORDERS_FILTER1_LABEL);
		if (settingValue == null) return "";
		return settingValue;
	}

	public String getSalesOrdersFilter2Label()
	{
		String settingValue = getSettingValue(SALES_ORDERS_FILTER2_LABEL);
		if (settingValue == null) return "";
		return settingValue;
	}

	public String getSalesOrdersFilter3Label()
	{
		String settingValue = getSettingValue(SALES_ORDERS_FILTER3_LABEL);
		if (settingValue == null) return "";
		return settingValue;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as unset, so an absent or blank setting falls back
	 * to the built-in label "Picking".
	 */
	public String getCustomModuleNamePicking() {
		String settingValue = getSettingValue(CUSTOM_MODULE_NAME_PICKING);
		if (TextUtils.isEmpty(settingValue)) return "Picking";
		return settingValue;
	}

	/**
	 * Falls back to "Picker" when the setting is blank.
	 */
	public String getCustomSalesOrderFieldNamePicker() {
		String settingValue = getSettingValue(CUSTOM_SALES_ORDERS_FIELD_NAME_PICKER);
		if (TextUtils.isEmpty(settingValue)) return "Picker";
		return settingValue;
	}

	/**
	 * Falls back to "TO PICK" when the setting is blank.
	 */
	public String getCustomModuleNamePickingToPick() {
		String settingValue = getSettingValue(CUSTOM_MODULE_NAME_PICKING_TO_PICK);
		if (TextUtils.isEmpty(settingValue)) return "TO PICK";
		return settingValue;
	}

	/**
	 * Falls back to "PICKED" when the setting is blank.
	 */
	public String getCustomModuleNamePickingPicked() {
		String settingValue = getSettingValue(CUSTOM_MODULE_NAME_PICKING_PICKED);
		if (TextUtils.isEmpty(settingValue)) return "PICKED";
		return settingValue;
	}
	
	/**
	 * Public wrapper that returns the private getter's result unchanged.
	 */
	public boolean getShowNumberPickerHundreds()
	{
		return getEnableNumberPickerHundreds();
	}

	private boolean getEnableNumberPickerHundreds() {
		return getBooleanSetting(ENABLE_NUMBER_PICKER_HUNDREDS);
	}

	/**
	 * The flag as an int: 1 only for exactly "1", otherwise 0.
	 */
	public int getEnableSystemStocktakeAdditive()
	{
		String settingValue = getSettingValue(ENABLE_SYSTEM_STOCKTAKE_ADDITIVE);
		if (settingValue == null) return 0;

		if (settingValue.equals("1"))
			return 1;
		else
			return 0;
	}

	/**
	 * The outcome matches getBooleanSetting: true only for exactly "1", false for an absent or
	 * other value.
	 */
	public boolean getAllowKitComponentsOutOfStock()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(PICKING_ALLOW_KIT_COMPONENT_OUT_OF_STOCK);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return enabled;
	}

	public boolean getSingleItemStocktakePromptUpdate()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(SINGLE_ITEM_STOCKTAKE_PROMPT_UPDATE);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return enabled;
	}

	public boolean getEnableFastPick()
	{
		return getBooleanSetting(ENABLE_FAST_PICK);
	}

	public boolean getCourierForPickingEnabled()
	{
		return getBooleanSetting(COURIER_FOR_PICKING_ENABLED);
	}

	public boolean getCourierServiceForPickingEnabled()
	{
		return getBooleanSetting(COURIER_SERVICE_FOR_PICKING_ENABLED);
	}

	public boolean getNoteForPickingEnabled() {return getBooleanSetting(PICKING_NOTES_EDIT_TEXT);}

	public boolean getNoteForPODEnabled() {return getBooleanSetting(POD_NOTES_EDIT_TEXT);}

	/**
	 * True only for exactly "1"; an absent setting gives false.
	 */
	public boolean getReceiptingAutoGenerateBatchcodePerRollEnabled()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(RECEIPTING_ENABLE_AUTO_BATCHCODE_PER_ROLL);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return enabled;
	}

	public boolean getFreightForPickingEnabled()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(FREIGHT_FOR_PICKING_ENABLED);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return enabled;
	}

	/**
	 * Returns 1 or 2 for those exact values and 0 for anything else, including an absent setting
	 * or "3".
	 */
	public int getFreightForPickingUserRole() {
		String settingValue = getSettingValue(FREIGHT_FOR_PICKING_USER_ROLE);
		if (settingValue == null) return 0;

		if (settingValue.equals("1"))
			return 1;
		else if (settingValue.equals("2"))
			return 2;
		else
			return 0;
	}

	/**
	 * True only for exactly "1", which disables shipments in receipting; absent or other values
	 * leave them enabled.
	 */
	public boolean getReceiptingExoShipmentsDisabled()
	{
		boolean disabled = false;
		String settingValue = getSettingValue(RECEIPTING_DISABLE_EXO_SHIPMENTS);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return disabled;
	}

	public boolean getShowFreightRuleEnabled()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(SHOW_FREIGHT_RULE_ENABLED);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return enabled;
	}

	public boolean getShowFreightMultiplier()
	{
		return getBooleanSetting(PICKING_SHOW_FREIGHT_MULTIPLIER);
	}

	public boolean getEnableNewExceptions()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(ENABLE_NEW_EXCEPTIONS);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return enabled;
	}

	/**
	 * True for "1" or "2" and false for "0" or an absent setting, which reads as "".
	 */
	public boolean getConNoteForPickingEnabled()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(CON_NOTE_FOR_PICKING_ENABLED);
		if (settingValue != null) {

			if (settingValue.equals("1") || settingValue.equals("2")) {
				return true;
			}
		}
		return enabled;
	}

	/**
	 * Trace: "0" or "1" gives false and "2" gives true. An absent setting reads as "", which is
	 * neither "0" nor "1", so it also gives true, even though getConNoteForPickingEnabled returns
	 * false for that same empty value.
	 */
	public boolean getConNoteForPickingOptionalEnabled()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(CON_NOTE_FOR_PICKING_ENABLED);
		if (settingValue != null) {

			if (settingValue.equals("1") || settingValue.equals("0")) {
				return false;
			}
			return true;
		}
		return enabled;
	}

	/**
	 * Only the exact value "2" enables this; "1" or an absent setting gives false.
	 */
	public boolean getMilsonsScanPackEnabled()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(ENABLE_CUSTOM_SCAN_PACK);
		if (settingValue != null) {

			if (settingValue.equals("2")) {
				return true;
			}
		}
		return enabled;
	}
	
	public boolean getNetWeightForPickingEnabled()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(NETWEIGHT_FOR_PICKING_ENABLED);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return enabled;
	}

	/**
	 * Inverted default: only an exact "0" gives 0, so an absent setting or any other text gives 1.
	 */
	public int getEnableBonusItemOOS() {
		String settingValue = getSettingValue(ENABLE_BONUS_ITEM_OOS);
		if (settingValue != null) {
			if (settingValue.equals("0")) {
                return 0;
			}
		}
		return 1;
	}

	public boolean getEnabledCheckingProgressCheckbox()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(ENABLE_CHECKING_PROGRESS_CHECKBOX);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return enabled;
	}
	public boolean getEnabledShipViaAddress()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(ENABLE_PICKING_SHIP_VIA_ADDRESS);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return enabled;
	}
	public boolean getEnabledJuiceProductsHint()
	{
		boolean enabled = false;
		String settingValue = getSettingValue(JUICE_PRODUCTS_HINT);
		if (settingValue != null) {

			if (settingValue.equals("1")) {
				return true;
			}
		}
		return enabled;
	}

	/**
	 * Looked up under the name BULKAREA; returns the raw value, or empty when it is absent.
	 */
	public String getBulkAreaBinLabel()
	{
		return getSettingValue(BULK_AREA_BIN_LABEL);
	}

	/**
	 * Uses the putaway bin setting when it is non-empty and otherwise falls back to the bulk-area
	 * bin label. When both are unset the result is the empty string.
	 */
	public String getWorksOrdersPutawayDefaultBinLabel()
	{
		String settingValue = getSettingValue(WORKS_ORDERS_PUTAWAY_DEFAULT_BIN);
		if ("".equals(settingValue)) {
			settingValue = getSettingValue(BULK_AREA_BIN_LABEL);
		}

		return settingValue;
	}
	
	/**
	 * The flag as an int: 1 only for exactly "1", otherwise 0; the next two getters follow the
	 * same shape.
	 */
	public int getPickingAutoAllocateNextOrder()
	{
		String settingValue = getSettingValue(PICKING_AUTO_ALLOCATE_NEXT_ORDER);
		if (settingValue == null) return 0;
		
		if (settingValue.equals("1"))
			return 1;
		else
			return 0;
	}

    public int getPickingDisableChecking()
    {
        String settingValue = getSettingValue(PICKING_DISABLE_CHECKING);
        if (settingValue == null) return 0;

        if (settingValue.equals("1"))
            return 1;
        else
            return 0;
    }

	public int getDisablePickConfirmation()
	{
		String settingValue = getSettingValue(DISABLE_PICK_CONFIRMATION);
		if (settingValue == null) return 0;

		if (settingValue.equals("1"))
			return 1;
		else
			return 0;
	}

	/**
	 * Starts from 10, and a value that parseInt rejects leaves that 10 in place through the empty
	 * catch. So "" or "abc" gives 10 and "30" gives 30; no range is checked, so "0" or a negative
	 * number is returned as is.
	 */
	public int getServerResponseTimeout()
	{
		int responseTimeout = 10;
		String settingValue = getSettingValue(SERVER_RESPONSE_TIMEOUT);
		if (settingValue == null) return 10;

		try {
		    responseTimeout = Integer.parseInt(settingValue);
        }
        catch (Exception e)
        {

        }

		return responseTimeout;
	}

	/**
	 * Compares the returned value directly, which works because getSettingValue gives "" rather
	 * than null for a missing name; "2" here gives false.
	 */
	public boolean getShortPickedCodesEnabled()
	{
		String settingValue = getSettingValue(ENABLE_SHORTPICKED_CODES);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Reads the same setting as getShortPickedCodesEnabled but tests for "2", so the two answers
	 * are never true together.
	 */
	public boolean getPickingBackorderPromptEnabled()
	{
		String settingValue = getSettingValue(ENABLE_SHORTPICKED_CODES);

		if (settingValue.equals("2")) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Inverted flag: the packing details dialog shows unless PICKING_DISABLE_SKIDS_SCREEN is
	 * exactly "1".
	 */
	public boolean getPickingShowPackingDetailsDialog()
	{
		return !getBooleanSetting(PICKING_DISABLE_SKIDS_SCREEN);
	}

	public boolean getBarcode2DEnabled()
	{
		String settingValue = getSettingValue(BARCODE_2D_ENABLED);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getEnforceScanPickEnabled()
	{
		String settingValue = getSettingValue(ENFORCE_SCAN_PICK);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getEnforceScanPickFirstTimeEnabled()
	{
		String settingValue = getSettingValue(ENFORCE_SCAN_PICK_FIRST_TIME);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getOverscanReceiptingEnabled()
	{
		String settingValue = getSettingValue(ENABLE_OVERSCAN_RECEIPTING);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Multibin mode needs exactly "1"; an absent setting gives false.
	 */
	public boolean getEnableMultibin()
	{
		String settingValue = getSettingValue(ENABLE_MULTIBIN);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Same parse-with-kept-default shape as getServerResponseTimeout, with 1 as the default; "5"
	 * gives 5 and "five" gives 1.
	 */
	public int getLastStocktakeExpiry()
	{
		int lastStocktakeExpiry = 1;
		String settingValue = getSettingValue(MULTIBIN_LAST_STOCKTAKE_EXPIRY);
		if (settingValue == null) return 1;

		try {
			lastStocktakeExpiry = Integer.parseInt(settingValue);
		}
		catch (Exception e)
		{

		}

		return lastStocktakeExpiry;
	}

	/**
	 * Prefixes the setting with the external storage root path and adds no separator, so the
	 * setting must begin with one: "/images" gives the root path followed by "/images". An empty
	 * setting returns empty rather than the storage root.
	 */
	public String getImageFolder()
	{
		String imageFolder;
		String settingValue = getSettingValue(STOCK_IMAGE_FOLDER);

		if (!"".equals(settingValue))
			imageFolder = Environment.getExternalStorageDirectory().getPath() + settingValue;
		else
			imageFolder = settingValue;

		return imageFolder;
	}

	/**
	 * Builds a new default BarcodeGS1Formatter on every call and stores it in the field, so two
	 * calls return different objects. No setting is read here.
	 */
	public BarcodeGS1Formatter getBarcode2DFormatter()
	{
		Barcode2DFormatterSettings = new BarcodeGS1Formatter();
		return Barcode2DFormatterSettings;
	}

	/**
	 * These getters return what the matching setter last stored, or false if it was never called.
	 */
	public boolean getPickingLicenseApproved()
	{
		return PickingLicenseApproved;
	}

	public boolean getStocktakeLicenseApproved()
	{
		return StocktakeLicenseApproved;
	}

    public boolean getPurchaseLicenseApproved()
    {
        return PurchaseLicenseApproved;
    }

    public boolean getGoodsReceiptedLicenseApproved()
    {
        return GoodsReceiptedLicenseApproved;
    }

    public boolean getDeliverySignOffLicenseApproved()
    {
        return DeliverySignOffLicenseApproved;
    }

    public boolean getMultibinLicenseApproved()
    {
        return MultibinLicenseApproved;
    }

    public boolean getWorkOrdersLicenseApproved()
    {
        return WorkOrdersLicenseApproved;
    }

    public boolean getJobsLicenseApproved()
    {
        return JobsLicenseApproved;
    }

    public boolean getDATransferRequestLicenseApproved() { return DATransferRequestApproved; }

    public boolean getScanPackApproved() { return ScanPackApproved; }

    public boolean getSalesOrderTransferApproved() { return SalesOrderTransferApproved; }

    /**
     * Holds 999 until a caller stores a real value.
     */
    public int getNumDaysBeforeNextLicenseExpires()
    {
        return NumDaysBeforeNextLicenseExpires;
    }

	/**
	 * The setters only store the flag; nothing else in this class reacts to the change.
	 */
	public void setPickingLicenseApproved(boolean PickingApproved)
	{
		this.PickingLicenseApproved = PickingApproved;
	}

	public void setStocktakeLicenseApproved(boolean StocktakeApproved)
	{
		this.StocktakeLicenseApproved = StocktakeApproved;
	}

    public void setPurchaseLicenseApproved(boolean PurchaseApproved)
    {
        this.PurchaseLicenseApproved = PurchaseApproved;
    }

    public void setGoodsReceiptedLicenseApproved(boolean GRApproved)
    {
        this.GoodsReceiptedLicenseApproved = GRApproved;
    }

    public void setDeliverySignOffLicenseApproved(boolean value)
    {
        this.DeliverySignOffLicenseApproved = value;
    }

	public void setMultibinLicenseApproved(boolean value)
	{
		this.MultibinLicenseApproved = value;
	}

	public void setWorkOrdersLicenseApproved(boolean value)
	{
		this.WorkOrdersLicenseApproved = value;
	}

	public void setJobsLicenseApproved(boolean value)
	{
		this.JobsLicenseApproved = value;
	}

	public void setDATransferRequestApproved(boolean value) { this.DATransferRequestApproved = value; }

	public void setScanPackLicenseApproved(boolean value) { this.ScanPackApproved = value; }

	public void setSalesOrderTransferLicenseApproved(boolean value) { this.SalesOrderTransferApproved = value; }

	public void setNumDaysBeforeNextLicenseExpires(int value) {
		NumDaysBeforeNextLicenseExpires = value;
	}

	/**
	 * The raw key text for each module, or empty when it is not configured; no check is made
	 * against the approval flags.
	 */
	public String getPickingLicenseKey()
	{
		return getSettingValue(PICKING_LICENSE_KEY);
	}

	public String getStocktakeLicenseKey()
	{
		return getSettingValue(STOCKTAKE_LICENSE_KEY);
	}

	public String getPurchaseOrderingLicenseKey() {
        return getSettingValue(PURCHASE_ORDERING_LICENSE_KEY);
    }

	public String getGoodsReceiptedLicenseKey() {
	    return getSettingValue(GOODSRECEIPTED_LICENSE_KEY);
	}

	public String getDeliverySignOffLicenseKey() {
		return getSettingValue(DELIVERY_SIGN_OFF_LICENSE_KEY);
	}

    /**
     * Returns a boxed Boolean built from a plain true or false, so the result is never null.
     */
    public Boolean getPickingAllowKitSubstitution()
    {
        String settingValue = getSettingValue(PICKING_ALLOW_KIT_SUBSTITUTION);

        if (settingValue.equals("1")) {
            return true;
        }
        else
            return false;
    }

    /**
     * Inverted flag: substitutions stay on unless PICKING_DISABLE_SUBSTITUTIONS is exactly "1", so
     * an absent setting enables them.
     */
    public Boolean getPickingEnableSubstitutions()
    {
        String settingValue = getSettingValue(PICKING_DISABLE_SUBSTITUTIONS);

        if (settingValue.equals("1")) {
            return false;
        }
        else
            return true;
    }

	public boolean showNotes() {
		String settingValue = getSettingValue(STOCKTAKE_SHOW_NOTES);
		// Invalid setting value
		if (settingValue == null) {
			return false;
		}

		if (settingValue.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only for exactly "1", which hides the stocktake finalize button.
	 */
	public boolean hideStocktakeFinalizeButton()
	{
		String settingValue = getSettingValue(STOCKTAKE_FINALIZE_HIDDEN);
		// Invalid setting value
		if (settingValue == null) {
			return false;
		}

		if (settingValue.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only for exactly "1"; this goes through getBooleanSetting like the short getters.
	 */
	public boolean getStockTakeExoAjustDisabled()
	{
		return getBooleanSetting(STOCKTAKE_DISABLE_EXO_ADJUST);
	}

	/**
	 * Debug features turn on only for exactly "1".
	 */
	public boolean getEnableDebugFeatures() {

		String settingValue = getSettingValue(ENABLE_DEBUG_FEATURES);
		// Invalid setting value
		if (settingValue == null) {
			return false;
		}

		if (settingValue.equals("1")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Unlike the other numeric getters this has no default. An absent setting is "", parseInt
	 * throws NumberFormatException, and the catch passes it straight up, so every caller must
	 * handle the exception.
	 */
	public int getNotesLinesLimit() throws Exception {
		
		String strValue = getSettingValue(STOCKTAKE_LIMIT_NOTES_LINES);
		int parsedValue;
		try {

			parsedValue = Integer.parseInt(strValue);
		} catch (Exception ex) {
			throw ex;
		}
		return parsedValue;
	}

	/**
	 * True only for exactly "1"; the rolling stocktake getter below reads a separate setting with
	 * the same rule.
	 */
	public boolean systemStocktakeCheckAllBeforeUpload() {
		String settingValue = getSettingValue(SYSTEM_STOCKTAKE_CHECK_ALL_BEFORE_UPLOAD);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean rollingStocktakeCheckAllBeforeUpload() {
		String settingValue = getSettingValue(ROLLING_STOCKTAKE_CHECK_ALL_BEFORE_UPLOAD);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean multipleSerialNumberScanningEnabled() {
		String settingValue = getSettingValue(ENABLE_MULTIPLE_SERIAL_NUMBER_SCANNING);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean salesOrderNotesEnabled() {
		String settingValue = getSettingValue(ENABLE_SALES_ORDER_LINES_NOTES);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Custom field names are returned raw, so an unset field yields an empty name.
	 */
	public String getPickingCustomField1Name() {
		return getSettingValue(PICKING_CUSTOM_FIELD_1);
	}

	public String getPickingCustomField2Name() {
		return getSettingValue(PICKING_CUSTOM_FIELD_2);
	}

	public String getPickingCustomField3Name() {
		return getSettingValue(PICKING_CUSTOM_FIELD_3);
	}

	public String getPackingCustomField1Name() {
		return getSettingValue(AERO_PACKING_CUSTOM_FIELD_1);
	}
	public String getPickingAvailableOrdersCustomFieldName() {
		return getSettingValue(PICKING_AVAILABLE_ORDERS_CUSTOM_FIELD);
	}

	public String getWorksOrdersCustomField1Name() {
		return getSettingValue(WORKS_ORDERS_CUSTOM_FIELD_1);
	}

	/**
	 * The three narrative getters each read their own setting and are true only for exactly "1".
	 */
	public boolean salesOrderLineNotesEnabled() {
		String settingValue = getSettingValue(PICKING_DISPLAY_LINE_NARRATIVES);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean salesOrderNarrativesEnabled() {
		String settingValue = getSettingValue(PICKING_DISPLAY_ORDER_NARRATIVE);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean salesOrderSummaryNarrativesEnabled() {
		String settingValue = getSettingValue(PICKING_SUMMARY_DISPLAY_ORDER_NARRATIVE);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Reads the setting named ENABLE_PICKING_SUBMIT_LOCATION_FOR_INVOICE; true only for exactly
	 * "1".
	 */
	public boolean getEnablePickingSubmitLocationForInvoice() {
		String settingValue = getSettingValue(PICKING_ENABLE_SUBMIT_LOCATION_FOR_INVOICE);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getPickingHideBinField() {
		String settingValue = getSettingValue(PICKING_HIDE_BIN_FIELD);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getEnablePickingNotDelivered() {
		String settingValue = getSettingValue(PICKING_ENABLE_NOT_DELIVERED);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getEnabledueDateRunNumberFilters() {
		String settingValue = getSettingValue(PICKING_FILTER_DUE_DATE_AND_RUN_NUMBER);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getEnableAddItemsToSalesOrder() {
		String settingValue = getSettingValue(PICKING_ADD_ITEMS_TO_SALES_ORDER);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public String getWorksOrdersCustomField2Name() {
		return getSettingValue(WORKS_ORDERS_CUSTOM_FIELD_2);
	}

	/**
	 * True only for exactly "1"; an absent setting gives false.
	 */
	public boolean isSingleItemStocktakeExoUpdateAnytime() {

		String settingValue = getSettingValue(SINGLE_ITEM_STOCKTAKE_EXO_UPDATE_ANYTIME);
		
		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

    public boolean isEnabledDeliverySignOffQty() {

        String settingValue = getSettingValue(DELIVERY_SIGNOFF_ENTER_QTY);

        if (settingValue.equals("1")) {
            return true;
        }
        else
            return false;
    }

	public boolean isAllowedNonMultibinStockTransferNegativeTotals() {

		String settingValue = getSettingValue(NON_MULTIBIN_STOCK_TRANSFER_ALLOW_NEGATIVE);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	/**
	 * "0" maps to SALES_ORDER and "1" to INVOICE; anything else, including an absent setting, maps
	 * to UNKNOWN.
	 */
	public BaseResponseDataModel.ProofOfDeliveryEnum getProofOfDeliveryMode() {
		String settingValue = getSettingValue(PROOF_OF_DELIVERY_MODE);
		if (settingValue.equals("0")) {
			return BaseResponseDataModel.ProofOfDeliveryEnum.SALES_ORDER;
        } else if (settingValue.equals("1")) {
            return BaseResponseDataModel.ProofOfDeliveryEnum.INVOICE;
		} else {
			return BaseResponseDataModel.ProofOfDeliveryEnum.UNKNOWN;
		}
	}


	public boolean isStockcodeCheckEnabled() {
		String settingValue = getSettingValue(STOCKCODE_CHECK_ENABLED);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	/**
	 * The raw address text from the settings, or empty when it is not configured.
	 */
	public String getStockcodeCheckEmail() {
	    return getSettingValue(STOCKCODE_CHECK_EMAIL);
	}

	public boolean isStockEnquirySetBinLocEnabled() {
		String settingValue = getSettingValue(ENABLE_STOCK_ENQUIRY_SET_BIN_LOC);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean isScanPickCustomQtysEnabled() {
		String settingValue = getSettingValue(ENABLE_SCAN_PICK_CUSTOM_QTYS);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}
	
	public boolean enableFilterPickingOrdersByType() {
		String settingValue = getSettingValue(ENABLE_FILTER_PICKING_ORDERS_BY_TYPE);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean enableHidePickingBinsWithLowQuantity() {
		String settingValue = getSettingValue(ENABLE_HIDE_LOW_QUANTITY_PICKING_BINS);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean enableGoodsReceiptingPrintClarityBarcodes() {
		String settingValue = getSettingValue(ENABLE_CLARITY_BARCODES);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	/**
	 * The two one-liners here go through getBooleanSetting, so each is true only for exactly "1".
	 */
	public boolean enableDownloadStockImagesFromServer() { return getBooleanSetting(ENABLE_STOCK_IMAGES_ON_SERVER);}

	public boolean enableHitechHint() { return getBooleanSetting(ENABLE_CUSTOM_PICK_QTY_1);}


	public boolean enableSelectBinOnCrossLocTransfer() {
		return getBooleanSetting(ENABLE_SELECT_TO_BIN_ON_CROSS_LOC_TRANSFER);
	}

	/**
	 * Barcodes 1 to 3 read their own setting and fall back to "Barcode N" when it is empty, so an
	 * unset BARCODE2_FRIENDLY_NAME gives "Barcode 2". Any other number returns the literal
	 * "Invalid barcode no", because that text is not empty and so skips the fallback.
	 */
	public String getBarcodeFriendlyName(int barcodeNo) {
		String friendlyName = "";
		switch(barcodeNo) {
			case 1:
				friendlyName = getSettingValue(BARCODE1_FRIENDLY_NAME);
				break;
			case 2:
				friendlyName = getSettingValue(BARCODE2_FRIENDLY_NAME);
				break;
			case 3:
				friendlyName = getSettingValue(BARCODE3_FRIENDLY_NAME);
				break;
			default:
				friendlyName = "Invalid barcode no";
				break;
		}

		if (friendlyName == null || friendlyName.length() == 0){
			return  "Barcode " + barcodeNo;
		}
		return friendlyName;
	}

	public String getJuiceProductsLabel()
	{
		return getSettingValue(JUICE_PRODUCTS_LABEL);
	}

	/**
	 * A three-state value: "0", "1" or "2" give that number, and anything else, including an
	 * absent setting, gives 0.
	 */
	public int getPickingSummaryExtraFieldWeightEnabled()
	{
		String settingValue = getSettingValue(ENABLE_PICKING_SUMMARY_EXTRA_FIELD_WEIGHT);

		if (settingValue == null) return 0;
		if (settingValue.equals("0")) {
			return 0;
		} else if (settingValue.equals("1")) {
			return 1;
		} else if (settingValue.equals("2")) {
			return 2;
		} else {
			return 0;
		}
	}

	public boolean enablePickingSummaryExtraFieldCartons()
	{
		return getBooleanSetting(ENABLE_PICKING_SUMMARY_EXTRA_FIELD_CARTONS);
	}

	public boolean enablePickingSummaryExtraFieldPallets()
	{
		return getBooleanSetting(ENABLE_PICKING_SUMMARY_EXTRA_FIELD_PALLETS);
	}

	public boolean enablePickingSummaryExtraFieldCube()
	{
		return getBooleanSetting(ENABLE_PICKING_SUMMARY_EXTRA_FIELD_CUBE);
	}

	public boolean enablePickingShowOrderNoteOnSummaryTab() {
		return getBooleanSetting(PICKING_SHOW_ORDER_NOTE_ON_SUMMARY_TAB);
	}

	public boolean enableStockItemDecimalOption() {
		String settingValue = getSettingValue(ENABLE_STOCK_ITEM_DECIMAL_OPTION);

		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Each of these four getters asks the private helper below whether the given event code is
	 * enabled at the device's current location.
	 */
	public boolean enableStockTransferPrint()
	{
		return isClarityPrintEventEnabledForLocation("STOCK_TRANSFER_SUBMIT_TRANSFER");
	}

	public boolean enableClarityPrintSubmitForInvoicing()
	{
		return isClarityPrintEventEnabledForLocation("PICKING_SUBMIT_FOR_INVOICING");
	}

	public boolean enableClarityPrintSubmitIWG() {
		return isClarityPrintEventEnabledForLocation("RECEIPTING_SUBMIT_INWARDS_GOODS_RECORD");
	}

	public boolean enableClarityPrintSubmitForChecking()
	{
		return isClarityPrintEventEnabledForLocation("PICKING_SUBMIT_FOR_CHECKING");
	}

	/**
	 * Builds a probe PrintEvent from the code and the current location id and looks for it in the
	 * list loaded by setPrintEvents. contains compares with PrintEvent.equals, so whether a loaded
	 * event matches depends on how that class defines equality.
	 */
	private boolean isClarityPrintEventEnabledForLocation(String code) {
		int locationId = ApplicationSettings.Instance().getLocationId(ApplicationSettings.Instance().getAppContext());
		PrintEvent event = new PrintEvent(code, locationId);
		return mPrintEvents.contains(event);
	}

	public boolean showStockImages() {
		return getBooleanSetting(SHOW_STOCK_IMAGES);
	}

	/**
	 * Each custom container name falls back to a built-in label that includes its trailing colon,
	 * here "Trolleys:".
	 */
	public String getPickingCustomTrolleysName() {
		String result = getSettingValue(PICKING_TROLLEYS_CUSTOM_NAME);
		if (TextUtils.isEmpty(result))
			return "Trolleys:";
		else
			return result;
	}

	public String getPickingCustomCartonsName() {
		String result = getSettingValue(PICKING_CARTONS_CUSTOM_NAME);
		if (TextUtils.isEmpty(result))
			return "Cartons:";
		else
			return result;
	}

	public String getPickingCustomPalletsName() {
		String result = getSettingValue(PICKING_PALLETS_CUSTOM_NAME);
		if (TextUtils.isEmpty(result))
			return "Pallets:";
		else
			return result;
	}

	public String getPickingCustomSkidsName() {
		String result = getSettingValue(PICKING_SKIDS_CUSTOM_NAME);
		if (TextUtils.isEmpty(result))
			return "Skids:";
		else
			return result;
	}

	/**
	 * Exactly "1" gives Online; an absent setting reads as "" and gives Local, as does any other
	 * value.
	 */
	public LicensingType getLicensingType() {
		if (getSettingValue(ENABLE_ONLINE_LICENSING).equals("1")) {
			return LicensingType.Online;
		} else {
			return LicensingType.Local;
		}
	}

	public String getOutOfStockTitle()
	{
		return getSettingValue(PICKING_OUT_OF_STOCK_TITLE);
	}

	/**
	 * Default-on: only an exact "0" turns the warning off, so an absent setting, which reads as
	 * "", returns true.
	 */
	public boolean getOrderMinQuantityWarningEnabled() {
	    String value = getSettingValue(ENABLE_ORDER_MINQUANTITY_WARNING);
	    if (value == null || !value.equals("0"))
	        return true;
	    else
	        return false;
	}

	/**
	 * The over-picking, notes and dialog getters from here on are each true only for exactly "1"
	 * of their own setting.
	 */
	public boolean getWorksOrdersAllowOverPicking() {
		String settingValue = getSettingValue(WORKS_ORDERS_ALLOW_OVER_PICKING);
		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getDATransferAllowOverPicking() {
		String settingValue = getSettingValue(DA_TRANSFER_ALLOW_OVER_PICKING);
		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getDATransferSummaryNotesEnabled() {
		String settingValue = getSettingValue(DA_SUMMARY_NOTES_ENABLED);
		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getReceiptingIWGAppendDialog() {
		String settingValue = getSettingValue(RECEIPTING_IWG_NEW_OR_APPEND_DIALOG);
		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getGoodsReceiptingEnablePickAll() {
		String settingValue = getSettingValue(GOODS_RECEIPTING_ENABLE_PICK_ALL);
		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public boolean getIsAssetTagEnabled() {
		String settingValue = getSettingValue(PICKING_ASSET_TAG);
		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}


    /**
     * Returns a new list of the stored printers whose Location equals locationId. It is empty when
     * none match or before setLocationPrinters, and the caller may change it without affecting the
     * stored printers.
     */
    public ArrayList<LocationPrinter> getPrintersForLocation(int locationId)
	{
		ArrayList<LocationPrinter> printers = new ArrayList<LocationPrinter>();
		for (LocationPrinter printer : mPrinters)
		{
			if (printer.Location == locationId) printers.add(printer);
		}
		return printers;
	}

	public void setLocationPrinters(ArrayList<LocationPrinter> printers)
	{
		// Clears first, so a null argument leaves no printers loaded; otherwise the caller's
		// entries are copied in.
		mPrinters.clear();
		if (printers != null) mPrinters.addAll(printers);
	}

    public void setPrintEvents(ArrayList<PrintEvent> printEvents)
    {
        // Same clear-then-copy rule; these events are what the print-event checks above search.
        mPrintEvents.clear();
        if (printEvents != null) mPrintEvents.addAll(printEvents);
    }

    public boolean getEnablePickAll() {
		String settingValue = getSettingValue(ENABLE_PICK_ALL);
		if (settingValue.equals("1")) {
			return true;
		}
		else
			return false;
	}

	public String getGoodsReceiptedCustomField_1() {
		return getSettingValue(GOODS_RECEIPTING_CUSTOM_FIELD_1);
	}

	public String getGoodsReceiptedCustomField_2() {
		return getSettingValue(GOODS_RECEIPTING_CUSTOM_FIELD_2);
	}

	public String getGoodsReceiptedCustomField_3() {
		return getSettingValue(GOODS_RECEIPTING_CUSTOM_FIELD_3);
	}

	public String getGoodsReceiptedCustomField_4() {
        return getSettingValue(GOODS_RECEIPTING_CUSTOM_FIELD_4);
    }

	/**
	 * equalsIgnoreCase behaves like equals for "1", since a digit has no case; the next four
	 * getters use the same test.
	 */
	public Boolean getPickingAllowOrderQtyChange() {

		String settingValue = getSettingValue(PICKING_ALLOW_ORDER_QTY_CHANGE);

		if (settingValue.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getPickingSortByExoBatchcode() {

		String settingValue = getSettingValue(PICKING_SORT_BY_EXO_BATCHCODE);

		if (settingValue.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getOnlyShowFiltersWithOrders() {

		String settingValue = getSettingValue(ONLY_SHOW_FILTERS_WITH_ORDERS);

		if (settingValue.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getDontCloseSerialOnScan() {

		String settingValue = getSettingValue(PICKING_DONT_CLOSE_SERIAL_ON_SCAN);

		if (settingValue.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getPickingEnforceNetweightFilled() {

		String settingValue = getSettingValue(PICKING_ENFORCE_NETWEIGHT_FILLED);

		if (settingValue.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The raw field name, or empty when it is unset.
	 */
	public String getStocktakeCustomField() {
		return getSettingValue(STOCKTAKE_CUSTOM_FIELD);
	}

	public boolean getHidePickingSummarySalesPerson() {

		return getBooleanSetting(PICKING_SUMMARY_HIDE_SALES_PERSON);
	}

	/**
	 * Always true; no setting is consulted.
	 */
	public boolean enableJobsBOMs() {
		return true;
	}
}
