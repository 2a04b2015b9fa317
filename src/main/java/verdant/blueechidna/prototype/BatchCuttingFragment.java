/*
 * Shows a dialog that splits one batch quantity between the original batch and a newly coded
 * batch. newInstance proposes the split from the order item's picked and to-pick quantities.
 * onCreateView binds the views, creates the new code, shows the values and hooks up the edit,
 * focus and button listeners. Every edit to either quantity field goes through a handle method,
 * which parses the text, sets that side and gives the other side the rest of the total, then
 * re-validates and redraws. Cut reports both codes and quantities to the listener and dismisses
 * the dialog, while Cancel only dismisses it. The listener and order item are assigned only in
 * newInstance, so instances must come from there.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class BatchCuttingFragment extends DialogFragment
    {
    public interface OnBatchCuttingCompleteListener {
        void OnBatchCuttingComplete(OrderItem orderItem,
                                    String originalBatchcode, double originalBatchQty, String newBatchcode, double newBatchQty);
    }

    public String mBatchNumber;

    private LinearLayout mParentLayout;
    private OnBatchCuttingCompleteListener mListener;
    private BaseFragmentActivity mPickingActivity;

    private TextView mTotalBatchQtyTextView;
    /**
     * The whole batch being split. Every assignment in this class keeps mOriginalBatchQty +
     * mNewBatchQty equal to this value.
     */
    private double mTotalBatchQty;
    private TextView mOriginalBatchNumberTextView;
    private EditText mOriginalBatchQtyEditText;
    private double mOriginalBatchQty;
    private TextView mNewBatchNumberTextView;
    private EditText mNewBatchQtyEditText;
    private double mNewBatchQty;

    private OrderItem mOrderItem;
    private String mStockCode;
    private String mOriginalBatchcode;
    private String mNewBatchcode;

    private Button mCutButton;
    private Button mCancelButton;

    /**
     * Default split: the new batch takes the quantity still to pick and the original keeps the
     * rest. Example: total 100 with 30 to pick gives original 70 and new 30.
     */
    public static BatchCuttingFragment newInstance(OnBatchCuttingCompleteListener listener,
                                                   OrderItem orderItem, String curStockCode, double totalBatchQty) {
        BatchCuttingFragment writeOffFragment = new BatchCuttingFragment();
        writeOffFragment.mListener = listener;
        writeOffFragment.mOrderItem = orderItem;
        writeOffFragment.mStockCode = orderItem.getItem().getBackEndId();
        writeOffFragment.mOriginalBatchcode = curStockCode;
        writeOffFragment.mOriginalBatchQty = totalBatchQty - orderItem.getTotalAmountToPickQty();
        writeOffFragment.mNewBatchQty = orderItem.getTotalAmountToPickQty();

        writeOffFragment.mTotalBatchQty = totalBatchQty;

        // When more was picked than required, the excess stays on the original batch.
        if (orderItem.getPickedQty() > orderItem.getTotalAmountToPickQty())
            {
            writeOffFragment.mOriginalBatchQty = orderItem.getPickedQty() - orderItem.getTotalAmountToPickQty();
            writeOffFragment.mNewBatchQty = totalBatchQty - writeOffFragment.mOriginalBatchQty;
            }

        // Clamp the proposed quantities to the batch total.
        if (writeOffFragment.mOriginalBatchQty < 0)
            {
            writeOffFragment.mOriginalBatchQty = 0;
            writeOffFragment.mNewBatchQty = totalBatchQty;
            }

        if (writeOffFragment.mOriginalBatchQty > totalBatchQty)
            {
            writeOffFragment.mOriginalBatchQty = totalBatchQty;
            writeOffFragment.mNewBatchQty = 0;
            }

        return writeOffFragment;
        }

    /**
     * Runs once per onCreateView, so the code shown stays fixed for that view and is the one
     * passed to the listener on Cut. With a 13-digit millisecond value, substring(3, 13) keeps the
     * last ten digits.
     */
    private String defineNewBatchcode ()
        {
        // Keep the first 10 characters of the original batchcode and append
        // 10 digits of the system time.

        return mOriginalBatchcode.substring(0,10) + String.valueOf(System.currentTimeMillis()).substring(3, 13);
        }

    public  double getOriginalBatchQty ()
        {
        return mOriginalBatchQty;
        }

    public  double getNewBatchQty ()
        {
        return mNewBatchQty;
        }

    public String getNewBatchcode ()
        {
        return mNewBatchcode;
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // Kept so the anonymous click listeners can dismiss this dialog.
        mBatchCuttingFragment = this;

        View view = inflater.inflate(R.layout.batch_cutting_dialog, container);
        mPickingActivity = ((BaseFragmentActivity) getActivity());
        mParentLayout = view.findViewById(R.id.batch_cutting_dialog_parent_layout);

        mTotalBatchQtyTextView      = view.findViewById(R.id.batch_cutting_dialog_total_batch_quantity);
        mOriginalBatchNumberTextView = view.findViewById(R.id.batch_cutting_dialog_original_batch_number);
        mOriginalBatchQtyEditText   = view.findViewById(R.id.batch_cutting_dialog_original_batch_qty_edittext);
        mNewBatchNumberTextView     = view.findViewById(R.id.batch_cutting_dialog_new_batch_number);
        mNewBatchQtyEditText        = view.findViewById(R.id.batch_cutting_dialog_new_batch_qty_edittext);
        mCutButton              = view.findViewById(R.id.batch_cutting_dialog_cut_button);
        mCancelButton           = view.findViewById(R.id.batch_cutting_dialog_cancel_button);

        // The dialog title is the item's back-end id taken in newInstance.
        getDialog().setTitle(mStockCode);

        mNewBatchcode = defineNewBatchcode();
        updateDisplay();
        // Checks the proposed split right away, so a proposal with a zero side opens with Cut
        // disabled. In the total 20 / to-pick 30 example, the original-is-zero alert shows on
        // opening.
        validateBatchQuantities();

        // Basically it is either "Enter qty for original batch", OR "Enter qty for new batch".
        TextView.OnEditorActionListener originalBatchOnEditorActionListener =
                new TextView.OnEditorActionListener()
                    {
                    @Override
                    public boolean onEditorAction(TextView v, int idAction,
                                                  KeyEvent event)
                        {
                        // If triggered by an enter key, this is the event;
                        //
                        // if triggered by the IME, these are the keyEvents.
                        if ((idAction == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)
                            || idAction == EditorInfo.IME_ACTION_DONE
                            || idAction == EditorInfo.IME_ACTION_NEXT)
                            {
                            handleCutOriginalQtyUpdate();
                            }

                        // Returning false leaves the action unconsumed, so the default IME
                        // handling, such as moving focus on NEXT, still runs.
                        return false;
                        }
                    };

        mOriginalBatchQtyEditText.setOnEditorActionListener(originalBatchOnEditorActionListener);

        TextView.OnEditorActionListener newBatchOnEditorActionListener =
                new TextView.OnEditorActionListener()
                    {
                    @Override
                    public boolean onEditorAction(TextView v, int idAction,
                                                  KeyEvent event)
                        {
                        // If triggered by an enter key, this is the event;
                        //
                        // if triggered by the IME, these are the keyEvents.
                        if ((idAction == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)
                            || idAction == EditorInfo.IME_ACTION_DONE
                            || idAction == EditorInfo.IME_ACTION_NEXT)
                            {
                            handleCutNewQtyUpdate();
                            }
   
                        return false;
                        }
                    };

        mNewBatchQtyEditText.setOnEditorActionListener(newBatchOnEditorActionListener);

      // edittext onfocuschange
        mOriginalBatchQtyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
    
            @Override
            public void onFocusChange(View v, boolean hasFocus)
               {
               // Leaving a field also commits its text. The handler recomputes from the field's
               // current text, so running it again on the same text sets the same quantities.
               if(!hasFocus)
                  {
                  handleCutOriginalQtyUpdate();
                  }
               }
            });

        mNewBatchQtyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
               {
            if(!hasFocus)
               {
               handleCutNewQtyUpdate();
               }
            }
         });
        if (mCutButton != null)
            {
            mCutButton.setOnClickListener(new View.OnClickListener()
                {
                public void onClick(View v)
                    {
                    // A tap on Cut leaves the field in focus, so its typed text is taken here first.
                    if (mOriginalBatchQtyEditText.hasFocus())
                        {
                        handleCutOriginalQtyUpdate();
                        }
                    else if (mNewBatchQtyEditText.hasFocus())
                        {
                        handleCutNewQtyUpdate();
                        }

                    // The update above may have just disabled Cut, for example when the typed
                    // value exceeds the total.
                    if (!mCutButton.isEnabled())
                        {
                        return;
                        }

                    // Inform mListener of this.
                    (mListener).OnBatchCuttingComplete(mOrderItem,
                        mOriginalBatchcode, mOriginalBatchQty, mNewBatchcode, mNewBatchQty);

                    // Dismisses only after the listener has the final quantities.
                    mBatchCuttingFragment.dismiss();
                    }
                });
            }

        if (mCancelButton != null)
            {
            mCancelButton.setOnClickListener(new View.OnClickListener()
                {
                public void onClick(View v)
                    {
                    mBatchCuttingFragment.dismiss();
                    }
                });
            }

        return view;
    }

    private void handleCutOriginalQtyUpdate()
        {
        // Example: total 100 and "30" typed gives original 30 and new 70. Empty text gives
        // original 0, which validation then refuses with an alert.
        String qtyString = mOriginalBatchQtyEditText.getText().toString();

        if (qtyString.length() > 0)
            {
            Double newQty = parseQty(qtyString);
            if (newQty == null)
                {
                // On unparsable text the quantities and the field text stay as they were. parseQty
                // has already shown the alert and disabled Cut.
                return;
                }

            mOriginalBatchQty = newQty;
            mNewBatchQty = mTotalBatchQty - newQty;
            }
        else
            {
            mOriginalBatchQty = 0;
            mNewBatchQty = mTotalBatchQty;
            }

        validateBatchQuantities();
        updateDisplay();
        }

    /**
     * Text such as "." or "-" is refused like a quantity that fails validation: an alert, Cut
     * disabled, and null.
     */
    private Double parseQty (String qtyString)
        {
        try
            {
            return Double.parseDouble(qtyString);
            }
        catch (NumberFormatException e)
            {
            mPickingActivity.showAlert("You must enter a quantity");
            mCutButton.setEnabled(false);
            return null;
            }
        }

    private void handleCutNewQtyUpdate ()
        {
        // Mirror of handleCutOriginalQtyUpdate with the sides swapped. Empty text gives new 0 and
        // original equal to the total, which disables Cut without an alert.
        String qtyString = mNewBatchQtyEditText.getText().toString();

        if (qtyString.length() > 0)
            {
            Double newQty = parseQty(qtyString);
            if (newQty == null)
                {
                return;
                }

            mNewBatchQty = newQty;
            mOriginalBatchQty = mTotalBatchQty - newQty;
            }
        else
            {
            mNewBatchQty = 0;
            mOriginalBatchQty = mTotalBatchQty;
            }

        validateBatchQuantities();
        updateDisplay();
        }

    /**
     * The checks run in order, and the first one that fails disables Cut and returns. Only a split
     * that passes all of them enables Cut. The zero tests use exact equality. A negative entry
     * gets through them but makes the other side exceed the total: with total 100 and original -5,
     * new becomes 105 and the exceed alert shows.
     */
    private void validateBatchQuantities ()
        {
        if (mOriginalBatchQty == 0.0)
            {
            mPickingActivity.showAlert("The original batch quantity must be greater than zero");
            mCutButton.setEnabled(false);
            return;
            }

        // A zero new quantity disables Cut with no alert, unlike a zero original quantity.
        if (mNewBatchQty == 0.0)
            {
            mCutButton.setEnabled(false);
            return;
            }

        if (mOriginalBatchQty > mTotalBatchQty || mNewBatchQty > mTotalBatchQty)
            {
            mPickingActivity.showAlert("Neither batch quantity can exceed the original total: " + mTotalBatchQty);
            mCutButton.setEnabled(false);
            return;
            }

        mCutButton.setEnabled(true);
        }


    /**
     * Replaces whatever was typed in both fields with the formatted current quantities, so after
     * an edit the other field shows the recomputed value. The total is shown through plain string
     * concatenation, not through CommonUtils formatting.
     */
    private void updateDisplay ()
        {
        mTotalBatchQtyTextView.setText("" + mTotalBatchQty);
        mOriginalBatchNumberTextView.setText(mOriginalBatchcode);
        mOriginalBatchQtyEditText.setText(CommonUtils.getFormattedValue(mOriginalBatchQty));
        mNewBatchNumberTextView.setText(mNewBatchcode);
        mNewBatchQtyEditText.setText(CommonUtils.getFormattedValue(mNewBatchQty));
        }
    BatchCuttingFragment mBatchCuttingFragment;
    }
