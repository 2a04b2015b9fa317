package verdant.blueechidna.prototype;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Edits the web server connections (name, full address, Wi-Fi or cellular, for up to three
 * servers) kept in the default shared preferences that CommonUtils.initWebServiceAddress reads.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitle(R.string.action_settings);
		getFragmentManager().beginTransaction().replace(R.id.settings_container, new ServerSettingsFragment()).commit();
	}

	public static class ServerSettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}
}
