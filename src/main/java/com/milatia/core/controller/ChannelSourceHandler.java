/*
 * Decides where the app's channel list comes from: the TV's active list, the stored satellite
 * list, or the database copy saved under the TV's getMacAddress() value when the TV is offline. It
 * then builds the shared static channelArray from that source. initializeChannelSource reads
 * preferences, loads the stored satellite list and the favorites, then either goes straight to a
 * source or shows a source-selection dialog, depending on the remember-me flag. Lists from the TV
 * or the satellite store pass through one AsyncTask that parses them, seeds favorites when none
 * are stored, notifies the listener and saves results on background threads. State is shared
 * through static fields and default SharedPreferences keys, and some listener callbacks run on
 * threads the handler starts itself.
 */
package com.milatia.core.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.GetActiveChannelListCommand;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Holds one activity's channel-source flow; most results land in static fields so other screens
 * can read channelArray, favorites and the source flags without a reference to this handler.
 */
public class ChannelSourceHandler {

    private final String TAG = ChannelSourceHandler.class.getSimpleName();

    /**
     * Storage for satellite channels, favorites and per-TV channel lists; every load and save in
     * this class goes through it.
     */
    private ChannelArrayProvider dataSourceProvider;
    private Context context;
    /**
     * The same object as context, cast in the constructor; used for runOnUiThread, the launching
     * intent and the layout inflater.
     */
    private Activity activity;

    private VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
    /**
     * Reused for the initial fetch; getUpdatedActiveChannelList builds its own command instead so
     * its result skips the parse path.
     */
    protected GetActiveChannelListCommand getActiveChannelListCommand;
    /**
     * Last list received from the TV or the demo source; showTVChannels passes this static list,
     * not a parameter, to the parse task.
     */
    public static ArrayList<VSChannelFromTV> activeChannelList = new ArrayList<VSChannelFromTV>();

    /**
     * Created anew in each initializeChannelSource call, since an AsyncTask instance can be
     * executed only once.
     */
    private ParseVSChannelArrayWithChannelsFromTVTask parseVSChannelArrayWithChannelsFromTVTask;
    /**
     * Replaced as a whole by the parse task or the offline database load, never edited in place
     * here.
     */
    public static VSChannelArray channelArray = new VSChannelArray();
    /**
     * Remembered by doInBackground so the later database save re-parses the same source list.
     */
    private ArrayList<VSChannelFromTV> selectedChanneList;
    private ChannelSourceListener channelSourceListener;

    /**
     * Loaded by getFavoriteChannels under the "sat" key or the TV's getMacAddress() value, and
     * seeded by the parse task when empty.
     */
    public static VSChannelArray favoritesChannelArray;
    public static ArrayList<VSChannelFromSatellite> satelliteChannelList = new ArrayList<VSChannelFromSatellite>();
    /**
     * Size of channelArray's list, refreshed whenever channelArray is replaced.
     */
    public static int channelCount;

    /**
     * In-memory copies of the "rememberMe" and "useSatelliteChannels" preferences;
     * setupPreferences and checkChannelSourceChange fill them before any branching.
     */
    public static boolean rememberMe;
    public static boolean usingSatelliteChannels;

    /**
     * Stage callbacks for the hosting screen; each is skipped when no listener was given.
     */
    public static interface ChannelSourceListener {
        void onPreGetActiveChannelList();

        void onGetActiveChannelListSuccess();

        void onGetActiveChannelListFailure();

        void onChannelArrayPreParse();

        void onChannelArrayReady();

        /**
         * Fired only when the user presses OK on one of the two non-cancelable no-channels
         * dialogs.
         */
        void onNoChannelsOnTVAndNoSavedChannels();

        /**
         * Fired by getFavoriteChannels when stored favorites exist, or by the parse task after it
         * seeds defaults, so a typical start fires it once.
         */
        void onReadyToLoadHome();

        void onTVChannelsCheckFinished(boolean areTVChannelsChanged); // Note, if it's false, it can be an error or no changes, so treat it as "no changes".
    }

