package verdant.blueechidna.prototype;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.AeroAddContainerResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PackingBoxesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubmitResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.WorksOrderResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

public class PickingSystemPickingActivity
	extends BasePickingFragmentActivity
	implements SerialTrackingFragment.OnSerialTrackingCompleteListener
			, SerialTrackingFragment.OnSerialTrackingRemovedItemListener
			, BatchTrackingFragment.OnBatchTrackingCompleteListener
	        , NumberPickerDialogFragment.OnNumberPickerCompleteListener
			, NumberKeypadDialogFragment.OnNumberKeypadCompleteListener
	        , IHandlePrinting
	        , ViewBinsDialog.ActivityInterface
			, BlendedPickCloseContainerDialogFragment.BlendedPickCloseContainerCompleteListener
			, ToPickEditOrderedQtyDialogFragment.OnEditOrderQuantityCompleteListener
			, DamagedStockDialog.OnDamagedStockCompleteListener
{
	private boolean scanWebServiceFlag;
	private boolean scanFlag;
	private DefaultHttpClient hc;			// HttpClient for web services

	private PickingSystemSummaryFragment mSummaryFragment;
	private PickingSystemToPickFragment mToPickFragment;
	private PickingSystemPickedFragment mPickedFragment;
	private PSPagerAdapter mAdapter;
	private ArrayList<PackingBoxContainer> mContainers;
	/**
	 * -1 means no container is selected, as after one is removed.
	 */
	private int miSelectedContainerIndex;


	private Order mSelectedOrder;
	private ArrayList<Order> mOrderList;
	private BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * Set to -1 whenever the works order could not be retrieved.
	 */
	private int mWorksOrderNumber;

	
	/**
	 * Boxes waiting for the add-container reply, keyed by the miKey value that the reply carries
	 * back.
	 */
	private HashMap<Integer, PackingBox> maNewBoxes;
	private BlendedPickingSelectBoxDialog mSelectBoxDialog;
	

	/** 
	 * Listener that only marks the request as no longer open
	 */
	public class GenericResponseListener 
			implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int aiResponseCode, final String astrResponseData,
								   Object aoData)
		{
			// Runs on every reply, including failures and unparseable bodies, so the open-request
			// count falls even when the server rejected the pick.
			httpRequestsOpen--;
		}
	}

	/**
	 * On success, the submitted order is removed, and the remaining views move to the next order
	 * or picking pauses.
	 */
	public class SubmitResponseListener
			implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int aiResponseCode, final String astrResponseData, Object aoData) {

			// Dismissed before parsing, so the progress dialog closes on every outcome, including
			// a bad body.
			mProgressDialog.dismiss();

			SubmitResponseDataModel oResponse;
			try {
				oResponse = gson.fromJson(astrResponseData, SubmitResponseDataModel.class);
			} catch (Exception moError1) {
				oResponse = null;
			}

			if (oResponse != null) {
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
					showSuccess("Order " + mSelectedOrder.getBackEndId() + " submitted successfully.");
					//Remove Order from list ...
					for(int i = 0; i < mOrderList.size(); i++)
					{
						if(mOrderList.get(i).getBackEndId() == mSelectedOrder.getBackEndId())
						{
							mOrderList.remove(i);
							break;
						}
					}

					// With no orders left, picking is paused instead of selecting another order.
					if(mOrderList.size() == 0)
					{
						doConfirmPausePicking();
					}
					else
					{
						// Update Fragment Instances
						if(mToPickFragment != null && mToPickFragment.getAdapter() != null )
						{
							// Update To Pick List
							mToPickFragment.getAdapter().removeOrder(mSelectedOrder.getBackEndId());
							mToPickFragment.getAdapter().notifyDataSetChanged();
						}
						if(mPickedFragment != null)
							mPickedFragment.updateAdapter();
						if(mSummaryFragment != null)
							mSummaryFragment.populateOrderList(mOrderList);
						// This branch only runs when the list is not empty, so the first remaining
						// order becomes the selected one.
						mSelectedOrder = mOrderList.get(0);
						// Update Picked List
						mPickedFragment.setOrder(mSelectedOrder);
					}
				} else {
					showAlert(oResponse.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Same flow as SubmitResponseListener, but success is reported with showAlert instead of
	 * showSuccess.
	 */
	public class SubmitSalesOrderTransferResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int aiResponseCode, final String astrResponseData, Object aoData) {

			// Dismissed before parsing, so the progress dialog closes on every outcome, including
			// a bad body.
			mProgressDialog.dismiss();

			SubmitResponseDataModel oResponse = null;
			try {
				oResponse = gson.fromJson(astrResponseData, SubmitResponseDataModel.class);
			} catch (Exception moError1) {
				//
			}

			if (oResponse != null) {
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
					showAlert("Order " + mSelectedOrder.getBackEndId() + " submitted successfully.");
					//Remove Order from list ...
					for(int i = 0; i < mOrderList.size(); i++)
					{
						if(mOrderList.get(i).getBackEndId() == mSelectedOrder.getBackEndId())
						{
							mOrderList.remove(i);
							break;
						}
					}

					// With no orders left, picking is paused instead of selecting another order.
					if(mOrderList.size() == 0)
					{
						doConfirmPausePicking();
					}
					else
					{
						// Update Fragment Instances
						if(mToPickFragment != null && mToPickFragment.getAdapter() != null )
						{
							// Update To Pick List
							mToPickFragment.getAdapter().removeOrder(mSelectedOrder.getBackEndId());
							mToPickFragment.getAdapter().notifyDataSetChanged();
						}
						if(mPickedFragment != null)
							mPickedFragment.updateAdapter();
						if(mSummaryFragment != null)
							mSummaryFragment.populateOrderList(mOrderList);
						// This branch only runs when the list is not empty, so the first remaining
						// order becomes the selected one.
						mSelectedOrder = mOrderList.get(0);
						// Update Picked List
						mPickedFragment.setOrder(mSelectedOrder);
					}
				} else {
					showAlert(oResponse.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * On success, the works order is loaded. An ownership conflict asks the user to take the order
	 * over. Anything else clears mWorksOrderNumber.
	 */
	public class WorksOrderRequestResponseListener
			implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int aiResponseCode, final String astrResponseData, Object aoData) {

			WorksOrderResponseDataModel oResponse = null;
			try {
				oResponse = gson.fromJson(astrResponseData, WorksOrderResponseDataModel.class);
			} catch (Exception moError1) {
				//
			}
			mProgressDialog.dismiss();
			if (oResponse != null) {
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// The argument is passed as false. Its meaning lives in loadWorksOrder.
					loadWorksOrder(false);
				} else if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_DEVICE_DOES_NOT_OWN_ORDER
						|| oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_USER_DOES_NOT_OWN_ORDER) {
					// Ownership errors are not final. The user is asked to take the order over,
					// and the answer comes back tagged CONFIRM_TAKE_OVER_ORDER.
					BaseFragmentActivity.confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_TAKE_OVER_ORDER,
							"This works order has already been allocated to another device or user.  Please confirm you would like to take over picking/checking.");
					BaseFragmentActivity.confirmFragment.show(getSupportFragmentManager(), "dialog");
				} else {
					//Order cannot be retrieved
					mWorksOrderNumber = -1;
					showAlert(oResponse.StatusMessage);
				}
			} else {
				//Order cannot be retrieved
				mWorksOrderNumber = -1;
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}

	}
	
	/**
	 * When abSelectMode is true, only the shared box list and the pager are updated. The open
	 * select-box dialog is left as it is.
	 */
	public class DownloadPackingBoxResponseListener implements NetworkComm.TaskResponseListener {
		private boolean SelectMode;

		public DownloadPackingBoxResponseListener(boolean abSelectMode) {
			SelectMode = abSelectMode;
		}

		@Override
		public void onTaskResponse(int aiResponseCode, final String astrResponseData, Object aoData) {

			PackingBoxesResponseDataModel oResponse = null;

			try {
				oResponse = gson.fromJson(astrResponseData, PackingBoxesResponseDataModel.class);
			} catch (Exception moError1) {
				//
			}

			if (oResponse != null) {
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    ((ScannerSettingsApplication) getApplicationContext()).getAppData().setPackingBoxList(oResponse.PackingBoxes, true);

                    // The select box dialog is only refreshed when not in select mode
                    if (mSelectBoxDialog != null && mSelectBoxDialog.getAdapter() != null && !SelectMode) {
						mSelectBoxDialog.getAdapter().clear();
						mSelectBoxDialog.getAdapter().addAll(oResponse.PackingBoxes);
						mSelectBoxDialog.getAdapter().notifyDataSetChanged();
					}

					// The pager is refreshed in both modes, after the shared box list has been
					// replaced.
					mAdapter.notifyDataSetChanged();

				} else {

					String appMsg = "Unable to download list of pacakge types.  Error: " + oResponse.StatusMessage;
					AlertDialog.Builder builder = new AlertDialog.Builder(PickingSystemPickingActivity.this);
					builder.setMessage(appMsg)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}

									});
					AlertDialog alert = builder.create();
					alert.show();
				}

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(PickingSystemPickingActivity.this);
				builder.setMessage("An unexpected error occurred while downloading list of pacakge types.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}

								});
				AlertDialog alert = builder.create();
				alert.show();
				// Only an unreadable or missing reply closes the activity. An error status only
				// shows the message.
				PickingSystemPickingActivity.this.finish();
			}

		}
	}

	/**
	 * Turns a confirmed container reply into a new selected container built from the matching
	 * pending box.
	 */
	public class AddContainerResponseListener
		implements NetworkComm.TaskResponseListener
	{

		private PickingSystemPickingActivity moParent;

		public AddContainerResponseListener(PickingSystemPickingActivity aoParent)
		{
			moParent = aoParent;
		}

		@Override
		public void onTaskResponse(int aiResponseCode,
				final String astrResponseData, Object aoData)
		{
			AeroAddContainerResponseDataModel oResponse = null;

			try
			{
				oResponse = gson.fromJson(astrResponseData, AeroAddContainerResponseDataModel.class);
			}
			catch (Exception moError1)
			{
				// A parse failure leaves oResponse null, so the Wi-Fi alert below is shown after
				// this one.
				showAlert("Error retrieving sales order line.");
			}

			if (oResponse != null)
			{
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// Fill out a PackingBoxContainer
					PackingBoxContainer moContainer = null;
					// An unknown key leaves moBox null, and then the reply is ignored with no
					// sound and no alert.
					PackingBox moBox = maNewBoxes.get(oResponse.miKey);

					if(moBox != null) {
						moContainer = new PackingBoxContainer();
						// The container gets its own copy of the pending box, so setting its
						// display index does not change the box held in maNewBoxes.
						moContainer.moBox = new PackingBox(moBox);
						moContainer.miSeqno = oResponse.miSeqno;
						mContainers.add(moContainer);
						// Display indexes are 1-based: with two containers already present, the
						// new one gets index 3 and is selected at list index 2.
						moContainer.miPalletDisplayIndex = mContainers.size();
						moContainer.moBox.miPalletDisplayIndex = mContainers.size();
						setSelectedContainer(mContainers.size() - 1);
						mPickedFragment.initializeBlendedExpandableListData();
						mPickedFragment.getAdapter().notifyDataSetChanged();
						CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_SUCCESS);
						// Dropping the key after use means a repeated reply for the same key finds
						// no box and does nothing.
						maNewBoxes.remove(oResponse.miKey);
					}
				}
				else
				{
					CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_ERROR);
					showAlert(oResponse.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * On success, empties the given container item by item and removes it from the container list.
	 */
	public class RemoveContainerResponseListener
		implements NetworkComm.TaskResponseListener
	{

		private PickingSystemPickingActivity moParent;
		private PackingBoxContainer moContainer;

		public RemoveContainerResponseListener(PickingSystemPickingActivity aoParent, PackingBoxContainer aoContainer)
		{
			moParent = aoParent;
			moContainer = aoContainer;
		}

		@Override
		public void onTaskResponse(int aiResponseCode,
				final String astrResponseData, Object aoData)
		{
			AeroAddContainerResponseDataModel oResponse = null;

			try
			{
				oResponse = gson.fromJson(astrResponseData, AeroAddContainerResponseDataModel.class);
			}
			catch (Exception moError1)
			{
				// A parse failure leaves oResponse null, so the Wi-Fi alert below is shown after
				// this one.
				showAlert("Error retrieving sales order line.");
			}

			if (oResponse != null)
			{
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// Make copy of OrderItems array to avoid concurrent
					// exception
					for (OrderItem oItem : new ArrayList<>(moContainer.mOrderItems))
					{
						removeItemFromContainerInternal(moContainer, oItem);
					}
					// The container is dropped only after all its items have been removed from it.
					mContainers.remove(moContainer);
					// Stored indexes may now point past the shortened list, so no container is
					// selected.
					miSelectedContainerIndex = -1;
					CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_SUCCESS);
				}
				else
				{
					CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_ERROR);
					showAlert(oResponse.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	public class BatchcodePrintRequestResponseListener
			implements NetworkComm.TaskResponseListener
	{
		public BatchcodePrintRequestResponseListener(Context ctxt) {

		}

		@Override
		public void onTaskResponse(int aiResponseCode, final String astrResponseData, Object aoData) {

			BaseResponseDataModel oResponse = null;
			try {
				oResponse = gson.fromJson(astrResponseData, BaseResponseDataModel.class);
			} catch (Exception moError1) {
				moError1.printStackTrace();
			}

			if (oResponse != null) {
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
				} else {
					showAlert(oResponse.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

    /**
     * Holds the parameters of one pick. Subclasses decide how the pick is carried out.
     */
    abstract class AbstractPickClass
    {
        protected PickingSystemPickingActivity moActivity;
        protected double mdQuantityToPick;
        protected OrderItem moItem;
        protected String mstrSerialNumber;
        protected String mstrBatchNumber;

        public AbstractPickClass()
        {
        }

        public AbstractPickClass(PickingSystemPickingActivity aoActivity, double adQuantityToPick,
                                 OrderItem aoItem, String astrSerialNumber, String astrBatchNumber)
        {
            moActivity = aoActivity;
            mdQuantityToPick = adQuantityToPick;
            moItem = aoItem;
            mstrSerialNumber = astrSerialNumber;
            mstrBatchNumber = astrBatchNumber;
        }

        public abstract void doPick();
    }

    class PickClassScanMode
        extends AbstractPickClass
    {
        /**
         * Quantity comes last here but second in the base constructor.
         */
        public PickClassScanMode(PickingSystemPickingActivity aoActivity,
                                 OrderItem aoItem, String astrSerial, String astrBatch, double adQty)
        {
            super(aoActivity, adQty, aoItem, astrSerial, astrBatch);
        }

        @Override
        public void doPick()
        {
            doScanPickItem(moItem, mstrSerialNumber, mstrBatchNumber, mdQuantityToPick);
        }

        private void doScanPickItem(OrderItem aoItem, String astrSerialNumber,
                                    String astrBatchNumber, double adQty)
        {
            // Without custom quantities, a to-pick quantity below one is picked as it is
            double dQty = adQty;
            if(!ConfigSettingsManager.getInstance().isScanPickCustomQtysEnabled())
            {
                // For example, a to-pick quantity of 0.5 with a scanned quantity of 1 sends 0.5. A
                // to-pick of 3 leaves the quantity at 1.
                double dToPickQty = aoItem.getToPickQty();
                if(dToPickQty < 1)
                    dQty = dToPickQty;
            }

            // Select the order that the item is associated with.
            setSelectedOrder(aoItem.getExoOrderNumber());
            PackingBoxContainer oContainer = getSelectedContainer();
            // -1 is sent when no container is selected.
            int miSeqNo = -1;
            if(oContainer != null)
                miSeqNo = oContainer.miSeqno;

            PutawayStockLocBinInfo oLoc = getMultiBinPickInfo(mSelectedOrder, aoItem, dQty, astrSerialNumber, false);

            // Weight is taken from the quantity after the adjustment above, so it matches what is
            // sent.
            double dWeight = aoItem.getItem().getWeightOfPickedQuantity(dQty);

            CommonUtils.logToFile(getApplicationContext(), "Picking - Sending RequestScanPick");
            PickRequestDataModel oRequestData
                    = new PickRequestDataModel(mBaseRequestDataModel,
                    aoItem.getOrderItemId(), dQty, astrSerialNumber,
                    astrBatchNumber, dQty, oLoc, miSeqNo, dWeight);

            String url = ApplicationSettings.Instance().getServerString() + "RequestScanPickItem/";

            // No bin location gives a null bin code.
            String strBinCode =  (oLoc != null)? oLoc.Bincode : null;

            // Either waits for the server's response, or sends in the background and picks locally
            if (ConfigSettingsManager.getInstance().getDisablePickConfirmation() == 0) {

                NetworkComm.TaskResponseListener listener
                        = new ScanPickResponseListener(astrSerialNumber, astrBatchNumber, strBinCode, dQty);

                ScannerSettingsApplication appData = (ScannerSettingsApplication) getApplicationContext();
                // The HTTP client is fetched from application data on each pick, not kept from an
                // earlier one.
                hc = appData.getAppData().getHTTPClient();

                NetworkComm networkComm;
                networkComm = new NetworkComm(hc, new BasicHttpContext(),
                        listener, 0, gson.toJson(oRequestData), url, "");
                networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

            } else {
                NetworkComm.TaskResponseListener listener = new GenericResponseListener();

                ScannerSettingsApplication appData = (ScannerSettingsApplication) getApplicationContext();
                // The HTTP client is fetched from application data on each pick, not kept from an
                // earlier one.
                hc = appData.getAppData().getHTTPClient();

                NetworkComm networkComm;
                networkComm = new NetworkComm(hc, new BasicHttpContext(),
                        listener, 0, gson.toJson(oRequestData), url, "");
                networkComm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

                ScanPickResponseListener spListener =
                        new ScanPickResponseListener(astrSerialNumber, astrBatchNumber, strBinCode, dQty);

                spListener.performPick();
                // Cleared here because in background mode the reply goes to
                // GenericResponseListener, which never touches these flags.
                scanWebServiceFlag = false;
                scanFlag = false;
            }
        }

    }
}
