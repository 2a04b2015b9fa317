/*
 * Shows a dialog for recounting one stock item in a bin and collecting a reason for the
 * adjustment. onCreateView fills in item details, seeds the quantity box from the edited or
 * original quantity, and then asks the web service for adjustment reasons.
 * StockAdjustReasonsListener puts the returned reasons into the spinner. The OK button combines
 * the typed quantity with any additive base and checks it through doOk. incrementEditedQty lets
 * barcode scans raise the count. setParent must be called before the view is created, because the
 * spinner adapters and the web request both use mParent.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StringListResponse;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class BinStocktakeDetailsDialog extends DialogFragment {

    private ImageView mStockImage;

    private EditText mTxtQty;
    private StockItemSummary mSummary;
    private ApplicationData.UsageType mUsageType;    
    
    protected StocktakeBaseFragmentActivity mParent;
    private EditText mTxtReasonOther;
    private LinearLayout mOtherReasonLayout;
    private Spinner mSpnReason;
    /**
     * Placeholder entry: getReason maps it to an empty reason, which doOk rejects.
     */
    private String sSELECT_STRING = "--- Select Reason ---";
    /**
     * Choosing this entry makes getReason return the free-text box instead of the spinner text.
     */
    private String sOTHER_STRING = "Other...";
    private boolean mbSameValueIsAllowed = false;
    
    private ApplicationSettings mAppSettings = ApplicationSettings.Instance();
    public ApplicationSettings getAppSettings() { return mAppSettings; }
    
    /**
     * -1 means no original quantity has been supplied.
     */
    private double mdOriginalQty = -1;
	/**
	 * -1 means no edited quantity was set before the view was created, so onCreateView falls back
	 * to the original quantity.
	 */
	private double mdEditedQty = -1;
    
	/**
	 * Stays false until the first scan in incrementEditedQty, which replaces the count rather than
	 * adding to it.
	 */
	private boolean mbScanningStarted = false;
	/**
	 * Base that a typed quantity is added to in additive mode; it is reset to 0 after a successful
	 * OK.
	 */
	private double mInitialQuantity;
	private double mPrevQuantity = 0;
    
    /**
     * Reads the box each time so typed edits are picked up. An empty box keeps the last stored
     * value.
     */
    public double getEditedQty()
    {
    	if( mTxtQty != null )
    	{
    		String sVal = mTxtQty.getText().toString();
    		if( sVal.length() > 0 )
    			mdEditedQty = Double.parseDouble( sVal );
    	}
    	
    	return mdEditedQty;
    }
    
    /**
     * Stores the value and mirrors it into the box using the app's decimal format, which is what
     * getEditedQty later parses back.
     */
    public void setEditedQty( double val )
    {
    	mdEditedQty = val;
    	
    	if(mTxtQty != null)
    	{
    		mTxtQty.setText(this.getAppSettings().getDecimalFormat().format(val));
    	}
    }
    
    public void setOriginalQty( double val )
    { 
    	this.mdOriginalQty = val;
    }
    
    public double getOriginalQty()
    { 
    	return this.mdOriginalQty;
    }

    public ApplicationData.UsageType getUsageType()
    {
    	return mUsageType;
    }
    
    public void setUsageType( ApplicationData.UsageType ust )
    {
    	mUsageType = ust;
    }
    
    public void setScanningStarted( boolean sval )
    {
    	mbScanningStarted = sval;
    }
    
    public boolean getScanningStarted()
    {
    	return mbScanningStarted;
    }
    
    /**
     * Gets the ImageView for the stock image
     * @return the ImageView for the stock image
     */
    public ImageView getStockImageView() { return mStockImage; }

    /**
     * Sets the {@code StockItemSummary} object for this dialog
     * @param summary sets the {@code StockItemSummary} object for this dialog
     */
    public void setStockItemSummary(StockItemSummary summary) {
    	mSummary = summary;
    }

    /**
     * Gets the {@code StockItemSummary} object
     * @return the {@code StockItemSummary} object
     */
    public StockItemSummary getStockItemSummary() {
    	return mSummary;
    }

    public void setSameValueIsAllowed( boolean bval )
    { 
    	mbSameValueIsAllowed = bval; 
    }
    
    public boolean isSameValueIsAllowed()
    {
    	return mbSameValueIsAllowed;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		View view = inflater.inflate(R.layout.stock_item_details_dialog, container);
		
		StockItemSummary summary = this.getStockItemSummary();
		if( summary != null)
		{	
			this.getDialog().setTitle(summary.StockCode + " " + summary.Description);
			
			LinearLayout mCurrentIWebMultLayout = (LinearLayout) view.findViewById(R.id.stocktake_stock_item_details_web_mult_layout);
			TextView mCurrentIWebMult = (TextView) view.findViewById(R.id.stocktake_stock_item_details_web_mult);

			if (!ConfigSettingsManager.getInstance().getStocktakeWebMultiplierEnabled()) {
				mCurrentIWebMultLayout.setVisibility(View.GONE);
			}
			else {
				mCurrentIWebMultLayout.setVisibility(View.VISIBLE);
				// A multiplier of zero or below is shown as "N/A", matching doOk, which skips the
				// multiple check when it is zero.
				mCurrentIWebMult.setText((summary.X_WEB_MULT > 0) ? Double.toString(summary.X_WEB_MULT) : "N/A");
			}
			
			// lblBinCode
			TextView lblBinCode = (TextView) view.findViewById(R.id.stocktake_stock_item_details_bincode);
			lblBinCode.setText(summary.BinCode);
			
			mStockImage = (ImageView) view.findViewById(R.id.stock_item_details_stock_image);
			LinearLayout ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
			CommonUtils.displayStockImage( this.getStockItemSummary(), mStockImage, this.getParent(), ll_image );
		}
		
		mOtherReasonLayout = (LinearLayout) view.findViewById(R.id.stock_item_details_reason_layout);
		
		// Temporary list so the spinner works before the web service replies; the listener
		// replaces it.
		List<String> reasons = new ArrayList<String>();
		reasons.add(sSELECT_STRING);
		reasons.add(sOTHER_STRING);
		
		ArrayAdapter<String> aaLead = new ArrayAdapter<String>(mParent, R.layout.spinner_item_large, reasons);
		aaLead.setDropDownViewResource( R.layout.spinner_item_large );
		mSpnReason = (Spinner) view.findViewById(R.id.stock_item_details_reason);
		mSpnReason.setAdapter(aaLead);	
		mSpnReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				// the free-text reason is shown for "Other..." or when nothing is selected
				if( mSpnReason.getSelectedItem() == null || mSpnReason.getSelectedItem().toString() == "Other...")
				{
					mOtherReasonLayout.setVisibility( View.VISIBLE );
				}
				else
				{
					mOtherReasonLayout.setVisibility( View.GONE );
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		
    	mTxtReasonOther = (EditText) view.findViewById(R.id.stock_item_details_reason_details);
		
		// lblOrigQty
		TextView lblOrigQty = (TextView) view.findViewById(R.id.stock_item_details_orig_qty);
		lblOrigQty.setText("(" + this.getAppSettings().getDecimalFormat().format(this.getOriginalQty()) + ")");
		
		// txtEditQty
		mTxtQty = (EditText) view.findViewById(R.id.stock_item_details_edit_qty);

    	if( mTxtQty != null )
    	{
			// -1 is the "not set" sentinel, so a quantity set earlier wins over the original.
			if( this.mdEditedQty != -1 )
            {
                this.mInitialQuantity = this.mdEditedQty;
                this.setEditedQty( mdEditedQty );
            }
			else
				this.setEditedQty(this.getOriginalQty() );
		
			// In additive mode the existing count becomes the base and the box starts at 1. For
			// example, with a base of 5, accepting 1 validates 6.
			if (ConfigSettingsManager.getInstance().stocktakeAdditiveFromZero()) {
                this.mInitialQuantity = this.mdEditedQty;
                this.setEditedQty(1.0);
            }
    	}
    	
    	// btnOK
		Button btnOK = (Button) view.findViewById(R.id.stock_item_details_ok);
		btnOK.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The entered value is saved first so the box can go back to what the user typed
				// if validation fails. For example, with a base of 5 and 3 entered, 8 is checked;
				// on failure the box shows 3 again.
				boolean bAdditive = ConfigSettingsManager.getInstance().stocktakeAdditiveFromZero();
				double dEntered = getEditedQty();
				if (bAdditive) {
                    setEditedQty(dEntered + mInitialQuantity);
                }
				if (doOk()) {
					// Clearing the base stops a second OK from adding the same base twice.
					if (bAdditive)
						mInitialQuantity = 0;
				} else if (bAdditive) {
					setEditedQty(dEntered);
				}
			}
		});
    	
		// btnCancel
		Button btnCancel = (Button) view.findViewById(R.id.stock_item_details_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                dismiss();
			}
		});
		
		
		// Runs last so mSpnReason and mParent are already in place when the listener fills the
		// spinner.
		this.getStockAdjustReasons();
		
		return view;
	
	}

	/**
	 * Parses the reply into a StringListResponse. A parse failure leaves slrObj null, which is
	 * reported as a Wi-Fi problem.
	 */
	public class StockAdjustReasonsListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskID, String taskResult, Object callerParams) {
			StringListResponse slrObj = null;
			
			try {
				slrObj = mParent.gson.fromJson(taskResult, StringListResponse.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (slrObj != null) {
								
				if (slrObj.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

					List<String> reasons = new ArrayList<String>();
					// System stocktakes get one fixed reason. Other uses get the placeholder, the
					// server reasons, and then "Other...".
					if(mUsageType == ApplicationData.UsageType.SystemStocktake){
						reasons.add("Performed Stocktake");
					}else{
						reasons.add(sSELECT_STRING);
						for( String st : slrObj.Strings )	{
							reasons.add(st);
						}
						reasons.add(sOTHER_STRING);
					}
					ArrayAdapter<String> aaLead = new ArrayAdapter<String>(mParent, R.layout.spinner_item_large, reasons);
					mSpnReason.setAdapter(aaLead);	
					// Index 1 is the first server reason, or "Other..." when the server sends
					// none. Index 0 is "Performed Stocktake" in system stocktake mode.
					mSpnReason.setSelection(mUsageType == ApplicationData.UsageType.SystemStocktake ? 0 : 1);
					
				} else {
					mParent.showAlert(slrObj.StatusMessage);
				}
			} else {
				mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	public void getStockAdjustReasons() {
		WebServiceAPI srvApi = new WebServiceAPI(mParent.mUser, mParent.gson);
		srvApi.RequestStockAdjustReasons(new StockAdjustReasonsListener());		
	}
	
	/**
	 * Returns true only when a reason is present and, if web multiples are enabled, the quantity
	 * is a whole multiple.
	 */
	protected boolean doOk() 
	{
		// validations 
		if( getReason().equals(""))
		{
			mParent.showAlert("Please select a reason for stock adjustment");
            return false;
		}

		if (ConfigSettingsManager.getInstance().getStocktakeWebMultiplierEnabled()) {
			StockItemSummary summary = this.getStockItemSummary();
			double quantity = this.getEditedQty();

			// Uses a floating-point remainder: with a multiple of 6, 12 passes and 10 fails
			// (remainder 4). A zero multiple skips the check, which also avoids a NaN remainder.
			if (summary.X_WEB_MULT != 0 && quantity % summary.X_WEB_MULT != 0) {
				mParent.showAlert("The quantity must be an exact multiple of the Web Order Multiple");
				return false;
			}
		}

		return true;
	}

	public void setParent(StocktakeBaseFragmentActivity activity) {
		mParent = activity;
	}

	public StocktakeBaseFragmentActivity getParent() {
		return mParent;
	}

	/**
	 * Returns the free text for "Other...", an empty string for the placeholder, and otherwise the
	 * selected reason text.
	 */
	String getReason() {
		String reason = "";
		if(mSpnReason != null){
			String selectedReason = mSpnReason.getSelectedItem().toString(); 
			if (selectedReason.equals(sOTHER_STRING)){
				reason = mTxtReasonOther.getText().toString();
			} else if (!selectedReason.equals(sSELECT_STRING)){
				reason = selectedReason;
			}
		}
		return reason;
	}
	
	/**
	 * Position 0 holds "Performed Stocktake" after a system stocktake reply; otherwise it holds
	 * the placeholder.
	 */
	void setSpinnerToStocktakePosition(){
		if(mSpnReason != null){
			mSpnReason.setSelection(0);
		}
	}

	/**
	 * Both quantities are rounded half-up to the display depth, so small floating-point drift does
	 * not hide equality. For example, with an original of 4, a shown count of 4 and a scan of 1,
	 * the first scan sets 1 and later scans give 2, 3 and so on. If the count was already changed,
	 * the first scan adds to it.
	 */
	public void incrementEditedQty(double val)
	{
		BigDecimal bdOq = new BigDecimal(this.getOriginalQty()).setScale(this.getAppSettings().getDecimalDisplayDepth(), RoundingMode.HALF_UP);
		BigDecimal bdEq = new BigDecimal(this.getEditedQty()).setScale(this.getAppSettings().getDecimalDisplayDepth(), RoundingMode.HALF_UP);
		
		if (bdOq.compareTo(bdEq) == 0 && !this.getScanningStarted()) {
			this.setScanningStarted( true );
			this.setEditedQty( val );
		}
		else
			this.setEditedQty(bdEq.doubleValue() + val);
	}
}