    /**
     * context must be an Activity, because the cast at the end of the constructor throws
     * ClassCastException otherwise.
     */
    public ChannelSourceHandler(ChannelArrayProvider dataSourceProvider, Context context) {
        getActiveChannelListCommand = new GetActiveChannelListCommand() {
            @Override
            public void onResponseReady(ArrayList<VSChannelFromTV> newActiveChannelList) {
                ChannelSourceHandler.activeChannelList = newActiveChannelList;
                // In demo mode the satellite store is seeded from the received list before
                // branching, so checkSatelliteChannels can find channels there.
                if (tvCommunicator.getTV().isInDemoMode()) {
                    mergeDemoWithSatelliteChannels();
                }
                // A non-empty list is parsed as TV channels; an empty one falls back to stored
                // satellite channels, and if those are empty too nothing is parsed, though success
                // is still reported.
                if (newActiveChannelList != null) {
                    if (newActiveChannelList.size() > 0) {
                        showTVChannels();
                    } else {
                        checkSatelliteChannels();
                    }
                    if(channelSourceListener != null){
                        channelSourceListener.onGetActiveChannelListSuccess();
                    }
                } else {
                    System.out.println("ChannelError activeChannelList == null");
                    if(channelSourceListener != null){
                        channelSourceListener.onGetActiveChannelListFailure();
                    }
                }
            }

            @Override
            public void onFailure(BaseCommand.StatusCode errorCode) {
                System.out.println("ChannelError onFailure1");
                if(channelSourceListener != null){
                    channelSourceListener.onGetActiveChannelListFailure();
                }
            }
        };
        this.dataSourceProvider = dataSourceProvider;
        this.context = context;
        activity = (Activity) context;
    }

    /**
     * Same as the two-argument constructor, plus a listener; without one, every callback is
     * skipped.
     */
    public ChannelSourceHandler(ChannelArrayProvider dataSourceProvider, Context context, ChannelSourceListener channelSourceListener) {
        this(dataSourceProvider, context);
        this.channelSourceListener = channelSourceListener;
    }

    /**
     * Order matters: flags must be read before checkChannelSourceChange may override them, and
     * favorites must be loaded before any parse, since the parse task reads favoritesChannelArray
     * when it finishes.
     */
    public void initializeChannelSource(){
        setupPreferences();
        satelliteChannelList = dataSourceProvider.getVSChannelsFromSatellite();
        parseVSChannelArrayWithChannelsFromTVTask = new ParseVSChannelArrayWithChannelsFromTVTask();

        checkChannelSourceChange();
        getFavoriteChannels();

        if (rememberMe) {
            handleRememberMe();
        } else {
            handleNotRememberMe();
        }
    }

