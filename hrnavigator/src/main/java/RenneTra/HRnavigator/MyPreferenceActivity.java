/*
 * Shows the settings screen loaded from the preference1 XML resource and keeps each entry's
 * summary text in step with the stored values. summaryUpdate builds a fresh MyPreferences, which
 * reads every value from the default shared preferences, and writes a formatted summary for each
 * key it handles. It runs once at creation, after every click in the preference tree, and from a
 * change listener that is registered in onResume and unregistered in onPause, so change-driven
 * refreshes happen only while the screen is in the foreground. Pressing back reports RESULT_OK to
 * the calling activity.
 */
package RenneTra.HRnavigator;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class MyPreferenceActivity extends PreferenceActivity {
	public static final int ActivityResultCode = 0;
	/**
	 * Created in onCreate, which always runs before onResume, so it is non-null by the time it is
	 * registered.
	 */
	private OnSharedPreferenceChangeListener listener = null;

	/**
	 * Rebuilds every summary from freshly read values; lookups wrapped in a null check skip keys
	 * that are not on the loaded screen.
	 */
	private void summaryUpdate() {
		// The constructor reads all values at once, so the summaries reflect what was just
		// committed; if a stored value fails to parse, that field and the ones read after it keep
		// their initial defaults.
		MyPreferences pref = new MyPreferences(getApplicationContext());
		// Indexed below by exportFormat minus one.
		String[] formats = getResources().getStringArray(R.array.list_export_format);
		String fmtFromto = getString(R.string.fmt_from_to);
		Preference p = null;

		p = this.findPreference("MaxHR");
		if (p != null) {
			// For example, maxHR 173 gives "173bpm".
			p.setSummary(String.format("%dbpm", pref.maxHR));
		}

		p = this.findPreference("RestHR");
		if (p != null) {
			p.setSummary(String.format("%dbpm", pref.restHR));
		}

		p = this.findPreference("VO2Max");
		if (p != null) {
			p.setSummary(String.format("%dml/kg/min", pref.vo2max));
		}

		p = this.findPreference("TargetHR1");
		if (p != null) {
			// fmt_from_to takes the lower bound first, then the upper bound.
			p.setSummary(String.format(fmtFromto, pref.lower1, pref.upper1));
		}

		p = this.findPreference("TargetHR2");
		if (p != null) {
			p.setSummary(String.format(fmtFromto, pref.lower2, pref.upper2));
		}

		p = this.findPreference("TargetHR3");
		if (p != null) {
			p.setSummary(String.format(fmtFromto, pref.lower3, pref.upper3));
		}

		p = this.findPreference("Upper1");
		if (p != null) {
			p.setSummary(String.format("%dbpm", pref.upper1));
		}

		p = this.findPreference("Lower1");
		if (p != null) {
			p.setSummary(String.format("%dbpm", pref.lower1));
		}

		// Each zone runs from its own threshold up to one below the next higher threshold, and
		// Zone1 tops out at maxHR; with the defaults that gives 156 to 173, 138 to 155, 121 to 137
		// and 104 to 120.
		p = this.findPreference("Zone1");
		if (p != null) {
			p.setSummary(String.format(fmtFromto, pref.zone1, pref.maxHR));
		}

		p = this.findPreference("Zone2");
		if (p != null) {
			p.setSummary(String.format(fmtFromto, pref.zone2, pref.zone1 - 1));
		}

		p = this.findPreference("Zone3");
		if (p != null) {
			p.setSummary(String.format(fmtFromto, pref.zone3, pref.zone2 - 1));
		}

		p = this.findPreference("Zone4");
		if (p != null) {
			p.setSummary(String.format(fmtFromto, pref.zone4, pref.zone3 - 1));
		}

		p = this.findPreference("UnitForVelocity");
		if (p != null) {
			String text = null;

			// Codes 0 and 2 pair with the km unit string, and 1 and 3 pair with the mile unit
			// string; any other code leaves the summary unchanged.
			switch (pref.unitForVelocity) {
			case 0:
				text = String.format(getString(R.string.fmt_unit_velocity), 
						getString(R.string.name_unit_kph),
								getString(R.string.name_unit_km));

				p.setSummary(text);
				break;
			case 1:
				text = String.format(getString(R.string.fmt_unit_velocity), 
						getString(R.string.name_unit_mph),
								getString(R.string.name_unit_mile));

				p.setSummary(text);
				break;
			case 2:
				text = String.format(getString(R.string.fmt_unit_velocity), 
						getString(R.string.name_unit_minpkm),
								getString(R.string.name_unit_km));

				p.setSummary(text);
				break;
			case 3:
				text = String.format(getString(R.string.fmt_unit_velocity), 
						getString(R.string.name_unit_minpmile),
								getString(R.string.name_unit_mile));

				p.setSummary(text);
				break;
			default:
				break;
			}
		}

		p = this.findPreference("UnitForHR");
		if (p != null) {
			String text = null;

			// Code 0 uses the bpm unit name and code 1 the percent unit name; any other value
			// leaves the summary unchanged.
			switch (pref.unitForHR) {
			case 0:
				text = String.format(getString(R.string.fmt_unit_hr), 
						getString(R.string.name_unit_bpm));

				p.setSummary(text);
				break;
			case 1:
				text = String.format(getString(R.string.fmt_unit_hr), 
						getString(R.string.name_unit_percent));

				p.setSummary(text);
				break;
			default:
				break;
			}
		}


		p = this.findPreference("AutoLapDist");
		// Zero means auto-lap is off; otherwise the distance unit follows the same grouping of
		// velocity codes as above, so autolapDist 1 with unitForVelocity 2 reads "1" plus the km
		// unit string plus "/lap".
		if (pref.autolapDist == 0) {
			p.setSummary(getString(R.string.msg_off));
		} else {
			switch (pref.unitForVelocity) {
			case 0:
			case 2:
				p.setSummary(String.format("%d%s/lap", pref.autolapDist, 
						getString(R.string.name_unit_km)));
				break;
			case 1:
			case 3:
				p.setSummary(String.format("%d%s/lap", pref.autolapDist, 
						getString(R.string.name_unit_mile)));
				break;
			default:
				break;
			}
		}

		p = this.findPreference("ExportFormat");
		// The stored format is 1-based while the array is 0-based, so the default of 3 shows
		// formats[2]; values outside 1 to 3 keep the previous summary.
		switch (pref.exportFormat) {
		case 1:
			p.setSummary(formats[0]);
			break;
		case 2:
			p.setSummary(formats[1]);
			break;
		case 3:
			p.setSummary(formats[2]);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed finishes the activity, so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference1);
		// Any key change, not only the ones shown, triggers a full summary rebuild.
		listener = new OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				summaryUpdate();
			}
		};

		// Shown if the package lookup or the formatting throws, since every exception here is
		// swallowed.
		String info = "RenneTra";

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 
					PackageManager.GET_META_DATA);

			info = String.format(getString(R.string.fmt_version_info),
					getString(R.string.app_name), 
					packageInfo.versionName);
		} catch (Exception e) {}

		Preference p = this.findPreference("VersionInfo");
		if (p != null) {
			p.setSummary(info);
		}

		summaryUpdate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the listener is never left registered while
		// the screen is paused.
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		summaryUpdate();
		// Always reports the click as handled, whatever the superclass returned, after refreshing
		// summaries that a nested screen may have changed.
		return true;
	}

	@Override
	protected void onResume() { 
		super.onResume();
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
	}
}
