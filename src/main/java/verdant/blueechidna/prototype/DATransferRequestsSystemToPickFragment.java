/*
 * Shows the items of one D/A transfer order that are still to pick or to receipt, with one row
 * expanded to show bin, batch, quantities, image and action buttons. The order comes in through
 * setOrder and must be set before updateAdapter runs, which happens in onActivityCreated; with no
 * order the list is empty. Pick actions, bin and batch lookups, and the picking or receipting mode
 * all come from the host DATransferRequestsSystemPickingActivity. getView fills in a default bin
 * or batch on each item before drawing it, and showBinLocation writes into the TextView fields
 * that displayListItemExpanded assigns just before calling it.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.DATransferRequest;
import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

/**
 * @brief Shows list of D/A Transfer order items to be picked
 */
public class DATransferRequestsSystemToPickFragment extends ListFragment {
	// To get application settings
	private ApplicationSettings as = ApplicationSettings.Instance();
	/**
	 * Replaced by each updateAdapter call and null until onActivityCreated runs, which is why
	 * getExpandedItem and allItemsPicked check it before use.
	 */
	private DATransferRequestToPickAdapter mAdapter; // adapter for list of pending order items
	/**
	 * Static, so a single action mode is tracked across every instance of this fragment; the
	 * long-click and menu-button handlers check it so they don't start a second one.
	 */
	private static ActionMode mActionMode;	// Contextual action mode, if active

	// Current order that this list fragment is showing
	private DATransferRequest mOrder;

	/**
	 * Reassigned each time an expanded row is drawn, so these point at the views of the most
	 * recently drawn expanded row.
	 */
	private Button mDoneButton;
	private Button mFastPickButton;
	private Button mNextbinButton;
	private Button mBatchButton;

	/**
	 * Also bound on each expanded draw; showBinLocation writes into them and needs them assigned
	 * before it is called.
	 */
	private TextView mBinLocation;
	private TextView mBinLocationBatch;
	private TextView mBinLocationBatchLabel;

	private ListView mListView;


	/**
	 * Contextual action bar used by both the long-click handler and the menu button of the
	 * expanded row.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			// Inflates the works order to-pick menu into the contextual bar.
			inflater.inflate(R.menu.works_order_to_pick_menu, menu);
			mAdapter.getExpanded();
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode,
		// but may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Menu actions are handled only while some item is expanded; otherwise false is
			// returned and the click is not consumed.
			if (mAdapter.getExpanded() != null) {
				switch (item.getItemId()) {
					case R.id.action_send_order_back_to_office:
						((BaseFragmentActivity) getActivity()).doSendBackToOfficeWithReason();
						mode.finish(); // Action picked, so close the CAB
						return true;
					default:
						return false;
				}
			}
			return false;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the shared reference lets the next long click or menu press start a new
			// action mode.
			mActionMode = null;
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.to_pick_fragment, container, false);
		return rootView;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
	}

	/**
	 * Returns null before the adapter exists, so callers must handle a fragment that has not yet
	 * been set up.
	 */
	public DATransferRequestItem getExpandedItem() {
		if (mAdapter != null) {
			return mAdapter.getExpanded();
		} else {
			return null;
		}
	}