    /**
     * Refetches the TV list on a new single-thread executor and reports whether it differs from
     * channelArray; it is skipped entirely on the satellite source, and on command failure the
     * listener is never called.
     */
    public void getUpdatedActiveChannelList() {
        if(usingSatelliteChannels){
            Log.d("Change", "returning");
            return;
        }
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                new GetActiveChannelListCommand() {
                    @Override
                    public void onResponseReady(ArrayList<VSChannelFromTV> newActiveChannelList) {
                        Log.d(TAG, "channelArray size before TV channels check control: " + channelArray.getChannelList().size());
                        // Computed off the UI thread, then delivered through runOnUiThread so the
                        // listener can touch views.
                        final boolean areTVChannelsChanged = areTVChannelsChanged(newActiveChannelList);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(channelSourceListener != null) {
                                    channelSourceListener.onTVChannelsCheckFinished(areTVChannelsChanged);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(BaseCommand.StatusCode errorCode) {

                    }
                }.sendToTV();
            }
        });
    }

    /**
     * Null input counts as "no change". Otherwise a size difference, or any position whose service
     * handle differs, counts as a change: old handles [10,20,30] against new [10,30,20] differ at
     * index 1 and return true, so a reordering counts as a change.
     */
    private boolean areTVChannelsChanged(ArrayList<VSChannelFromTV> newActiveChannelList) {
        if(newActiveChannelList == null) {
            Log.d("Change", "newActiveChannelList is null");
            return false;
        }

            if(channelArray.getChannelList() != null) {
                Log.d("Change", "old ch size = " + channelArray.getChannelList().size());
            }
            Log.d("Change", "updated ch list size = " + newActiveChannelList.size());

            if(newActiveChannelList.size() != channelArray.getChannelList().size()){
                Log.d("Change", "Sizes are not equal returning true");
                return true;
            }
            else{
                for (int i = 0; i < newActiveChannelList.size(); i++) {
                    int handle = newActiveChannelList.get(i).getServiceHandle();
                    int oldHandle = channelArray.getChannelList().get(i).getServiceHandle();

                    if (handle != oldHandle) {
                        Log.d("Change", "Ser handle changed, return true");
                        return true;
                    }
                }

                Log.d("Change", "return false");
                return false;
            }
    }


    /**
     * Satellite channels are used only when that source is selected and the store has entries;
     * every other case asks for the TV's active list.
     */
    private void handleRememberMe() {
        if (usingSatelliteChannels && !isSatelliteChannelListEmpty()) {
            showSatelliteChannels();
        } else {
            getActiveChannelList();
        }
    }

    /**
     * With no stored satellite channels there is nothing to choose, so the TV list is fetched
     * without asking.
     */
    private void handleNotRememberMe() {
        if (isSatelliteChannelListEmpty()) {
            getActiveChannelList();
        } else {
            showChannelSourceSelection();
        }
    }

    private boolean isSatelliteChannelListEmpty() {
        return satelliteChannelList.size() == 0;
    }


    /**
     * Three cases: online sends the command, whose callbacks handle the result; demo mode reads a
     * built-in list on a new thread; offline loads the last list saved for this TV.
     */
    private void getActiveChannelList() {
       if (tvCommunicator.getTV().isOnline()) { // Case if TV is online
            System.out.println("tv online");
            if(channelSourceListener != null){
                channelSourceListener.onPreGetActiveChannelList();
            }
            getActiveChannelListCommand.sendToTV();
        } else if (tvCommunicator.getTV().isInDemoMode()) { // Case if app is in demo mode
           System.out.println("tv demo");
           if(channelSourceListener != null){
               channelSourceListener.onPreGetActiveChannelList();
           }
           // The success or failure callback inside this thread is invoked on this background
           // thread, not the UI thread.
           new Thread(new Runnable() {
               @Override
               public void run() {
                   activeChannelList = VSSuperTVCommunicator.getInstance().getDemoList();
                   if (activeChannelList != null) {
                       mergeDemoWithSatelliteChannels();
                       showTVChannels();
                       if(channelSourceListener != null){
                           channelSourceListener.onGetActiveChannelListSuccess();
                       }
                   } else {
                       System.out.println("ChannelError failure");
                       if(channelSourceListener != null){
                           channelSourceListener.onGetActiveChannelListFailure();
                       }
                   }
               }
           }).start();

       }
       else { // Case if TV is offline
            // The offline path skips parsing and favorite seeding and goes straight to
            // onChannelArrayReady.
            getTVChannelsFromDatabase();
        }
    }

    /**
     * Reads the list saved by saveAllChannelsToDatabaseUsingMac, keyed by the TV's getMacAddress()
     * value.
     */
    private void getTVChannelsFromDatabase() {
        channelArray = dataSourceProvider.getAllChannels(tvCommunicator.getTV().getMacAddress());
        channelCount = channelArray.getChannelList().size();
        if(channelSourceListener != null){
            channelSourceListener.onChannelArrayReady();
        }
    }

    /**
     * If the user remembered TV channels but satellite ones are shown, the alert offers to switch;
     * the parse still starts at once, without waiting for the answer.
     */
    private void showSatelliteChannels() {
        if (isRememberMeTVChannels()) {
            showRememberTVButNoActChannelListAlert();
        }

        // executeOnExecutor with the thread pool lets this parse run in parallel with other
        // AsyncTasks instead of waiting on the serial default executor.
        parseVSChannelArrayWithChannelsFromTVTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, satelliteChannelList);
    }

    /**
     * The alert is suppressed in demo mode, because setupPreferences forces the satellite flag
     * there.
     */
    private void showTVChannels() {
        if (isRememberMeSatelliteChannels() && !tvCommunicator.getTV().isInDemoMode()) {
            showRememberSatButNoSavedChannelsAlert();
        }

        parseVSChannelArrayWithChannelsFromTVTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activeChannelList);
    }

    /**
     * The source is switched and saved before the parse, so the parse task's mac-address save sees
     * usingSatelliteChannels as true and is skipped.
     */
    private void checkSatelliteChannels(){
        if (!isSatelliteChannelListEmpty()) {
            setUsingSatelliteChannels(true);
            showSatelliteChannels();
        }
    }

    /**
     * Chooses which no-channels dialog to show from the remember-me state; both lead to
     * onNoChannelsOnTVAndNoSavedChannels.
     */
    private void startEditChannelsActivity() {
        if(isRememberMeTVChannels()) {
            showNoActNoSavedChnsRememberTVAlert();
        } else {
            showNoSavedChannelsDialog();
        }
    }

    /**
     * Writes both keys as complements, so "useTVChannels" is always the opposite of
     * "useSatelliteChannels"; commit writes synchronously.
     */
    private void setUsingSatelliteChannels(boolean setTrue){
        ChannelSourceHandler.usingSatelliteChannels = setTrue;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("useSatelliteChannels", setTrue);
        editor.putBoolean("useTVChannels", !setTrue);
        editor.commit();
    }

    /**
     * The in-memory flag and the stored preference are changed together so the next launch sees
     * the same choice.
     */
    private void setRememberMe(boolean setTrue) {
        ChannelSourceHandler.rememberMe = setTrue;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("rememberMe", setTrue);
        editor.commit();
    }

    private boolean isRememberMeSatelliteChannels() {
        return rememberMe && usingSatelliteChannels;
    }

    private boolean isRememberMeTVChannels() {
        return rememberMe && !usingSatelliteChannels;
    }

    /**
     * Parses whichever list it is given into a fresh channelArray; onPreExecute and onPostExecute
     * run on the thread that started it, and doInBackground on a pool thread.
     */
    protected class ParseVSChannelArrayWithChannelsFromTVTask extends AsyncTask<ArrayList, Void, Boolean> {
        public ParseVSChannelArrayWithChannelsFromTVTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(channelSourceListener != null) {
                channelSourceListener.onChannelArrayPreParse();
            }
        }

        @Override
        protected Boolean doInBackground(ArrayList... arrayLists) {
            // Kept in a field so saveUpToDateChannelsToDatabaseUsingDVBIDs can re-parse the same
            // input after this task finishes.
            selectedChanneList = arrayLists[0];
            // A new array is built, then parsed with the flag true; the database save later parses
            // the same list with false.
            channelArray = new VSChannelArray();
            channelArray.parseGNIDsWithChannels(context, selectedChanneList, true);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Updated before the listener runs, so onChannelArrayReady sees the new count.
            channelCount = channelArray.getChannelList().size();

            if(channelSourceListener != null) {
                channelSourceListener.onChannelArrayReady();
            }

            // With no stored favorites, the first four channels whose GnID is non-null become
            // favorites: GnIDs [a, null, b, c, d, e] give a, b, c, d. These defaults are not
            // stored until saveFavoriteChannels is called.
            if (favoritesChannelArray.getChannelList().size() == 0) {
                for (VSChannel channel : channelArray.getChannelList()) {
                    if(favoritesChannelArray.getChannelList().size() == 4)
                        break;
                    if(channel.getGnID() == null)
                        continue;
                    favoritesChannelArray.getChannelList().add(channel);
                }
                // Fired only in this seeding branch, because getFavoriteChannels already fired it
                // when favorites were stored.
                if(channelSourceListener != null) {
                    channelSourceListener.onReadyToLoadHome();
                }
            }

            // Runs for every parsed source, unlike the mac-address save below, which also needs
            // the TV online and on the TV source.
            saveUpToDateChannelsToDatabaseUsingDVBIDs();
            if(tvCommunicator.getTV().isOnline() && !usingSatelliteChannels) { // To store TV specific channel list, morph channels or not. We have to save it under TV's macAddress.
                saveAllChannelsToDatabaseUsingMac();
            }
        }
    }

    /**
     * Re-parses selectedChanneList with the flag false on a new thread and stores the result; any
     * exception is only logged.
     */
    private void saveUpToDateChannelsToDatabaseUsingDVBIDs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VSChannelArray vsChannelArray = new VSChannelArray();
                vsChannelArray.parseGNIDsWithChannels(context, selectedChanneList, false);
                try {
                    dataSourceProvider.saveAllChannels(vsChannelArray.getChannelList());
                    Log.d(TAG, "Saved the result of new GraceNote query to database for next use.");
                } catch (Exception e) {
                    Log.d(TAG, "Error while saving new GraceNote query: " + e);
                }
            }
        }).start();
    }

    /**
     * Stores the current channelArray under the TV's getMacAddress() value, which
     * getTVChannelsFromDatabase reads back when the TV is offline.
     */
    private void saveAllChannelsToDatabaseUsingMac() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                dataSourceProvider.saveAllChannelsMac(channelArray, tvCommunicator.getTV().getMacAddress());
                Log.d(TAG, "Saved all channels with mac address to database for use during offline connection.");
            }
        }).start();
    }

    /**
     * Posted to the UI thread because callers may be on background threads; the dialog cannot be
     * cancelled, so OK is the only way forward.
     */
    private void showChannelSourceSelection() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View channelSourceSettingsView = activity.getLayoutInflater().inflate(R.layout.activity_settings_channel_source, null);

                CheckBox rememberMeCheckbox = (CheckBox) channelSourceSettingsView.findViewById(R.id.rememberMeCheckBox);
                rememberMeCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The checkbox writes rememberMe immediately on each toggle, before OK is
                        // pressed.
                        setRememberMe(b);
                    }
                });

                RadioButton tvListRadioButton = (RadioButton) channelSourceSettingsView.findViewById(R.id.radiobutton_tv_list);
                RadioButton satelliteListRadioButton = (RadioButton) channelSourceSettingsView.findViewById(R.id.radiobutton_satellite_list);

                // TV is the default choice and is persisted right away, so the stored source is
                // defined even before the user confirms.
                tvListRadioButton.setChecked(true);
                setUsingSatelliteChannels(false);

                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setView(channelSourceSettingsView)
                        .setTitle(R.string.channel_source_title)
                        .setNeutralButton(R.string.ok,  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The confirmed radio choice overwrites the default written above.
                                setUsingSatelliteChannels(satelliteListRadioButton.isChecked());
                                if (satelliteListRadioButton.isChecked()) {
                                    // Favorites are reloaded under the "sat" key, because those
                                    // loaded earlier used the TV's key.
                                    getFavoriteChannels();
                                }
                                // handleRememberMe ignores the rememberMe flag itself; it only
                                // follows the chosen source, and since this dialog appears only
                                // when satellite channels exist, a satellite choice always parses
                                // them.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleRememberMe();
                                    }
                                }).start();
                            }
                        })
                        .setCancelable(false)
                        .create();
                alertDialog.show();
            }
        });
    }

    /**
     * Runs only while the satellite store is empty: each TV channel is converted and the whole
     * list is saved, so the first demo run seeds satellite channels for later ones.
     */
    private void mergeDemoWithSatelliteChannels() {
        if(satelliteChannelList.size() == 0) {
            for(VSChannelFromTV vsChannelFromTV : activeChannelList) {
                VSChannelFromSatellite vsChannelFromSatellite = new VSChannelFromSatellite(vsChannelFromTV);
                satelliteChannelList.add(vsChannelFromSatellite);
                System.out.println(vsChannelFromTV.getNetworkName());
            }
            dataSourceProvider.saveVSChannelsFromSatellite(satelliteChannelList);
        }
    }

    /**
     * A launch with the "restart" extra set to true forces remember-me in memory only, not in
     * preferences, and rereads the stored source, skipping the selection dialog.
     */
    private void checkChannelSourceChange(){
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            boolean isRestart = extras.getBoolean("restart");
            if (isRestart) {
                rememberMe = true;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                usingSatelliteChannels = sharedPreferences.getBoolean("useSatelliteChannels", false);
            }
        }
    }

    /**
     * Demo mode forces remember-me in memory and the satellite source in preferences. Otherwise a
     * stored source is honoured only when remember-me was saved, so a launch without it always
     * starts from TV channels.
     */
    private void setupPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(tvCommunicator.getTV().isInDemoMode()){
            rememberMe = true;
            setUsingSatelliteChannels(true);
            return;
        }
        rememberMe = sharedPreferences.getBoolean("rememberMe", false);
        if(rememberMe) {
            usingSatelliteChannels = sharedPreferences.getBoolean("useSatelliteChannels", false);
        }
        else {
            usingSatelliteChannels = false;
        }
    }

    /**
     * The key is "sat" for the satellite source or the TV's getMacAddress() value, so each TV
     * keeps its own favorites; the listener is told only when the loaded list is non-empty.
     */
    public void getFavoriteChannels() {
        String key;
        if(usingSatelliteChannels) {
            key = "sat";
        } else {
            key = tvCommunicator.getTV().getMacAddress();
        }
        favoritesChannelArray = dataSourceProvider.getVSChannelArray(key);
        if(favoritesChannelArray.getChannelList().size() != 0) {
            if(channelSourceListener != null) {
                channelSourceListener.onReadyToLoadHome();
            }
        }
    }

   // Whenever user change favorite channels, it should call this method on exit.
    public void saveFavoriteChannels() {
        // Uses the same key rule as getFavoriteChannels, so if the source flag changed since
        // loading, favorites are written under the other key.
        String key;
        if(usingSatelliteChannels) {
            key = "sat";
        } else {
            key = tvCommunicator.getTV().getMacAddress();
        }
        dataSourceProvider.saveVSChannelArray(favoritesChannelArray, key);
    }

    // Tells the user there are no channels on the TV and no saved channels.
    private void showNoSavedChannelsDialog() {
        // Posted to the UI thread since callers may run on background threads; it cannot be
        // cancelled, so pressing OK always reaches the listener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.no_saved_channels_on_app_start_title)
                        .setMessage(R.string.no_saved_channels_on_app_start_message)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(channelSourceListener != null){
                                    channelSourceListener.onNoChannelsOnTVAndNoSavedChannels();
                                }
                            }

                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Same flow as showNoSavedChannelsDialog but with a title for users who remembered the TV
     * source.
     */
    private void showNoActNoSavedChnsRememberTVAlert() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.remember_tv_but_no_saved_channels_no_act_chns_title)
                        .setMessage(R.string.no_saved_channels_on_app_start_message)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(channelSourceListener != null){
                                    channelSourceListener.onNoChannelsOnTVAndNoSavedChannels();
                                }
                            }

                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Pressing OK switches to the TV source and reloads favorites, but does not restart the parse
     * already running. The dialog can be cancelled, which leaves the source unchanged.
     */
    private void showRememberSatButNoSavedChannelsAlert() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.no_saved_channels_on_app_start_title)
                        .setMessage(R.string.remember_sat_but_no_saved_channels_message)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setUsingSatelliteChannels(false);
                                getFavoriteChannels();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Mirror of the satellite alert: pressing OK switches the stored source to satellite and
     * reloads favorites under the "sat" key.
     */
    private void showRememberTVButNoActChannelListAlert() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.no_saved_channels_on_app_start_title)
                        .setMessage(R.string.remember_tv_but_no_act_channels_message)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setUsingSatelliteChannels(true);
                                getFavoriteChannels();
                            }
                        })
                        .show();
            }
        });
    }

}
