/*
 * Builds a focusable popup holding a list of TVs found by network detection, with a refresh button
 * and a placeholder shown when the list is empty. Showing the popup, or tapping refresh, stops any
 * running detection, clears the list and asks the hosting CoreMainActivity to call
 * startTVDetection with 12000. Results come back through addItem, addAtPosition, updateSavedTV and
 * displaySavedTV. Tapping a row makes it the only selected TV, then either warns that it is
 * incompatible or switches the communicator to it and restarts the main activity. The context is
 * cast to CoreMainActivity in several places, so it must be one.
 */
package com.milatia.core.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.milatia.core.main.CoreMainActivity;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.List;

public class TVSearchPopupWindow {

	private PopupWindow popupView;
	private TVListAdapter tvListAdapter;
	private ListView popupTVListView = null;
	private Context context;
	private ImageView popupRefreshImage;

	public TVSearchPopupWindow(Context context) {

		this.context = context;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = (View) layoutInflater.inflate(
				R.layout.activity_main_change_tv_popup, null);

		// Passing true makes the popup focusable, so it takes touch and key input while it is
		// shown.
		popupView = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		popupRefreshImage = (ImageView) view
				.findViewById(R.id.activity_main_popup_tv_search_refresh_view);

		popupTVListView = (ListView) view
				.findViewById(R.id.activity_main_popup_tv_search_listview);
		
		// ListView shows this view instead of rows whenever the adapter reports zero items.
		View customEmptyView = view.findViewById(android.R.id.empty);
		popupTVListView.setEmptyView(customEmptyView);

		// The adapter gets its own fresh list, and all later changes go through the adapter.
		List<TV> tvList = new ArrayList<TV>();
		tvListAdapter = new TVListAdapter(tvList, context);
		popupTVListView.setAdapter(tvListAdapter);
		tvListAdapter.notifyDataSetChanged();
		popupTVListView.setOnItemClickListener(onItemClickListener);

		view.findViewById(R.id.activity_main_popup_tv_search_refresh_button)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The order matters: stop the current detection, empty the list, then
						// start a new detection pass.
						VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
						tvListAdapter.clearItemList();
						((CoreMainActivity) context)
								.startTVDetection(12000);
					}
				});

		// sets background of pop up window to none.
		popupView.setBackgroundDrawable(new BitmapDrawable());

	}

	public void clearTVList() {
		tvListAdapter.clearItemList();
	}
	
	public void show(View startView, int yPos) {

		tvListAdapter.clearItemList();

		// A yPos of -1 drops the popup below startView. Any other value pins it to the right edge
		// at yPos, with its height running to the screen bottom. For example, a screen height of
		// 1920 and a yPos of 200 give a height of 1720.
		if (yPos == -1) {
			popupView.showAsDropDown(startView);
		} else {
			popupView.setHeight(CoreMainActivity.REAL_SCREEN_HEIGHT - yPos);
			popupView.showAtLocation(startView, Gravity.RIGHT,
					0, yPos);
		}

		VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
		((CoreMainActivity) context).startTVDetection(12000);
	}

	/**
	 * Returns the view's on-screen rectangle, or null for a null view or when the lookup throws.
	 * For example, a view at (10, 50) sized 100x40 gives left 10, top 50, right 110, bottom 90.
	 */
	public static Rect locateView(View v) {
		int[] loc_int = new int[2];

		if (v == null)
			return null;

		try {
			v.getLocationOnScreen(loc_int);
		} catch (NullPointerException npe) {
			// Happens when the view doesn't exist on screen anymore.
			return null;
		}

		Rect location = new Rect();

		location.left = loc_int[0];
		location.top = loc_int[1];
		location.right = location.left + v.getWidth();
		location.bottom = location.top + v.getHeight();

		return location;
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			System.out.println("Clicked on item");

			// Clearing every flag first leaves exactly one selected row after the next line.
			for (TV ip : tvListAdapter.getItemList()) {
				ip.setSelected(false);
			}
			
			final TV selectedTV = tvListAdapter.getItem(position);
			selectedTV.setSelected(true);
			tvListAdapter.notifyDataSetChanged();
			
			// An incompatible TV gets a dialog whose OK button only closes it. The handler then
			// returns without touching the connection.
			if(!selectedTV.isMilaTiaCompatible()){
				new AlertDialog.Builder(context)
				.setMessage(R.string.select_not_compatible_tv)
				.setCancelable(false).setTitle(R.string.select_not_compatible_tv_title)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();	
				
				return;
			}

			// The switch goes ahead only when the reachability check passes and the tapped TV's
			// MAC differs from the current TV's. This line calls getMacAddress on both, so the
			// current TV and the tapped TV's MAC must be non-null.
			if (VSSuperTVCommunicator.getInstance().checkReachability()
					&& !selectedTV.getMacAddress()
							.equalsIgnoreCase(VSSuperTVCommunicator.getInstance().getTV().getMacAddress())) {
				VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
				final Intent intent = new Intent(context, CoreMainActivity.class);
				// With CLEAR_TOP, if CoreMainActivity is already in the task, the activities above
				// it are closed and it is brought back to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				final String macAddress = selectedTV.getMacAddress();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// Auto connection counts as on unless the user has turned it off.
				boolean autoConnectPref = prefs.getBoolean("autoconnection_pref", true);

				// The dialog appears only with auto connection on and a tapped TV whose MAC
				// differs from the stored "tvAddress". Yes saves the TV before switching. No
				// switches without saving. Both cancel the main tasks and set the communicator TV
				// before restarting.
				if (VSSuperTVCommunicator.getInstance().checkReachability() && autoConnectPref
						&& !macAddress.equalsIgnoreCase(prefs.getString("tvAddress", "bos"))) {
					
					Log.d("searchactivity", "registered address" + prefs.getString("tvAddress", "bos"));
					
					AlertDialog alertDialog = new AlertDialog.Builder(context).create();
					alertDialog.setTitle(R.string.connect_to_tv);
					alertDialog.setMessage(context.getString(R.string.alert_same_tv));
					alertDialog.setButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							selectedTV.saveTV(context);
							((CoreMainActivity) context).cancelMainActivityTasks();
							VSSuperTVCommunicator.getInstance().setTV(selectedTV);
							((CoreMainActivity) context).startActivityForResult(intent, 0);
						}
					});
					alertDialog.setButton2(context.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							((CoreMainActivity) context).cancelMainActivityTasks();
							VSSuperTVCommunicator.getInstance().setTV(selectedTV);
							((CoreMainActivity) context).startActivityForResult(intent, 0);
						}
					});

					alertDialog.show();
				} else if (VSSuperTVCommunicator.getInstance().checkReachability() || !selectedTV.isOnline()) {
					((CoreMainActivity) context).cancelMainActivityTasks();
					// This path runs without a dialog, when auto connection is off or the TV is
					// already the stored one, provided reachability passes again or the TV is
					// offline. It switches without saving.
					VSSuperTVCommunicator.getInstance().setTV(selectedTV);
					((CoreMainActivity) context).startActivityForResult(intent, 0);
				}

			}

		}

	};

	public void dismiss() {
		popupView.dismiss();
	}

	/**
	 * true starts the rotate animation on the refresh image and false stops it. Nothing happens if
	 * the image was not found in the layout.
	 */
	public void animateRefreshButton(boolean setAnimation) {

		if (popupRefreshImage == null)
			return;

		if (setAnimation) {

			Animation rotate = AnimationUtils.loadAnimation(context,
					R.anim.rotate);
			popupRefreshImage.startAnimation(rotate);
		} else {
			popupRefreshImage.clearAnimation();
		}
	}

	/**
	 * Both saved-TV updates need a stored TV, because the adapter treats position 0 as that TV.
	 */
	public void setSavedTVOnOffStatus(boolean onOff) {

		if (tvListAdapter != null && VSSuperTVCommunicator.getSavedTV(context) != null) {
			tvListAdapter.updateSavedTV(onOff);
		}
	}

	public void updateSavedTV(TV findTV) {

		if (tvListAdapter != null && VSSuperTVCommunicator.getSavedTV(context) != null) {
			tvListAdapter.updateSavedTV(findTV);
		}
	}

	/**
	 * The adapter drops a TV whose MAC is already listed, so repeated discoveries do not duplicate
	 * rows.
	 */
	public void addItem(TV findTV) {

		tvListAdapter.add(findTV);
		tvListAdapter.notifyDataSetChanged();
	}

	public void addAtPosition(TV tv, int position) {

		tvListAdapter.addAtPosition(tv, position);
		tvListAdapter.notifyDataSetChanged();
	}

	/**
	 * Inserts the stored TV at the top unless its MAC is already listed. If the communicator's
	 * current TV has the same MAC, the top row is selected, and it is marked online when the
	 * current TV is online.
	 */
	public void displaySavedTV() {

		TV savedTV = VSSuperTVCommunicator.getSavedTV(context);
		if (savedTV != null) {

			tvListAdapter.addAtPosition(VSSuperTVCommunicator.getSavedTV(context), 0);

			if (VSSuperTVCommunicator.getInstance().getTV() != null) {

				String currentMac = VSSuperTVCommunicator.getInstance().getTV().getMacAddress();
				String savedMac = savedTV.getMacAddress();
				// The == test covers two null MACs, and the second test compares non-null MACs
				// without regard to case.
				if (currentMac == savedMac || (currentMac != null && currentMac.equalsIgnoreCase(savedMac))) {

					tvListAdapter.getItem(0).setSelected(true);

					if (VSSuperTVCommunicator.getInstance().getTV().isOnline())
						tvListAdapter.updateSavedTV(true);
				}

				tvListAdapter.notifyDataSetChanged();
			}
		}
	}
}
