/*
 * Fills the local details (app name, app version, device id) as soon as the view is built and sets
 * the three server fields to a placeholder. It then sends one version request to the web service,
 * and the reply comes back through VersionResponseListener, which overwrites those fields. One
 * Gson instance, with an adapter for the response status enum, is shared by the request and the
 * listener, so both read the reply the same way. The listener reaches the fields only through this
 * fragment, so it first checks that the view still exists.
 */
package verdant.blueechidna.prototype;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.VersionInformationResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

/**
 * Shows the app version and device id, and asks the web service for its own version and the
 * versions of the two databases behind it.
 */
public class AboutDialog extends DialogFragment {

    /**
     * These are kept as fields, not locals, because the listener writes to them after onCreateView
     * has returned.
     */
    private TextView mWebVersion;
    private TextView mDatabaseBE;
    private TextView mDatabaseEXO;

    /**
     * Android recreates a fragment through its public no-argument constructor, so this must stay
     * public and empty.
     */
    public AboutDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_dialog, container, false);
        getDialog().setTitle("About");

        ((TextView) view.findViewById(R.id.about_dialog_name)).setText(getString(R.string.app_name));
        ((TextView) view.findViewById(R.id.about_dialog_app_version)).setText(ApplicationSettings.Instance().getAppVersion());
        ((TextView) view.findViewById(R.id.about_dialog_deviceid)).setText(Installation.id(getActivity()));

        mWebVersion = (TextView) view.findViewById(R.id.about_dialog_web_version);
        mDatabaseBE = (TextView) view.findViewById(R.id.about_dialog_database_be);
        mDatabaseEXO = (TextView) view.findViewById(R.id.about_dialog_database_exo);
        // The placeholder stays until the listener replaces it with a value or with "Unavailable".
        mWebVersion.setText("...");
        mDatabaseBE.setText("...");
        mDatabaseEXO.setText("...");

        view.findViewById(R.id.about_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The status field of the reply becomes an OrderResponseStatusEnum through
        // BaseFragmentActivity.ObjectTypeDeserializer, and the listener compares against that
        // enum.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(BaseResponseDataModel.OrderResponseStatusEnum.class, new BaseFragmentActivity.ObjectTypeDeserializer())
                .create();
        // The same Gson is handed to the listener so it parses the reply body with the enum
        // adapter registered above.
        new WebServiceAPI(null, gson).RequestVersionInformation(new VersionResponseListener(gson));

        return view;
    }

    private class VersionResponseListener implements NetworkComm.TaskResponseListener {
        private final Gson mGson;

        VersionResponseListener(Gson gson) {
            mGson = gson;
        }

        @Override
        public void onTaskResponse(int requestType, String result, Object extra) {
            // The dialog may have been closed while the request was out.
            if (getView() == null) {
                return;
            }

            // This stays null when fromJson throws, and it is also null when Gson gets empty
            // input, so both cases reach the Unavailable branch below.
            VersionInformationResponseDataModel version = null;
            try {
                version = mGson.fromJson(result, VersionInformationResponseDataModel.class);
            } catch (Exception e) {
                // an unparseable reply is shown as unavailable
            }

            // Any status other than SUCCESS, including a missing one, marks all three fields
            // unavailable, even if the reply carries some version strings.
            if (version == null || version.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                mWebVersion.setText("Unavailable");
                mDatabaseBE.setText("Unavailable");
                mDatabaseEXO.setText("Unavailable");
                return;
            }

            // With TestMode set, a web version of 2.1 shows as 2.1 followed by the test_mode
            // string in parentheses; without it, only 2.1 is shown.
            mWebVersion.setText(version.TestMode
                    ? version.WebServiceVersion + " (" + getString(R.string.test_mode) + ")"
                    : version.WebServiceVersion);
            mDatabaseBE.setText(version.BEDatabaseVersion);
            mDatabaseEXO.setText(version.EXODatabaseVersion);
        }
    }
}
