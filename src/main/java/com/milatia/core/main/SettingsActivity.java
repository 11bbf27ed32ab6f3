/*
 * Shows the settings screen built from an XML preference resource and sends the user to the TV
 * search screen when no TV is selected. It puts the installed version name in the "version"
 * entry's summary. Taps on "edit_channels" open one of two editors, depending on whether satellite
 * channels are in use. That entry is disabled when neither editor applies.
 */
package com.milatia.core.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.milatia.core.controller.ChannelSourceHandler;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (VSSuperTVCommunicator.getInstance().getTV() == null) {
			Intent newIntent = new Intent(this, SearchActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
			finish();
		}

		addPreferencesFromResource(R.xml.smartsettings);
		
		// Stays null if the package lookup fails, and null is then set as the summary.
		String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
		
		Preference version = findPreference("version");
		version.setSummary(versionName);
		
		Preference editChannels = findPreference("edit_channels");
		
		editChannels.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Satellite channels always open the satellite editor; otherwise the TV channel
				// editor opens only when the current TV allows editing, and the tap does nothing
				// else.
				if (ChannelSourceHandler.usingSatelliteChannels){
					Intent intent = new Intent(SettingsActivity.this, EditChannelsActivity.class);
					startActivity(intent);
				} else {
					if(VSSuperTVCommunicator.getInstance().getTV().isChannelEditingEnabled()) {
						Intent intent = new Intent(SettingsActivity.this, EditTVChannelsActivity.class);
						startActivity(intent);
					}
				}
				return true;
			}
		});
		
		// Checked for null here because the redirect above does not return, so this code still
		// runs when no TV is set.
		if(VSSuperTVCommunicator.getInstance().getTV() != null && !VSSuperTVCommunicator.getInstance().getTV().isChannelEditingEnabled() && !ChannelSourceHandler.usingSatelliteChannels) {
			editChannels.setEnabled(false);
		}
	}
}
