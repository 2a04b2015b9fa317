/*
 * Presents the stock management menu and starts the matching screen for each button. onCreate
 * reads the user and title from the launching intent's extras and then wires the buttons, and each
 * launch method forwards that user and the current title to the next activity.
 * ConfigSettingsManager is read once here. The multibin setting decides which screen the transfer
 * button opens, and the IH job setting decides whether the job button row is shown, with the
 * vehicle-location check enabling or disabling its buttons.
 */
package verdant.blueechidna.prototype;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.Utility.Installation;

public class StockManagementProductActivity extends BaseFragmentActivity
{

	private Button mStockEnquiryButton;
	private Button mStockTransferButton;
	/**
	 * Built during onCreate from the user id and this installation's id.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;
	private String mDeviceId;
	private LinearLayout mIHJobsButtonsLayout;
	private Button mIHJobsTransferToVehicleButton;
	private Button mIHJobsTransferReplenishVehicle;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The launching intent must carry extras holding a "user" entry, since mUser.UserId is
		// read straight after.
		Bundle bundle  = getIntent().getExtras();
		mUser = (User) bundle.getSerializable("user");
		String title = bundle.getString("title");

		// Installation.id supplies the device id that is paired with the user in the request
		// model.
		mDeviceId = Installation.id(this.getApplicationContext());		
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId,mDeviceId);
		
		setContentView (R.layout.stock_management_product_selection);
        
		// The title set here is what getTitle returns when the launch methods forward it.
		setTitle(title);
		
		mStockEnquiryButton = (Button) findViewById (R.id.stock_product_selection_button_enquiry);
		mStockEnquiryButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					launchStockEnquiry();
				}
			}
		);

		mStockTransferButton = (Button) findViewById (R.id.stock_product_selection_button_transfer);
		// The listener is chosen once, at creation, so a change to the multibin setting only takes
		// effect when this activity is created again.
		if (ConfigSettingsManager.getInstance().getEnableMultibin())
		{
			mStockTransferButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						launchMultiBinStockTransfer();
					}
				}
			);
		}
		else
		{
			mStockTransferButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						launchNonMultibinStockTransfer();
					}
				}
			);
		}
		
		// When IH jobs are off, stock_product_ll_2 stays as the layout declares it and the two job
		// button fields stay null. Nothing outside this block reads them.
		if (ConfigSettingsManager.getInstance().getIHJobEnabled())
		{
			mIHJobsButtonsLayout = (LinearLayout) findViewById (R.id.stock_product_ll_2);
			mIHJobsButtonsLayout.setVisibility(View.VISIBLE);	
			mIHJobsTransferToVehicleButton = (Button) findViewById (R.id.stock_product_selection_button_jobs_load_van);
			mIHJobsTransferToVehicleButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						launchIHJobsTransferToVehicle();
					}
				}
			);
			mIHJobsTransferReplenishVehicle = (Button) findViewById (R.id.stock_product_selection_button_jobs_replenish_vehicle);

			mIHJobsTransferReplenishVehicle.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						launchIHJobsReplenishVehicle();
					}
				}
			);
			// vehicle job buttons are only usable when the current location is a vehicle
			if (ConfigSettingsManager.getInstance().isLocationVehicle() == false)
			{
				mIHJobsTransferToVehicleButton.setEnabled(false);
				mIHJobsTransferReplenishVehicle.setEnabled(false);
			}
			else
			{
				mIHJobsTransferToVehicleButton.setEnabled(true);
				mIHJobsTransferReplenishVehicle.setEnabled(true);
			}
			
		}
	}
	
	private void launchStockEnquiry()
	{
		// Each launcher passes the same "user" and "title" extras, so the next screen continues
		// for the same user under the same title.
		Intent launchIntent = new Intent (this, StockEnquirySearchActivity.class);
		launchIntent.putExtra("user",mUser);
		launchIntent.putExtra("title",getTitle());
		startActivity(launchIntent);
	}

	private void launchNonMultibinStockTransfer()
	{
		Intent launchIntent = new Intent (this, NonMultibinStockTransferActivity.class);
		launchIntent.putExtra("user",mUser);
		launchIntent.putExtra("title",getTitle());
		startActivity(launchIntent);
	}

	private void launchMultiBinStockTransfer()
	{
		Intent launchIntent = new Intent (this, NewMultibinStockTransferActivity.class);
		launchIntent.putExtra("user",mUser);
		launchIntent.putExtra("title",getTitle());
		startActivity(launchIntent);
	}

	private void launchIHJobsTransferToVehicle()
	{
		Intent launchIntent = new Intent (this, JobsSelectJobActivity.class);
		launchIntent.putExtra("user",mUser);
		launchIntent.putExtra("title",getTitle());
		launchIntent.putExtra("job_transfer_mode", 1);
		startActivity(launchIntent);
	}
	
	/**
	 * Opens NewMultibinStockTransferActivity whatever the multibin setting is. It adds
	 * replenish_vehicle true, Replenish false, job_transfer_mode 1 and an empty job_code on top of
	 * the user and title.
	 */
	private void launchIHJobsReplenishVehicle()
	{
		Intent launchIntent = new Intent (this, NewMultibinStockTransferActivity.class);
		launchIntent.putExtra("user",mUser);
		launchIntent.putExtra("title",getTitle());
		launchIntent.putExtra("Replenish", false);
		launchIntent.putExtra("job_transfer_mode", 1);
		launchIntent.putExtra("job_code", "");
		launchIntent.putExtra("replenish_vehicle", true);
		startActivity(launchIntent);
	}
}
