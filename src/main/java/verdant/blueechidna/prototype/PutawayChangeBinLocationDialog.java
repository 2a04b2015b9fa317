/*
 * Builds its buttons in onActivityCreated and then requests the location list from the server. The
 * spinner stays empty until the reply's listener fills it, filters it and preselects the default
 * id. The setters have to be called before the dialog is shown, because the title is applied
 * during that setup and the filter mode and default id are read when the reply arrives. The host
 * activity is cast to BaseFragmentActivity and supplies the JSON helper, the alerts and the HTTP
 * client.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.Location;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LocationsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LocationsResponseDataModel;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Lets the user pick a stock location from the server's list, opening on the default location.
 * OK hands the chosen location's Id to the host activity, which must implement
 * OnSelectBinCompleteListener. The mode only tells the host which end of a transfer the choice
 * is for. In a job transfer mode (loading or unloading a van) only vehicle locations are offered.
 */
public class PutawayChangeBinLocationDialog extends DialogFragment
{
	public enum Mode
	{
		FromLoc,
		ToLoc
	}

	/**
	 * Called after the dialog has dismissed itself, with the Id of the spinner's selected
	 * location.
	 */
	public interface OnSelectBinCompleteListener
	{
		void OnSelectBinComplete(int locationId);
	}

	private View view;
	private BaseFragmentActivity parent;
	private Spinner mLocationSpinner;
	private ProgressDialog mProgressDialog;
	private Mode mMode = Mode.FromLoc;
	/**
	 * With -1, unless some location has that Id, nothing is preselected and the spinner stays on
	 * its first entry.
	 */
	private int mDefaultLocationId = -1;
	private String mTitle = "Select Location";
	/**
	 * A value of 0 offers every location; any other value keeps only the locations flagged
	 * IsVehicle.
	 */
	private int mJobTransferMode = 0;

	public void setMode(Mode mode)
	{
		mMode = mode;
	}

	public Mode getMode()
	{
		return mMode;
	}

	public void setDefaultLocationId(int locationId)
	{
		mDefaultLocationId = locationId;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public void setJobTransferMode(int jobTransferMode)
	{
		mJobTransferMode = jobTransferMode;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Widens the window to full width once it exists; getDialog is null when the fragment is
		// not shown as a dialog.
		Dialog dialog = getDialog();
		if (dialog != null)
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.putaway_change_bin_loc_dialog, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Cast here, so the dialog works only inside a BaseFragmentActivity.
		parent = (BaseFragmentActivity) getActivity();
		getDialog().setTitle(mTitle);

		TextView label = (TextView) view.findViewById(R.id.putaway_change_bin_loc_lbl);
		if (label != null)
			label.setText(mTitle);

		mLocationSpinner = (Spinner) view.findViewById(R.id.putaway_change_bin_loc_spn);

		Button btnOK = (Button) view.findViewById(R.id.putaway_change_bin_loc_btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The selected item is null when the filtered list is empty or the reply has not
				// arrived yet, and the alert covers both cases.
				Location location = (Location) mLocationSpinner.getSelectedItem();
				if (location == null)
				{
					parent.showAlert("You must select a location");
					return;
				}
				// The host is cast to the listener only after dismissal, and it receives just the
				// location Id.
				dismiss();
				((OnSelectBinCompleteListener) parent).OnSelectBinComplete(location.Id);
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.putaway_change_bin_loc_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// Runs each time the views are set up, so a recreated dialog asks the server again.
		getLocations();
	}

	private void getLocations()
	{
		mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Fetching locations ...", true);

		String postData = parent.gson.toJson(new LocationsRequestDataModel());
		BasicHttpContext localContext = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestStockLocations/";

		new NetworkComm(((ScannerSettingsApplication) parent.getApplicationContext()).getAppData().getHTTPClient(),
				localContext, new LocationsResponseListener(), 0, postData, url, "")
				.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	public class LocationsResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int code, String response, Object data)
		{
			LocationsResponseDataModel model = null;
			try
			{
				model = parent.gson.fromJson(response, LocationsResponseDataModel.class);
			}
			catch (Exception e)
			{
			}

			// Dismissed after the parse attempt, on every outcome.
			mProgressDialog.dismiss();

			if (model == null)
			{
				parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
				return;
			}

			if (model.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
			{
				parent.showAlert(model.StatusMessage);
				return;
			}

			ArrayList<Location> locations = new ArrayList<Location>();
			if (model.StockLocations != null)
			{
				for (Location location : model.StockLocations)
				{
					// For example, with a non-zero mode, a non-vehicle warehouse and a vehicle
					// location leave only the vehicle location in the spinner.
					if (mJobTransferMode == 0 || location.IsVehicle)
						locations.add(location);
				}
			}

			ArrayAdapter<Location> adapter = new ArrayAdapter<Location>(parent,
					android.R.layout.simple_spinner_dropdown_item, locations);
			// The same dropdown layout serves both the closed spinner and its open list.
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mLocationSpinner.setAdapter(adapter);

			// The first location whose Id equals the default is selected; with no match the
			// spinner keeps position 0.
			for (int i = 0; i < locations.size(); i++)
			{
				if (locations.get(i).Id == mDefaultLocationId)
				{
					mLocationSpinner.setSelection(i);
					break;
				}
			}
		}
	}
}
