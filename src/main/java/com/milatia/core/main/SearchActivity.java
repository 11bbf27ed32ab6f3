/*
 * Lists the TVs found on the network and lets the user pick one to control. On resume it reads the
 * auto-connection preference, shows the saved TV first when that is on, and starts detection
 * through the shared VSSuperTVCommunicator with itself as listener; pausing stops detection. Each
 * found TV that passes a name filter is added to the list, and one whose MAC matches the saved TV
 * while auto-connection is on is saved again, set on the communicator, and CoreMainActivity is
 * started at once. Tapping an item checks reachability and compatibility, may ask whether to save
 * the TV, then sets it and opens CoreMainActivity.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.milatia.core.ui.TVListAdapter;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends Activity implements TVDetectionListener {

    private final String TAG = SearchActivity.class.getSimpleName();
    private ProgressBar refreshProgressBar;
    private ListView tvListView;
    private TVListAdapter myAdapter;
    /**
     * Given to TVListAdapter, and read here both to clear selection on a tap and to test for an
     * empty result when detection stops.
     */
    private ArrayList<TV> tvList = new ArrayList<TV>();
    protected Intent intent;
    /**
     * Read from "autoconnection_pref" with true as the default; forced to false after a manual
     * pick (via previousTV) or a refresh, and read again on each tap.
     */
    private boolean isAutoConnectionOn;
    private AlertDialog.Builder builder;
    /**
     * The TV last tapped or auto-connected; when detection finds a TV with its MAC, that TV is
     * marked selected and placed near the top.
     */
    protected TV previousTV = null;
    /**
     * Loaded from the communicator's stored TV by displaySavedTV and reloaded after an
     * auto-connect updates it.
     */
    protected TV savedTV = null;
    protected TV selectedTV;
    /**
     * Created on first use and reused, so repeated connection errors show one dialog instead of
     * stacking several.
     */
    private AlertDialog wifiConnectionAlertDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("SearchActivity onCreate");
        // Window features have to be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().
                getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        getWindow().
                addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_search_with_demo);

        refreshProgressBar = (ProgressBar) findViewById(R.id.refreshProgressBar);
        tvListView = (ListView) findViewById(R.id.tvSearchList);
        tvListView.setOnItemClickListener(listViewClickListener);
        myAdapter = new TVListAdapter(tvList, this);
        tvListView.setAdapter(myAdapter);
        findViewById(R.id.refreshButton).setOnClickListener(buttonListener);
        findViewById(R.id.demoButton).setOnClickListener(buttonListener);

        // Dialog for an empty search result, shown by onTvDetectionStopped.
        builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.no_tv))
                .setCancelable(false)
                .setNeutralButton(R.string.ok, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
        // removeDemoButton returns early once any of its four views is missing, so the later call
        // from displaySavedTV does nothing after this one.
        removeDemoButton();
        if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
            showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("SearchActivity onResume");
        checkSystemPreference();
        // Once the user has picked a TV here, auto-connection stays off on return, so neither the
        // saved TV entry nor the automatic start in onTVFound is triggered.
        if (previousTV != null) {
            isAutoConnectionOn = false;
        }
        if (VSSuperTVCommunicator.getSavedTV(this) != null && isAutoConnectionOn) {
            displaySavedTV();
        }
        // init and the listener are set before detection starts so that every detection callback
        // reaches this activity.
        VSSuperTVCommunicator.getInstance().init(SearchActivity.this);
        VSSuperTVCommunicator.getInstance().setTVDetectionListener(this);
        VSSuperTVCommunicator.getInstance().startDetectTVs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("SearchActivity onPause");
        // Detection runs only while the screen is in the foreground and restarts in onResume.
        VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("SearchActivity onDestroy");
    }

    /**
     * The stored TV always goes to position 0, ahead of detected TVs.
     */
    private void displaySavedTV() {
        savedTV = VSSuperTVCommunicator.getSavedTV(this);
        myAdapter.addAtPosition(savedTV, 0);
        myAdapter.notifyDataSetChanged();
        removeDemoButton();
    }

    /**
     * Removes the demo button and both side bars from their parents, then centres the refresh bar
     * and gives it another background.
     */
    private void removeDemoButton() {
        View demoButton = findViewById(R.id.demoButton);
        View leftRefreshBar = findViewById(R.id.refreshBarLeft);
        View rightRefreshBar = findViewById(R.id.refreshBarRight);
        LinearLayout refreshBarLayout = (LinearLayout) findViewById(R.id.refreshBar);
        if (demoButton == null || leftRefreshBar == null || rightRefreshBar == null || refreshBarLayout == null)
            return;

        ViewGroup parent = (ViewGroup) demoButton.getParent();
        parent.removeView(demoButton);

        parent = (ViewGroup) leftRefreshBar.getParent();
        parent.removeView(leftRefreshBar);

        parent = (ViewGroup) rightRefreshBar.getParent();
        parent.removeView(rightRefreshBar);

        refreshBarLayout.setBackgroundResource(R.drawable.tv_select_refresh_bar);
        refreshBarLayout.setGravity(Gravity.CENTER);
    }

    private AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selection is cleared on every listed TV first, even when the reachability check
            // below then fails.
            for (TV tv : tvList) {
                tv.setSelected(false);
            }
            if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
                showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
            } else {
                selectedTV = myAdapter.getItem(position);
                selectedTV.setSelected(true);
                previousTV = myAdapter.getItem(position);
                myAdapter.notifyDataSetChanged();

                // Detection is stopped before the compatibility check, so choosing an incompatible
                // TV leaves it stopped until the next resume or refresh.
                VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
                final Intent intent = new Intent(SearchActivity.this, CoreMainActivity.class);

                if (!selectedTV.isMilaTiaCompatible()) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(SearchActivity.this);
                    ad.setMessage(R.string.select_not_compatible_tv)
                            .setCancelable(false)
                            .setTitle(R.string.select_not_compatible_tv_title)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                    return;
                }
                // The preference is read again here, undoing any false value set by onResume or by
                // the refresh button.
                SharedPreferences systemPreference = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this);
                isAutoConnectionOn = systemPreference.getBoolean("autoconnection_pref", true);
                // With auto-connection on, Yes saves the TV before setting it and No only sets it,
                // and both then start CoreMainActivity; otherwise the TV is set and the activity
                // starts only when the network is reachable or the TV is offline, so an online TV
                // on an unreachable network is set but nothing opens.
                if (VSSuperTVCommunicator.getInstance().checkReachability() && isAutoConnectionOn) {
                    AlertDialog alert = new AlertDialog.Builder(SearchActivity.this).create();
                    alert.setTitle(R.string.connect_to_tv);
                    alert.setMessage(getString(R.string.alert_same_tv));
                    alert.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            selectedTV.saveTV(SearchActivity.this);
                            VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                            startActivityForResult(intent,0);
                        }
                    });
                    alert.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                            startActivityForResult(intent,0);
                        }
                    });
                    alert.show();
                } else {
                    VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                    if (VSSuperTVCommunicator.getInstance().checkReachability()||!selectedTV.isOnline()) {
                        startActivityForResult(intent,0);
                    }
                }
            }
        }
    };


    public void checkSystemPreference() {
        SharedPreferences systemPreference = PreferenceManager.getDefaultSharedPreferences(this);
        isAutoConnectionOn = systemPreference.getBoolean("autoconnection_pref", true);
    }

    /**
     * The dialog is built from the first message and title only; later calls reuse it whatever ids
     * they pass, and every caller passes the same pair.
     */
    private void showAlertDialog(final int message, final int title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wifiConnectionAlertDialog == null) {
                    wifiConnectionAlertDialog = new AlertDialog.Builder(SearchActivity.this)
                            .setMessage(message)
                            .setCancelable(false)
                            .setTitle(title)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).setNegativeButton(R.string.openWifi, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system Wi-Fi settings screen.
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            }).create();
                }
                if (!wifiConnectionAlertDialog.isShowing()) {
                    wifiConnectionAlertDialog.show();
                }
            }
        });
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.refreshButton) {
                // A manual refresh turns auto-connection off and restarts detection from scratch.
                isAutoConnectionOn = false;
                VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
                VSSuperTVCommunicator.getInstance().startDetectTVs();
                if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
                    showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
                }
            } else if (id == R.id.demoButton) {
                VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
                // The demo path skips selection checks and uses a new DemoTV, started without
                // expecting a result.
                selectedTV = new DemoTV();
                VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                Intent intent = new Intent(SearchActivity.this, CoreMainActivity.class);
                startActivity(intent);
            }
        }
    };


    @Override
    public void onTvDetectionStopped(boolean showDialogIfEmpty) {
        refreshProgressBar.setVisibility(View.INVISIBLE);
        if (showDialogIfEmpty) {
            if (tvList.size() == 0) {
                builder.show();
            }
        }
    }

    @Override
    public void onTvDetectionStarted() {
        // The list is cleared on each detection start, and the saved TV is put back on top when
        // auto-connection is on.
        myAdapter.clearItemList();
        if (VSSuperTVCommunicator.getSavedTV(this) != null && isAutoConnectionOn) {
            displaySavedTV();
        }
        refreshProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int onTVFound(TV tv) {
        // The name is upper-cased in the English locale so the containment test does not depend on
        // the device language; TVs that fail the filter are not added at all.
        if ("hitachi".equalsIgnoreCase("welderia") || tv.getName().toUpperCase(Locale.ENGLISH).contains("hitachi".toUpperCase(Locale.ENGLISH))) {
            String macAddress = tv.getMacAddress();
            if (previousTV != null && previousTV.getMacAddress().equalsIgnoreCase(macAddress)) {
                tv.setSelected(true);
                // Position 0 normally, or 1 when the saved TV already holds the top entry.
                int position = 0;
                if (savedTV != null && isAutoConnectionOn) {
                    position = 1;
                }
                myAdapter.addAtPosition(tv, position);
            }
            // A detected TV with the saved TV's MAC refreshes the saved entry, is stored again as
            // online with auto-connect, and then stops detection, becomes the current TV and opens
            // CoreMainActivity.
            if (savedTV != null && macAddress != null) {
                if (savedTV.getMacAddress().equals(macAddress) && isAutoConnectionOn) {
                    myAdapter.updateSavedTV(tv);
                    tv.setOnline(true);
                    tv.setAutoConnect(true);
                    tv.saveTV(this);
                    savedTV = VSSuperTVCommunicator.getSavedTV(this);
                    if (isAutoConnectionOn) {
                        previousTV = tv;
                        previousTV.setSelected(true);
                        VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
                        VSSuperTVCommunicator.getInstance().setTV(tv);

                        startActivity(new Intent(SearchActivity.this, CoreMainActivity.class));
                    }
                }
            }
            myAdapter.add(tv);
            myAdapter.notifyDataSetChanged();
        }
        // The return value is always 0.
        return 0;
    }


}
