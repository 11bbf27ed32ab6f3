/*
 * Shows a picked image or video full screen and builds a swipeable gallery of the same kind of
 * files from its folder. It hands those files to a local HTTP service and gives each one a URL
 * made from the Wi-Fi address and a free port. A horizontal swipe browses the gallery, an upward
 * swipe sends the current item to the selected DLNA renderer, and a downward swipe takes it back
 * and exits DLNA on the TV. Renderer callbacks drive a one-second progress timer, the volume bar,
 * timeouts and error dialogs. The shared state includes galleryPosition, selectedItem and the
 * static galleryMimeType, which must be "image" or "video" before onCreateView runs. onCreate must
 * fill the extension map before any media type lookup, and gestures stay disabled until the
 * background gallery load finishes.
 */
package com.milatia.core.dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.core.main.MediaActivity;
import com.milatia.core.ui.BitmapUtil;
import com.welderia.entity.VSMediaItem;
import com.welderia.http.AndroidLocalInetAddressResolver;
import com.welderia.http.MediaServerServiceImpl;
import com.welderia.http.Util;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsdlna.VSDevice;
import com.welderia.vsdlna.VSRendererController;
import com.welderia.vsdlna.VSRendererControllerListener;
import com.welderia.vsdlna.VSRendererStatusListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportState;

/**
 * Acts as its own renderer event and status listener, but only after onConnected registers it with
 * the shared controller, and it is also the touch and gesture listener of the gesture overlay.
 */
