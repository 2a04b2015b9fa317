/*
 * Shows the stock items of one works order that are still to be picked, as a list whose tapped row
 * expands into a detail view. setOrder stores the order and fills the finished-product header,
 * which needs the header views that onCreateView finds. onActivityCreated then builds the adapter
 * from the order's to-pick items, so an order set after that point leaves the list empty. The
 * expanded row wires buttons that call back into the hosting picking activity. The row's menu
 * opens a contextual action bar whose single action sends the order back to the office.
 */
package verdant.blueechidna.prototype;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.WorksOrder;
import verdant.blueechidna.prototype.DataModels.WorksOrderItem;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class WorksOrdersSystemToPickFragment extends ListFragment {
	/**
	 * Static, so it is shared by every instance of this fragment. It is non-null while the
	 * contextual action bar is open, which stops a long click or menu tap from starting a second
	 * one; onDestroyActionMode clears it.
	 */
	private static ActionMode mActionMode;
	/**
	 * Points at the location view of the most recently rendered expanded row; getView assigns it
	 * just before showBinLocation writes into it.
	 */
	private TextView mLocation;
	private WorksOrder mOrder;
	private WorksOrderToPickAdapter mAdapter;
	private TextView mTxtEmpty;
	private Button mFastPickButton;
	/**
	 * Settings singleton that supplies the number formats used for quantities.
	 */
	private ApplicationSettings as = ApplicationSettings.Instance();
	private TextView mTxtWorksOrderStockcode;
	private ImageView mImgWorksOrderProductImage;
	private TextView mTxtWorksOrderProdQty;
	private TextView mTxtWorksOrderDescription;
	private ListView mListView;
	private Button mOosButton;
	private LinearLayout mWorksOrderProductLinearLayout;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.to_pick_fragment, container, false);
        mTxtEmpty = view.findViewById(R.id.picking_list_empty);
        // Hidden at first; onActivityCreated hands it to the ListView as its empty view, and the
        // list then controls when it shows.
        mTxtEmpty.setVisibility(View.GONE);
        mWorksOrderProductLinearLayout = view.findViewById(R.id.works_order_finished_product_summary_layout);

        // The header views are only looked up when the summary is enabled, so otherwise these
        // fields stay null; setOrder checks the same setting before touching them.
        if(ConfigSettingsManager.getInstance().getShowWorksOrderProductImageEnabled()) {
        	mWorksOrderProductLinearLayout.setVisibility(View.VISIBLE);
        	mTxtWorksOrderStockcode = view.findViewById(R.id.works_order_product_stockcode);
        	mTxtWorksOrderProdQty = view.findViewById(R.id.works_order_product_qty);
        	mTxtWorksOrderDescription = view.findViewById(R.id.works_order_product_description);
        	mImgWorksOrderProductImage = view.findViewById(R.id.works_order_product_image);
		}
        else {
            mWorksOrderProductLinearLayout.setVisibility(View.GONE);
        }

        return view;
    }
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Marks the fragment as visible to the user each time its state is saved.
	    setUserVisibleHint(true);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts as an empty list so the adapter always gets a non-null list, even when no order
        // was set.
        SortedArrayList<WorksOrderItem> values = new SortedArrayList<WorksOrderItem>();

        if (mOrder != null) {
			values = mOrder.getToPickItems();
        }
        mAdapter = new WorksOrderToPickAdapter(getActivity(), R.layout.to_pick_list_item, values);

		setListAdapter(mAdapter);
        mListView = getListView();
        // Lets the buttons and tappable text views inside rows take focus and clicks, not just the
        // row as a whole.
        mListView.setItemsCanFocus(true);
		registerForContextMenu(getListView());
		mListView.setDivider(new ColorDrawable(getActivity().getResources().getColor(android.R.color.holo_orange_light)));
		mListView.setDividerHeight(1);
		mListView.setEmptyView(mTxtEmpty);
    }
    
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {	  
	  // Marks the tapped row as expanded and refreshes, so getView inflates the expanded layout
	  // for it, then scrolls the list to that row.
	  mAdapter.setExpanded(position, true);
	  mAdapter.notifyDataSetChanged();
      l.setSelection(position);
	}

	/**
	 * With the summary enabled, this must run after onCreateView or the header views are still
	 * null. The quantity shows the raw double, so 12 appears as "12.0". The picture is decoded
	 * only when stock images are shown, server download is on and the base64 text is non-empty;
	 * with download off the image is left unchanged.
	 */
	public void setOrder(WorksOrder worksOrder) {
		mOrder = worksOrder;

		if(ConfigSettingsManager.getInstance().getShowWorksOrderProductImageEnabled()) {
			mTxtWorksOrderStockcode.setText(mOrder.getProdCode());
			mTxtWorksOrderProdQty.setText(Double.toString(mOrder.getProductQuantity()));
			mTxtWorksOrderDescription.setText(mOrder.getProdDescription());

			if(ConfigSettingsManager.getInstance().showStockImages()){
				if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer()) {
					if (mOrder.getPictureBase64() != null && mOrder.getPictureBase64().length() > 0) {
						mImgWorksOrderProductImage.setImageBitmap(CommonUtils.stringToBitMap(mOrder.getPictureBase64()));
						// Runs only after the bitmap has been set from the base64 data.
						mOrder.removePictureData();
					}
				}
			} else {
				mImgWorksOrderProductImage.setVisibility(View.GONE);
			}
		}
	}

	public WorksOrderToPickAdapter getAdapter(){
		return mAdapter;
	}
	
	/**
	 * Removes the item, marks position 0 as not expanded, refreshes, then scrolls back to the top
	 * of the list.
	 */
	public void removeItem(WorksOrderItem item){
	  mAdapter.remove(item);
  	mAdapter.setExpanded(0, false);
    mAdapter.notifyDataSetChanged();
    getListView().smoothScrollToPosition(0);
	}
	
	public void addItem(WorksOrderItem item){
    // An item already in the list by equals is skipped, so adding it twice has no effect;
    // insertSorted keeps the list in the adapter's sort order.
    if (!mAdapter.getItems().contains(item)){
      mAdapter.getItems().insertSorted(item);
      mAdapter.notifyDataSetChanged();
    }
	}
	
	/**
	 * Expects an expanded item and a set mLocation; getView calls it right after assigning
	 * mLocation. With multibin on, a missing bin is filled lazily with the first stocked bin and
	 * cached on the item. The label reads bincode plus in-bin quantity with no decimals, e.g.
	 * "A12(5)". If no bin is found the text is left as it was.
	 */
	public void showBinLocation() {
		WorksOrderItem item = mAdapter.getExpanded();
		
		if (ConfigSettingsManager.getInstance().getEnableMultibin() == true) {
			if (item.getSelectedMultiBin() == null) {
				item.setSelectedMultiBin(getBinLocation(item.getStockCode(), null));
			}
			if (item.getSelectedMultiBin() != null) {
				mLocation.setText(item.getSelectedMultiBin().Bincode + "(" + 
						as.getNoDecimalPlacesFormat().format(mOrder.getMultiBinListManager()
								.getBatchOrStockQuantityInBin(item)) + ")");
			}
		}
		else {
			mLocation.setText(item.getBincode());
		}
	}
    
	public void selectNextBin() {
		WorksOrderItem item = mAdapter.getExpanded();
		
		// The dialog works on the expanded item, whatever row the tap came from.
		ViewBinsDialog dialog = new ViewBinsDialog();
		dialog.setItem(item);
		dialog.show(getFragmentManager(), "pickingBinFragment");
	}
	    
	/**
	 * Renders each row in one of two layouts: a detailed one for the expanded item and a short one
	 * with stock code, description and ordered quantity.
	 */
	public class WorksOrderToPickAdapter extends WorksOrdersSystemPickingArrayAdapter {

		public WorksOrderToPickAdapter(Context context, int textViewResourceId, SortedArrayList<WorksOrderItem> itemList) {
			super(context, textViewResourceId, itemList);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v;
			WorksOrderItem item = mItems.get(position);
			// The row's menu button is shown only when this display mode equals 1.
			int mode = ConfigSettingsManager.getInstance().getPickingToPickDisplayMode();

			if (item.isExpanded()) {
				View itemView = convertView;

				// A recycled view is reused only when its id equals the expanded layout's resource
				// id; otherwise a fresh view is inflated.
				if (itemView == null || itemView.getId()!=R.layout.works_order_to_pick_list_item_expanded) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					itemView = inflater.inflate(R.layout.works_order_to_pick_list_item_expanded, null);
				}
				
				itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        // Returning false leaves the long click unconsumed when an action mode is
                        // already open.
                        if (mActionMode != null) {
                            return false;
                        }

                        // Start the contextual action bar
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                        arg0.setSelected(true);
                        arg0.setActivated(true);
						return true;
                    }
				});

				TextView orderIdView = (TextView) itemView.findViewById(R.id.order_number);
				if (orderIdView != null) {
                    orderIdView.setText(String.valueOf(mOrder.getBackEndId()));
                }
                
                mFastPickButton = (Button) itemView.findViewById(R.id.button_fast_pick);
                if (mFastPickButton != null) {
                	if (ConfigSettingsManager.getInstance().getEnableFastPick()) {
                		// The listener looks up the expanded item when clicked rather than keeping
                		// the item bound to this row.
                		mFastPickButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
		    					WorksOrderItem item = mAdapter.getExpanded();
		    					if (item != null) {
		    						((WorksOrdersSystemPickingActivity) getActivity()).fastPickItem(item);
		    					}
							}
		                });
                	}
                	else {
                		mFastPickButton.setVisibility(View.GONE);
                	}
                }
				
				// The batch fields read the adapter's expanded item rather than this row's item.
				WorksOrderItem selectedItem = mAdapter.getExpanded();
				TextView batchView = (TextView) itemView.findViewById(R.id.to_pick_expanded_batchcode);
				TextView batchLbl = (TextView) itemView.findViewById(R.id.to_pick_expanded_batchcode_label);

				if (selectedItem.getStockItem().isBatchTracked()) {
					String val = selectedItem.getBatchCode();
					if (val != null && val.length() > 0) {
						batchView.setText(selectedItem.getBatchCode());
					}
					else {
						batchView.setText("Not selected.");
					}

					// Green marks the batch code as tappable; a tap opens the activity's batch
					// tracker dialog.
					batchView.setTextColor(Color.parseColor("#99CC00"));
					batchView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) { 
							((WorksOrdersSystemPickingActivity)getActivity()).showBatchTrackerDialog(0.0);
						}
					});

				}
				else {
					// Items that are not batch tracked hide both the batch value and its label.
					batchView.setVisibility(View.GONE);
					batchLbl.setVisibility(View.GONE);
				}

				final Button menu = (Button) itemView.findViewById(R.id.button_menu);
				if (menu != null) {
					if (mode != 1) {
						menu.setVisibility(View.GONE);
					}
					else {
						// Opens the contextual action bar only if none is open, giving the same
						// menu as a long click on the row.
						menu.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mActionMode == null) {
									mActionMode = getActivity().startActionMode(mActionModeCallback);
									v.setSelected(true);
									v.setActivated(true);
								}
							}
						});
					}
				}

				mLocation = (TextView) itemView.findViewById(R.id.location);
				TextView stockId = (TextView) itemView.findViewById(R.id.to_pick_expanded_stockcode);
				TextView orderedQty = (TextView) itemView.findViewById(R.id.ordered_qty);
				TextView pickedQty = (TextView) itemView.findViewById(R.id.picked);
				TextView toPickQty = (TextView) itemView.findViewById(R.id.to_pick);
				TextView tvPackSize = (TextView) itemView.findViewById(R.id.to_pick_custom3);
				TextView tvPackSizeLbl = (TextView) itemView.findViewById(R.id.custom_field_3_lbl);
				ImageView stockImage = (ImageView) itemView.findViewById(R.id.stock_image);
				tvPackSize.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
				orderedQty.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
				toPickQty.setTextColor(getResources().getColor(android.R.color.holo_orange_light));

				// With server download on, the image comes from the stock item's base64 text.
				// Otherwise it is loaded from the image folder joined directly to the picture URL,
				// with no separator added. A missing file raises an alert only when debug features
				// are on.
				if(ConfigSettingsManager.getInstance().showStockImages()){
					if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer()) {
						if (item.getStockItem().PictureBase64 != null && item.getStockItem().PictureBase64.length() > 0){
							stockImage.setImageBitmap(CommonUtils.stringToBitMap(item.getStockItem().PictureBase64));
						}
					}
					else {			
						String pictureURL = item.getPictureURL();
						if (pictureURL != null && pictureURL.length() > 0) {
							String path = ConfigSettingsManager.getInstance().getImageFolder();
							File file = new File(path + pictureURL);
							if (file.exists()) {
								BitmapFactory.Options opt = new BitmapFactory.Options();
								Bitmap bitmap = BitmapFactory.decodeFile(path + pictureURL, opt);
								stockImage.setImageBitmap(bitmap);
							}
							else {
								if (ConfigSettingsManager.getInstance().getEnableDebugFeatures()) {
									String msg = String.format("Cannot find image: [%s]", path + pictureURL);
									((PickingSystemPickingActivity) getActivity()).showAlert(msg);
								}
							}
						}
					}
				} 
				else {
					// With stock images off, the whole image area is hidden.
					LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.ll_image);
					if (layout != null) {
						layout.setVisibility(View.GONE);
					}
				}

                TextView customField2 = (TextView) itemView.findViewById(R.id.custom_field_1);
                TextView customField2Label = (TextView) itemView.findViewById(R.id.custom_field_1_lbl);

				String customField2Name = ConfigSettingsManager.getInstance().getWorksOrdersCustomField2Name();

				// The custom field and its label are hidden when no name is configured; otherwise
				// the label shows the configured name and the value comes from the item.
				if(customField2Name == null || customField2Name.equals("")){
                    customField2Label.setVisibility(View.GONE);
                    customField2.setVisibility(View.GONE);
				} else {
					if(customField2 != null)
						customField2.setText(item.getCustomField1());

					if(customField2Label != null)
						customField2Label.setText(customField2Name);
				}

				if (mLocation != null) {
					showBinLocation();

					// The location is green and tappable only with multibin on and more than one
					// bin. For example, 3 bins lets a tap open the bin dialog, while 1 or 0 bins
					// leaves it white.
					boolean isShowAllStockedBins = ConfigSettingsManager.getInstance().getEnableMultibin();
					int cnt = getBinCount(item);		    		  
					if (isShowAllStockedBins == true && cnt > 1) {
						mLocation.setTextColor(Color.parseColor("#99CC00"));
						mLocation.setOnClickListener(new View.OnClickListener() {
							public  void onClick(View v) { 
								selectNextBin();
							}
						});
					}
					else {
						mLocation.setTextColor(Color.WHITE);
					}
				}

				if (stockId != null) {
					stockId.setText(item.getStockCode());
				}
				TextView desc = (TextView) itemView.findViewById(R.id.description);
				if (desc != null) {
					desc.setText(item.getDescriptionWithDecals());
				}

				if (tvPackSize != null && tvPackSizeLbl!= null) {
					// The label text is fixed here regardless of layout contents.
					tvPackSizeLbl.setText("Pack Size");
					tvPackSize.setText(as.getDecimalFormatBillomat().format(item.getPackSize()));
				}
				
				if (orderedQty != null) {
					orderedQty.setText(as.getDecimalFormatBillomat().format(item.getOrderedQty()));
				}
				if (pickedQty != null) {
					pickedQty.setText(as.getDecimalFormatBillomat().format(item.getPickedQty()));
					// With scan picking not enforced, tapping the picked quantity starts a manual
					// pick of the expanded item, then refreshes the list.
					if (ConfigSettingsManager.getInstance().getEnforceScanPickEnabled() == false) {
						pickedQty.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								((WorksOrdersSystemPickingActivity)getActivity()).manualPickItem(mAdapter.getExpanded());
								mAdapter.notifyDataSetChanged();
							}
						});

					}
				}
				if (toPickQty != null) {
					// Shows the total still to pick as computed by the item, in the same decimal
					// format as the other quantities.
					toPickQty.setText(as.getDecimalFormatBillomat().format(item.getTotalAmountToPickQtyBillomat()));
				}
                                		
				return itemView;

			}
			else {
				View itemView = convertView;

				// The collapsed layout is reused by the same id test as the expanded one.
				if (itemView == null || itemView.getId() != R.layout.works_order_to_pick_list_item) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					itemView = inflater.inflate(R.layout.works_order_to_pick_list_item, null);
				}

				if (item != null) {
					v = (TextView) itemView.findViewById(R.id.works_order_to_pick_stockcode);
					if (v != null) {
						v.setText(item.getStockCode());
					}
					v = (TextView) itemView.findViewById(R.id.works_order_to_pick_description);
					if (v != null) {
						v.setText(item.getDescriptionWithDecals());
					}
					v = (TextView) itemView.findViewById(R.id.works_order_to_pick_quantity);
					if (v != null) {
						v.setText(as.getDecimalFormatBillomat().format(item.getOrderedQty()));
					}
				}

				return itemView;
			}
		}
	}

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        	// Fills the bar from the works-order to-pick menu resource.
        	mode.getMenuInflater().inflate(R.menu.works_order_to_pick_menu, menu);
        	return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        	// Nothing changes between showings, so false reports the menu as unchanged.
        	return false;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {  
            WorksOrderItem stockItem = mAdapter.getExpanded();
            // Without an expanded item no action runs and the bar stays open.
            if (stockItem == null) {
                return false;
            }
            
        	if (item.getItemId() == R.id.action_send_order_back_to_office) {
        		((BaseFragmentActivity) getActivity()).doSendBackToOfficeWithReason();
        		// Finishing the mode triggers onDestroyActionMode, which clears mActionMode so the
        		// bar can be opened again.
        		mode.finish();
        		return true;
        	}
			return false; // We didn't process an action, return false
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	mActionMode = null;
        }
    };    
	
	private PutawayStockLocBinInfo getBinLocation(String stockCode, PutawayStockLocBinInfo startBin) {
		// Passing null as startBin asks the order for the first stocked bin of the stock code, as
		// showBinLocation does.
		return mOrder.getNextStockedBin(stockCode, startBin);
	}
	
	/**
	 * Returns 1 when multibin is off; otherwise it returns the number of warehouse bins listed for
	 * the item's stock code, which can be 0.
	 */
	private int getBinCount(WorksOrderItem item){
		ConfigSettingsManager cm = ConfigSettingsManager.getInstance();
		if (cm.getEnableMultibin() == true) {
			List<PutawayStockLocBinInfo> bins = mOrder.getMultiBinListManager().getBinsForStock(item.getStockCode(), MultibinOrderTypeEnum.WAREHOUSE, -1);
			return bins.size();
		}
		return 1;
	}
}