	/**
	 * Reports false before the adapter exists, so a fragment that has not loaded is never taken as
	 * finished.
	 */
	public boolean allItemsPicked() {
		if (mAdapter != null) {
			return mAdapter.allItemsPicked();
		} else {
			return false;
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Builds the adapter before the ListView is configured; mOrder must already be set through
		// setOrder or the list will be empty.
		updateAdapter();

		mListView = getListView();
		// Lets focusable children such as the row buttons take focus inside list rows.
		mListView.setItemsCanFocus(true);
		registerForContextMenu(mListView);
		// A one-pixel orange divider between rows.
		mListView.setDivider(new ColorDrawable(getActivity().getResources().getColor(android.R.color.holo_orange_light)));
		mListView.setDividerHeight(1);

	}

	public void updateAdapter() {
		// Starts from an empty list so the adapter never receives null when no order is set.
		SortedArrayList<DATransferRequestItem> items = new SortedArrayList<DATransferRequestItem>();

		if (mOrder != null) {
			// The receipting flag decides which of the order's items come back as still
			// outstanding.
			items = mOrder.getToPickItems(((DATransferRequestsSystemPickingActivity)getActivity()).isReceipting());
		}

		// A new adapter is built on every refresh. If none of the returned items is expanded,
		// position 0 is expanded as a fallback.
		mAdapter = new DATransferRequestToPickAdapter(getActivity(), R.layout.transfer_to_pick_list_item, items);
		if (mAdapter.getExpanded() == null) {
			mAdapter.setExpanded(0, false);
		}
		setListAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Expands the tapped row, redraws the list so it uses the expanded layout, then selects
		// the row so the list moves to it.
		mAdapter.setExpanded(position, true);
		//update listview to show new expanded item
		mAdapter.notifyDataSetChanged();

		l.setSelection(position);
	}

	/**
	 * Sets the current order that this list fragment is showing
	 * @param order
	 */
	public void setOrder(DATransferRequest order) {
		mOrder = order;
	}


	public DATransferRequestToPickAdapter getAdapter() {
		return mAdapter;
	}

	/*
	 * Refreshes the list after an item was removed and expands the first item
	 */
	public void removeItem(DATransferRequestItem po) {
		// The list is rebuilt from the order's outstanding items instead of removing po directly.
		// The first row is then expanded and scrolled into view.
		updateAdapter();
		mAdapter.setExpanded(0, false);

		//update listview to show new expanded item
		mAdapter.notifyDataSetChanged();
		getListView().smoothScrollToPosition(0);
	}

	/*
	 * Refreshes the list after an item was added
	 */
	public void addItem(DATransferRequestItem po) {
		// Rebuilds from the order, so a newly added item shows up in its sorted place.
		updateAdapter();
	}

	public void selectNextBin() {
		// Opens the bin chooser for the expanded item; bin label clicks call this when the stock
		// has more than one bin.
		ViewBinsDialog viewBinsDialog = new ViewBinsDialog();

		viewBinsDialog.setItem(mAdapter.getExpanded());
		viewBinsDialog.show(getFragmentManager(), "pickingBinFragment");
	}

	private MultiBinListManager getMultiBinListManager() {
		return ((DATransferRequestsSystemPickingActivity)getActivity()).getMultiBinListManager();
	}

	/**
	 * Defaults to 1 bin when multibin is off. When it is on, returns the number of warehouse bins
	 * known for the item's stock code.
	 */
	private int getBinCount(DATransferRequestItem item) {
		int binCount = 1;

		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			binCount = ((DATransferRequestsSystemPickingActivity)getActivity()).getMultiBinListManager().getBinsForStock(item.getStockCode(), MultibinOrderTypeEnum.WAREHOUSE, -1).size();
		}

		return binCount;
	}

	/*
	 * Shows list of products for Despatch/Auto Receipting
	 */
	public class DATransferRequestToPickAdapter extends DATransferRequestsSystemPickingArrayAdapter {

