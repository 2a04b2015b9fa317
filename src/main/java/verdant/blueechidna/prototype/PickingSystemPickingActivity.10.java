package verdant.blueechidna.prototype;
import java.math.BigDecimal;
import java.util.ArrayList;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.ScanPackService;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.AeroAddContainerResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.AeroCloseContainerResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ScanPackServicesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.UpdateSalesOrderLineQuantityResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

/*
 * Picking activity. The nested response listeners handle web service replies
 * for closing and editing containers, updating order quantities, loading
 * services, and recording scanned and manual picks.
 */
public class PickingSystemPickingActivity extends BasePickingFragmentActivity implements 
			SerialTrackingFragment.OnSerialTrackingCompleteListener,
			SerialTrackingFragment.OnSerialTrackingRemovedItemListener,
			BatchTrackingFragment.OnBatchTrackingCompleteListener,
			NumberPickerDialogFragment.OnNumberPickerCompleteListener,
			NumberKeypadDialogFragment.OnNumberKeypadCompleteListener,
			IHandlePrinting, ViewBinsDialog.ActivityInterface, BlendedPickCloseContainerDialogFragment.BlendedPickCloseContainerCompleteListener, 
			ToPickEditOrderedQtyDialogFragment.OnEditOrderQuantityCompleteListener, DamagedStockDialog.OnDamagedStockCompleteListener {

	private PickingSystemPickedFragment mPickedFragment;
	private Order mSelectedOrder;
	private SerialTrackingFragment mSerialTrackerFragment;
	private PickingSystemSummaryFragment mSummaryFragment;
	private PickingSystemToPickFragment mToPickFragment;
	/**
	 * Set to -1 when the selected container is closed.
	 */
	private int miSelectedContainerIndex;

	private ArrayList<ScanPackService> mServices;

	private boolean scanFlag;
	private boolean scanWebServiceFlag;

	private ApplicationSettings as;

	/**
	 * Handles the reply to one scan pick; the scan details are applied locally only after the
	 * server reports success.
	 */
	public class ScanPickResponseListener implements NetworkComm.TaskResponseListener
	{
		private String serialNumber;
		private String batchNumber;
		private String bincode;
		private double increment;

		public ScanPickResponseListener(String aSerialNumber, String aBatchNumber, String binCode, double aIncrement)
		{
			serialNumber = aSerialNumber;
			batchNumber = aBatchNumber;
			bincode = binCode;
			increment = aIncrement;
		}

		public void onTaskResponse(int taskId, String response, Object sender) {

			PickResponseDataModel model = null;

			CommonUtils.logToFile(getApplicationContext(), "Picking - Response RequestScanPick");

			try {
				CommonUtils.logToFile(getApplicationContext(), "Picking - RequestScanPick Converting JSON");
				model = gson.fromJson(response, PickResponseDataModel.class);
				CommonUtils.logToFile(getApplicationContext(), "Picking - RequestScanPick Finish Converting JSON");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The progress dialog closes before the status is checked, so it goes away on success,
			// rejection and parse failure alike.
			mProgressDialog.dismiss();

			if (model != null)
			{
				if(model.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS))
				{
					performPick();
				}
				else
				{
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("Failed to contact web service.  Please try again.");
			} 

			// These flags are cleared on every path, including a failed parse, so the next scan
			// can be accepted.
			scanWebServiceFlag = false;
			scanFlag = false;
		}

		public void performPick()
		{

			// The item is read from the adapter when the reply arrives, not when the scan was
			// sent, so the expanded row must stay the same while the request is pending.
			OrderItem selectedItem = mToPickFragment.getAdapter().getExpanded();

			selectedItem.scanPick(increment, false);

			//Flag that the selected item has been scanned.
			selectedItem.ItemHasBeenScanned = true;

			// With multibin enabled the pick is also recorded against its bin, batch and serial.
			if(ConfigSettingsManager.getInstance().getEnableMultibin())
			{
				// new BigDecimal(double) keeps the exact binary value of the double, so an
				// increment of 0.1 reaches the bin manager as
				// 0.1000000000000000055511151231257827...
				BigDecimal quantityPicked = new BigDecimal(increment);
				mSelectedOrder.getMultiBinListManager().processPickedItem(selectedItem.getItem().getBackEndId(), bincode, batchNumber, serialNumber, quantityPicked, MultibinOrderTypeEnum.SALES_ORDER, mSelectedOrder.getBackEndId(), selectedItem.getItem());
			}

			// A negative increment is passed as true, so serial tracking treats the pick as a
			// removal.
			serialTrackingAfterWebCall(serialNumber, (increment < 0 ? true : false));
			batchTrackingAfterWebCall(batchNumber, increment);

			// With blended carriers the picked quantity is added to the selected container.
			if(ConfigSettingsManager.getInstance().getPickingBlendedCarrierEnabled())
			{
				addPickedQuantityToContainer(selectedItem, increment, batchNumber, serialNumber);
				mToPickFragment.updateSelectedContainer();
			}

			// The serial entry dialog is completed only when it is still on screen.
			if(mSerialTrackerFragment != null) {
				if(mSerialTrackerFragment.getDialog()!=null) {
					if(mSerialTrackerFragment.getDialog().isShowing()){
						mSerialTrackerFragment.completeProcessingEnteredSerialNumber();
					}
				}
			}

			//Move to the next bin once the current one is empty and quantity is still to be picked.
			if(ConfigSettingsManager.getInstance().getEnableMultibin())
			{
				double quantityRemaining = selectedItem.getToManualPickQty();
				double quantityInBin = mSelectedOrder.getMultiBinListManager().getBatchOrStockQuantity(selectedItem).doubleValue();

				// Zero is judged on formatted text, so any remainder that formats the same as 0
				// counts as empty; with a two-decimal format, 0.0000001 and 0 both give "0.00".
				if(as.getDecimalFormat().format(quantityInBin).equals(as.getDecimalFormat().format(0)) && 
						!as.getDecimalFormat().format(quantityRemaining).equals(as.getDecimalFormat().format(0)))
				{
					mToPickFragment.selectNextBin();
				}
				else
				{
					mToPickFragment.showBinLocation();
				}
			}

			// Once the line leaves NOT_ACTIONED it is taken off the to-pick list. Batch-tracked
			// lines stay while per-roll batch code generation is on, so more rolls can be picked
			// against them.
			if(selectedItem.getStatus()!=OrderItem.PickingStatus.NOT_ACTIONED)  {
				if(!selectedItem.isBatchTracked() || !ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
					mToPickFragment.removeItem(selectedItem);
				}
				CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ALL_DONE);
			} else {
				CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
			}

			mToPickFragment.getAdapter().notifyDataSetChanged();
			mPickedFragment.updateAdapter();

			// Weight is recalculated after every accepted pick, including removals.
			updateWeightDueToPickChange();

		}

	}

	/**
	 * Handles the reply to one manual pick; the quantity is applied locally only after the server
	 * reports success.
	 */
	public class ManualPickResponseListener implements NetworkComm.TaskResponseListener
	{
		private double realValue;
		private String serialNumber;
		private String batchNumber;
		private String bincode;

		public ManualPickResponseListener(double aRealValue, String aSerialNumber, String aBatchNumber, String binCode)
		{
			realValue = aRealValue;
			serialNumber = aSerialNumber;
			batchNumber = aBatchNumber;
			bincode = binCode;
		}

		public void onTaskResponse(int taskId, String response, Object sender) {

			PickResponseDataModel model = null;

			try {
				model = gson.fromJson(response, PickResponseDataModel.class);
			} catch (Exception ex) {

			}

			mProgressDialog.dismiss();

			if (model != null)
			{
				if(model.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS))
				{
					performPick();
				}
				else
				{
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("This scan was NOT accepted, please scan the item again.");
			} 

		}

		public void performPick()
		{

			OrderItem selectedItem = mToPickFragment.getAdapter().getExpanded();

			// The second argument is true only for batch-tracked items while per-roll batch code
			// generation is enabled.
			if(ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled() && selectedItem.isBatchTracked())
			{
				selectedItem.manualPick(realValue, true);
			}
			else
			{
				selectedItem.manualPick(realValue, false);
			}

			if(ConfigSettingsManager.getInstance().getEnableMultibin())
			{
				BigDecimal quantityPicked = new BigDecimal(realValue);
				mSelectedOrder.getMultiBinListManager().processPickedItem(selectedItem.getItem().getBackEndId(), bincode, batchNumber, serialNumber, quantityPicked, MultibinOrderTypeEnum.SALES_ORDER, mSelectedOrder.getBackEndId(), selectedItem.getItem());
			}

			// A negative quantity is passed as true, so serial tracking treats it as a removal.
			serialTrackingAfterWebCall(serialNumber, (realValue < 0 ? true : false));
			batchTrackingAfterWebCall(batchNumber, realValue);

			if(ConfigSettingsManager.getInstance().getPickingBlendedCarrierEnabled())
			{
				addPickedQuantityToContainer(selectedItem, realValue, batchNumber, serialNumber);
				mToPickFragment.updateSelectedContainer();
			}

			if(mSerialTrackerFragment != null) {
				if(mSerialTrackerFragment.getDialog()!=null) {
					if(mSerialTrackerFragment.getDialog().isShowing()){
						mSerialTrackerFragment.completeProcessingEnteredSerialNumber();
					}
				}
			}

			//Move to the next bin once the current one is empty and quantity is still to be picked.
			if(ConfigSettingsManager.getInstance().getEnableMultibin())
			{
				double quantityRemaining = selectedItem.getToManualPickQty();
				double quantityInBin = mSelectedOrder.getMultiBinListManager().getBatchOrStockQuantity(selectedItem).doubleValue();

				// The same formatted-zero test as a scan pick: advance only when the bin is empty
				// and quantity is still outstanding.
				if(as.getDecimalFormat().format(quantityInBin).equals(as.getDecimalFormat().format(0)) && 
						!as.getDecimalFormat().format(quantityRemaining).equals(as.getDecimalFormat().format(0)))
				{
					mToPickFragment.selectNextBin();
				}
				else
				{
					mToPickFragment.showBinLocation();
				}
			}

			if(selectedItem.getStatus()!=OrderItem.PickingStatus.NOT_ACTIONED)  {
				if(!selectedItem.isBatchTracked() || !ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
					mToPickFragment.removeItem(selectedItem);

				}
				CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ALL_DONE);
			} else {
				CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
			}

			mToPickFragment.getAdapter().notifyDataSetChanged();
			mPickedFragment.updateAdapter();

			updateWeightDueToPickChange();

		}
	}

	public class EditOrderQuantityResponseListener implements NetworkComm.TaskResponseListener {

		/**
		 * Must be set by the caller before the request is sent, since this class has no
		 * constructor; left unset it is 0.
		 */
		double newValue;

		public void onTaskResponse(int taskId, String response, Object sender) {

			// Any exception in this block, including one from a missing expanded row, shows the
			// error alert instead of applying the change.
			try {

				UpdateSalesOrderLineQuantityResponseDataModel model = gson.fromJson(response, UpdateSalesOrderLineQuantityResponseDataModel.class);

				String quantityString = Double.toString(newValue);

				getToPickFragment().getAdapter().getExpanded().setOrderedQty(newValue);
				getToPickFragment().getAdapter().getExpanded().resetTotalAmountToPickQty();
				getToPickFragment().getAdapter().notifyDataSetChanged();

				// Exact double comparison. If the new ordered quantity equals what is already
				// picked, the line is completed, e.g. ordered cut from 5 to 3 with 3 picked.
				if(getToPickFragment().getAdapter().getExpanded().getPickedQty() == getToPickFragment().getAdapter().getExpanded().getOrderedQty()) {
					fastPickItem(getToPickFragment().getAdapter().getExpanded());
				}

			} catch (Exception ex) {
				showAlert("Error Updating Sales Order... A valid response was not received");
			}

		}

	}

	public class ServicesRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		public void onTaskResponse(int taskId, String response, Object sender) {

			ScanPackServicesResponseDataModel model = null;

			try {
				model = gson.fromJson(response, ScanPackServicesResponseDataModel.class);
			} catch (Exception ex) {
				// On a parse failure the model stays null, so the Wi-Fi alert below is shown as
				// well.
				showAlert("Error retrieving services.");
			}

			if (model != null)
			{
				if(model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{

					// The existing list is refilled in place rather than replaced.
					mServices.clear();
					mServices.addAll(model.Services);

					if(mSummaryFragment!=null) {
						mSummaryFragment.mDefaultService = model.DefaultService;

						// The default is applied only when nothing is selected yet and the reply
						// carries one; every other case, including an already chosen service, sets
						// "Not Selected".
						if(mSummaryFragment.mSelectedService==null && model.DefaultService!=null) {
							mSummaryFragment.mSelectedService = model.DefaultService.Service;
						} else {
							mSummaryFragment.mSelectedService="Not Selected";
						}

						mSummaryFragment.refreshData();
					}

				}
				else
				{
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			} 

		}

	}

	public class EditContainerResponseListener implements NetworkComm.TaskResponseListener
	{
		private PickingSystemPickingActivity moParent;
		private PackingBoxContainer mSelectedeContainer;
		private PackingBox mNewBox;

		public EditContainerResponseListener(PickingSystemPickingActivity parentActivity, PackingBoxContainer aSelectedContainer, PackingBox aNewBox)
		{
			moParent = parentActivity;
			mSelectedeContainer = aSelectedContainer;
			mNewBox = aNewBox;
		}

		public void onTaskResponse(int taskId, String response, Object sender) {

			AeroAddContainerResponseDataModel model = null;

			try {
				model = gson.fromJson(response, AeroAddContainerResponseDataModel.class);
			} catch (Exception ex) {
				showAlert("Error retrieving sales order line.");
			}

			if (model != null)
			{
				if(model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// The box is swapped locally only after the server accepts the change.
					mSelectedeContainer.moBox = mNewBox;

					CommonUtils.getInstance().playSound(moParent, BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
				}
				else
				{
					CommonUtils.getInstance().playSound(moParent, BaseFragmentActivity.SoundEnum.PICK_ERROR);
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			} 

		}

	}

	public class CloseContainerResponseListener implements NetworkComm.TaskResponseListener
	{
		private PickingSystemPickingActivity moParent;
		/**
		 * The sequence number is kept rather than the container, so the lookup happens when the
		 * reply arrives.
		 */
		private int ContainerSeqno;

		public CloseContainerResponseListener(PickingSystemPickingActivity parentActivity, int aContainerSeqno)
		{
			moParent = parentActivity;
			ContainerSeqno = aContainerSeqno;
		}

		public void onTaskResponse(int taskId, String response, Object sender) {

			AeroCloseContainerResponseDataModel model = null;

			try {
				model = gson.fromJson(response, AeroCloseContainerResponseDataModel.class);
			} catch (Exception ex) {
				showAlert("Error retrieving sales order line.");
			}

			if (model != null)
			{
				if(model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					CommonUtils.getInstance().playSound(moParent, BaseFragmentActivity.SoundEnum.PICK_SUCCESS);

					// The container is found again by sequence number at reply time; if it is no
					// longer present nothing is updated.
					PackingBoxContainer selectedeContainer = getContainerBySeqno(ContainerSeqno);

					if(selectedeContainer != null)
					{
						selectedeContainer.mbIsClosed = true;
						mPickedFragment.getAdapter().notifyDataSetChanged();
						// When the closed container was the selected one, the selection is cleared
						// to -1 and the to-pick view is refreshed.
						if(getSelectedContainer() != null && getSelectedContainer().miSeqno == selectedeContainer.miSeqno)
						{
							miSelectedContainerIndex = -1;
							mToPickFragment.refreshData();
						}
					}
				}
				else
				{
					CommonUtils.getInstance().playSound(moParent, BaseFragmentActivity.SoundEnum.PICK_ERROR);
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			} 

		}

	}

}
