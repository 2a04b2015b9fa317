/*
 * Turns a list of customer summaries into list rows that show an account number and a description.
 * The constructor hands the list to ArrayAdapter and also copies it into mItems through
 * updateDataSet. getView reads rows only from mItems, while the row count comes from the list
 * given to the base adapter.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.CustomerSummary;

//This adapter maps the customer summaries for use in the customers list
public class CustomersAdapter extends ArrayAdapter<CustomerSummary> {
    /**
     * Copy of the summaries that getView reads by row position.
     */
    ArrayList<CustomerSummary> mItems;
    private Context mContext;

    public CustomersAdapter(Context context, int resource, List<CustomerSummary> items) {
        super(context, resource, items);

        mContext = context;


        updateDataSet(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Retrieve the view that will be used to render each row in the list
        LayoutInflater layoutInflater = ( LayoutInflater ) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View rowView = layoutInflater.inflate(R.layout.customers_list_item, parent, false);


        //Configure the data in the rowView
        TextView accountNoTextView = (TextView)rowView.findViewById(R.id.customers_list_item_account_no);
        TextView descriptionTextView = (TextView)rowView.findViewById( R.id.customers_list_item_description);


        // The null checks let a layout that lacks either id still render a row.
        if(accountNoTextView != null){
            // AccNo is turned into text first, because setText with an int would be read as a
            // resource id.
            accountNoTextView.setText(Integer.toString(mItems.get(position).AccNo));
        }
        if(descriptionTextView != null){

            descriptionTextView.setText( mItems.get( position ).Description );
        }


        return rowView;
    }

    public void updateDataSet(List<CustomerSummary> items){
        // The first call, from the constructor, creates the list. Later calls clear and refill the
        // same list object. A null items list throws at the loop below.
        if(mItems == null){
            mItems = new ArrayList<CustomerSummary>();
        }else{
            mItems.clear();
        }

        for(CustomerSummary i : items){
            mItems.add(i);
        }


    }
}
