/*
 * Lets the user choose the scanner hardware type and, where the type allows it, the Bluetooth
 * device used as the default scanner, then stores both as preferences. The device-type spinner and
 * meScannerType are kept in step by setScannerType and the spinner's selection listener. Each
 * change calls refreshItemList, which rebuilds the device list for the current type and Bluetooth
 * adapter state. A broadcast receiver registered in onResume and removed in onPause refreshes the
 * list when Bluetooth turns fully on or off. Save writes the chosen device name and one boolean
 * per proprietary type, then closes the activity.
 */
package verdant.blueechidna.prototype;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import koamtac.kdc.sdk.KDCReader;

import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.ScannerInterface;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class BluetoothSettingsActivity extends BaseFragmentActivity {
	
	private BluetoothSettingsActivity mContext;
	private Button mSaveButton;
	private ListView mBluetoothScannerListview;
	private BluetoothSettingsItemAdapter mItemAdapter;
	private ArrayList<String> mItems;
	private String defaultScanner;
	/**
	 * Fixed first row of the device list; saving while it is selected clears the stored scanner
	 * preference.
	 */
	private final String NoScannerSelected = "NO SCANNER SELECTED";
	private String mSelectedScannerName;
	private TextView mTxtDeviceListNotSupported;
	
	private Button mSettingsButton;

	private Spinner mspnDeviceType;
	/**
	 * Labels in spinner order; the position switch in the spinner listener, the one in
	 * setScannerType and iNautizScannerPosition all depend on this order.
	 */
	private static String[] s_aScannerTypes = {"Generic Scanner","Socket Scanner",
										"KDC Scanner","PM60 Device","PM80 Device",
										"Zebra TC51 Device","CipherLab RS50","Nautiz X2", "Urovo"};

	public enum ProprietryScannerType {Generic, Socket, KDC, PM60, PM80, ZebraTC51, CipherLabRS50, NautizX2, Urovo }
	private static int iNautizScannerPosition = 7; //index of Nautiz-X2 scanner - must be changed if entries are modified

	private ProprietryScannerType meScannerType;
	
	private static String sBLUETOOTH_NOT_FOUND = "Bluetooth adapter not found.";
	private static String sBLUETOOTH_OFF = "Bluetooth adapter is off.";

	private static String sBLUETOOTH_DEVICES_NOT_ENUMERATED = "These devices will not appear here";

	/**
	 * All missing permissions are requested in one batch under this code, and
	 * onRequestPermissionsResult refreshes the list whatever the code or outcome.
	 */
	private static final int REQUEST_CODE_BLUETOOTH_CONNECT = 300;
	private static final int REQUEST_CODE_BLUETOOTH_SCAN = 301;
	private static final int REQUEST_CODE_BLUETOOTH_ADMIN = 302;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		mContext = this;

		// Check Android API version

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

			// Access to Bluetooth permission on Android 12 (API level 31) and above

			// If we don't have Bluetooth_Connect permission, request it

			ArrayList<String> missingPermissions = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(android.Manifest.permission.BLUETOOTH_CONNECT);
			}

			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(android.Manifest.permission.BLUETOOTH_SCAN);
			}

			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(android.Manifest.permission.BLUETOOTH_ADMIN);
			}

			// The request is asynchronous, so the list built later in onCreate may lack bonded
			// devices until the permission result triggers another refresh.
			if (!missingPermissions.isEmpty()) {
				ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), REQUEST_CODE_BLUETOOTH_CONNECT);
			}
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.bluetooth_scanner_settings);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		
		mspnDeviceType = (Spinner) findViewById(R.id.spinner_device_type);
		
		ArrayAdapter<String> ItemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, s_aScannerTypes);
		mspnDeviceType.setAdapter(ItemAdapter);
		
		mspnDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// Positions follow s_aScannerTypes; setScannerType moves the spinner only when its
				// position differs, so this does not bounce back and forth.
				switch(position)
				{
				case 0: //"Generic Scanner"
					setScannerType(ProprietryScannerType.Generic);
					break;
					
				case 1: //"Socket Scanner",
					setScannerType(ProprietryScannerType.Socket);
					break;
					
				case 2: //KDC Scanner,
					setScannerType(ProprietryScannerType.KDC);
					break;

				case 3://"PM60 Device"
					setScannerType(ProprietryScannerType.PM60);
					break;

				case 4:
					setScannerType(ProprietryScannerType.PM80);
					break;

				case 5:
					setScannerType(ProprietryScannerType.ZebraTC51);
					break;
					
				case 6:
					setScannerType(ProprietryScannerType.CipherLabRS50);
					break;

				case 7:
					setScannerType(ProprietryScannerType.NautizX2);
					break;

				case 8:
					setScannerType(ProprietryScannerType.Urovo);
					break;

				default:
					break;
				}
				refreshItemList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		// Shown only while the Nautiz X2 entry is selected, as decided at the end of
		// refreshItemList.
		mSettingsButton = (Button) findViewById(R.id.button_scanner_settings);
		mSettingsButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				ScannerInterface scanInt = new ScannerInterface(mContext);
				scanInt.ShowUI();
			}
		});
		
		// Stored device name, possibly null, used later to pre-check the matching row.
		defaultScanner = CommonUtils.getBluetoothScannerPreference(mContext);

		//first check if generic Socket scanner is being used
		if(CommonUtils.getIsSocketScannerPreference(mContext))
			setScannerType(ProprietryScannerType.Socket);
		else if (CommonUtils.getIsCipherLabRS50ScannerPreference(mContext)) {
			// Flags are tested in a fixed order and the first true one wins, so if several were
			// saved true, Socket beats CipherLab RS50, which beats KDC, and so on; none true falls
			// back to Generic.
			setScannerType(ProprietryScannerType.CipherLabRS50);
		}
		else if(CommonUtils.getIsKDCScannerPreference(mContext))
			setScannerType(ProprietryScannerType.KDC);
		else if(CommonUtils.getIsPM60ScannerPreference(mContext))
			setScannerType(ProprietryScannerType.PM60);
		else if(CommonUtils.getIsPM80ScannerPreference(mContext))
			setScannerType(ProprietryScannerType.PM80);
		else if(CommonUtils.getIsZebraScannerPreference(mContext))
			setScannerType(ProprietryScannerType.ZebraTC51);
		else if(CommonUtils.getIsNautizX2ScannerPreference(mContext)) 		{
			setScannerType(ProprietryScannerType.NautizX2);
		} else if (CommonUtils.getIsUrovoScannerPreference(mContext)) {
			setScannerType(ProprietryScannerType.Urovo);
		} else //The else case for using the generic Bluetooth scanner.
			setScannerType(ProprietryScannerType.Generic);

		// mItems is created only here, so the setScannerType calls above return early from
		// refreshItemList; the call at the end of onCreate fills the list.
		mBluetoothScannerListview = (ListView) this.findViewById(R.id.bluetooth_scanner_settings_item_list);
		if(mBluetoothScannerListview != null)
		{
			mItems = new ArrayList<String>();

			mItemAdapter = new BluetoothSettingsItemAdapter(this, R.layout.bluetooth_scanner_settings_list_item, mItems);
			mBluetoothScannerListview.setAdapter(mItemAdapter);
			mBluetoothScannerListview.setOnItemClickListener(new AdapterView.OnItemClickListener () 
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
				{
					// A click only records the choice; nothing is stored until Save is pressed.
					mSelectedScannerName = (String)arg0.getItemAtPosition(arg2);
					defaultScanner = mSelectedScannerName;
				}
			});
		}

		mTxtDeviceListNotSupported = (TextView) findViewById(R.id.lbl_device_enumeration_not_supported);

		mSaveButton = (Button) this.findViewById(R.id.bluetooth_scanner_settings_btn_save);
		mSaveButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// mSelectedScannerName stays null when no row was clicked and no row matched
				// defaultScanner, and then the stored device name is left unchanged.
				if(mSelectedScannerName != null)
				{
					if(mSelectedScannerName.equals(NoScannerSelected))
					{
						//remove Scanner preference - save null
						CommonUtils.saveBluetoothScannerPreference(mContext, null);
					}
					else
					{
						CommonUtils.saveBluetoothScannerPreference(mContext, mSelectedScannerName);
					}
				}
				// Exactly one of these flags is saved true, or none for Generic, which is why
				// Generic is the fallback when onCreate reads them back.
				CommonUtils.saveIsSocketScannerPreference(mContext, meScannerType == ProprietryScannerType.Socket);
				CommonUtils.saveIsKdcScannerPreference(mContext, meScannerType == ProprietryScannerType.KDC);
				CommonUtils.saveIsPM60ScannerPreference(mContext, meScannerType == ProprietryScannerType.PM60);
				CommonUtils.saveIsPM80ScannerPreference(mContext, meScannerType == ProprietryScannerType.PM80);
				CommonUtils.saveIsZebraScannerPreference(mContext, meScannerType == ProprietryScannerType.ZebraTC51);
				CommonUtils.saveIsCipherLabRS50ScannerPreference(mContext, meScannerType == ProprietryScannerType.CipherLabRS50);
				CommonUtils.saveIsNautizX2ScannerPreference(mContext, meScannerType == ProprietryScannerType.NautizX2);
				CommonUtils.saveIsUrovoScannerPreference(mContext, meScannerType == ProprietryScannerType.Urovo);

				CommonUtils.getInstance().showAlert(mContext, "You must restart the app for this change to take effect");
				finish();
			}
		});

		refreshItemList();
	}
	
	/**
	 * Records the type and moves the spinner to its index, the inverse of the listener's switch;
	 * e.g. KDC gives position 2. If the spinner is not yet found, only the field is set and no
	 * refresh happens.
	 */
	private void setScannerType(ProprietryScannerType eType)
	{
		meScannerType = eType;
		int position = 0;
		if(mspnDeviceType != null)
		{
			switch(meScannerType)
			{
			case Generic:  // default case in spinner is generic
				break;				
			case Socket:
				position = 1;
				break;
			case KDC:
				position = 2;
				break;
			case PM60:
				position = 3;
				break;
			case PM80:
				position = 4;
				break;
			case ZebraTC51:
				position = 5;
				break;
			case CipherLabRS50:
				position = 6;
				break;
			case NautizX2:
				position = 7;
				break;
			case Urovo:
				position = 8;
				break;
			}
			// Selecting only on a change avoids raising a redundant selection event for the
			// position already shown.
			if (mspnDeviceType.getSelectedItemPosition() != position)
				mspnDeviceType.setSelection(position);
			//KDC needs to list paired devices or KDC list so requery
			refreshItemList();
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		setTitle(((ScannerSettingsApplication) getApplicationContext()).getAppData().getTitleStr()+ " -BLUETOOTH-");
		// Paired with unregisterReceiver in onPause, so adapter state changes refresh the list
		// only between resume and pause.
		registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		this.unregisterReceiver(mReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		refreshItemList();
	}

	/**
	 * Below Android 12 BLUETOOTH_CONNECT is not a runtime permission, so it is treated as granted.
	 */
	private boolean hasConnectPermission()
	{
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
				|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Rebuilds mItems from scratch: the fixed row first, then bonded device names for Generic
	 * (when permitted) or the KDC SDK's device list for KDC. Other types, and a missing or
	 * disabled adapter, hide the list and show a message instead.
	 */
	private void refreshItemList()
	{
		if (mItems == null)
			return;
		mItems.clear();
		mItems.add(NoScannerSelected);

		Set<BluetoothDevice> pairedDevices = null;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter or Bluetooth off the spinner is disabled too, so the type cannot change
		// until Bluetooth is on; the settings button's visibility is not updated in this case.
		if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
		{
			String sResultString;
			sResultString = (mBluetoothAdapter == null) ? sBLUETOOTH_NOT_FOUND : sBLUETOOTH_OFF;
			mTxtDeviceListNotSupported.setText(sResultString);
			mBluetoothScannerListview.setVisibility(View.GONE);
			mTxtDeviceListNotSupported.setVisibility(View.VISIBLE);
			mspnDeviceType.setEnabled(false);
		}
		else
		{
			mspnDeviceType.setEnabled(true);
			if(meScannerType == ProprietryScannerType.Generic)
			{
				if (hasConnectPermission())
					pairedDevices = mBluetoothAdapter.getBondedDevices();
				mBluetoothScannerListview.setVisibility(View.VISIBLE);
				mTxtDeviceListNotSupported.setVisibility(View.GONE);
			}
			else if(meScannerType == ProprietryScannerType.KDC) // KDC : Do KDC device list
			{
				// Copied into a HashSet so both branches feed the same name loop below; the set
				// drops duplicate device objects.
				pairedDevices = new HashSet<BluetoothDevice>(KDCReader.GetAvailableDeviceList());
				mBluetoothScannerListview.setVisibility(View.VISIBLE);
				mTxtDeviceListNotSupported.setVisibility(View.GONE);
			}
			else // Unable to enumerate devices for this scanner type
			{
				mBluetoothScannerListview.setVisibility(View.GONE);
				mTxtDeviceListNotSupported.setVisibility(View.VISIBLE);
				mTxtDeviceListNotSupported.setText(sBLUETOOTH_DEVICES_NOT_ENUMERATED);
			}

			if (pairedDevices != null && pairedDevices.size() > 0) 
			{
				for (BluetoothDevice device : pairedDevices) 
				{
					mItems.add(device.getName());
				}
			}

			if(mBluetoothScannerListview != null)
			{
				// A fresh adapter is attached on each refresh, replacing the one created in
				// onCreate.
				mItemAdapter = new BluetoothSettingsItemAdapter(mContext, R.layout.bluetooth_scanner_settings_list_item, mItems);
				mBluetoothScannerListview.setAdapter(mItemAdapter);
			}

			// A null preference maps to the fixed row, so "NO SCANNER SELECTED" is checked by
			// default.
			if(defaultScanner == null)
				defaultScanner = NoScannerSelected;

			// inx counts rows until a match; e.g. stored "Scanner-B" with rows [fixed row,
			// "Scanner-A", "Scanner-B"] checks row 2 and makes it the current choice. No matching
			// happens while the list is hidden, so mSelectedScannerName keeps any earlier value.
			int inx = 0;
			if(mBluetoothScannerListview.getVisibility() == View.VISIBLE)
			{
				for (String item : mItems)
				{
					if(defaultScanner != null && item != null && item.equals(defaultScanner))
					{
						mBluetoothScannerListview.setItemChecked(inx, true);
						mSelectedScannerName = item;
						break;
					}
					inx++;
				}
			}

			// The settings button appears only when the spinner sits at the Nautiz X2 index.
			if(mspnDeviceType.getSelectedItemPosition() == iNautizScannerPosition  && mSettingsButton != null && mspnDeviceType != null)
				mSettingsButton.setVisibility(View.VISIBLE);
			else
				mSettingsButton.setVisibility(View.GONE);
		}

	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) 
			{
				// -1 is the fallback when the extra is missing and matches neither case;
				// transitional turning-on and turning-off states cause no refresh.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state)
				{
				case BluetoothAdapter.STATE_OFF:
				case BluetoothAdapter.STATE_ON:
					refreshItemList();
					break;
				}
			}
		}
	};

}