		/**
		 * Rows are read from mItems, which the superclass holds.
		 */
		public DATransferRequestToPickAdapter(Context context, int resid, SortedArrayList<DATransferRequestItem> item) {
			super(context, resid, item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getView updates the item before drawing it: when no bin or batch has been chosen
			// yet, it stores a default choice on the item.
			DATransferRequestItem item = mItems.get(position);

			if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
				// With multibin on and no bin chosen, the first non-empty warehouse bin is chosen.
				// Bins are filtered by the item's batch numbers when it has any.
				if (item.mSelectedMultiBin == null || item.mSelectedMultiBin.isEmpty()) {
					MultiBinListManager multiBinListManager = ((DATransferRequestsSystemPickingActivity) getActivity()).getMultiBinListManager();
					ArrayList<PutawayStockLocBinInfo> binList;
					if (item.BatchNumbers.size() > 0) {
						binList = multiBinListManager.getNonEmptyBinsForStockAndBatchCodes(item.getStockCode(), item.BatchNumbers, MultibinOrderTypeEnum.WAREHOUSE, -1);
					} else {
						binList = multiBinListManager.getNonEmptyBinsForStock(item.getStockCode(), MultibinOrderTypeEnum.WAREHOUSE, -1);
					}
					if (binList.size() > 0) {
						item.mSelectedMultiBin = binList.get(0);
					}
				}
			} else {
				// With multibin off, a batch-tracked item with no batch gets the first available
				// batch from the batch manager, if there is one.
				if (item.getStockItem().isBatchTracked()) {
					if (item.getSelectedBatchNumber() == null) {
						SortedArrayList<StockBatchNumber> batchList = ((DATransferRequestsSystemPickingActivity) getActivity()).getBatchManager().getAvailableStockBatchNumbers(item);
						if (batchList.size() > 0) {
							item.setSelectedBatchNumber(batchList.get(0).BatchNumber);
						}
					}
				}
			}

			// Expanded items use the detailed layout; all others use the compact row.
			if (item.isExpanded()) {
				return displayListItemExpanded(convertView, item);
			}

			return displayListItem(convertView, item);
		}


		/*
		 * Displays a expanded item in the list
		 * Takes in a view and displays the item details within this view
		 */
		public View displayListItemExpanded(View convertView, final DATransferRequestItem item) {

			View view = convertView;
			// convertView is reused only when its id matches the expanded layout id; otherwise a
			// fresh expanded layout is inflated.
			if (view == null || view.getId() != R.layout.transfer_to_pick_list_item_expanded) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.transfer_to_pick_list_item_expanded, null);
			}

			boolean isReceipting = ((DATransferRequestsSystemPickingActivity) getActivity()).isReceipting();


			//set a listener to show more options if long clicked
			view.setOnLongClickListener(new View.OnLongClickListener() {
				// Called when the user long-clicks on someView
				@Override
				public boolean onLongClick(View v) {
					// Returns false when an action mode is already active, so the long click is
					// not consumed and no second bar opens.
					if (mActionMode != null) {
						return false;
					}

					// Start the CAB using the ActionMode.Callback defined above
					mActionMode = getActivity().startActionMode(mActionModeCallback);
					// Marks the row selected and activated so it is highlighted while the bar is
					// open.
					v.setSelected(true);
					v.setActivated(true);
					return true;
				}
			});

			mFastPickButton = (Button) view.findViewById(R.id.button_fast_pick);

