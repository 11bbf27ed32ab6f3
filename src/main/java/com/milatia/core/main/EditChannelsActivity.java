/*
 * Lets the user build a satellite channel list and save it for the main screen. onCreate seeds an
 * EditChannelController with the channels saved by ChannelArrayProvider and shows them in the
 * bottom list. A background thread then fetches the service URL and the network names for the top
 * list. Tapping a network fetches that network's channels on another thread and shows them as
 * checkable rows, and each check is passed to the controller. Tapping one of the user's channels
 * removes it, and the add button asks the controller to update the list; both redraw from the
 * controller's state. save() writes the list and restarts CoreMainActivity.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.milatia.core.controller.EditChannelController;
import com.welderia.milatia.R;
import com.welderia.parser.VSPortalServiceListParser;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.util.ArrayList;

/**
 * Edits the user's satellite (or demo) channel list: the networks of the satellite channel service,
 * a network's channels to check and add, the user's channels to remove, saved for the main screen.
 */
public class EditChannelsActivity extends Activity {
	/**
	 * Owns the user's channel list and the check changes; both channel lists are rebuilt from it
	 * after every change.
	 */
	private EditChannelController controller;
	private ListView networksListView;
	private ListView newChannelsListView;
	private ListView myChannelsListView;
	/**
	 * Written by the background thread in onCreate and read when a network is tapped. If the
	 * parser returns no URL, the network list stays empty and there is nothing to tap.
	 */
	private String serviceUrl;
	/**
	 * Rows of networksListView in the same order, so a tapped position is an index here. A
	 * network's channel URL is serviceUrl followed by its name.
	 */
	private ArrayList<String> networks = new ArrayList<String>();
	private ArrayList<VSChannelFromSatellite> networkChannels = new ArrayList<VSChannelFromSatellite>();
	/**
	 * -1 until a network is tapped; each check change sends it with the row position so the
	 * controller knows which network the position belongs to.
	 */
	private int selectedNetwork = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_channels);
		networksListView = (ListView) findViewById(R.id.listViewNetworks);
		newChannelsListView = (ListView) findViewById(R.id.newChannelsListView);
		myChannelsListView = (ListView) findViewById(R.id.myChannelsListView);
		controller = new EditChannelController(this);
		// Starts the editor from the list that save() last stored.
		controller.setFavouriteArrayList(ChannelArrayProvider.getInstance(this).getVSChannelsFromSatellite());
		showMyChannels();

		networksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				selectedNetwork = position;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the UI thread; the result is handed back through runOnUiThread
						// because views may only be touched there.
						final ArrayList<VSChannelFromSatellite> channels = controller.getChannelList(serviceUrl + networks.get(position), position);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Assigned before the redraw because showNetworkChannels reads
								// this field.
								networkChannels = channels;
								showNetworkChannels();
							}
						});
					}
				}).start();
			}
		});
		newChannelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In a multiple-choice ListView the check state has already flipped when the
				// listener runs, so this passes the row's new state.
				controller.setItemChecked(selectedNetwork, position, newChannelsListView.isItemChecked(position));
			}
		});
		myChannelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the controller's list directly because showMyChannels
				// builds its rows in that same order.
				controller.removeChanFromFavor(controller.getFavouriteArrayList().get(position));
				showMyChannels();
				// The network rows are rebuilt too, so their check marks follow the channels'
				// isChecked flags after the controller's change.
				showNetworkChannels();
			}
		});
		findViewById(R.id.edit_add_channels).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setFavouriteChannels(false);
				showMyChannels();
				showNetworkChannels();
			}
		});
		findViewById(R.id.edit_save_channels).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				serviceUrl = VSPortalServiceListParser.getInstance().getSatelliteServiceUrl();
				// A null URL gives an empty list without calling the controller.
				final ArrayList<String> names = serviceUrl == null ? new ArrayList<String>() : controller.getSateliteList(serviceUrl);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						networks = names;
						// The adapter wraps the same list that the network click handler indexes.
						networksListView.setAdapter(new ArrayAdapter<String>(EditChannelsActivity.this,
								android.R.layout.simple_list_item_1, networks));
					}
				});
			}
		}).start();
	}

	/**
	 * Replaces the adapter on every call. getView shows getName() instead of ArrayAdapter's
	 * default toString() text, and the loop after setAdapter sets each check mark from the
	 * channel's isChecked flag, so the marks match the current data.
	 */
	private void showNetworkChannels() {
		newChannelsListView.setAdapter(new ArrayAdapter<VSChannelFromSatellite>(this,
				android.R.layout.simple_list_item_multiple_choice, networkChannels) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((android.widget.TextView) row).setText(getItem(position).getName());
				return row;
			}
		});
		for (int i = 0; i < networkChannels.size(); i++) {
			newChannelsListView.setItemChecked(i, networkChannels.get(i).isChecked());
		}
	}

	/**
	 * Copies the names in the order of the controller's list, which the remove handler relies on.
	 */
	private void showMyChannels() {
		ArrayList<String> names = new ArrayList<String>();
		for (VSChannelFromSatellite channel : controller.getFavouriteArrayList()) {
			names.add(channel.getName());
		}
		myChannelsListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/** Saves the user's list and restarts the main screen with it. */
	private void save() {
		ChannelArrayProvider.getInstance(this).saveVSChannelsFromSatellite(controller.getFavouriteArrayList());
		// Switches the app to satellite channels and off TV channels; commit() writes
		// synchronously, so the flags are stored before the main screen starts.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("useSatelliteChannels", true)
				.putBoolean("useTVChannels", false).commit();
		Intent intent = new Intent(this, CoreMainActivity.class);
		// CLEAR_TOP closes the activities above an existing CoreMainActivity, and the "restart"
		// extra is passed to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("restart", true);
		startActivity(intent);
		finish();
	}
}
