package pl.com.jaldetra.stocksurvey.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import pl.com.jaldetra.stocksurvey.R;

/**
 * Settings: the caliper chosen from the Bluetooth devices found (DevicePreference).
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
