/*
 * ArrayAdapter that draws each StockItemSummary as one BOM row, showing its sequence number, bill
 * code, stock code and formatted quantity. It reuses recycled row views where the list provides
 * them.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class JobsBOMItemsAdapter extends ArrayAdapter<StockItemSummary>
   {
      private ApplicationSettings as = ApplicationSettings.Instance();
      /**
       * Kept so getView can obtain the layout inflater.
       */
      private Context mContext;

      public JobsBOMItemsAdapter(Context context, int textViewResourceId, List<StockItemSummary> items)
      {
         super(context, textViewResourceId, items);
         mContext = context;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         View v = convertView;

         // Inflates only when there is no recycled row; otherwise the old row's fields are
         // overwritten.
         if (v == null)
         {
            LayoutInflater vi;
            vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.jobs_bom_item_list_item, parent,false);
         }

         TextView mListItemLineNo = (TextView) v.findViewById(R.id.jobs_bom_list_item_seqno);
         TextView mListItemBillCode = (TextView) v.findViewById(R.id.jobs_bom_list_item_billcode);
         TextView mListItemStockCode = (TextView) v.findViewById(R.id.jobs_bom_list_item_stockcode);
         TextView mListItemQty = (TextView) v.findViewById(R.id.jobs_bom_list_item_quantity);

         // Each field is set only if the layout contains it, so layouts missing a field still
         // render.
         if (mListItemLineNo != null)
         {
            mListItemLineNo.setText(String.valueOf(getItem(position).BOMSeqno));
         }

         if (mListItemBillCode != null)
         {
            mListItemBillCode.setText(getItem(position).Billcode);
         }

         if (mListItemStockCode != null)
         {
            mListItemStockCode.setText(getItem(position).StockCode);
         }

         if (mListItemQty != null)
         {
            // Quantity goes through the app's shared decimal format rather than the raw double
            // text.
            mListItemQty.setText(ApplicationSettings.Instance().getDecimalFormat().format(getItem(position).Qty));
         }

         return v;
      }
   }
