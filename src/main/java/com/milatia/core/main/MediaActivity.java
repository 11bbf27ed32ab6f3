/*
 * Shows a media screen where the user picks images or videos from the gallery or opens a music
 * fragment, and tracks the DLNA renderer whose host matches the connected TV's IP address.
 * onCreate makes sure the shared TV communicator holds a TV, rebuilding it from the saved bundle
 * or a DemoTV, and otherwise sends the user back to SearchActivity. A successful gallery pick sets
 * a flag in onActivityResult, and onResume reads it to show the image/video fragment. The renderer
 * controller started in onCreate reports devices: deviceAdded stores and configures the one
 * matching the TV, and deviceRemoved clears it.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.dlna.ImageVideoFragment;
import com.milatia.core.dlna.MusicPlayerFragment;
import com.welderia.http.MediaServerServiceImpl;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsdlna.VSDevice;
import com.welderia.vsdlna.VSRendererController;
import com.welderia.vsdlna.VSRendererControllerListener;
import com.welderia.vsdlna.VSRendererStatusListener;

import java.io.IOException;
import java.net.URL;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteDeviceIdentity;

public class MediaActivity extends Activity implements VSRendererControllerListener, VSRendererStatusListener {
	private static final String TAG = MediaActivity.class.getSimpleName();
	private ImageView imagesButton, videosButton, audiosButton;
	private MusicPlayerFragment musicsFragment;
	public ImageVideoFragment imageVideoFragment;
	/**
	 * Static, so it outlives this instance; set only by deviceAdded for the device whose host
	 * equals IPAddressTV, and cleared by deviceRemoved and onDestroy.
	 */
	public static VSDevice selectedDevice;
	/**
	 * Filled only when the TV is a DemoTV, so it stays null for a real TV.
	 */
	public String macAdressTV = null;
	/**
	 * Compared case-insensitively with the host of each DLNA device's descriptor URL to decide
	 * which device is the TV.
	 */
	protected String IPAddressTV = null;
	public VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	private FragmentTransaction fragmentTransaction;
	/**
	 * Static and replaced wholesale by refresh, so any holder of the old reference sees a
	 * destroyed controller.
	 */
	public static VSRendererController rendererController;
	/**
	 * Used as the request code for the gallery pick, not for a permission request.
	 */
	private static final int PERMISSION_STORAGE = 1;
	/**
	 * Lets onActivityResult hand off to onResume, so the fragment transaction is committed once
	 * the activity has resumed rather than while it is restoring.
	 */
	private boolean showImageVideoFragment = false;
	/**
	 * Holds the last gallery result intent, including null or cancelled results, for getData.
	 */
	private Intent data;

	private View.OnClickListener mediaClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, "onClick");
			if (v == imagesButton) {
				// The picked media kind goes on the static ImageVideoFragment.galleryMimeType
				// before the picker opens, and the media server service is stopped before each
				// pick.
				ImageVideoFragment.galleryMimeType = "image";
				stopService(new Intent(MediaActivity.this, MediaServerServiceImpl.class));
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, PERMISSION_STORAGE);


			} else if (v == audiosButton) {
				// Reuses the single musicsFragment instance and adds it to the back stack so Back
				// returns to the button screen.
				fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.mediaLayout, musicsFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else if (v == videosButton) {
				ImageVideoFragment.galleryMimeType = "video";
				stopService(new Intent(MediaActivity.this, MediaServerServiceImpl.class));
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				startActivityForResult(intent, PERMISSION_STORAGE);

			}
		}
	};
	private TextView milaTiaMediaShareTextView;
	private int milaTiaMediaShareTextViewRatio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Text size is 8% of screen height scaled by 22/64, with integer truncation: height 1920
		// gives 153, then 153*22/64 = 52 sp.
		milaTiaMediaShareTextViewRatio = (display.getHeight() * 8) / 100;
		milaTiaMediaShareTextViewRatio = (milaTiaMediaShareTextViewRatio * 22) / 64;

		// A null TV means the shared communicator lost its state, so it is rebuilt from the bundle
		// saved by onSaveInstanceState.
		if (tvCommunicator.getTV() == null) {
			Log.d("TAG", "tv is null in MediaActivity");
			tvCommunicator.setTV(recoverTV(savedInstanceState));
			tvCommunicator.init(this);
			// Still null only when recoverTV hit an IOException; the return stops the views and
			// renderer controller from being set up for a finishing activity.
			if (tvCommunicator.getTV() == null) {
				Intent intent = new Intent(MediaActivity.this,SearchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return;
			}
		}
		if (tvCommunicator.getTV() instanceof DemoTV) {
			macAdressTV = tvCommunicator.getTV().getMacAddressDLNAFormat();
		}
		IPAddressTV = tvCommunicator.getTV().getIpAddress();

		setContentView(R.layout.activity_media);
		milaTiaMediaShareTextView  = (TextView)findViewById(R.id.milaTiaMediaShareTextView);
		milaTiaMediaShareTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, milaTiaMediaShareTextViewRatio);
		imagesButton = (ImageView) findViewById(R.id.images);
		imagesButton.setOnClickListener(mediaClickListener);
		videosButton = (ImageView) findViewById(R.id.videos);
		videosButton.setOnClickListener(mediaClickListener);
		audiosButton = (ImageView) findViewById(R.id.audios);
		audiosButton.setOnClickListener(mediaClickListener);
		musicsFragment = new MusicPlayerFragment();
		imageVideoFragment = new ImageVideoFragment();
		// Listeners are attached before start so device callbacks reach this activity.
		rendererController = new VSRendererController(this);
		rendererController.setEventListener(this);
		rendererController.setStatusListener(this);
		rendererController.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showImageVideoFragment) {
			showImageVideoFragment = false;
			fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.mediaLayout, imageVideoFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the keys recoverTV reads back; getTV() must be non-null here.
		outState.putString("RAW_TV_INFO_STRING", tvCommunicator.getTV().getRawStringResponse());
		outState.putString("TV_IP_ADDRESS", tvCommunicator.getTV().getIpAddress());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns a TV parsed from the saved raw response and IP, a DemoTV when there is no bundle or
	 * no saved response, and null if parsing throws IOException.
	 */
	private TV recoverTV(Bundle savedInstanceState) {
		TV tv;
		try {
			Log.d(TAG, "Creating tv from bundle");
			if (savedInstanceState != null && savedInstanceState.getString("RAW_TV_INFO_STRING") != null) {
				tv = tvCommunicator.createTVFromResponse(savedInstanceState.getString("RAW_TV_INFO_STRING"), savedInstanceState.getString("TV_IP_ADDRESS"));
			} else {
				tv = new DemoTV();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "TV is old version. Could not get port.");
			return null;
		}
		return tv;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode = " + requestCode);
		// Stored before the result is checked, so a cancelled pick also replaces the previous
		// intent.
		this.data = data;
		switch (requestCode) {
			case PERMISSION_STORAGE: {
				// Only a successful pick with data sets the flag; otherwise the button screen
				// stays as it is.
				if (resultCode == Activity.RESULT_OK && data != null) {
					showImageVideoFragment = true;
					Log.d("AddViewInner", "MediaActivity onActivityResult");
				}
			}
			break;
		}
	}


	public Intent getData() {
		return data;
	}

	public void setData(Intent data) {
		this.data = data;
	}

	/**
	 * ctx must be an Activity because it is cast for runOnUiThread; the dialog is skipped when
	 * that activity is finishing, and its OK button only closes it.
	 */
	public void showAlertDialogWithoutBackPressed(final Context ctx, final String title, final String explanation) {
		if (ctx == null) {
			Log.d(TAG, "Context is null. Alert not shown.");
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			public void run() {
				if (!((Activity) ctx).isFinishing()) {
					new AlertDialog.Builder(ctx)
							.setTitle(title)
							.setMessage(explanation)
							.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
								}
							}).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static playlist shared with MusicPlayerFragment so it does not carry over
		// into the next visit.
		MusicPlayerFragment.selectedPlayList.clear();
		Log.d(TAG, "onDestroy");
		stopService(new Intent(MediaActivity.this, MediaServerServiceImpl.class));
		if (rendererController != null) {
			rendererController.destroy();
		}
		// Cleared here because the static field would otherwise keep the device after this
		// activity is gone.
		selectedDevice = null;
	}

	/**
	 * Requires onCreate to have created rendererController; it swaps in a fresh controller with
	 * the same two listeners and starts it.
	 */
	public void refresh() {
		Log.d(TAG, "refresh");
		rendererController.destroy();
		rendererController = new VSRendererController(this);
		rendererController.setEventListener(this);
		rendererController.setStatusListener(this);
		rendererController.start();
	}

	@Override
	public void deviceRemoved(final VSDevice vsDevice) {
		// Posted to the UI thread so selectedDevice is read and written on the same thread in both
		// add and remove callbacks; the cast assumes the device has a remote identity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				URL url = ((RemoteDeviceIdentity) vsDevice.getDevice().getIdentity()).getDescriptorURL();
				String IPAddressDLNA = url.getHost();
				if (IPAddressDLNA == null) {
					Log.d(TAG, "IPAddressDLNA NULL");
					return;
				} else if (IPAddressTV == null) {
					Log.d(TAG, "IPAddressTV NULL");
					return;
				} else if (IPAddressTV.equalsIgnoreCase(IPAddressDLNA)) {
					selectedDevice = null;
					Log.d(TAG, "removed DEVICE-IP:" + IPAddressDLNA);

				}
			}
		});
	}

	@Override
	public void deviceAdded(final VSDevice vsDevice) {
		Log.d(TAG, "MAC A Device is added!");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				URL url = ((RemoteDeviceIdentity) vsDevice.getDevice().getIdentity()).getDescriptorURL();
				String IPAddressDLNA = url.getHost();
				if (IPAddressDLNA == null) {
					Log.d(TAG, "IPAddressDLNA NULL");
					return;
				} else if (IPAddressTV == null) {
					Log.d(TAG, "IPAddressTV NULL");
					return;
				} else if (IPAddressTV.equalsIgnoreCase(IPAddressDLNA)) {
					// The matching device becomes the selected renderer and is handed to the
					// controller, which is skipped with only a log if the controller is null.
					selectedDevice = vsDevice;
					if (rendererController == null) {
						Log.d(TAG, "RENDERER CONTROLLER NULL");
					}
					if (rendererController != null) {
						rendererController.configureSelectedRenderer(selectedDevice);
						Log.d(TAG, "DLNA conected to tv-IPAddressDLNA:" + IPAddressDLNA);
					}

				}
			}
		});
	}
	/**
	 * The remaining status and action callbacks do nothing; renderer events are accepted and
	 * dropped here.
	 */
	@Override
	public void statusChanged(String s) {

	}

	@Override
	public void playActionPerformed() {

	}

	@Override
	public void pauseActionPerformed() {

	}

	@Override
	public void stopActionPerformed() {

	}

	@Override
	public void muteActionPerformed() {

	}

	@Override
	public void setAVTransportActionPerformed() {

	}

	@Override
	public void seekActionPerformed() {

	}

	@Override
	public void getPositionInfoActionPerformed() {

	}

	@Override
	public void volumeChanged() {

	}

	@Override
	public void actionFailed(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String s) {

	}

	@Override
	public void currentVolumeReceived(int i) {

	}

	@Override
	public void transitioningState() {

	}
}