public class ImageVideoFragment extends Fragment implements
		VSRendererControllerListener, VSRendererStatusListener,
		OnTouchListener, OnGestureListener
{
	public static final String TAG = "AddViewInner";

	private Activity activity;
	private Gallery gallery;
	private ImageView preview, leftAnimImage, rightAnimImage, upAnimImage,
			downAnimImage, upInfoImage, downInfoImage,imageVideoInfoImage;
	private Bitmap selectedMediaItemBitmap;
	private RelativeLayout galleryItemLayout;
	/**
	 * Replaced by a new list in loadGalleryImages and filled on the background thread; the adapter
	 * built in onCreateView still holds the old empty list until onPostExecute makes a new one.
	 */
	private ArrayList<VSMediaItem> galleryMediaItems = new ArrayList<VSMediaItem>();
	private PicAdapter galleryAdapter;
	private GestureDetector swipeDetector;
	private Animation rightAnim, leftAnim, upAnim, downAnim, slideImageDownAnim,
	slideImageUpAnim;
	private VSMediaItem selectedItem;
	private VSSuperTVCommunicator tvCommunicator =
			VSSuperTVCommunicator.getInstance();
	/**
	 * Chosen once per view creation and built into baseLocalPath, so every item URI in one gallery
	 * shares the same port.
	 */
	private int portNumber;
	private String baseLocalPath, selectedMediaItemPath,selectedmediaItemName;
	private RelativeLayout imageVideoFragmentRelativeLayout;
	private AndroidLocalInetAddressResolver ipResolver;
	private ProgressBar progressBar, progressBarInGallery;
	private GestureOverlayView galleryGesture;
	private Builder builder = null;
	private NetworkInfo wifiState;
	private ConnectivityManager conManager;
	/**
	 * Index into galleryMediaItems of the item shown in the preview; onFling wraps it around at
	 * both ends.
	 */
	private int galleryPosition = 0;
	protected Mapper mapper = Mapper.getInstance();
	/**
	 * Gallery index of the item last confirmed on the TV, or -1 while nothing has been sent; only
	 * setAVTransportActionPerformed sets it.
	 */
	private int onTVPosition = -1;
	/**
	 * beginningAnimationFinished gates all gestures until the gallery has loaded.
	 * ismediaItemToTVAnimationEnded becomes true once the renderer accepted the media.
	 * internalServerErrorControl allows one automatic play retry after an "Internal..." failure.
	 * slideDownAnimEnd is false while the slide-down animation runs and blocks sending.
	 */
	private boolean beginningAnimationFinished = false,
			ismediaItemToTVAnimationEnded = false, 
			internalServerErrorControl = true,
			slideDownAnimEnd = true;
	/**
	 * Static and compared case-insensitively against "image" and "video"; if it is null,
	 * onCreateView shows a toast and returns no view.
	 */
	public static String galleryMimeType;
	private VSMediaItem onTVItem;
	private CountDownTimer countDownTimer;
	private Thread beginningAnimationThread;
	private LinearLayout volumelayout,videoItemProgressLayout;
	private SeekBar volumeSeekBar,videoItemProgress;
	private TextView videoItemDurationTextview;
	private ImageButton playButton,pauseButton,stopButton;
	/**
	 * Together these decide what the play button does: videoPaused makes it send a remote play
	 * key, and videoFinished makes it send the item to the TV again.
	 */
	private boolean videoPaused = false, videoFinished = false;
	
	/**
	 * Counts consecutive timer ticks on which trackElapsedTime was 0. At ZERO_ELAPSED_TIME_LIMIT
	 * (10 ticks, about 10 seconds at the one-second period) the task cancels itself and shows the
	 * "video not set" alert.
	 */
	private int zeroElapsedTimeCount = 0;
	private final int ZERO_ELAPSED_TIME_LIMIT = 10;
	/**
	 * Length in milliseconds of the progress-bar countdown started by showProgressBar; if the bar
	 * is not hidden by then, a failure alert appears.
	 */
	private int IMAGEVIDEO_DIALOG_TIME_OUT = 15000;
	/**
	 * One Timer thread runs every progress task; setTimerTask cancels the previous task and
	 * schedules a new one on this same timer.
	 */
	private Timer timer = new Timer();
	private TimerTask timerTask;
	private int trackElapsedTime = 0;
	private int trackDurationTime = 0;
	/**
	 * Local seconds counter used when the renderer gives no position. It goes up by one each tick,
	 * is reset to 0 when an item is sent, and is set to the seek target when the user seeks.
	 */
	private int trackElapsedTimeWithoutPosInfo = 1;
	/**
	 * True once onConnected has configured the renderer and registered this fragment;
	 * onDestroyView clears it so the next send subscribes again.
	 */
	private boolean subscriptionOK = false;
	/**
	 * Maps a lowercase file extension to "image" or "video"; getMediaType, and so every filter in
	 * this class, depends on it.
	 */
	private HashMap<String, String> supportedFileFormat =
			new HashMap<String, String>();
	/**
	 * After a user seek the timer skips WAIT_TICKS_COUNT ticks. waitCounter 0, 1 and 2 each return
	 * early, and on the fourth tick (3 is not less than 3) updates resume and both values reset,
	 * giving the renderer time to report the new position.
	 */
	private boolean seekPositionChangedByUser = false;
	private final int WAIT_TICKS_COUNT = 3;
	private int waitCounter = 0;

	/**
	 * getMediaType only ever returns IMAGE, VIDEO or null.
	 */
	private enum MediaType
	{
		IMAGE, VIDEO, AUDIO
	}
	
	/**
	 * Fills the extension map before any view work, because getMediaType in onCreateView and the
	 * gallery load both rely on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		System.out.println("ImageVideoFragment onCreate");
		supportedFileFormat.put("jpeg", "image");
		supportedFileFormat.put("jpg", "image");
		supportedFileFormat.put("png", "image");
		supportedFileFormat.put("mp4", "video");
		supportedFileFormat.put("mkv", "video");
		supportedFileFormat.put("ts", "video");
		supportedFileFormat.put("avi", "video");
		supportedFileFormat.put("mpeg", "video");
		supportedFileFormat.put("mov", "video");
		supportedFileFormat.put("m4v", "video");
		supportedFileFormat.put("3gp", "video");
		activity = getActivity();
	}

	/**
	 * Returns null for unsupported extensions. For images it decodes a copy sampled to the screen
	 * size; if decoding returns null, the bitmap held from an earlier call is kept and returned.
	 * For videos it makes a full-screen thumbnail and falls back to a bundled drawable when none
	 * can be made.
	 */
	public Bitmap getSelectedItemBitmap(String itemPath) {
		if (getMediaType(itemPath) == null)
			return null;
		if (MediaType.IMAGE == getMediaType(itemPath)) {
			Log.d("BITMAP", "IMAGE");

			WindowManager w = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			// Both sizes come from the default display, so the image is decoded for the full
			// screen in the current orientation.
			int height = d.getHeight();
			int width = ((WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth();

			Bitmap semp = BitmapUtil.decodeSampledBitmapFromFile(itemPath,
					width, height);
			if (semp != null) {

				selectedMediaItemBitmap = semp;
			}
		} else if (MediaType.VIDEO == getMediaType(itemPath)) {
			Log.d("BITMAP", "VIDEO");

			selectedMediaItemBitmap = ThumbnailUtils.createVideoThumbnail(
					itemPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			if (selectedMediaItemBitmap == null) {
				selectedMediaItemBitmap = BitmapFactory.decodeResource(
						activity.getResources(), R.drawable.video_thumbnail);
			}
		}
		return selectedMediaItemBitmap;
	}

	/**
	 * Returns null, and so shows no content, when the activity has no intent, Wi-Fi is not
	 * connected, the content query or galleryMimeType is null, or the picked path has an
	 * unsupported extension. Otherwise it shows the picked item at once, starts the gallery load
	 * and plays the intro hint animation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("ImageVideoFragment onCreateView");
		Log.d(TAG, "ImageVideoFragment onCreateView");
		activity.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LOW_PROFILE);

		// The host activity must be a MediaActivity; the intent it returns carries the content URI
		// of the picked media.
		Intent selectedMediaItemIntent =
				((MediaActivity) activity).getData();
		if (selectedMediaItemIntent == null)
		{
			return null;
		}

		imageVideoFragmentRelativeLayout =
				(RelativeLayout) inflater.inflate(
						R.layout.fragment_image_video, container, false);
		activity.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LOW_PROFILE);

		galleryItemLayout =
				(RelativeLayout) imageVideoFragmentRelativeLayout
						.findViewById(R.id.galleryItem);
		gallery = (Gallery) imageVideoFragmentRelativeLayout
				.findViewById(R.id.gallery);
		preview =
				(ImageView) imageVideoFragmentRelativeLayout
						.findViewById(R.id.preview);
		progressBarInGallery =
				(ProgressBar) imageVideoFragmentRelativeLayout
						.findViewById(R.id.progressBar);
		progressBar =
				(ProgressBar) imageVideoFragmentRelativeLayout
						.findViewById(R.id.galleryprogressbar);

		// Touches on the overlay go to swipeDetector, which calls back into onFling and
		// onSingleTapUp on this fragment.
		galleryGesture =
				(GestureOverlayView) imageVideoFragmentRelativeLayout
						.findViewById(R.id.gallerygestureview);
		galleryGesture.setOnTouchListener(this);
		swipeDetector = new GestureDetector(activity.getBaseContext(), this);

		// video

		imageVideoInfoImage = (ImageView) imageVideoFragmentRelativeLayout
				.findViewById(R.id.imageVideoInfoImage);
		//goster gizle.
		volumelayout =
				(LinearLayout) imageVideoFragmentRelativeLayout
						.findViewById(R.id.volumelayout);
		volumeSeekBar = (SeekBar) imageVideoFragmentRelativeLayout
				.findViewById(R.id.volumeseekBar);
		volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);

		videoItemProgress =(SeekBar) imageVideoFragmentRelativeLayout
				.findViewById(R.id.video_item_progress);
		videoItemDurationTextview = (TextView) 
				imageVideoFragmentRelativeLayout.findViewById(R.id.video_item_duration);
		//progress ve durationTextView. 
		videoItemProgressLayout = (LinearLayout) 
				imageVideoFragmentRelativeLayout.findViewById(R.id.video_item_progress_layout);
		
		playButton = (ImageButton) imageVideoFragmentRelativeLayout
				.findViewById(R.id.imageVideoPlayButton);
		playButton.setOnClickListener(playerButtonClickListener);
		pauseButton = (ImageButton) imageVideoFragmentRelativeLayout
				.findViewById(R.id.imageVideoPauseButton);
		pauseButton.setOnClickListener(playerButtonClickListener);
		stopButton = (ImageButton) imageVideoFragmentRelativeLayout
				.findViewById(R.id.imageVideoStopButton);
		stopButton.setOnClickListener(playerButtonClickListener);
		
		rightAnimImage =
				(ImageView) imageVideoFragmentRelativeLayout
						.findViewById(R.id.rightimage);

		leftAnimImage =
				(ImageView) imageVideoFragmentRelativeLayout
						.findViewById(R.id.leftimage);
		upAnimImage =
				(ImageView) imageVideoFragmentRelativeLayout
						.findViewById(R.id.upimage);

		downAnimImage =
				(ImageView) imageVideoFragmentRelativeLayout
						.findViewById(R.id.downimage);

		upInfoImage =
				(ImageView) imageVideoFragmentRelativeLayout
						.findViewById(R.id.upinfoimage);

		downInfoImage =
				(ImageView) imageVideoFragmentRelativeLayout
						.findViewById(R.id.downinfoimage);

		rightAnim = AnimationUtils.loadAnimation(activity, R.anim.swiperight);
		leftAnim = AnimationUtils.loadAnimation(activity, R.anim.swipelft);
		downAnim = AnimationUtils.loadAnimation(activity, R.anim.swipedown);
		upAnim = AnimationUtils.loadAnimation(activity, R.anim.swipeup);
		slideImageDownAnim = AnimationUtils.loadAnimation(activity,
				R.anim.slideimagedown);

		// The flag set here lets onFling refuse an upward send while a take-back animation is
		// still running.
		slideImageDownAnim
		.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				slideDownAnimEnd = false;
				Log.d("DOWN ANIM", "START  : "+slideDownAnimEnd);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				slideDownAnimEnd = true;
				Log.d("DOWN ANIM", "END  : "+slideDownAnimEnd);
			}
		});

		slideImageUpAnim = AnimationUtils
				.loadAnimation(activity, R.anim.slideimageup);

		portNumber = Util.getFreePortNumber();

		ipResolver =
				new AndroidLocalInetAddressResolver(
						(WifiManager) activity.getApplicationContext()
								.getSystemService(Context.WIFI_SERVICE));
		baseLocalPath =
				ipResolver.getLocalInetAddress().toString().split("/")[1];

		baseLocalPath = "http://" + baseLocalPath + ":" + portNumber + "/";
		System.out.println("base local : " + baseLocalPath);

		// checkReachability has already shown its dialog, so the fragment simply returns without a
		// view.
		if (!checkReachability())
		{
			System.out.println("NOT REACHABLE");
			return null;
		}
		System.out.println("created activity");

		// Starts with the empty list so the gallery has an adapter at once; loadGalleryImages
		// replaces it when loading ends.
		galleryAdapter =
				new PicAdapter(activity, R.styleable.PicGallery, 0,
						galleryMediaItems);

		gallery.setAdapter(galleryAdapter);

		// Tapping a thumbnail brings the preview back, hides the video controls and any pending
		// timeout, and stops the intro hints before it shows that item.
		gallery.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> av, final View convertView,
					final int position, long id) {
				System.out.println("ONITEMCLICKLISTENER");

				setPreviewVisible(true);
				showVideoLayout(false);
				hideProgressBar();
				cancelAllAnimations();
				selectedItem = galleryMediaItems.get(position);
				galleryPosition = position;
				preview.setImageBitmap(getSelectedItemBitmap(selectedItem
						.getLocalPath()));

			}
		});
	
		// The seek is sent only when the finger lifts. Setting the flag makes the timer skip a few
		// ticks, and seeding the local counter keeps the fallback display at the new point if no
		// position arrives.
		videoItemProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekPositionChangedByUser =true;
				MediaActivity.rendererController.setSeekPosition(seekBar.getProgress());
				seekBar.setProgress(seekBar.getProgress());
				trackElapsedTimeWithoutPosInfo = seekBar.getProgress();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		
		// Returning true consumes touches that reach this layout, so they are not handled further
		// by it.
		videoItemProgressLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				return true;
			}
		});
		
		// Asks the content provider for the file-system path column of the picked URI.
		Uri selectedContentUri =
				selectedMediaItemIntent.getData();
		String[] filePathColumn = { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DATA };
		Log.d("CURSOR", "selectedContentUri : " + selectedContentUri);

		Cursor cursor =
				activity.getContentResolver().query(selectedContentUri,
						filePathColumn, null, null, null);

		// A null cursor means the URI could not be queried; without galleryMimeType no filter can
		// be applied either.
		if (cursor == null || galleryMimeType == null)
		{
			Toast.makeText(getActivity(),
					getString(R.string.not_suppport_dlna_format),
					Toast.LENGTH_SHORT).show();
			return null;
		}
		cursor.moveToFirst();

		int columnIndex = 0;
		// If galleryMimeType is neither "image" nor "video", columnIndex stays 0.
		if (galleryMimeType.equalsIgnoreCase("image"))
		{
			columnIndex = cursor.getColumnIndex(filePathColumn[0]);

		} else if (galleryMimeType.equalsIgnoreCase("video"))
		{
			columnIndex = cursor.getColumnIndex(filePathColumn[1]);

		}
		selectedMediaItemPath = cursor.getString(columnIndex);

		// A path with no supported extension ends the screen through a dialog whose OK calls
		// onBackPressed.
		if(selectedMediaItemPath == null ||
				getMediaType(selectedMediaItemPath) == null)
		{
			showAlertDialogWithReturn(R.string.not_suppport_dlna_format_title,
					R.string.not_suppport_dlna_format);
			return null;
		}
		// For videos the duration column is only read and logged here; gallery items get their
		// durations in the background load.
		if (MediaType.VIDEO == getMediaType(selectedMediaItemPath)) {
			Log.d("SELECTED URI", "seleced uri : " + selectedContentUri);

			String[] projection =
					new String[] { MediaStore.Video.VideoColumns.DURATION };
			Cursor videocursor =
					activity.getContentResolver().query(selectedContentUri,
							projection, null, null, null);
			videocursor.moveToFirst();
			Log.d("MEDIA",
					"DURATION : "
							+ videocursor
									.getString(videocursor
											.getColumnIndex(projection[0]) / 1000));
			videocursor.close();

		}

		System.out.println("Pathhh : " + selectedMediaItemPath);
		// Splits at the last "/": "/sdcard/DCIM/a.jpg" gives the directory "/sdcard/DCIM" and the
		// name "a.jpg". The name is later matched against gallery titles to select the right
		// thumbnail.
		String directory =
				selectedMediaItemPath.substring(0,
						selectedMediaItemPath.lastIndexOf("/"));
		selectedmediaItemName =  selectedMediaItemPath.substring(selectedMediaItemPath.lastIndexOf("/") + 1,
						selectedMediaItemPath.length());
		System.out.println("SELECTED MEDIA ITEM NAME :"+selectedmediaItemName);
		System.out.println("Dirrr : " + directory);
		cursor.close();
		// The preview shows before the gallery, which stays invisible until the background load
		// completes.
		preview.setImageBitmap(getSelectedItemBitmap(selectedMediaItemPath));

		gallery.setVisibility(View.INVISIBLE);
		loadGalleryImages(directory);
		beginningAnimation();
		return imageVideoFragmentRelativeLayout;
	}

	/**
	 * Always posts to the UI thread, so it can be called from renderer callbacks. Passing true
	 * sets the videos-on-TV banner and shows the volume and progress rows, and false hides both
	 * rows.
	 */
	public void showVideoLayout(final boolean picture)
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (picture)
				{
					imageVideoInfoImage.setBackgroundResource(R.drawable.videos_on_tv);
					volumelayout.setVisibility(View.VISIBLE);
					videoItemProgressLayout.setVisibility(View.VISIBLE);
				} else
				{
					volumelayout.setVisibility(View.INVISIBLE);
					videoItemProgressLayout.setVisibility(View.INVISIBLE);
				}

			}
		});
	}

	/**
	 * Only swaps the banner to the images-on-TV picture; the video rows keep whatever visibility
	 * they had.
	 */
	public void showImageLayout() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				imageVideoInfoImage.setBackgroundResource(R.drawable.images_on_tv);
			}
		});
	}

	/**
	 * Restarts playback progress tracking for selectedItem. Its duration string is in
	 * milliseconds, so "125000" gives a bar maximum and trackDurationTime of 125 seconds. A new
	 * task then runs at once and every second after on the shared Timer thread, and text updates
	 * are posted to the UI thread.
	 */
	protected void setTimerTask() {

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if(selectedItem.getDuration() != null ){
			videoItemProgress.setMax((int)(Long.parseLong((selectedItem.getDuration())) / 1000));
			trackDurationTime = (int)(Long.parseLong((selectedItem.getDuration())) / 1000);
		}
		
		// getActivity() is null once the fragment is detached, so UI work is skipped then.
		if(getActivity() != null ){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(trackDurationTime!=0 && selectedItem.getDuration() != null ){
						videoItemDurationTextview.setText(ModelUtil.toTimeString(Long.parseLong(selectedItem.getDuration()) / 1000));
					}
					
				}
			});
		}
		
		
		timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				// Counts up on every tick, including skipped ones, so the fallback display keeps
				// moving without renderer data.
				trackElapsedTimeWithoutPosInfo++;

				// The renderer position is fetched on every tick, before the zero check and the
				// seek wait, and may be null.
				PositionInfo positionInfo =
						MediaActivity.rendererController
								.getPosition();
				if (trackElapsedTime == 0)
					zeroElapsedTimeCount++;
				else
					zeroElapsedTimeCount = 0;

				// After ten ticks in a row with no elapsed time, playback is treated as not
				// started: the task stops and an alert is shown.
				if (zeroElapsedTimeCount == ZERO_ELAPSED_TIME_LIMIT)
				{
					cancel();
					showAlertDialog(
							R.string.portal_not_set_url_title,
							R.string.dlna_video_not_setted);

					zeroElapsedTimeCount = 0;
				}

				// after a user seek, skip a few ticks before updating the progress again
				if(seekPositionChangedByUser){
					if(waitCounter++ < WAIT_TICKS_COUNT){
						return;
					}
				}
				
				seekPositionChangedByUser = false;
				waitCounter = 0;
				
				// Renderer data is used only when the duration is known, the elapsed time has not
				// passed it, and a position came back. The bar gets the value stored on the
				// previous tick, then trackElapsedTime is refreshed. With duration 125 and elapsed
				// 20, the label shows 105 seconds left.
				if (trackDurationTime != 0 && 
						trackDurationTime >= trackElapsedTime
						&& positionInfo != null)
				{
					Log.d("IMAGEVIDEO", "IF : "+trackElapsedTime + " trackElapsedTimeWithoutPosInfo      :  "+trackElapsedTimeWithoutPosInfo);
					videoItemProgress.setProgress(trackElapsedTime);
					trackElapsedTime =
							(int) positionInfo
									.getTrackElapsedSeconds();

					if (getActivity() != null) {
						getActivity().runOnUiThread(
								new Runnable() {

									@Override
									public void run() {
										if (trackDurationTime != 0) {
											videoItemDurationTextview
													.setText(ModelUtil
															.toTimeString(trackDurationTime
																	- trackElapsedTime));
										}

									}
								});
					}

				} 
				else if (trackElapsedTimeWithoutPosInfo != 0)
				{
					Log.d("IMAGEVIDEO", "ELSE : " + trackElapsedTimeWithoutPosInfo);
					videoItemProgress
							.setProgress(trackElapsedTimeWithoutPosInfo);
					
					if (getActivity() != null) {
						getActivity().runOnUiThread(
								new Runnable() {

									@Override
									public void run() {
										if (trackDurationTime != 0) {
											videoItemDurationTextview
													.setText(ModelUtil
															.toTimeString(trackDurationTime
																	- trackElapsedTimeWithoutPosInfo));
										}

									}
								});
					}
					
				}

			}
		};
		// Delay 0 and period 1000 ms: the first tick runs at once, then one tick per second until
		// cancelled.
		timer.schedule(timerTask, 0, 1000);

	}

	public void setPreviewVisible(final boolean visible)
	{
		if (visible)
		{
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					preview.setVisibility(View.VISIBLE);

				}
			});
		} else
		{
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					preview.setVisibility(View.INVISIBLE);

				}
			});
		}
	}

	/**
	 * Interrupting the intro thread wakes it from its sleep with an InterruptedException, so the
	 * remaining hint steps are skipped. This expects beginningAnimation to have created the thread
	 * first.
	 */
	public void cancelAllAnimations()
	{
		Log.d("IMAGEVIDEO", "cancel animations");
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				beginningAnimationThread.interrupt();
				upInfoImage.setVisibility(View.INVISIBLE);
				downInfoImage.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Plays the up, down, right and left swipe hints 750 ms apart, about three seconds in all,
	 * showing the up and down info images along the way and hiding them at the end. A background
	 * thread does the waiting, and each step is posted to the UI thread.
	 */
	public void beginningAnimation() {

		beginningAnimationThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("ANIMATION", "START");
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upAnimImage.startAnimation(upAnim);
							upInfoImage
									.setVisibility(View.VISIBLE);
						}
					});
					Thread.currentThread().sleep(750);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							downAnimImage.startAnimation(downAnim);
							downInfoImage
									.setVisibility(View.VISIBLE);
						}
					});
					Thread.currentThread().sleep(750);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							rightAnimImage.startAnimation(rightAnim);
						}
					});
					Thread.currentThread().sleep(750);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							leftAnimImage.startAnimation(leftAnim);
						}
					});
					Thread.currentThread().sleep(750);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upInfoImage
									.setVisibility(View.INVISIBLE);
							downInfoImage
									.setVisibility(View.INVISIBLE);
						}
					});
					Log.d("ANIMATION", "END");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		beginningAnimationThread.start();
	}

	/**
	 * Detaches from the shared controller, clears the subscription so the next send registers
	 * again, disables the internal-error retry, stops progress tracking and stops the media server
	 * service started by loadGalleryImages.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		Log.d("IMAGEVIDEO", "ondestroyview called");
		MediaActivity.rendererController.setEventListener(null);
		MediaActivity.rendererController.setStatusListener(null);
		subscriptionOK = false;
		internalServerErrorControl = false;
		 
		hideProgressBar();
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		getActivity().stopService(
				new Intent(getActivity(), MediaServerServiceImpl.class));

	}

	/**
	 * Any configuration change pins the activity to sensor-driven landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("onConfigurationChanged");
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

	}

	/**
	 * Shows the send spinner and starts a 15-second countdown on the UI thread. If hideProgressBar
	 * does not cancel it first, onFinish shows the video or image "not set" alert depending on
	 * galleryMimeType.
	 */
	public void showProgressBar()
	{
		activity.runOnUiThread(new Runnable() 
		{

			@Override
			public void run() 
			{
				progressBar.setVisibility(View.VISIBLE);
				countDownTimer = new CountDownTimer(
						IMAGEVIDEO_DIALOG_TIME_OUT, 1000)
				{

					@Override
					public void onTick(long millisUntilFinished)
					{

					}

					@Override
					public void onFinish()
					{

						hideProgressBar();
						Log.d("IMAGE VIDEO", "TIMEOUT ALERT ");

						if (galleryMimeType
								.equalsIgnoreCase("video"))
						{
							showAlertDialog(
									R.string.portal_not_set_url_title,
									R.string.dlna_video_not_setted);
						} else
						{
							showAlertDialog(
									R.string.portal_not_set_url_title,
									R.string.dlna_image_not_setted);
						}
					}
				};
				countDownTimer.start();
			}
		});
	}

	/**
	 * Cancelling the countdown here is what stops the timeout alert, so every success or failure
	 * path calls this method.
	 */
	public void hideProgressBar() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressBar != null
						&& progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
			}
		});
	}

	/**
	 * Destroys the shared controller and starts a new one, with the host activity, not this
	 * fragment, as its listener. The activity must implement both listener interfaces for these
	 * casts.
	 */
	public void refresh() {
		System.out.println("REFRESH IMAGEVIDEO FRAGMENT");

		MediaActivity.rendererController.destroy();
		MediaActivity.rendererController =
				new VSRendererController(activity);
		MediaActivity.rendererController
				.setEventListener((VSRendererControllerListener) activity);
		MediaActivity.rendererController
				.setStatusListener((VSRendererStatusListener) activity);
		MediaActivity.rendererController.start();
	}

	/**
	 * Takes the text after the last "." in lowercase with an English locale: "clip.MP4" gives
	 * "mp4" and so VIDEO, "notes.txt" gives null. A name with no dot is used whole as the
	 * extension.
	 */
	private MediaType getMediaType(String selectedMediaItemPath) {
		String fileFormat =
				selectedMediaItemPath.substring(
						selectedMediaItemPath.lastIndexOf(".") + 1,
						selectedMediaItemPath.length()).toLowerCase(Locale.ENGLISH);

		Log.d("FILEFORMAT", "IMAGEVIDEO  : "+ supportedFileFormat.containsKey(fileFormat)+" extension : "+fileFormat);

		if (supportedFileFormat.containsKey(fileFormat)) {
			Log.d("HASHMAP", "CONTAIN VALUE : " + fileFormat);
			if (supportedFileFormat.get(fileFormat).equalsIgnoreCase("image"))
				return MediaType.IMAGE;
			else if (supportedFileFormat.get(fileFormat).equalsIgnoreCase(
					"video"))
				return MediaType.VIDEO;
			else
				return null;
		} else
			return null;
	}

	/**
	 * The extension keeps its original case, so "a.JPG" gets the MIME type "image/JPG". Names with
	 * no supported extension get no MIME type at all.
	 */
	private void setMimeType(VSMediaItem mediaItem,
			String selectedMediaItemPath) {
		String fileFormat =
				selectedMediaItemPath.substring(
						selectedMediaItemPath.lastIndexOf(".") + 1,
						selectedMediaItemPath.length());

		if (getMediaType(selectedMediaItemPath) == MediaType.VIDEO) {
			mediaItem.setMimeType("video/" + fileFormat);
			mediaItem.setMediatype("video");
		} else if (getMediaType(selectedMediaItemPath) == MediaType.IMAGE) {
			mediaItem.setMimeType("image/" + fileFormat);
			mediaItem.setMediatype("image");
		}
	}

	

	/**
	 * Lists the folder's matching files and passes all their paths to the media server service as
	 * the "serveList" extra. It then builds gallery items on a background thread and shows the
	 * gallery when done.
	 */
	public void loadGalleryImages(String selectedMediaItemFolderPath) 
	{
		galleryMediaItems = new ArrayList<VSMediaItem>();

		System.gc();
		final List<File> filePaths =
				getListFiles(new File(selectedMediaItemFolderPath));
		String[] distributionList = new String[filePaths.size()];

		int i = 0;
		for (File file : filePaths)
		{
			distributionList[i] = file.getPath();
			i++;
		}

		Log.d("FILE PATH SIZE ", "size : " + distributionList.length);

		final Intent serverIntent = new Intent(activity,
				MediaServerServiceImpl.class);
		serverIntent.putExtra("serveList", distributionList);
		activity.startService(serverIntent);

		{
			// onPreExecute and onPostExecute run on the UI thread, so the spinner and adapter
			// changes there are safe to touch views.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressBarInGallery.setVisibility(View.VISIBLE);
				}

				@Override
				protected void onPostExecute(Void v) {
					super.onPostExecute(v);
					Log.d("ANIMATION", "LOAD END");

					progressBarInGallery.setVisibility(View.INVISIBLE);
					galleryAdapter =
							new PicAdapter(activity, R.styleable.PicGallery, 0,
									galleryMediaItems);
					gallery.setAdapter(galleryAdapter);
					gallery.setVisibility(View.VISIBLE);
					galleryAdapter.notifyDataSetChanged();
					
					for(int i =0;i< galleryMediaItems.size();i++){
						if(galleryMediaItems.get(i).getTitle().equalsIgnoreCase(selectedmediaItemName)){
							System.out.println("GALLERY SELECTED POSITION : "+i);
							galleryPosition = i;
							break;
						}
						else {
							galleryPosition = 0;
						}
					}
					gallery.setSelection(galleryPosition);
					
					if (galleryMediaItems.size() > 0)
						selectedItem =
								galleryMediaItems.get(galleryPosition);

					// Gestures become active only here, after the items they index into exist.
					beginningAnimationFinished = true;

				}

				@Override
				protected Void doInBackground(Void... arg0) {
					Log.d("ANIMATION", "LOAD START");

					int i = 0;
					for (File file : filePaths) {
						String selectedMediaItemPath = file.getPath();
						if ((getMediaType(selectedMediaItemPath) == MediaType.VIDEO
								&& galleryMimeType
										.equalsIgnoreCase("image"))
								|| (getMediaType(selectedMediaItemPath) == MediaType
										.IMAGE && galleryMimeType
										.equalsIgnoreCase("video")))
							continue;

						else if (getMediaType(selectedMediaItemPath) == null)
							continue;
						String imageName =
								file.getPath().substring(
										file.getPath().lastIndexOf("/") + 1,
										file.getPath().length());
						

						VSMediaItem tempItem = new VSMediaItem();

						tempItem.setTitle(imageName);
						setMimeType(tempItem, imageName);
						
						tempItem.setLocalPath(file.getPath());
						tempItem.setId(i);
					

						String imageNameToURI = null;
						try {
							imageNameToURI =
									URLEncoder.encode(imageName, "UTF-8");
						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
						}
						tempItem.setURI(baseLocalPath
								.concat(imageNameToURI));

						Log.d("CURSOR",
								"media duration : "
										+ tempItem.getDuration());

						// A video's duration is looked up in MediaStore by its exact file path; a
						// file MediaStore does not know gets "0".
						if (getMediaType(selectedMediaItemPath) == MediaType.VIDEO) {
							String[] projection =
									new String[] { MediaStore.Video.VideoColumns.DURATION };
							Uri uri =
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							String selection =
									MediaStore.Video.Media.DATA + "=?";
							Cursor c =
									activity.getContentResolver().query(uri,
											projection, selection,
											new String[] { selectedMediaItemPath }, null);
							c.moveToFirst();
							if (c.getCount() == 0) {
								tempItem.setDuration("0");
							} else {
								tempItem.setDuration(c.getString(c
										.getColumnIndex(projection[0]) / 1000));
							}
							c.close();

						}

						galleryMediaItems.add(tempItem);

						i++;
					}
					return null;
				}
			}.execute();
		}
	

	}
	
	/**
	 * Lists only the folder's direct entries and keeps those whose extension matches
	 * galleryMimeType. A null from listFiles, for example when the path is not a directory, gives
	 * an empty list.
	 */
	private List<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<File>();
		File[] files = parentDir.listFiles();
		if (files == null) {
			return inFiles;
		}
		for (File file : files) {
			
			Log.d("FILE PATH", "filePath : " + file.getAbsolutePath());
		
			if (galleryMimeType.equalsIgnoreCase("image")) {
				
					if (getMediaType(file.getAbsolutePath()) == MediaType.IMAGE) {
						inFiles.add(file);
					}
			} else if (galleryMimeType.equalsIgnoreCase("video")) {
				 if (getMediaType(file.getAbsolutePath()) == MediaType.VIDEO) {
					inFiles.add(file);
				}
			}
		}
		return inFiles;
	}

	/**
	 * Runs on the UI thread and hides the spinner first, so a pending timeout cannot show a second
	 * alert; OK only closes the dialog.
	 */
	private void showAlertDialog(final int title, final int message) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgressBar();

				AlertDialog alertDialog =
						new AlertDialog.Builder(activity)
								.setTitle(title)
								.setMessage(message)
								.setCancelable(false)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialog,
													int which)
											{
												dialog.cancel();
											}
										}).show();
			}
		});
	}

	/**
	 * For fatal errors: it stops any intro hints, and OK calls onBackPressed to leave the screen.
	 * The dialog cannot be cancelled, so OK is the only way out.
	 */
	private void showAlertDialogWithReturn(final int title, final int message) {

		if (beginningAnimationThread != null) {
			cancelAllAnimations();
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog alertDialog =
						new AlertDialog.Builder(activity)
								.setTitle(title)
								.setMessage(message)
								.setCancelable(false)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialog,
													int which)
											{
												activity.onBackPressed();
											}
										}).show();
			}
		});

	}

	/**
	 * Returns false and shows a dialog when Wi-Fi is not connected. "Continue Anyway" only closes
	 * the dialog, because onCreateView has already returned without a view, and the other button
	 * opens the system Wi-Fi settings.
	 */
	public boolean checkReachability() {
		conManager =
				(ConnectivityManager) activity
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiState = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (!wifiState.isConnected()) {
			builder = new Builder(activity);
			builder.setTitle("Connection Problem")
					.setMessage("There is no connection to any local network.")
					.setPositiveButton("Continue Anyway",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setNegativeButton("Open Wifi Settings",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Settings.ACTION_WIFI_SETTINGS));

								}
							}).show();
			return false;
		} else
			return true;
	}

	/**
	 * Compares the Wi-Fi state's name with "connected" case-insensitively, so only the CONNECTED
	 * state counts.
	 */
	public boolean isConnectedToWirelessLocalNetwork() {

		ConnectivityManager cm =
				(ConnectivityManager) activity
						.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo =
				cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (!networkInfo.getState().toString().equalsIgnoreCase("connected"))
		{
			return false;
		}
		return true;

	}

	/**
	 * Calls with no response are ignored. A failed Seek shows a toast and lets the progress timer
	 * resume at once. The first failure whose status starts with "Internal" retries play silently,
	 * and playActionPerformed re-arms that retry. Any other failure shows the matching alert.
	 */
	@Override
	public void actionFailed(final ActionInvocation arg0,
			UpnpResponse arg1, String arg2) {
		if (arg1 == null)
			return;

		System.out.println("Action Failed: internalServerErrorControl : "
				+ internalServerErrorControl);

		Log.d("IVF-actionFailed", "ARG-0 : " + arg0.toString());
		Log.d("IVF-actionFailed", "ARG-1 :" + arg1.getStatusMessage());
		Log.d("IVF-actionFailed", "ARG-2 :" + arg2);

		if (arg0.toString().contains("Seek")) {
			Log.d("SEEK", "Cannot seek");
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					seekPositionChangedByUser=false;
					Toast.makeText(activity, getString(R.string.not_start_dlna_title), Toast.LENGTH_SHORT).show();

				}
			});
			return;
		}

		if (arg1.getStatusMessage().startsWith("Internal")
				&& internalServerErrorControl)
		{
			Log.d("IMAGE VIDEO", "ACTION FAILED IGNORE ");
			internalServerErrorControl = false;
			MediaActivity.rendererController.play();
			return;
		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (galleryMimeType.equalsIgnoreCase("video"))
				{
					showAlertDialog(R.string.portal_not_set_url_title,
							R.string.dlna_video_not_setted);
				} else
				{
					showAlertDialog(R.string.portal_not_set_url_title,
							R.string.dlna_image_not_setted);
				}

				
				
				hideProgressBar();
				System.out.println("An error occured!!");
			}
		});
	}

	/**
	 * "stopped" cancels video tracking and marks the video finished, so the play button sends it
	 * again. "playing" hides the spinner and its timeout, and for videos starts a new progress
	 * task.
	 */
	@Override
	public void statusChanged(String status) {

		if (status.equalsIgnoreCase("stopped")) {
			if (galleryMimeType.equalsIgnoreCase("video")) {
				if (timerTask != null) {
					timerTask.cancel();
				}
				videoFinished = true;
				videoPaused = false;
			}

		}
		if (status.equalsIgnoreCase("playing")) {
			Log.d("IMAGEVIDEO", "status is playing");
			
			hideProgressBar();
			if (galleryMimeType.equalsIgnoreCase("video")) {
				setTimerTask();
			} 
		}
	}

	/**
	 * A successful play re-arms the one-time internal-error retry and syncs the volume bar with
	 * the renderer.
	 */
	@Override
	public void playActionPerformed() 
	{
		internalServerErrorControl = true;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("VOLUME", "PLAY ACTION PERFORMED" + MediaActivity.rendererController.getVolume());
				volumeSeekBar.setProgress(MediaActivity.rendererController.getVolume());
			}
		});
		
	}

	@Override
	public void stopActionPerformed() {

		System.out.println("stopActionPerformed");
	}

	/**
	 * Stops progress ticks while paused; a later "playing" status starts a new task through
	 * setTimerTask.
	 */
	@Override
	public void pauseActionPerformed() 
	{
		Log.d("IMAGEVIDEO", "pauseActionPerformed");
		if (galleryMimeType.equalsIgnoreCase("video")) {
			if(timerTask!=null){
			timerTask.cancel();
			videoPaused = true;
			}
		}
		

	}
	

	/**
	 * Stops ticks while the renderer buffers and stores its current position, so the next task
	 * continues from there.
	 */
	@Override
	public void transitioningState() 
	{
		if (galleryMimeType.equalsIgnoreCase("video")) {
			if(timerTask!=null){
			System.out.println("Buffering, TimerTask cancel edildi!");
			timerTask.cancel();
			System.out.println("///transitioningState-->" + timerTask.cancel());

			PositionInfo positionInfo = MediaActivity.rendererController.getPosition();
			if (positionInfo != null)
				trackElapsedTime = (int) positionInfo.getTrackElapsedSeconds();
			}

		}
	}

	@Override
	public void volumeChanged()
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				volumeSeekBar.setProgress(MediaActivity.rendererController.getVolume());
				
			}
		});
	}

	/**
	 * Play sends a remote play key when paused, sends the item again when finished, and otherwise
	 * does nothing. Pause sends a remote pause key and sets videoPaused without waiting for the
	 * result. Stop asks the TV to leave DLNA.
	 */
	public OnClickListener playerButtonClickListener = new OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			Log.d("VIDEO", "videoFinished : "+videoFinished + " videoPaused  : "+videoPaused);
			if(v.getId() == R.id.imageVideoPlayButton) {
				if(videoPaused) 
				{
						new RemoteCommand("BUTTON_PLAY") 
						{
							@Override
							public void onFailure(BaseCommand.StatusCode errorCode) {
								
							
							}
						}.sendToTV();
						
				}
				else if (videoFinished) 
				{
						showProgressBar();
						setAnimationImageToTV();
						sendMediaItemToTV();
				}
				

			} 
			else if (v.getId() == R.id.imageVideoPauseButton) 
			{
				new RemoteCommand("BUTTON_PAUSE") 
				{
					@Override
					public void onFailure(BaseCommand.StatusCode errorCode) {
						
						
					}
				}.sendToTV();
				
				videoPaused = true;
				
			} 
			else if (v.getId() == R.id.imageVideoStopButton) 
			{
				exitDLNA();
			}
		}
	};
	

	/**
	 * Reads the position straight from the controller's stored media info; the timer shows it on
	 * its next tick.
	 */
	@Override
	public void getPositionInfoActionPerformed()
	{
		if (galleryMimeType.equalsIgnoreCase("video")) {
			trackElapsedTime = (int) MediaActivity.rendererController.mediaInfo.trackPosition.getTrackElapsedSeconds();
		}
		
	}

	/**
	 * Volume goes to the renderer only when the finger lifts, not on every step of the drag.
	 */
	private OnSeekBarChangeListener volumeSeekListener = new OnSeekBarChangeListener() 
	{

		

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			MediaActivity.rendererController.setVolume(seekBar.getProgress());
			
		}
	};
	/**
	 * The bar may start disabled and is enabled once a real volume value arrives.
	 */
	@Override
	public void currentVolumeReceived(final int currentVolume) 
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!volumeSeekBar.isEnabled())
				{
					volumeSeekBar.setEnabled(true);
				}
				volumeSeekBar.setProgress(currentVolume);
			}
		});
		
		
	}
	/**
	 * Once the renderer accepted the media, this starts playback and records which item and
	 * gallery index are on the TV, for the downward swipe to restore.
	 */
	@Override
	public void setAVTransportActionPerformed() 
	{
		System.out.println("setAVTransportActionPerformed");
		MediaActivity.rendererController.play();
		onTVItem = selectedItem;
		onTVPosition = galleryPosition;
		ismediaItemToTVAnimationEnded = true;

	}

	/**
	 * Returns false, so after the detector sees the event the overlay keeps its normal touch
	 * handling.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		System.out.println("onTouch");
		swipeDetector.onTouchEvent(arg1);
		return false;
	}

	/**
	 * Slides the preview up, replays the up hint and then hides the preview, which marks the item
	 * as sent.
	 */
	public void setAnimationImageToTV() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				preview.startAnimation(slideImageUpAnim);
				upAnimImage.startAnimation(upAnim);
				setPreviewVisible(false);
			}
		});
	}
	
	/**
	 * Resets the local counter, picks the video or image layout from the type of
	 * selectedMediaItemPath, and gives selectedItem to the renderer on the UI thread. An
	 * unsupported type only adds an alert; setMedia is still called.
	 */
	public void setSelectedMediaItemToTV() {
		trackElapsedTimeWithoutPosInfo = 0;
		Log.d("SELECTED ITEM ", "NAME  : "+selectedItem.getTitle());
		Log.d("SELECTED ITEM ", "DURATION : "+selectedItem.getDuration());
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				

				if(getMediaType(selectedMediaItemPath) == null ){
					showAlertDialog(R.string.not_suppport_dlna_format_title,
							R.string.not_suppport_dlna_format);
				}
				
				if (MediaType.VIDEO == getMediaType(selectedMediaItemPath))
					showVideoLayout(true);
				else
					showImageLayout();

				if(selectedItem.getDuration() != null ){
				selectedItem.setDuration(selectedItem.getDuration());
				}
					
				MediaActivity.rendererController.setMedia(selectedItem);
				
				
			}
		});

		
	}

	/**
	 * Needs a subscribed renderer; otherwise it shows an alert and rebuilds the controller. A
	 * playing or paused renderer is stopped before the new media is set, and the renderer
	 * callbacks then start playback and tracking.
	 */
	public void sendMediaItemToTV() {
		
		if(!onConnected()) {
			Log.d("IMAGE VIDEO FRAGMNET", "selectedDevice is null");
			showAlertDialog(R.string.not_start_dlna_title, R.string.not_start_dlna_mode);
			refresh();
			return;
		}
			videoFinished = false;
			Log.d("READY_TO_SEND", "sendImageToTV");
			ismediaItemToTVAnimationEnded = false;
			if(MediaActivity.selectedDevice != null) {
				Log.d("GALLERY_ACTIVITY", "selectedDevice is not null");
				TransportState state = MediaActivity.rendererController.getRendererState();
				System.out.println("STATE : "+state.name());
	
				if (TransportState.PLAYING.equals(state)
						|| TransportState.PAUSED_PLAYBACK.equals(state)) {
					Log.d("sendMediaItemToTV",
							"stopped before sendMediaItemToTV");
					MediaActivity.rendererController.stop();
				} 
	
					setSelectedMediaItemToTV();
				
	
			} else {
				Log.d("IMAGE VIDEO FRAGMNET", "selectedDevice is null");
				showAlertDialog(R.string.not_start_dlna_title, R.string.not_start_dlna_mode);
				refresh();
			}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Every fling first cancels the intro hints and does nothing more until the gallery has
	 * loaded. The larger of the x and y distance picks the axis, and a tie counts as horizontal.
	 */
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) 
	{
		System.out.println("onFling");
		cancelAllAnimations();
		if (arg0 == null || arg1 == null)
			return true;
		if (!beginningAnimationFinished)
			return true;

		float deltaX = Math.abs(arg0.getX() - arg1.getX());
		float deltaY = Math.abs(arg0.getY() - arg1.getY());

		if (Math.abs(deltaX) >= Math.abs(deltaY)) {

			setPreviewVisible(true);
			hideProgressBar();
			showVideoLayout(false);

			// A right-to-left fling moves to the next item and wraps at the end. With 3 items at
			// position 2, the position becomes -1, item 0 is shown, and the increment leaves 0.
			if (arg0.getX() > arg1.getX()) {

				if (galleryPosition == galleryMediaItems.size() - 1)
					galleryPosition = -1;
				selectedItem = galleryMediaItems.get(galleryPosition + 1);

				preview.setImageBitmap(getSelectedItemBitmap(selectedItem
						.getLocalPath()));
				galleryPosition++;
				leftAnimImage.startAnimation(leftAnim);
				gallery.setSelection(galleryPosition);

				System.out.println("RIGHT GESTURE");

			} else {

				// A left-to-right fling moves back and wraps at the start. At position 0 with 3
				// items, the position becomes 3, item 2 is shown, and the decrement leaves 2.
				if (galleryPosition == 0)
					galleryPosition = galleryMediaItems.size();
				selectedItem = galleryMediaItems.get(galleryPosition - 1);
				preview.setImageBitmap(getSelectedItemBitmap(selectedItem
						.getLocalPath()));
				galleryPosition -= 1;
				rightAnimImage.startAnimation(rightAnim);
				gallery.setSelection(galleryPosition);

				System.out.println("LEFT GESTURE");

			}
		} else {

			// Screen y grows downward, so a larger start y means an upward swipe, which sends.
			// Demo mode, an open browser, the portal state or an offline TV each stop it, and the
			// send runs only while the preview is shown and no slide-down is running.
			if (arg0.getY() > arg1.getY()) 
			{
				if (tvCommunicator.getTV().isInDemoMode()) 
				{
						showAlertDialog(R.string.demo_mode,
								R.string.not_start_dlna_demo_mode);
						return true;
				}
				if (tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN
						|| tvCommunicator.getTV().getTvState() == TV.TVState.PORTAL) {
					showAlertDialog(
							R.string.not_start_dlna_title,
							R.string.start_follow_tv_error_web);
					return true;
				}
				else if (!tvCommunicator.getTV().isOnline()) {
					return true;
				} 
				if (preview.isShown() && slideDownAnimEnd) {
					showProgressBar();
					setAnimationImageToTV();
					sendMediaItemToTV();

					
				}

			} 
			else 
			{
				if (timerTask != null)
				{
					timerTask.cancel();
					timerTask = null;
				}
				
				videoItemProgress.setProgress(0);
				TransportState state =
						MediaActivity.rendererController
								.getRendererState();

				System.out.println("state: " + state
						+ " isImageToTVAnimationEnded  :"
						+ ismediaItemToTVAnimationEnded
						+ " onTVPosition  :" + onTVPosition
						+ "  onTVItem  : " + onTVItem);

				if (TransportState.PLAYING.equals(state)
						&& ismediaItemToTVAnimationEnded) 
				{
					setPreviewVisible(true);
					if (tvCommunicator != null) 
					{
						exitDLNA();
					}
					if (onTVItem != null) 
					{
						if(getMediaType(selectedMediaItemPath) == null ){
							showAlertDialog(R.string.not_suppport_dlna_format_title,
									R.string.not_suppport_dlna_format);
						}
						
						if (MediaType.VIDEO == getMediaType(selectedMediaItemPath))
							showVideoLayout(false);

						preview.setImageBitmap(getSelectedItemBitmap(onTVItem.getLocalPath()));
					}
					System.out.println("ONTV POSITION : "+onTVPosition);
					if (onTVPosition != -1 && onTVItem != null)
					{
						galleryPosition = onTVPosition;
						preview.startAnimation(slideImageDownAnim);
						downAnimImage.startAnimation(downAnim);
					}

					gallery.setSelection(galleryPosition);
					onTVItem = null;
					ismediaItemToTVAnimationEnded = false;
				}

				selectedItem = galleryMediaItems.get(galleryPosition);

			}

			
		}

		return true;
	}
	
	/**
	 * Configures the selected device and registers this fragment only once per subscription. It
	 * returns false when no device is selected and no earlier subscription exists.
	 */
	public boolean onConnected(){
		if (MediaActivity.selectedDevice != null && subscriptionOK == false) {
			
			MediaActivity.rendererController
					.configureSelectedRenderer(MediaActivity.selectedDevice);
			MediaActivity.rendererController.setEventListener(this);
			MediaActivity.rendererController.setStatusListener(this);
			subscriptionOK = true;
		}
		return subscriptionOK;
		
	}
	
	/**
	 * Sends the TV's exit key; any failure is ignored.
	 */
	public void exitDLNA(){
		
		new RemoteCommand("BUTTON_EXIT") {
			@Override
			public void onFailure(BaseCommand.StatusCode errorCode) {
				
			
			}
		}.sendToTV();
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Toggles the thumbnail strip and sets whether the progress row is pinned to the bottom: a
	 * rule value of 1 pins it while the strip is hidden, and 0 releases it. isShown is true only
	 * when the gallery and all its ancestors are visible.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!beginningAnimationFinished)
			return false;

		System.out.println("onSingleTapUp");

		if (gallery.isShown())
		{
			galleryItemLayout.setVisibility(View.GONE);
			((RelativeLayout.LayoutParams)videoItemProgressLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
		}
		else
		{
			galleryItemLayout.setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams)videoItemProgressLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
		}
			
		
		return false;
	}


	/**
	 * Device list changes are not handled by this screen.
	 */
	@Override
	public void deviceAdded(VSDevice arg0) {
		
	}

	@Override
	public void deviceRemoved(VSDevice arg0) {
		
	}

	@Override
	public void muteActionPerformed() {
		
	}

	/**
	 * Seek failures are handled in actionFailed, and a successful seek needs no extra work here
	 * because the timer resumes after its wait ticks.
	 */
	@Override
	public void seekActionPerformed() {
		
	}


}
