/*
 * Shows a works order summary: the product and component locations, the product quantity, a
 * component breakdown list, the order and linked sales-order details, optional print notes, the
 * status, the totals and a submit button. Call setOrder before onActivityCreated, because
 * refreshData reads everything from mOrder and does nothing when it is null. saveInputFields
 * copies the print-notes text back into the order. The submit button calls doSubmit on the hosting
 * WorksOrdersSystemPickingActivity.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.DataModels.WorksOrder;
import verdant.blueechidna.prototype.DataModels.WorksOrderItem;
import verdant.blueechidna.prototype.Utility.ListViewUtility;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class WorksOrdersSystemSummaryFragment extends Fragment {
	
	private ApplicationSettings as = ApplicationSettings.Instance();
	private WorksOrder mOrder;
	
	protected User mUser;

	private ListView mListComponentBreakdown = null;
	private ComponentsAdapter mComponentsAdapter;

	private static ActionMode mActionMode;
	private EditText mPrintNotesEditText;

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.works_order_summary_fragment, container, false);
					
    	return view;
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
	
	@Override
   	public void onActivityCreated(Bundle savedInstanceState) {

       	super.onActivityCreated(savedInstanceState);
       	
       	refreshData();
    
	}
	
	/**
	 * Writes only when print notes are enabled and a previous refreshData has found the edit text.
	 * mOrder must be non-null at that point.
	 */
	public void saveInputFields() {

		if(ConfigSettingsManager.getInstance().getWorksOrderPrintNotesFieldEnabled() ) {
			if (mPrintNotesEditText != null)
				mOrder.setPrintNotes(mPrintNotesEditText.getText().toString());
		}


	}
    
    /**
     * Needs getView() to be non-null, so it is only valid after onCreateView has returned a view.
     */
    public void refreshData()
    {       	
    	
    	if(mOrder != null )
    	{	 	
	    	 TextView locationText = (TextView)getView().findViewById(R.id.summary_product_loc);
	    	 locationText.setText(mOrder.getProdLoc().toString());
	    	 
			 locationText = (TextView)getView().findViewById(R.id.summary_component_loc);
			 locationText.setText(mOrder.getComponentLoc().toString());

			 TextView totalFinalProductPickedText = (TextView)getView().findViewById(R.id.total_final_product_picked);
			 totalFinalProductPickedText.setVisibility(View.VISIBLE);

			TextView list_component_breakdown_label = (TextView)getView().findViewById(R.id.list_component_breakdown_header);
			list_component_breakdown_label.setVisibility(View.VISIBLE);

			totalFinalProductPickedText.setText(as.getDecimalFormatBillomat().format(mOrder.getProductQuantity()));
			// A negative product quantity switches the list to the order's components to create
			// and changes its header text. Otherwise the list shows the order's own items.
			if (mOrder.getProductQuantity() < 0.0)
			{
				list_component_breakdown_label.setText("Components to create from packs");
				mComponentsAdapter =  new ComponentsAdapter(getActivity(), R.layout.components_list_item, mOrder.getComponentsToCreate());
			} else {
				mComponentsAdapter =  new ComponentsAdapter(getActivity(), R.layout.components_list_item, mOrder.getItems());
			}
			mListComponentBreakdown = (ListView)getView().findViewById(R.id.list_component_breakdown);
	     	
			mListComponentBreakdown.setAdapter(mComponentsAdapter);
			// Deferred by 400 ms so that it runs after the adapter has been attached. It then sets
			// the ListView height from its children.
			mListComponentBreakdown.postDelayed(new Runnable() {
		           @Override
		           public void run() {
		        	   ListViewUtility.setListViewHeightBasedOnChildren(mListComponentBreakdown);
		           }
		       }, 400);
			
			TextView orderNumberText = (TextView)getView().findViewById(R.id.order_number);
			orderNumberText.setText(Integer.toString(mOrder.getBackEndId()));	

			// The linked sales-order rows are shown only for numbers above zero. A later refresh
			// never hides them again once they are shown.
			if (mOrder.getSalesOrdNo() > 0)
			{
				TextView salesOrderNumberText = (TextView)getView().findViewById(R.id.linked_sales_order_number);
				salesOrderNumberText.setText("" + mOrder.getSalesOrdNo());

				TextView salesOrderCustomerText = (TextView)getView().findViewById(R.id.linked_sales_order_customer);
				salesOrderCustomerText.setText(mOrder.getSalesOrdCustomerName());

				LinearLayout linkedSalesOrderNumberLayout = (LinearLayout) getView().findViewById(R.id.linked_sales_order_number_layout);
				linkedSalesOrderNumberLayout.setVisibility(View.VISIBLE);

				LinearLayout linkedSalesOrderCustomerLayout = (LinearLayout) getView().findViewById(R.id.linked_sales_order_customer_layout);
				linkedSalesOrderCustomerLayout.setVisibility(View.VISIBLE);
			}

			if(ConfigSettingsManager.getInstance().getWorksOrderPrintNotesFieldEnabled() )
			{
				LinearLayout printNotesLayout = (LinearLayout) getView().findViewById(R.id.print_notes_layout);
				printNotesLayout.setVisibility(View.VISIBLE);
				mPrintNotesEditText = (EditText) getView().findViewById(R.id.print_notes_edittext);
				mPrintNotesEditText.setText(mOrder.getPrintNotes());
			}
			
			TextView statusText = (TextView)getView().findViewById(R.id.status);
			statusText.setText(mOrder.getStatus().toString()); 
			
			TextView totalPickedText = (TextView)getView().findViewById(R.id.total_picked);
			totalPickedText.setText(as.getDecimalFormatBillomat().format(mOrder.getTotalPicked()));
			
			TextView totalOrderedText = (TextView)getView().findViewById(R.id.total_ordered);
			totalOrderedText.setText(as.getDecimalFormatBillomat().format(mOrder.getTotalOrdered()));
			
			TextView totalOrderedLabel = (TextView)getView().findViewById(R.id.total_ordered_label);
			totalOrderedLabel.setText("Total Components Used:");
			
			// Disabled on every refresh. It is enabled only when all lines are actioned and the
			// status is IN_PRODUCTION. The click listener is attached whenever all lines are
			// actioned, even if the button stays disabled.
			Button submitButton = (Button)getView().findViewById(R.id.submit_for_check_button);
			submitButton.setEnabled(false);
			
			if (mOrder.getAllActioned())
			{
				// only allow to submit if in production status and order item is finished (i.e. all stock has been picked/actioned)
				if (mOrder.getStatus() == WorksOrder.WorksOrderStatusEnum.IN_PRODUCTION )
				{
					submitButton.setEnabled(true);
				}
			
				submitButton.setOnClickListener(new View.OnClickListener() {
	                       @Override
	                       public void onClick(View v) {
	                    	   ((WorksOrdersSystemPickingActivity)getActivity()).doSubmit();
	                	      
	                       }
	              });
			}
    	}
    }

    
	public void setOrder(WorksOrder order)
    {
    	mOrder = order;
    }
	
	/**
	 * Shows each line of the component breakdown as a quantity and a description.
	 */
	public class ComponentsAdapter extends WorksOrdersSystemPickingArrayAdapter {
	    
    	
    	public ComponentsAdapter(Context context, int textViewResourceId, SortedArrayList<WorksOrderItem> objects) {
	        super(context, textViewResourceId, objects);
	        
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
        
	        if (v == null || v.getId() != R.layout.components_list_item) {
	            LayoutInflater vi;
	            vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.components_list_item, null);
	            
	        }
	        
	        WorksOrderItem item = mItems.get(position);
	        
			if (item != null) {
				
				TextView qty = (TextView) v.findViewById(R.id.list_component_qty);
				TextView component = (TextView) v.findViewById(R.id.list_component_description);
				
				if (qty != null) 
				{
					// For a negative product quantity the absolute ordered quantity is shown, for
					// example -4 becomes 4. Otherwise the order supplies the component quantity
					// per product.
					if (mOrder.getProductQuantity() < 0.0)
					{
						qty.setText(as.getDecimalFormatBillomat().format(Math.abs(item.getOrderedQty())));
					} else {
						qty.setText(as.getDecimalFormatBillomat().format(mOrder.getComponentQuantityPerProduct(item)));
					}
				}
				
				if (component != null) 
				{
					component.setText(item.getDescription());
						
				}
				
			}
	            return v;
	    }
		
	}


	
}
