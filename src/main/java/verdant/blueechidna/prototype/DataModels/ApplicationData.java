/*
 * Holds one session's shared state: the chosen web server, the logged-in user, a lazily created
 * HTTP client, and cached lists for packing boxes, goods receipting, putaway, freight charges and
 * couriers. Most list getters create an empty list on first use, so callers get a list rather than
 * null; the courier and courier-service lookups instead read fields that only their setters fill.
 * Freight charges are shown as formatted strings, and getFreightStockcodeFromFormattedString maps
 * such a string back to its stockcode. Position lookups return 0 when nothing matches. getTitleStr
 * joins the version, test mode, user and the location held by ApplicationSettings.
 */
package verdant.blueechidna.prototype.DataModels;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.HttpVersion;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.RequestResponseDataModels.CouriersResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.GoodsReceiptedPurchaseOrderResponseDataModel;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class ApplicationData implements Serializable {

    //LOCK SYMBOL
    public static String LOCK_SYMBOL = "\uD83D\uDD12";
    /**
     * Color.rgb packs the three channels into one opaque ARGB int, so these constants can be
     * passed straight to Android colour setters.
     */
    public static int COLOUR_EXO_LOCKED = Color.rgb(0xab, 0x5b, 0xd3);

    //BE LOCK COLOUR
    public static int COLOUR_BE_LOCKED = Color.rgb(0x5c, 0x97, 0xcf);

    /**
     * Stays null until the first getHTTPClient call, which creates it; later calls reuse the same
     * instance.
     */
    private DefaultHttpClient httpClient = null;

    /**
     * Defaults to the first server until setSelectedWebServer changes it.
     */
    private WebServer mSelectedWebServer = ApplicationData.WebServer.WebServer1;

    private boolean mWifiConnected = false;

    /**
     * Records which picking mode the stored mPackingBoxes were saved for; getPackingBoxListCount
     * checks a request against it.
     */
    private boolean mPackingBoxesAreForBlendedPicking;
    private ArrayList<PackingBox> mPackingBoxes;
    private ArrayList<GoodsReceiptedPurchaseOrderResponseDataModel> mGoodsReceiptedOrderResponseList;
    private ArrayList<GoodsReceiptedStockSerialDataModel> mGoodsReceiptedStockSerialList;

    private ArrayList<PutawayStockLocBinInfo> mPutawayUnallocatedItems;
    private ArrayList<PutawayInfo> mPutawayBinLabels;

    /**
     * Current putaway selection: stock item, its barcode formatter, its raw barcode and the chosen
     * bin, each held through its own accessor pair with nothing checking that they agree.
     */
    private PutawayStockLocBinInfo mPutawaySelectedStockItem;
    private BarcodeGS1Formatter mPutawaySelectedStockItemBarcodeFormatter;
    private String mPutawaySelectedStockItemBarcode;
    private PutawayInfo mPutawaySelectedBincode;

    public enum WebServer{
        WebServer1,
        WebServer2,
        WebServer3
    }

    private User mLoggedInUser;
    private ArrayList<String> mDamagedStockReasons;
    private ArrayList<FreightChargesDataModel> mFreightCharges;
    private CouriersResponseDataModel mCouriers;
    private ArrayList<String> mCourierServices;

    /**
     * These start as empty strings rather than null, so getTitleStr can append them before any
     * setter runs.
     */
    private String mLocation = "";
    private String mVersion = "";
    private String mTestmode = "";

    private boolean ExoShipmentsEnabled = false;

    /**
     * Boxes start out marked as non-blended, so a blended count returns 0 until setPackingBoxList
     * records otherwise.
     */
    public ApplicationData() {
        mPackingBoxesAreForBlendedPicking = false;
    }

    public ApplicationData.WebServer getSelectedWebServer(){
        return mSelectedWebServer;
    }

    public void setSelectedWebServer(ApplicationData.WebServer webserver){
        mSelectedWebServer = webserver;
    }

    /**
     * Builds the client once with HTTP/1.1 and TCP no-delay, stores it in httpClient and returns
     * that same object on every later call.
     */
    public DefaultHttpClient getHTTPClient() {
        DefaultHttpClient result = httpClient;
        if (result == null) {
            final BasicHttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            httpClient = new DefaultHttpClient(httpParams);
            result = httpClient;
        }
        return result;
    }

    public boolean getExoShipmentsEnabled(){
        return ExoShipmentsEnabled;
    }

    public void setExoShipmentsEnabled(boolean param){
        ExoShipmentsEnabled = param;
    }

    /**
     * Gives 0 both when no boxes are stored and when they belong to the other mode; for example,
     * three boxes saved with true give 3 for true and 0 for false.
     */
    public int getPackingBoxListCount(boolean isForBlendedPicking){

        if ( isForBlendedPicking != mPackingBoxesAreForBlendedPicking )
            return 0;// the stored boxes belong to the other picking mode

        if ( mPackingBoxes != null )
            return mPackingBoxes.size();

        return 0;
    }

    /**
     * Returns a new list of Clone() copies, so callers can edit the boxes without changing the
     * stored ones; edits reach the store only through setPackingBoxList.
     */
    public ArrayList<PackingBox> getPackingBoxList(){

        if ( mPackingBoxes == null )
            mPackingBoxes = new ArrayList<>();

        ArrayList<PackingBox> list = new ArrayList<>();

        for(PackingBox item : mPackingBoxes){
            list.add(item.Clone());
        }

        return list;
    }

    /**
     * Stores the given box references themselves, without cloning, and records their picking mode;
     * result must not be null because addAll rejects null.
     */
    public void setPackingBoxList(ArrayList<PackingBox> result, boolean trackingPackingBoxesForBlendedPicking){

        if ( mPackingBoxes == null )
            mPackingBoxes = new ArrayList<>();
        else
            mPackingBoxes.clear();

        mPackingBoxes.addAll(result);

        mPackingBoxesAreForBlendedPicking = trackingPackingBoxesForBlendedPicking;
    }

    /**
     * Keeps the caller's list object rather than a copy, so later edits made through either
     * reference are shared.
     */
    public  void setGoodsReceiptedOrderResponseList(ArrayList<GoodsReceiptedPurchaseOrderResponseDataModel> result){
        this.mGoodsReceiptedOrderResponseList = result;
    }

    public ArrayList<GoodsReceiptedPurchaseOrderResponseDataModel> getGoodsReceiptedOrderResponseList(){

        if ( mGoodsReceiptedOrderResponseList == null )
            mGoodsReceiptedOrderResponseList = new ArrayList<>();

        return mGoodsReceiptedOrderResponseList;
    }

    /**
     * Flattens the lines of every stored order into one new list, in order, and skips orders whose
     * PurchaseOrderLines is null; the line objects are shared, not copied.
     */
    public ArrayList<GoodsReceiptedPurchaseOrderLine> getGoodsReceiptedPurchaseOrderLines(){

        ArrayList<GoodsReceiptedPurchaseOrderLine> orderLineList
                = new ArrayList<>();

        for(GoodsReceiptedPurchaseOrderResponseDataModel order : getGoodsReceiptedOrderResponseList()){
            if (order.PurchaseOrderLines != null ) {
                for (GoodsReceiptedPurchaseOrderLine line : order.PurchaseOrderLines) {
                    orderLineList.add(line);
                }
            }
        }

        return orderLineList;
    }

    public void setGoodsReceiptedStockSerialList(ArrayList<GoodsReceiptedStockSerialDataModel> result){
        this.mGoodsReceiptedStockSerialList = result;
    }

    public ArrayList<GoodsReceiptedStockSerialDataModel> getGoodsReceiptedStockSerialList(){
        if ( mGoodsReceiptedStockSerialList == null )
            mGoodsReceiptedStockSerialList = new ArrayList<>();

        return mGoodsReceiptedStockSerialList;
    }

    /**
     * Collects the serial numbers whose StockCode equals stockcode into a SortedArrayList, which
     * is empty when nothing matches.
     */
    public SortedArrayList<String> getGoodsReceiptedSerialNumbersForStockcode(String stockcode){
        SortedArrayList<String> list = new SortedArrayList<>();

        for(GoodsReceiptedStockSerialDataModel stockserial : getGoodsReceiptedStockSerialList()){
            if ( stockserial.StockCode.equals(stockcode) ){
                list.add( stockserial.SerialNumber );
            }
        }

        return list;
    }

    /**
     * Builds a probe model and relies on contains, so whether a pair counts as known depends on
     * that model's equals.
     */
    public boolean isGoodsReceiptedStockSerialKnown(String stockcode, String serialNumber){
        boolean result = false;
        GoodsReceiptedStockSerialDataModel model = new GoodsReceiptedStockSerialDataModel();
        model.StockCode = stockcode;
        model.SerialNumber = serialNumber;
        if ( getGoodsReceiptedStockSerialList().contains( model ) ){

            result = true;
        }

        return result;
    }

    /**
     * Removes one entry that equals the probe, using the same match as
     * isGoodsReceiptedStockSerialKnown; a pair that is not present is ignored.
     */
    public void removeGoodsReceiptedStockSerial(String stockcode, String serialNumber ){
        GoodsReceiptedStockSerialDataModel model = new GoodsReceiptedStockSerialDataModel();
        model.StockCode = stockcode;
        model.SerialNumber = serialNumber;
        if ( getGoodsReceiptedStockSerialList().contains( model ) ){

            getGoodsReceiptedStockSerialList().remove( model );
        }
    }

    /**
     * Adds the pair only when no equal entry exists, so the list holds no duplicates as long as
     * every addition goes through this method.
     */
    public void addGoodsReceiptedStockSerial(String stockcode, String serialNumber ){
        GoodsReceiptedStockSerialDataModel model = new GoodsReceiptedStockSerialDataModel();
        model.StockCode = stockcode;
        model.SerialNumber = serialNumber;
        if ( !getGoodsReceiptedStockSerialList().contains( model ) ){
            getGoodsReceiptedStockSerialList().add( model );
        }
    }

    public ArrayList<PutawayStockLocBinInfo> getPutawayUnallocatedItems(){

        if ( mPutawayUnallocatedItems == null )
            mPutawayUnallocatedItems = new ArrayList<>();

        return mPutawayUnallocatedItems;
    }

    /**
     * Clears the existing list in place instead of replacing it, so earlier references see it
     * emptied; the same list is returned for refilling.
     */
    public ArrayList<PutawayStockLocBinInfo> resetPutawayUnallocatedItems(){

        if (mPutawayUnallocatedItems != null) {
            mPutawayUnallocatedItems.clear();
        }
        else{
            mPutawayUnallocatedItems = new ArrayList<>();
        }

        return mPutawayUnallocatedItems;
    }

    /**
     * Before adopting the new list, empties the old one if it is a different object, so anyone
     * still holding the old reference sees it cleared. Passing the current list changes nothing,
     * and null is stored as given.
     */
    public void setPutawayUnallocatedItems(ArrayList<PutawayStockLocBinInfo> list){

        if (mPutawayUnallocatedItems != null && mPutawayUnallocatedItems != list) {
            mPutawayUnallocatedItems.clear();
        }

        mPutawayUnallocatedItems = list;
    }

    public ArrayList<PutawayInfo> getPutawayBinLabels(){

        if ( mPutawayBinLabels == null )
            mPutawayBinLabels = new ArrayList<>();

        return mPutawayBinLabels;
    }

    /**
     * Same in-place clearing as resetPutawayUnallocatedItems.
     */
    public ArrayList<PutawayInfo> resetPutawayBinLabels(){

        if (mPutawayBinLabels != null) {
            mPutawayBinLabels.clear();
        }
        else{
            mPutawayBinLabels = new ArrayList<>();
        }

        return mPutawayBinLabels;
    }

    /**
     * Same rules as setPutawayUnallocatedItems: a different old list is emptied before it is
     * dropped.
     */
    public void setPutawayBinLabels(ArrayList<PutawayInfo> list){

        if (mPutawayBinLabels != null && mPutawayBinLabels != list) {
            mPutawayBinLabels.clear();
        }

        mPutawayBinLabels = list;
    }

    public void setPutawayStockLocBinInfoSelectedItem(PutawayStockLocBinInfo item ){
        mPutawaySelectedStockItem = item;
    }

    public void setLoggedInUser(User user){
        mLoggedInUser = user;
    }

    public User getLoggedInUser(){
        return mLoggedInUser;
    }

    public void setCouriers(CouriersResponseDataModel couriers ){
        mCouriers = couriers;
    }

    /**
     * Copies the reasons into the list already held instead of keeping the caller's list, so later
     * changes to the argument have no effect here.
     */
    public void setDamagedStockReasons(ArrayList<String> reasons){

        if ( mDamagedStockReasons == null ) {
            mDamagedStockReasons = new ArrayList<>();
        }
        mDamagedStockReasons.clear();
        mDamagedStockReasons.addAll( reasons );

    }

    public ArrayList<String> getDamagedStockReasons(){

        if ( mDamagedStockReasons == null )
            mDamagedStockReasons = new ArrayList<>();

        return mDamagedStockReasons;
    }

    public ArrayList<FreightChargesDataModel> getFreightCharges(){

        if ( mFreightCharges == null ) {
            mFreightCharges = new ArrayList<>();
        }

        return mFreightCharges;
    }

    /**
     * Maps each charge through getFormattedFreightCharge in the same order as getFreightCharges,
     * so an index in one list matches the other.
     */
    public ArrayList<String> getFreightChargesStockcodeList(){

        ArrayList<FreightChargesDataModel> list = getFreightCharges();

        ArrayList<String> formattedList = new ArrayList<>();
        for (FreightChargesDataModel item : list ){
            formattedList.add( getFormattedFreightCharge( item ) );
        }

        return formattedList;
    }

    /**
     * Builds "Stockcode: Description (Price)"; for example, stockcode FR1, description Local and a
     * price of 12.5 give "FR1: Local (12.5)", while the N/A entry shows as just N/A.
     */
    public String getFormattedFreightCharge(FreightChargesDataModel item) {
        if (item.Stockcode.equals("N/A")) {
            return "N/A";
        }
        return item.Stockcode + ": " + item.Description + " (" + item.Price + ")";
    }

    /**
     * Reverses getFormattedFreightCharge by formatting each charge and comparing; the first match
     * wins, and an empty string comes back when nothing matches.
     */
    public String getFreightStockcodeFromFormattedString(String formattedString){
        String compareStockcode = "";
        for (FreightChargesDataModel item : getFreightCharges()){

            if ( getFormattedFreightCharge( item ).equals( formattedString ) ){
                return item.Stockcode;
            }

        }

        return compareStockcode;
    }

    /**
     * Refills the held list from charges, and skips the clear when charges is that same list,
     * since clearing first would empty both.
     */
    public void setFreightCharges( ArrayList<FreightChargesDataModel> charges )
    {
        ArrayList<FreightChargesDataModel> list = getFreightCharges();

        if ( list != charges ) {
            list.clear();
            list.addAll( charges );
        }
    }

    /**
     * Lists the courier names in the order of mCouriers.allCouriers; mCouriers is set only by
     * setCouriers, so that must run first.
     */
    public ArrayList<String> getCouriers(){

        ArrayList<String> list = new ArrayList<>();
        for(Courier courier : mCouriers.allCouriers ){

            list.add( courier.COURIER_NAME );
        }

        return list;
    }

    /**
     * The literal N/A gives false. Otherwise the first courier with exactly this name supplies
     * X_BE_PACKING_DETAILS, and an unknown name also gives false.
     */
    public boolean getCourrierRequirePacking( String courier ){

        if ( courier.equals( "N/A" ) ){
            return false;
        }

        for(Courier courierRecord : mCouriers.allCouriers ) {
            if (courierRecord.COURIER_NAME.equals(courier)) {
                return courierRecord.X_BE_PACKING_DETAILS;
            }
        }
        return false;
    }

    /**
     * Gives the index of the first courier with this name, or 0 when none matches, which looks the
     * same as a match on the first entry; for names [A, B], B gives 1, and both A and Z give 0.
     */
    public  int getCourierPosition( String courierName ){

        int i = 0;
        for (Courier courier : mCouriers.allCouriers) {

            if ( courier.COURIER_NAME.equals( courierName)){
                return i;
            }
            i = i+1;
        }

        return 0;
    }

    public ArrayList<String> getCourierServices(){
        return mCourierServices;
    }

    public void setCourerServices( ArrayList<String> couriers ){
        mCourierServices = couriers;
    }

    /**
     * Uses the same 0-on-miss rule as getCourierPosition; setCourerServices must supply a list
     * first.
     */
    public int getCourierServicePosition( String serviceStr ){

        for (int i = 0; i < mCourierServices.size(); i++) {
            if ( mCourierServices.get(i).equals( serviceStr )){
                return i;
            }
        }

        return 0;
    }

    /**
     * Gives the index of the first charge with this stockcode, or 0 when there is none; it reads
     * mFreightCharges directly, so getFreightCharges or setFreightCharges must have created the
     * list.
     */
    public int getFreightStockcodePosition( String freightStockcode ){

        for (int i = 0; i < mFreightCharges.size(); i++) {

            if ( mFreightCharges.get(i).Stockcode.equals( freightStockcode )){
                return i;
            }
        }

        return 0;
    }

    /**
     * Gives the price of the first charge with this stockcode, or 0 when none matches, so a
     * missing code and a zero price look the same.
     */
    public double getFreightStockcodePrice( String freightStockcode ){

        for( FreightChargesDataModel model : mFreightCharges ){
            if ( model.Stockcode.equals( freightStockcode )){
                return model.Price;
            }
        }

        return 0;
    }

    public PutawayStockLocBinInfo getPutawayStockLocBinInfoSelectedItem(){
        return mPutawaySelectedStockItem;
    }

    public void setPutawayStockLocBinInfoSelectedItemBarcodeFormatter(BarcodeGS1Formatter barcodeGS1Formatter ){
        mPutawaySelectedStockItemBarcodeFormatter = barcodeGS1Formatter;
    }

    public BarcodeGS1Formatter getPutawayStockLocBinInfoSelectedItemBarcodeFormatter(){
        return mPutawaySelectedStockItemBarcodeFormatter;
    }

    public void setPutawayStockLocBinInfoSelectedItemBarcode(String barcode ){
        mPutawaySelectedStockItemBarcode = barcode;
    }

    public String getPutawayStockLocBinInfoSelectedItemBarcode(){
        return mPutawaySelectedStockItemBarcode;
    }

    public void setPutawaySelectedBin( PutawayInfo putawayBincode ){
        mPutawaySelectedBincode = putawayBincode;
    }

    public PutawayInfo getPutawaySelectedBin(){
        return mPutawaySelectedBincode;
    }

    public void setLocationStr(String location ){
        mLocation = location;
    }

    public void setVersionStr(String version ){
        mVersion = version;
    }

    public String getVersion(){
        return mVersion;
    }

    public void setTestmodeStr(String testmode){
        mTestmode = testmode;
    }

    /**
     * Appends the version, a space and the test mode, then the user and location only when a user
     * with a name is logged in; the location comes from ApplicationSettings, not mLocation. For
     * example, version A, test mode T, user N and an empty location give "A TU:N LOC:NOT SET".
     */
    public String getTitleStr(){
        StringBuilder result = new StringBuilder();

        result.append( mVersion );

        result.append(" "+mTestmode);

        if ( mLoggedInUser != null && mLoggedInUser.Name != null ) {
            result.append("U:" + mLoggedInUser.Name);

            String location = ApplicationSettings.Instance().getLocationStr();
            if ( location.length() > 0 ) {
                result.append(" LOC:" + location );
            }
            else{
                result.append(" LOC:NOT SET" );
            }

        }

        return result.toString();
    }

    /**
     * Nested here only for scoping; no member of this class reads it.
     */
    public enum UsageType
    {
        RollingStocktake,
        SystemStocktake,
        BinStocktake,
        PickingSubstitutions,
        SingleItemStocktake,
        Jobs,
        JobsBOM,
        StockTransfer,
        NonMultiBinStockTransfer,
        MultiBinStockTransfer,
        Putaway,
        PickingAddItem
    }
}
