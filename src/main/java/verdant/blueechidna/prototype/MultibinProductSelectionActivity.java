/*
 * Shows a menu screen for multi-bin work that reads the user and a title from the launching intent
 * and opens the putaway, multi-bin admin or exceptions screen on a button press. Each launcher
 * passes the same user and the current title on to the next activity. The exceptions button is
 * enabled or disabled from the user's AccessStockAdjustSystem flag. Each time the screen resumes,
 * four exception-related values in the shared ApplicationSettings instance are reset to -1 before
 * another screen can be opened.
 */
package verdant.blueechidna.prototype;

import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;

public class MultibinProductSelectionActivity extends BaseFragmentActivity
{
	private Button			mPutawayButton;
	private Button			mStockTransferButton;
	private Button			mMultiBinAdminButton;
	private String			mDeviceId;
	private BaseRequestDataModel	mBaseRequestDataModel;
	private AndroidHttpClient		hc;
	private MultibinProductSelectionActivity	mContext;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;

		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with a "user" entry, or this line (null extras) or the
		// UserId read below (null user) throws.
		mUser = (User) extras.getSerializable("user");
		String title = extras.getString("title");

		mDeviceId = Installation.id(getApplicationContext());

		// Needs both mUser and mDeviceId, so it has to stay after the two assignments above.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, mDeviceId);

		setContentView(R.layout.multibin_product_selection);
		setTitle(title);

		mPutawayButton = (Button) this.findViewById(R.id.multibin_product_selection_button_putaway);
		mPutawayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchPutaway();
			}
		});

		mMultiBinAdminButton = (Button) this.findViewById(R.id.multibin_product_selection_button_admin);
		mMultiBinAdminButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchMultiBinAdmin();
			}
		});

		Button exception = (Button) this.findViewById(R.id.multibin_product_selection_button_exceptions);
		// The handler is still attached below, so whether the button can be pressed depends only
		// on this enabled state.
		CommonUtils.setEnabled(exception, mUser.AccessStockAdjustSystem);
		exception.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchMultiBinExoexceptions();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on the first show and again on returning from any launched screen, so exception
		// header and sequence values left by an earlier visit are reset before the next launch.
		ApplicationSettings.Instance().setExceptionsNegativeStockTransHdr(-1);
		ApplicationSettings.Instance().setExceptionsNegativePeriodSeqno(-1);
		ApplicationSettings.Instance().setExceptionsPositiveStockTransHdr(-1);
		ApplicationSettings.Instance().setExceptionsPositivePeriodSeqno(-1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		// Relies on the superclass having added this item to the menu; if it is absent, findItem
		// returns null and this call throws.
		menu.findItem(R.id.action_changebinlocation).setVisible(false);

		return true;
	}

	private void launchPutaway()
	{
		Intent intent = new Intent(mContext, PutawayUnallocatedBinActivity.class);
		intent.putExtra("user", mUser);
		// getTitle returns the title set in onCreate, so the child screen shows the same heading.
		intent.putExtra("title", getTitle());

		mContext.startActivity(intent);
	}

	private void launchMultiBinAdmin()
	{
		Intent intent = new Intent(mContext, MultiBinAdminActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("title", getTitle());

		mContext.startActivity(intent);
	}

	private void launchMultiBinStockTransfer()
	{
		Intent intent = new Intent(mContext, MultiBinStockTransferBinListActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("title", getTitle());
		// Sends BinListType.From along with the user and title.
		intent.putExtra("binListType", MultiBinStockTransferBinListActivity.BinListType.From);

		mContext.startActivity(intent);
	}
	
	private void launchMultiBinExoexceptions()
	{
		Intent intent = new Intent(mContext, ExceptionsListActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("title", getTitle());

		mContext.startActivity(intent);
	}
}
