package verdant.blueechidna.prototype;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import verdant.blueechidna.prototype.DataModels.CourierPackingDetailsModel;
import verdant.blueechidna.prototype.DataModels.DefaultPickBin;
import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.ItemSerialNumber;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.ScanPackService;
import verdant.blueechidna.prototype.DataModels.ShortPickedCode;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.StockSerialNumber;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderDetailResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Utility.WebServiceAeroScanPack;
import verdant.blueechidna.prototype.Utility.WebServicePicking;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

/**
 * Hosts the three-page picking pager (to pick, picked, summary) and keeps the order's packing
 * containers in step with the scan-pack service through request and response listeners.
 */
public class PickingSystemPickingActivity extends BasePickingFragmentActivity implements SerialTrackingFragment.OnSerialTrackingCompleteListener,
                  SerialTrackingFragment.OnSerialTrackingRemovedItemListener, BatchTrackingFragment.OnBatchTrackingCompleteListener,
                                                                        NumberPickerDialogFragment.OnNumberPickerCompleteListener,
                                                                                                          NumberKeypadDialogFragment.OnNumberKeypadCompleteListener,
                                                                                                                                            IHandlePrinting, ViewBinsDialog.ActivityInterface,
                                                                                                                                                                    BlendedPickCloseContainerDialogFragment.BlendedPickCloseContainerCompleteListener,
                                                                                                                                                                                                             ToPickEditOrderedQtyDialogFragment.OnEditOrderQuantityCompleteListener,
                                                                                                                                                                                                                                                                    DamagedStockDialog.OnDamagedStockCompleteListener {


    private WebServicePicking mWebService;

    private WebServiceAeroScanPack mAeroWebService;


    private ViewPager mViewPager;

    private PSPagerAdapter mAdapter;

    private PickingSystemToPickFragment mToPickFragment;

    private PickingSystemPickedFragment mPickedFragment;

    private PickingSystemSummaryFragment mSummaryFragment;

    private transient MultiBinListManager mMultiBinListManager;

    private int miSelectedContainerIndex;

    private ArrayList<String> mLoadOrderNumberList;
    private ArrayList<Order> mOrderList;

    private int mSelectedListPositionForOrderReload;

    private HashMap<Integer, PackingBox> maNewBoxes;


    private Order mSelectedOrder;

    public ArrayList<DrumBatchSummary> maJPBarcodeList;

    private ArrayList<PackingBoxContainer> mContainers;

    private BlendedPickingSelectBoxDialog mSelectBoxDialog;

    public ArrayList<CourierPackingDetailsModel> mCourierPackingDetails;
    private ArrayList<ScanPackService> mServices;

    // Shared by every instance of this activity, so keys from getUniqueInt never repeat within the
    // process until the int cast wraps.
    private static AtomicLong s_idCounter = new AtomicLong();








    // Returns the activity's existing fragment instances rather than creating new ones, so the
    // pages and the activity share the same fragment objects.
    public class PSPagerAdapter extends FragmentStatePagerAdapter {

        public PSPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The cases must match getCount; any position outside 0 to 2 falls back to the to-pick
            // page.
            switch (position) {

                case 0:
                    return mToPickFragment;
                case 1:
                    return mPickedFragment;
                case 2:
                    return mSummaryFragment;
                default:
                    return mToPickFragment;

            }
        }

        /**
         * The base class is not called: the fragment is removed in its own transaction and
         * committed here, so no saved state is recorded for the page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
            trans.remove(fragment);
            trans.commit();
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    // The index must be within mContainers, or get throws. A container with a sequence number of 0
    // or less is not sent to the server, and nothing else is done with it here.
    public void removeContainer(int indexPosition) {

        PackingBoxContainer oContainer = mContainers.get(indexPosition);

        int msbSeqno = oContainer.miSeqno;

        // Only containers that have a back-end sequence number are removed on the server
        if (msbSeqno > 0) {

            mAeroWebService.RequestAeroScanPackRemoveContainer(msbSeqno, new  RemoveContainerResponseListener(this, oContainer));
        }


    }



    // Items are matched by back-end id, and only the first match is adjusted. For example, an
    // existing PackedQty of 5 with 3 removed leaves 2.
    public void removeItemFromContainerInternal(PackingBoxContainer oContainer, OrderItem oOrderItemToRemove) {


        // Iterate the existing orderItems and adjust the PackedQty
        for(OrderItem oExistingOrderItem : mSelectedOrder.getItems()){
            if(oExistingOrderItem.getBackEndId() == oOrderItemToRemove.getBackEndId()){

                oExistingOrderItem.PackedQty = oExistingOrderItem.PackedQty - oOrderItemToRemove.PackedQty;
                break;

            }
        }

        // If no existing item was found then add a clone with zero packedQty
        boolean bFound = false;
        // Re-checks for a match so the order keeps a line for the removed item; a clone with
        // PackedQty 0 is added when the order has none.
        for(OrderItem oExistingOrderItem : mSelectedOrder.getItems()){
            if(oExistingOrderItem.getBackEndId() == oOrderItemToRemove.getBackEndId()){
                bFound = true;
                break;
            }
        }
        if(!bFound){

            OrderItem oClonedOrderItem = oOrderItemToRemove.clone();
            oClonedOrderItem.PackedQty = 0;
            mSelectedOrder.getItems().add(oClonedOrderItem);

        }

        // Runs after the order's quantities are adjusted, and removes the item by object equality.
        oContainer.mOrderItems.remove(oOrderItemToRemove);

    }

    // No range check is made here; an index of -1 or past the end makes getSelectedContainer
    // return null.
    public void setSelectedContainer(int indexPosition) {
        miSelectedContainerIndex = indexPosition;

        if (mToPickFragment !=  null) {
            mToPickFragment.refreshData();
        }
    }

    protected void closeContainer(int seqno, int boxno, int closeReason) {

        mAeroWebService.RequestAeroScanPackCloseContainer(
                mSelectedOrder.getBackEndId(), seqno, boxno,
                closeReason, new CloseContainerResponseListener(this, seqno));
    }

    // An out-of-range index throws in get before the null check. The null check only skips null
    // entries.
    protected void editContainer(int indexPosition, PackingBox newBox) {

        PackingBoxContainer oContainer = getContainers().get(indexPosition);
        if (oContainer != null) {
            mAeroWebService.RequestAeroScanPackEditContainer(mSelectedOrder.getBackEndId(), oContainer.miSeqno, newBox, new  EditContainerResponseListener(this, oContainer, newBox));
        }
    }

    // Wraps to negative values after 2^31 calls, because of the long-to-int cast.
    public static int getUniqueInt(){
        return (int)s_idCounter.getAndIncrement();
    }


    public PackingBoxContainer getSelectedContainer(){
        if(miSelectedContainerIndex >= 0 && miSelectedContainerIndex < mContainers.size()) {
            return mContainers.get(miSelectedContainerIndex);
        }else{
            return null;
        }

    }

    public ArrayList<CourierPackingDetailsModel> getCourierPackingDetails() {
        return mCourierPackingDetails;
    }

    public ArrayList<PackingBoxContainer> getContainers() {
        return mContainers;
    }

    // Returns true when there are no containers.
    public boolean areAllContainersClosed() {
        boolean bAllClosed = true;
        for (PackingBoxContainer oCon : mContainers) {
            if (!oCon.mbIsClosed) {
                bAllClosed = false;
                break;
            }
        }
        return bAllClosed;
    }

    public int getContainerCount() {
        return mContainers.size();
    }

    public int getOpenContainerCount(){
        int iCount = 0;
        for(PackingBoxContainer oPackingBoxContainer : mContainers){
            if(!oPackingBoxContainer.mbIsClosed){
                iCount += 1;
            }
        }
        return iCount;
    }

    // Returns -1 when every container is closed or the list is empty.
    public int getFirstOpenContainerIndex(){
        for(int i = 0; i < mContainers.size(); i++){
            if(!mContainers.get(i).mbIsClosed){
                return i;
            }
        }
        return -1;
    }

    // The box is stored under a new unique key before the request, and that key is sent with it.
    protected void addContainer(PackingBox oPickFacePackingBox) {
        int iUniqueInt = getUniqueInt();
        maNewBoxes.put(iUniqueInt, oPickFacePackingBox);
        mAeroWebService.RequestAeroScanPackAddContainer(mSelectedOrder.getBackEndId(), iUniqueInt, maNewBoxes.get(iUniqueInt), new  AddContainerResponseListener(this));

    }


    public StockItemSummary getStockItem(){
        return null;
    }


    @Override
    public void selectBatch(PutawayStockLocBinInfo oPutawayStockLocBinInfo){}


    @Override
    public void OnBatchTrackingCancel() {}

    private void resetAllLines() {
    }

    // Picks the full remaining quantity of every to-pick line, then moves to the next page.
    protected void pickAll() {

        // Pick the remaining quantity of every item still to pick
        for (OrderItem oOrderItem : mToPickFragment.getAdapter().getItems()) {
            oOrderItem.scanPick(oOrderItem.getRemainingAmountToPick(), false);
        }

        // Cleared after the loop, not inside it, so the for-each over the same list is not
        // modified while it runs.
        mToPickFragment.getAdapter().clear();

        mToPickFragment.getAdapter().notifyDataSetChanged();

        mPickedFragment.updateAdapter();

        // Runs after all picks, so the order weight reflects the new picked quantities.
        updateWeightDueToPickChange();

        CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);

        mViewPager.arrowScroll(View.FOCUS_RIGHT);
    }


    public ArrayList<DrumBatchSummary> getJPBarcodes() {
        return maJPBarcodeList;
    }


    // The same flag decides both the download's dialog option and the dialog's select mode. The
    // dialog is created once and reused on later calls.
    protected void showSelectContainerDialog(boolean blnForceWebserviceCall){

        downloadPackingBoxList(blnForceWebserviceCall);

        if(mSelectBoxDialog == null){
            mSelectBoxDialog = new BlendedPickingSelectBoxDialog();
            mSelectBoxDialog.setParent(this);
        }

        mSelectBoxDialog.setSelectMode(blnForceWebserviceCall);
        mSelectBoxDialog.show(getSupportFragmentManager(), "dialog");

    }

    // Downloads the box list only when the application's cached list is empty.
    private void downloadPackingBoxList(boolean showDialog) {
        int packingBoxListCount = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getPackingBoxListCount(true);

        if (packingBoxListCount == 0) {
            mAeroWebService.RequestAeroScanPackBoxesForPacking(new DownloadPackingBoxResponseListener(showDialog), true);
        }
    }

    // Returns the first cached box with the same PkgType, or null when none matches.
    // oPickFaceBox.PkgType must not be null.
    public PackingBox getDefaultBox(PackingBox oPickFaceBox){
        ArrayList<PackingBox> packingBoxList = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getPackingBoxList();
        for (PackingBox oDefaultBox : packingBoxList) {
            if (oPickFaceBox.PkgType.equals(oDefaultBox.PkgType)) {
                return oDefaultBox;
            }
        }
        return null;
    }

    public class BatchcodePrintRequestResponseListener implements NetworkComm.TaskResponseListener
    {
        public BatchcodePrintRequestResponseListener(Context context) {}

        /**
         * A response that cannot be parsed is treated as no connection. A successful print shows
         * nothing.
         */
        @Override
        public void onTaskResponse(int requestId, String response, Object cargo)
        {
            BaseResponseDataModel resp = null;

            // Parse the Json response
            try
            {
                resp = gson.fromJson(response, BaseResponseDataModel.class);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                resp = null;
            }

            if (resp != null)
            {
                if (resp.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    showAlert(resp.StatusMessage);
                }
            }
            else
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");

        }
    }

    public void showStockDetails(Item shortPickedItem) {
        Intent myIntent = new Intent(this, StockEnquiryDetailsActivity.class);
        myIntent.putExtra("user", mUser);
        myIntent.putExtra("title", shortPickedItem.getStockCode());
        myIntent.putExtra("stockitem", shortPickedItem);
        myIntent.putExtra("pickfacebin", shortPickedItem.getLocation());
        startActivityForResult(myIntent, 0);
    }

    public void sendPrintReceiptedBatchcodeRequest(String stockCode,int NoOfLabels, String receiptDate, String batchNo, double weight) {
        getWebService().RequestClarityLabelPrint(this, stockCode, NoOfLabels, receiptDate, batchNo, weight, new BatchcodePrintRequestResponseListener(this));
    }

    public void updateWeightDueToPickChange()
    {
        if (mSelectedOrder != null) {
            mSelectedOrder.updateWeightDueToPickChange();
        }
    }

    // Returns 0 when no order is selected.
    public double getItemWeightForStockcode(int iStockCodeId)
    {
        if (mSelectedOrder != null) {
            return mSelectedOrder.getItemWeight(iStockCodeId);
        }
        else
            return 0;
    }

    // Orders are loaded one at a time from the head of mLoadOrderNumberList. Each response appends
    // an order and requests the next, until the list is empty.
    public class LoadOrderResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int taskId, String response, Object object) {

            OrderDetailResponseDataModel resp = null;

            // Parse the Json response
            try {
                // Parse errors are swallowed here, so a malformed response follows the same path
                // as a null response below.
                resp = gson.fromJson(response, OrderDetailResponseDataModel.class);
            } catch (Exception e) {
            }

            if(resp == null) {
                showAlert("Error: Unable to load order for picking, WebService returned a null response.");

                doConfirmPausePicking();

                return;
            }

            // This status only shows a dialog. Unlike the other errors it does not return, and the
            // order is still built from the response.
            if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_ORDER_HAS_NO_ITEMS) {

                String sMsg = "Order " + resp.Order.getOrderId() + " has no lines for your location.";
                AlertDialog.Builder oBuilder = new AlertDialog.Builder(PickingSystemPickingActivity.this);
                // Add the buttons
                oBuilder.setMessage(sMsg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                AlertDialog oAlert2 = oBuilder.create();
                oAlert2.show();

            } else if (resp.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

                String sServerResponse = resp.StatusMessage;
                showAlert("Error: " + sServerResponse);

                doConfirmPausePicking();

                return;
            }

            // Collect the order items, serial numbers and batch numbers of the response
            SortedArrayList<OrderItem> mNonSortedOrderItems = new SortedArrayList<>();
            mNonSortedOrderItems.addAll(resp.OrderItems);


            SortedArrayList<StockSerialNumber> mNonSortedInStockSerialNumberItems = new SortedArrayList<>();
            mNonSortedInStockSerialNumberItems.addAll(resp.ItemSerialNumbers);

            SortedArrayList<StockBatchNumber> mNonSortedInStockBatchNumberItems = new SortedArrayList<>();
            mNonSortedInStockBatchNumberItems.addAll(resp.ItemBatchNumbers);

            // Containers are replaced on every response, so after several orders the last
            // response's containers remain.
            mContainers.clear();
            mContainers.addAll(resp.Containers);

            // Display indexes start at 1 and are assigned only when at least one container is
            // open. The first open container becomes selected.
            if(mContainers.size() > 0 && getOpenContainerCount() > 0){
                setSelectedContainer(getFirstOpenContainerIndex());
                int iPalletDisplayIndex = 1;
                for(PackingBoxContainer oContainer : mContainers){
                    oContainer.miPalletDisplayIndex = iPalletDisplayIndex ;
                    oContainer.moBox.miPalletDisplayIndex = iPalletDisplayIndex ;
                    iPalletDisplayIndex += 1;
                }
            }

            SortedArrayList<ItemSerialNumber> mNonSortedInStockSerialNumberItems2  = new SortedArrayList<>();
            if(resp.Order.getItemSerialNumberList() != null){

                mNonSortedInStockSerialNumberItems2.addAll(resp.Order.getItemSerialNumberList());

                // Attach each serial number to the first order item with the same stock code
                for(ItemSerialNumber oItemSerialNumber: mNonSortedInStockSerialNumberItems2){
                    for(OrderItem oOrderItem : mNonSortedOrderItems){
                        if(oItemSerialNumber.StockCode.equals(oOrderItem.getStockCode())){
                            oOrderItem.addSerialNumber(oItemSerialNumber.SerialNumber);
                            break;
                        }
                    }
                }
            }

            // Null lists in the response become empty lists, so Order always receives non-null
            // collections.
            SortedArrayList<PutawayStockLocBinInfo> aMultiBinList  = new SortedArrayList<>();
            if(resp.MultiBinList != null) {
                aMultiBinList.addAll(resp.MultiBinList);
            }
            SortedArrayList<ShortPickedCode> aShortPickedCodes  = new SortedArrayList<>();
            if(resp.ShortpickedCodes != null) {
                aShortPickedCodes.addAll(resp.ShortpickedCodes);
            }

            SortedArrayList<DefaultPickBin> aDefaultPickBins  = new SortedArrayList<>();
            if(resp.DefaultPickBins != null) {
                aDefaultPickBins.addAll(resp.DefaultPickBins);
            }

            // Create the order..
            Order oOrderWithItems = new Order(
                resp.Order,
                resp.Customer, mNonSortedOrderItems, mNonSortedInStockSerialNumberItems, mNonSortedInStockSerialNumberItems2, mNonSortedInStockBatchNumberItems,
                aMultiBinList, aShortPickedCodes,
                resp.WorksOrders,
                resp.LocationOrderInfoList,resp.DeliveryAddress, resp.ShipViaAddress, resp.DispatchInfo, mMultiBinListManager, aDefaultPickBins);

            mOrderList.add(oOrderWithItems);

            // Only the first order loaded becomes the selected order; later orders are only added
            // to mOrderList.
            if (mSelectedOrder == null) {
                mSelectedOrder = oOrderWithItems;

                mPickedFragment.setOrder(mSelectedOrder);
            }

            if(mToPickFragment != null){
                mToPickFragment.dataLoaded();
                mToPickFragment.refreshData();
            }

            if(mPickedFragment != null){
                mPickedFragment.updateAdapter();
            }

            if (mSummaryFragment !=  null) {
                // The summary adapters are appended to, not replaced, so their rows accumulate
                // across loaded orders.
                SortedArrayList<OrderItem> aOutOfStock = oOrderWithItems.getOutOfStockItems();

                if(aOutOfStock.size() > 0 && mSummaryFragment.getOutOfStockAdapter() != null) {
                    mSummaryFragment.getOutOfStockAdapter().addAll(aOutOfStock);
                    mSummaryFragment.getOutOfStockAdapter().notifyDataSetChanged();
                }
                SortedArrayList<OrderItem> aSubstituted =oOrderWithItems.getSubstitutedItems();

                if(aSubstituted.size() > 0 && mSummaryFragment.getSubstituteAdapter() != null) {
                    mSummaryFragment.getSubstituteAdapter().addAll(aSubstituted);
                    mSummaryFragment.getSubstituteAdapter().notifyDataSetChanged();
                }
            }

            /*  Notify the adapter that the data set has changed. This means
                that new views may have to be created. */
            mAdapter.notifyDataSetChanged();

            if (ConfigSettingsManager.getInstance().salesOrderNarrativesEnabled()) {
                showOrderNarrativesDialog(oOrderWithItems, false);
            }

            // Requests services for mSelectedOrder, which is the first loaded order, not
            // necessarily the one just received.
            getServices();

            // Remove the order just loaded from the list of orders to load
            if (mLoadOrderNumberList.size() > 0) {

                mLoadOrderNumberList.remove(0);
            }

            if (mLoadOrderNumberList.size() > 0) {
                loadRemoteOrder();
            }
            else
            {
                if (mSummaryFragment != null)
                {
                    mSummaryFragment.populateOrderList(mOrderList);
                }

                // Nothing left to pick: show the summary page
                if (mToPickFragment != null && mToPickFragment.getAdapter() != null && mToPickFragment.getAdapter().getItems().size() == 0)
                {
                    // Page 2 is the summary page.
                    mViewPager.setCurrentItem(2);

                } else if (mSelectedListPositionForOrderReload > -1)
                {
                    //Force a reselection
                    mToPickFragment.setSelection(mSelectedListPositionForOrderReload);
                    mToPickFragment.getAdapter().notifyDataSetChanged();

                    mSelectedListPositionForOrderReload = -1;
                }
            }

        }
    }

    public class SaveCustomerAlertResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int requestId, String response, Object cargo) {

            OrderResponseDataModel resp = null;

            // Parse the Json response
            try {
                resp = gson.fromJson(response, OrderResponseDataModel.class);
            }
            catch (Exception e) {
            }

            // Close the progress wheel
            mProgressDialog.dismiss();

            // Display the message if we have a response from the server else display 'no connection'
            if (resp != null) {
                if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    showAlert("Data sent successfully to office.");
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }

        }
    }

    public class NotifyOfficeListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int requestId, String response, Object cargo) {

            OrderResponseDataModel resp = null;

            // Parse the Json response
            try {
                resp = gson.fromJson(response, OrderResponseDataModel.class);
            }
            catch (Exception e) {
            }

            // Close the progress wheel
            mProgressDialog.dismiss();

            // Display the message if we have a response from the server else display 'no connection'
            if (resp != null) {
                if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    showAlert("Data sent successfully to office.");
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }

        }
    }

    public void OnOrderQtyLongPress(int nOrderItemIndex, int nOrderItemId, double fQuantity) {
        showEditOrderQtyDialog(nOrderItemIndex, nOrderItemId, fQuantity);
    }

    @Override
    public void onEditOrderQuantityComplete(int nOrderItemId, int nStockId, BigDecimal bdNewQuantity) {
        // Compares against the picked quantity of the expanded row. An equal value is accepted:
        // with 4 picked, 4 is sent and 3.5 is refused.
        if (bdNewQuantity.doubleValue() >= getToPickFragment().getAdapter().getExpanded().getPickedQty()) {
            EditOrderQuantityResponseListener l = new EditOrderQuantityResponseListener();
            l.newValue = bdNewQuantity.doubleValue();

            mWebService.RequestUpdateSalesOrderLineQuantity(nOrderItemId, bdNewQuantity.doubleValue(), nStockId, l);
        }
        else
            showInformation("You cannot set the ordered quantity below the picked quantity: please unpick the item first.");
    }

    public ArrayList<ScanPackService> getServiceList() {
        return mServices;
    }

    private void getServices()
    {
        // mSelectedOrder must be set before this is called.
        mAeroWebService.RequestAeroScanPackGetServices(mSelectedOrder.getBackEndId(), new ServicesRequestResponseListener());
    }
}