			if (mFastPickButton != null) {
				// Fast pick is wired only when the setting allows it; otherwise the button is
				// hidden.
				if (ConfigSettingsManager.getInstance().getEnableFastPick()) {
					mFastPickButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Reads the adapter's expanded item at click time rather than the item
							// captured when the row was drawn.
							DATransferRequestItem expandedItem = mAdapter.getExpanded();
							if (expandedItem != null) {
								((DATransferRequestsSystemPickingActivity) getActivity()).fastPickItem(expandedItem);
							}
						}
					});
				} else {
					mFastPickButton.setVisibility(View.GONE);
				}
			}

			// Done is always shown. A click reports the expanded item to the activity and redraws
			// the list with the new quantities.
			mDoneButton = (Button) view.findViewById(R.id.button_done);

			if (mDoneButton != null) {
				// Always show the Done button
				mDoneButton.setVisibility(View.VISIBLE);

				//handle done button click
				mDoneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((DATransferRequestsSystemPickingActivity) getActivity()).donePickItem(mAdapter.getExpanded());
						mAdapter.notifyDataSetChanged();

					}
				});
			}

			Button menuButton = (Button)view.findViewById(R.id.button_menu);

			if (menuButton != null) {
				// The menu button opens the contextual bar only in display mode 1; in any other
				// mode it is hidden.
				if (ConfigSettingsManager.getInstance().getPickingToPickDisplayMode() == 1) {
					menuButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mActionMode == null) {
								// Start the CAB using the ActionMode.Callback defined above
								mActionMode = getActivity().startActionMode(mActionModeCallback);
								view.setSelected(true);
								view.setActivated(true);
							}
						}
					});
				} else
					menuButton.setVisibility(View.GONE);
			}

			mBinLocation = (TextView) view.findViewById(R.id.location);
			mBinLocationBatch = (TextView) view.findViewById(R.id.to_pick_expanded_batchcode);
			mBinLocationBatchLabel = (TextView) view.findViewById(R.id.to_pick_expanded_batchcode_label);
			TextView stockCode = (TextView) view.findViewById(R.id.to_pick_expanded_stockcode);
			TextView stockDescription = (TextView) view.findViewById(R.id.description);
			TextView orderedQty = (TextView) view.findViewById(R.id.ordered_qty);
			ImageView stockImage = (ImageView)view.findViewById(R.id.stock_image);
			TextView customField1Data = (TextView) view.findViewById(R.id.custom_field_1);
			TextView customField1Label = (TextView) view.findViewById(R.id.custom_field_1_lbl);
			TextView custom3 = (TextView) view.findViewById(R.id.to_pick_custom3);
			TextView custom3Lbl = (TextView) view.findViewById(R.id.custom_field_3_lbl);
			//set color of quantities
			custom3.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
			orderedQty.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
			TextView qty = (TextView) view.findViewById(R.id.to_pick);
			qty.setTextColor(getResources().getColor(android.R.color.holo_orange_light));


			// In receipting mode the same layout is used, with the quantity labels reworded for
			// receipt.
			if (isReceipting) {
				TextView toPickText = (TextView)view.findViewById(R.id.to_pick_text);
				toPickText.setText("To Receipt:");

				TextView pickedText = (TextView) view.findViewById(R.id.picked_text);
				pickedText.setText("Receipted:");
			}

			// Images come from one of two sources: base64 data stored on the stock item, or a file
			// in the configured image folder.
			if(ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer()){
				//Check if image data was downloaded from server
				if(item.getStockItem().PictureBase64 != null && item.getStockItem().PictureBase64.length() > 0) {
					Bitmap bmp = CommonUtils.stringToBitMap(item.getStockItem().PictureBase64);
					stockImage.setImageBitmap(bmp);
				}
			} else {
				String pictureUrl = item.getPictureURL();
				if (pictureUrl != null && pictureUrl.length() > 0) {
					String dir = ConfigSettingsManager.getInstance().getImageFolder();

					// The path is built by plain string concatenation, so any separator must
					// already be part of the folder setting or the picture URL.
					File file = new File(dir + pictureUrl);
					if (file.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();

						Bitmap bitmap = BitmapFactory.decodeFile(dir + pictureUrl, options);
						stockImage.setImageBitmap(bitmap);
					} else if (ConfigSettingsManager.getInstance().getEnableDebugFeatures()) {
						String message = String.format("Cannot find image: [%s]", dir + pictureUrl);
						((DATransferRequestsSystemPickingActivity) getActivity()).showAlert(message);
					}
				}
			}

			if (mBinLocation != null) {
				// Fills the bin and batch text fields assigned above. The bin label is made
				// tappable only when multibin is on and the stock has more than one bin.
				showBinLocation();
				if (ConfigSettingsManager.getInstance().getEnableMultibin() && getBinCount(item) > 1) {
					mBinLocation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectNextBin();
						}
					});
				}
			}

			if (mBinLocationBatch != null) {
				// The batch text is green when no batch is needed or one is already chosen.
				// Tapping it opens the batch tracker with a quantity of 0.0.
				if (!item.getStockItem().isBatchTracked() || item.HasBatchSelected()) {
					mBinLocationBatch.setTextColor(Color.parseColor("#99CC00"));
				}

				mBinLocationBatch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((DATransferRequestsSystemPickingActivity)getActivity()).showBatchTrackerDialog(0.0);
					}
				});
			}

			//stock code and description
			if (stockCode != null) {
				stockCode.setText(item.getStockCode());
			}

			if (stockDescription != null) {
				stockDescription.setText(item.getDescriptionWithDecals());
			}

			if ((custom3 != null) && (custom3Lbl != null)) {
				// The third custom field is reused to show the item's pack size.
				custom3Lbl.setText("Pack Size");
				custom3.setText(as.getDecimalFormat().format(item.getPackSize()));
			}
			//set ordered quantity
			if (orderedQty != null) {
				orderedQty.setText(as.getDecimalFormat().format(item.getOrderedQty()));
			}

			double pickedQty;
			// With multibin on and no batch selected, the picked quantity is the bin manager's
			// total for this stock code on this transfer order's back-end id. In every other case
			// it is the item's own picked quantity.
			if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
				MultiBinListManager multiBinListManager = ((DATransferRequestsSystemPickingActivity)getActivity()).getMultiBinListManager();
				if (item.HasBatchSelected() == false) {
					pickedQty = multiBinListManager.getPickedQuantityForOrder(item.getStockCode(), MultibinOrderTypeEnum.TRANSFER_ORDER, mOrder.getBackEndId());
				} else {
					pickedQty = item.getPickedQty();
				}
			} else {
				pickedQty = item.getPickedQty();
			}

			TextView pickedQtyTextView = (TextView) view.findViewById(R.id.picked);
			if (pickedQtyTextView != null) {
				pickedQtyTextView.setText(as.getDecimalFormat().format(pickedQty));

				//handle qty textview click (if picked manually)
				if (ConfigSettingsManager.getInstance().getEnforceScanPickEnabled() == false) {
					pickedQtyTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((DATransferRequestsSystemPickingActivity)getActivity()).manualPickItem(mAdapter.getExpanded());
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}

			if (qty != null) {
				// Example: ordered 10 and picked 12 gives -2. This shows "N/A" when over-picking
				// is allowed, and is otherwise formatted as -2.
				double toPick = item.getOrderedQty() - pickedQty;

				if (ConfigSettingsManager.getInstance().getDATransferAllowOverPicking() && toPick < 0) {
					qty.setText("N/A");
				} else {
					qty.setText(as.getDecimalFormat().format(item.getOrderedQty() - pickedQty));
				}
			}

			TextView orderNumber = (TextView)view.findViewById(R.id.order_number);

			if (orderNumber != null) {
				// Shows the order's back-end id as the order number.
				orderNumber.setText(String.valueOf(mOrder.getBackEndId()));
			}

			return view;
		}

		/*
		 * Displays a non-expanded item in the list
		 * Takes in a view and displays the item details within this view
		 */
		public View displayListItem(View convertView, final DATransferRequestItem item) {
			View view = convertView;
			// Same reuse check as the expanded row, but against the compact layout.
			if (view == null || view.getId() != R.layout.transfer_to_pick_list_item) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.transfer_to_pick_list_item, null);
			}

			if (item != null) {
				TextView binCode = (TextView) view.findViewById(R.id.datransfer_topick_list_bincode);
				TextView stockCode = (TextView) view.findViewById(R.id.location);
				TextView stockDescription = (TextView) view.findViewById(R.id.description);
				TextView orderedQty = (TextView) view.findViewById(R.id.ordered_qty);

				if (binCode != null) {
					// The compact row shows the item's current bin code, stock code, description
					// and ordered quantity.
					binCode.setText(item.getCurrentBincode());
				}
				if (stockCode != null) {
					stockCode.setText(item.getStockCode());
				}

				if (stockDescription != null) {
					stockDescription.setText(item.getDescriptionWithDecals());
				}

				if (orderedQty != null) {
					orderedQty.setText(as.getDecimalFormat().format(item.getOrderedQty()));
				}
			}

			return view;
		}

		/**
		 * Shows bin and batch details for the adapter's expanded item, which must not be null, in
		 * fields set by displayListItemExpanded. It repeats the default-bin choice from getView
		 * before reading the quantities.
		 */
		public void showBinLocation() {
			DATransferRequestsSystemPickingActivity activity = (DATransferRequestsSystemPickingActivity)getActivity();
			DATransferRequestItem item = mAdapter.getExpanded();
			boolean isMultibin = ConfigSettingsManager.getInstance().getEnableMultibin();

			if (isMultibin) {
				if (item.mSelectedMultiBin == null || item.mSelectedMultiBin.isEmpty()) {
					ArrayList<PutawayStockLocBinInfo> binList;
					MultiBinListManager multiBinListManager = activity.getMultiBinListManager();


					if (item.BatchNumbers.size() > 0) {
						binList = multiBinListManager.getNonEmptyBinsForStockAndBatchCodes(item.getStockCode(), item.BatchNumbers, MultibinOrderTypeEnum.WAREHOUSE, -1);
					} else {
						binList = multiBinListManager.getNonEmptyBinsForStock(item.getStockCode(), MultibinOrderTypeEnum.WAREHOUSE, -1);
					}

					if (binList.size() > 0) {
						item.mSelectedMultiBin = binList.get(0);
					}
				}
			}

			// Stays zero when multibin is on but no bin could be chosen.
			BigDecimal stockBinQuantity = BigDecimal.ZERO;
			//get available quantity in bin location
			if (isMultibin) {
				if (item.mSelectedMultiBin != null) {
					stockBinQuantity = activity.getMultiBinListManager().getStockQuantityInBin(item);
				}
			} else {
				stockBinQuantity = item.getQuantityNonMultiBin();
			}

			//get selected bin
			String selectedBin = item.getSelectedBincode();

			String binLocation;

			//if a bin is selected
			if (selectedBin != null) {
				// Example: bin A1 holding 5 units shows "A1 (5)", using the no-decimal format.
				binLocation = selectedBin + " (" + as.getNoDecimalPlacesFormat().format(stockBinQuantity) + ")";
				mBinLocation.setText(binLocation);
				
				// Color the selection based on support bins
				if (getBinCount(item) > 1) {
					mBinLocation.setTextColor(Color.parseColor("#99CC00"));
				} else {
					mBinLocation.setTextColor(getResources().getColor(R.color.white));
				}
			} else {
				//if no bin is selected then there is no stock, display NO STOCK
				mBinLocation.setTextColor(Color.RED);
				mBinLocation.setText("No Stock");
			}


			//If the stock is batch tracked
			if (item.getStockItem().isBatchTracked()) {

				//if no batch is selected display NOT SET
				//else display the selected batch number and its quantity
				if (item.HasBatchSelected() == false) {
					// Shown in red so the user sees that a batch must still be set.
					mBinLocationBatch.setText("Not Set");
					//High light the setting of the batch number by making the NOT SET red
					mBinLocationBatch.setTextColor(Color.RED);
				} else {
					// The quantity falls back to 0 when the batch manager has no record for the
					// item's batch, giving for example "B1 (0)".
					double qty = 0.0;

					StockBatchNumber batch = activity.getBatchManager().getStockBatchNumber(item);

					if (batch != null) {
						qty = batch.Quantity.doubleValue();
					}

					mBinLocationBatchLabel.setText("Batch:");
					mBinLocationBatch.setTextColor(Color.parseColor("#99CC00"));
					mBinLocationBatch.setText(item.getSelectedBatchNumber() + " " + String.format("(%s)", as.getNoDecimalPlacesFormat().format(qty)));
				}

			}
			//else if stock is not batch tracked, then batch selection is not shown.
			else
			{
				// Clears both the batch label and the batch value for stock that is not batch
				// tracked.
				mBinLocationBatchLabel.setText("");
				mBinLocationBatch.setText("");
			}
		}

		public boolean allItemsPicked() {
			// The list holds only outstanding items, so an empty adapter means everything has been
			// picked.
			return super.getCount() == 0;
		}

	}


}
