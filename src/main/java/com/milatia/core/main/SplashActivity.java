/*
 * Shows a splash screen for two seconds while TV detection runs, then picks the next screen. With
 * no connected network it goes to search. With a saved TV and auto-connection on, it makes that TV
 * current and opens the main screen. If detection found any TVs it goes to search; otherwise it
 * makes a demo TV current and opens the main screen. During detection, a found TV whose MAC
 * address matches the stored address replaces savedTV, and the timer reads that field when it
 * fires.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

/**
 * Activity that starts the application and takes the user to the search activity
 * or the main activity.
 */
public class SplashActivity extends Activity implements TVDetectionListener{
	/**
	 * Loaded from storage in onCreate and replaced by onTVFound on a MAC address match; the timer
	 * reads it to choose the next screen.
	 */
	protected TV savedTV = null;
	private boolean isAutoConnectionOn;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SplashActivity", "onCreate");
		// Crash reporting is set up only when running under this exact package name.
		if(this.getApplication().getPackageName().equals("com.welderia.milatia")){
			CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
			Crashlytics crashlyticsKit = new Crashlytics.Builder().core(core).build();
			Fabric.with(this,crashlyticsKit);
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true when the preference has never been written.
		isAutoConnectionOn = prefs.getBoolean("autoconnection_pref", true); // default : true
		
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Dim the system bars
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		setContentView(R.layout.activity_splash);
		
		// Read before detection starts, so the timer still has a saved TV if detection finds
		// nothing.
		savedTV = VSSuperTVCommunicator.getSavedTV(this);
		
		VSSuperTVCommunicator.getInstance().init(this);
		VSSuperTVCommunicator.getInstance().setTVDetectionListener(this);
		VSSuperTVCommunicator.getInstance().startDetectTVs();
		
		// Fires once after 2000 ms; the 500 ms ticks do nothing.
		CountDownTimer timer = new CountDownTimer(2000, 500) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				// Skips navigation when the activity is already finishing.
				if (isFinishing())
					return;
				Intent newIntent = new Intent();
				if (!isNetworkAvailable())
					newIntent = new Intent(SplashActivity.this, SearchActivity.class);
				else if (savedTV != null && isAutoConnectionOn) {
					Log.d("SplashActivity","go to main with saved TV("+savedTV.getIpAddress()+")");
					Log.d("SplashActivity","saved tv is online : "+savedTV.isOnline());
					// The saved TV becomes current whether or not it was detected online; its
					// online state is only logged.
					VSSuperTVCommunicator.getInstance().setTV(savedTV);
					newIntent = new Intent(SplashActivity.this, CoreMainActivity.class);
				} else if (VSSuperTVCommunicator.getInstance().getFoundTVList().size() > 0){
					Log.d("SplashActivity","Starting SearchActivity");
					newIntent = new Intent(SplashActivity.this, SearchActivity.class);
				} else {
					Log.d("SplashActivity","Starting demo mode");
					// Reached when the network is up, no saved TV is used and no TVs were found.
					VSSuperTVCommunicator.getInstance().setTV(new DemoTV());
					newIntent = new Intent(SplashActivity.this, CoreMainActivity.class);
				}
				
				startActivity(newIntent);
				finish();
			}
		};
		timer.start();

	}
	
	protected void onPause() {
		// Detection stops as soon as the splash leaves the foreground.
		VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
		super.onPause();
		System.out.println("SplashActivity onPause");
	}
	
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("SplashActivity onDestroy");
	}
	
	/**
	 * No active network yields null, which counts as unavailable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public int onTVFound(TV tv) {
		// The first clause compares two different constants and is always false, so only TVs whose
		// upper-cased name contains the fixed name and that report a MAC address are checked.
		if ("welderia".equalsIgnoreCase("hitachi") || (tv.getName().toUpperCase(Locale.ENGLISH).contains("hitachi".toUpperCase(Locale.ENGLISH)) && tv.getMacAddress()!= null)) {
			Log.d("SplashActivity","found TV : "+tv.getIpAddress());
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Defaults to "empty" when no TV address has been stored.
			String tvAddressFromPreference = preferences.getString("tvAddress", "empty");
			
			if (tvAddressFromPreference.equals(tv.getMacAddress())){
				Log.d("SplashActivity","set saved TV to online  : "+tv.getIpAddress());
				savedTV = tv;
				// Saves the freshly detected copy in place of the stored one.
				savedTV.saveTV(this);
			}
		}
		return 0;
	}

	@Override
	public void onTvDetectionStarted() {
		
	}
	
	@Override
	public void onTvDetectionStopped(boolean retriedTvlistChannged) {
	}

}
