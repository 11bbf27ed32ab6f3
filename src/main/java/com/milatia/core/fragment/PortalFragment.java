/*
 * Shows a grid of portal applications for the connected TV and sends the chosen application's URL
 * to the TV's browser. onCreate inflates the layout once and starts PortalAppDownloaderTask, which
 * fetches the list off the UI thread; its onPostExecute removes disabled and hidden apps, reorders
 * the rest by positions saved in SharedPreferences, and fills the DraggableGridView. Dragging an
 * item rewrites the saved positions, while tapping one sends remote commands and a
 * SetBrowserURLCommand, then branches on codes contained in the TV's reply. The shared
 * loadFinished flag stops the dimming overlay and the search panel from being dismissed or opened
 * while a load or browser command is pending. searchView is used without a null check by
 * onPreExecute, the overlay touch listener and onCreateView, so setSearchView has to have supplied
 * it first.
 */
package com.milatia.core.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.milatia.core.listener.SearchItemClickListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.DraggableGridView;
import com.milatia.core.ui.LongClickRepeatPeriod;
import com.milatia.core.ui.OnRearrangeListener;
import com.milatia.core.ui.PortalSearchController;
import com.welderia.parser.VSApplication;
import com.welderia.parser.VSPortalParser;
import com.welderia.parser.VSPortalVideoObject;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.SetBrowserURLCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PortalFragment extends BaseFragment implements SearchItemClickListener{

	private final String TAG = getClass().getSimpleName();
	private RelativeLayout portalFragmentRelativeLayout;
	private VSPortalParser parser;
	/**
	 * Holds the apps in grid order, so list indices match grid positions for the click and
	 * rearrange listeners. The download task replaces the whole list, and onPostExecute reassigns
	 * it.
	 */
	private ArrayList<VSApplication> applications;	
	
	private DraggableGridView portalGridView;	
	private LinearLayout portalAlphaLinearLayout;
	private ProgressBar portalProgressBar;
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;	
	private SearchView searchView;
	private InputMethodManager imm;
	public PortalSearchController portalSearchController;
	
	private RelativeLayout portalSearhView;
	/**
	 * Static, so it keeps the last URL sent to the TV; portalStatusHandle resends this value after
	 * its delay.
	 */
	public static String recentUrl;

	public PortalAppDownloaderTask portalAppLoaderTask;
	
	LongClickRepeatPeriod longClickRepeatPeriod = LongClickRepeatPeriod.getInstance();	
	/**
	 * True while no app load or browser command is pending; the overlay, the search panel and
	 * onCreateView all check it.
	 */
	private boolean loadFinished = true;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("PortalFragment onCreate") ;
		
		// The preferences file is named after the TV's MAC address, so each TV keeps its own
		// arrangement; keys are app ids as strings and values are grid positions.
		pref = getActivity().getSharedPreferences(tvCommunicator.getTV().getMacAddress(), 0);
		editor = pref.edit();		
		
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Inflated here with no parent, once per fragment instance, and returned by each
		// onCreateView call, so the views and their listeners survive view recreation.
		portalFragmentRelativeLayout = (RelativeLayout) (LayoutInflater.from(activity).inflate(R.layout.fragment_portal, null));
		
		portalProgressBar = (ProgressBar)portalFragmentRelativeLayout.findViewById(R.id.portalProgressBar);
		
		portalSearhView = (RelativeLayout)portalFragmentRelativeLayout.findViewById(R.id.searchView);
		portalSearchController = new PortalSearchController(getActivity(), portalSearhView, PortalFragment.this);
		
		portalAlphaLinearLayout = (LinearLayout)portalFragmentRelativeLayout.findViewById(R.id.portalAlphaLinearLayout);
		// Alpha 178 of 255 gives a black overlay at roughly 70% opacity over the grid.
		portalAlphaLinearLayout.setBackgroundColor(Color.argb(178, 0, 0, 0));
		
		// The overlay consumes every touch, so the grid underneath is blocked while it is visible;
		// taps dismiss the search and keyboard only once loadFinished is true.
		portalAlphaLinearLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(loadFinished){
					portalSearchController.closeSearchView();	
					portalAlphaLinearLayout.setVisibility(View.INVISIBLE);
					hideKeyboard();
					searchView.clearFocus();
				}
				
				return true;
			}
		});	
		
		// Consumes touches on the search panel so they never reach the overlay behind it, which
		// would close the search.
		portalSearhView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				return true;
			}
		});	
		
		portalGridView = (DraggableGridView) portalFragmentRelativeLayout.findViewById(R.id.portalgrid);
		
		parser =  new VSPortalParser();
		applications = new ArrayList<VSApplication>();
		portalAppLoaderTask = new PortalAppDownloaderTask(tvCommunicator.getTV().getMacAddress());	
		
		// The thread pool executor lets this download run alongside other AsyncTasks instead of
		// queuing behind them on the default serial executor.
		portalAppLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		setListeners();			
		
		// Keeps images in memory and decodes them at most 300 by 150 pixels for the memory cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(false)
        .cacheInMemory(true)
        .build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
		.memoryCacheExtraOptions(300, 150)
		.defaultDisplayImageOptions(options) 
        .build();
		
		// The ImageLoader singleton takes its configuration only at init, so an earlier instance
		// is destroyed to let this configuration apply.
		if(ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Interrupts any running load and starts a fresh task; unlike onCreate and onResume, this one
	 * runs on AsyncTask's default executor.
	 */
	public void onRefreshButtonClicked() {
		portalAppLoaderTask.cancel(true);
		portalAppLoaderTask = new PortalAppDownloaderTask(tvCommunicator.getTV().getMacAddress());
		portalAppLoaderTask.execute(); 
    }
	
	
	private void setListeners() {
		
		portalGridView.setOnRearrangeListener(new OnRearrangeListener() {
			
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				
				// Remove then insert moves one item: [A,B,C,D] with oldIndex 0 and newIndex 2
				// gives [B,C,A,D]. Every position is then rewritten to preferences.
				VSApplication appLabel = applications.remove(oldIndex);
				applications.add(newIndex, appLabel);				
				saveArrangedAppInSharedPref(applications);
			}
		});
		
		portalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Offline or demo mode shows a toast and returns before the overlay appears, so
				// loadFinished stays true.
				if(!tvCommunicator.getTV().isOnline() || tvCommunicator.getTV().isInDemoMode()){
					Toast.makeText(getActivity(),getString(R.string.message_wifiError),Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				// Cleared before the overlay is shown, so overlay taps cannot dismiss it while the
				// browser command is pending.
				loadFinished = false;
				
				portalAlphaLinearLayout.setVisibility(View.VISIBLE);
				portalProgressBar.setVisibility(View.VISIBLE);
				
				recentUrl = applications.get(position).getUrl();
				Log.d(TAG, "recentUrl:" + recentUrl);
				
				// If the TV browser is already open, HOME is sent first and the URL waits 2000 ms;
				// otherwise the delay of 0 posts the URL send on the next loop pass.
				int delay = 0;
				if(tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN){
					RemoteCommand command = new RemoteCommand("BUTTON_HOME") {
						
						@Override
						public void onFailure(BaseCommand.StatusCode argCode) {}
					};
					command.sendToTV();
					delay = 2000;
				}			

				// The click listener runs on the UI thread, so this Handler and its runnable use
				// the main looper.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						SetBrowserURLCommand browserURLCommand = new SetBrowserURLCommand(recentUrl) {
							
							@Override
							public void onResponseReady(String result) {
								// The overlay is cleared and loadFinished reset before the reply
								// is inspected, so every branch starts with the grid usable again.
								removeBlackView();
								
								loadFinished = true;
								
								// A null reply, or one containing none of the listed codes, shows
								// the failure toast. Codes are tested in this order with contains,
								// so a reply holding several codes takes the first matching
								// branch.
								if(result == null)
									handleFailure();
								
								else if(result.contains("9876543")){		
									// portalStatusHandle sends EXIT now and resends recentUrl 8000
									// ms later.
									portalStatusHandle("BUTTON_EXIT", 8000);
								}
								
								else if(result.contains("9876545")){
									// EXIT is sent immediately, OK one second later, and recentUrl
									// is resent 8 seconds after that, 9 seconds after the reply in
									// total.
									RemoteCommand command = new RemoteCommand("BUTTON_EXIT") {
										
										@Override
										public void onFailure(BaseCommand.StatusCode argCode) {}
										
									};command.sendToTV();
									
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											portalStatusHandle("BUTTON_OK", 8000);
										}
									}, 1000);
									
								}
									
								else if(result.contains("9876544"))
									portalStatusHandle("BUTTON_MENU", 8000);
								
								else if(result.contains("9876542"))
									portalStatusHandle("BUTTON_HOME", 8000);
								
								else if(result.contains("9876549") || result.contains("1876542") || result.contains("1876549")){
									// Treated as success: the overlay and spinner are hidden again
									// after one second, unless the search panel is open.
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if(!portalSearchController.isSearchViewOpen())
												portalAlphaLinearLayout.setVisibility(View.INVISIBLE);
											portalProgressBar.setVisibility(View.INVISIBLE);
										}
									},1000);
								}
								
								else
									handleFailure();							

								
							}
							
							@Override
							public void onFailure(BaseCommand.StatusCode argCode) {
								
								// loadFinished is reset before handleFailure hides the overlay and
								// shows the toast.
								loadFinished = true;
								handleFailure();
							}
						};browserURLCommand.sendToTV();
					}
				},delay);						
			}
		});	
	}	
	
	
	
	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		System.out.println("PortalFragment onCreateView") ;
		
		
		// Dims the system bars every time the view is created.
		activity.getWindow().getDecorView().setSystemUiVisibility(
		        View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		// onPostExecute checks currFragment to decide whether the search box may reappear once
		// loading ends.
		currFragment = this;
		currMainTabFragment = this;
		
		// Shows the search box only when no load is pending and the config enables search;
		// otherwise onPostExecute shows it when loading finishes.
		if(loadFinished && CoreMainActivity.portalConfig != null)
			if(CoreMainActivity.portalConfig.isPortalSearchEnable()){
				searchView.setVisibility(View.VISIBLE);
			}
			
		
		return portalFragmentRelativeLayout;
	}
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		
		if(searchView != null){
			// Passing false clears the query without submitting it, so onQueryTextSubmit does not
			// fire.
			searchView.setQuery("", false);
			hideKeyboard();
		}
	}
	
	/**
	 * This method saves the new position of application to the shared preference
	 * whenever application apps position is changed.
	 */
	private void saveArrangedAppInSharedPref(ArrayList<VSApplication> tempApps) {
		// Clearing first drops keys for apps no longer listed; each current app then stores its
		// index, so [id 7, id 3] writes "7"→0 and "3"→1. commit writes synchronously.
		editor.clear();
		for (int i=0; i < applications.size(); i++) {
			String key = Integer.toString(applications.get(i).getId());
			editor.putInt(key, i);
		}
		editor.commit();
	}
	
	/**
	 * This method filters out disabled applications
	 * 
	 */
	private void filterOutDisabledApplications() {		
		// Disabled apps are collected first and removed afterwards, because removing inside the
		// for-each would throw ConcurrentModificationException.
		TV tv = VSSuperTVCommunicator.getInstance().getTV();
		ArrayList<VSApplication> disabledApps = new ArrayList<VSApplication>();
		for(VSApplication app : applications) {
			if(!tv.isAppEnabledGeneric(app.getName())){
				disabledApps.add(app);
				Log.d(TAG, "Disabled " + app.getName());
			}	
		}
		
		for(VSApplication app : disabledApps)
			applications.remove(app);

		
		VSApplication toRemove = null;
		// When OpenBrowser is not enabled, only the first entry whose URL equals the fixed
		// browser-opening URL is removed.
		boolean appEnabled = tvCommunicator.getTV().isAppEnabled("OpenBrowser");
		for(VSApplication apps:applications){
			if(!appEnabled && apps.getUrl().equals("browser://open?http://www.google.com")){
				toRemove = apps;
				break;
			}
		}
		
		if (toRemove != null) {
			applications.remove(toRemove); 
		}
	}
	
	public void onStop() {
		System.out.println("PortalFragment onStop") ;
		super.onStop();
	}
	

	@Override
	public void onPause() {
		// Stops an unfinished load when the fragment pauses; onResume restarts it.
		if (portalAppLoaderTask.getStatus() != AsyncTask.Status.FINISHED)
			portalAppLoaderTask.cancel(true);		
		super.onPause();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("PortalFragment onResume") ;
		// isCancelled is true only after cancel, so a load that finished normally is not repeated
		// on every resume.
		if (portalAppLoaderTask.isCancelled()) {
			portalAppLoaderTask = new PortalAppDownloaderTask(tvCommunicator.getTV().getMacAddress());
			portalAppLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("PortalFragment onActivityCreated") ;
	}
	
	public boolean isLoadFinished(){
		return loadFinished;
	}
	
	class PortalAppDownloaderTask extends AsyncTask<Void, Void, Void>{
		
		private String macAdress;
		
		public PortalAppDownloaderTask(String macAdress) {
			this.macAdress = macAdress;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground: it dims the grid, shows the spinner and
			// hides the search box until loading ends.
			portalAlphaLinearLayout.setVisibility(View.VISIBLE);
			portalProgressBar.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Set on the worker thread so overlay taps are ignored during the load.
			loadFinished = false;
			applications.clear();
			
			//getUrlFromTV
			Log.d(TAG, "GetPortalUrlCommand") ;
			// The TV's portal URL is tried first; when it is null, or yields a null or empty list,
			// the apps are fetched by MAC address instead.
			String url = VSSuperTVCommunicator.getInstance().getTV().getPortalUrl();
			Log.d(TAG, "GetPortalUrlCommand url: " + url) ;
			if(url != null){
				applications =  (ArrayList<VSApplication>) parser.getApplicationsFromUrl(url);
				if(applications == null || applications.isEmpty()) {
					applications =  (ArrayList<VSApplication>) parser.getApplications(macAdress);
				}
			}else {
				applications =  (ArrayList<VSApplication>) parser.getApplications(macAdress);
			}
			
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			// Order matters: disabled apps are filtered, then hidden apps are removed and the
			// saved order applied, and only then are grid boxes built, so grid positions equal
			// list indices.
			filterOutDisabledApplications();
			applications = organizePortalApplication(applications);
			portalGridView.createApplicationBoxes(applications,getActivity());
			portalProgressBar.setVisibility(View.INVISIBLE);
			portalAlphaLinearLayout.setVisibility(View.INVISIBLE);
			loadFinished = true;
			
			// Search reappears only if the portal is still the current fragment when loading ends.
			if(currFragment instanceof PortalFragment)
				if(CoreMainActivity.portalConfig.isPortalSearchEnable()){
					searchView.setVisibility(View.VISIBLE);
				}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends the given button, then resends recentUrl after delay ms. The browser reply is ignored;
	 * only a failed send shows the failure toast.
	 */
	public void portalStatusHandle(String remoteName, int delay) {
		
		Log.d(TAG, "portalStatusHandle") ;
		RemoteCommand command = new RemoteCommand(remoteName){
			@Override
			public void onFailure(BaseCommand.StatusCode code) {}
		};command.sendToTV();

		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				SetBrowserURLCommand browserURLCommand = new SetBrowserURLCommand(recentUrl) {
					
					@Override
					public void onResponseReady(String result) {}
					
					@Override
					public void onFailure(BaseCommand.StatusCode argCode) {
						handleFailure();
					}
				};
				
				browserURLCommand.sendToTV();
			}
			
		}, delay);
	}
	
	/**
	 * May be called from command callbacks, so both the overlay removal and the toast are posted
	 * to the UI thread; nothing happens once the fragment is detached.
	 */
	public void handleFailure() {	
		
		Log.d(TAG, "handleFailure") ;
		removeBlackView();

		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(getActivity(),getString(R.string.portal_not_set_url),Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void removeBlackView() {
		
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					
					// The overlay stays visible while the search panel is open, because it backs
					// the panel; the spinner is always hidden.
					if(!portalSearchController.isSearchViewOpen())
						if(portalAlphaLinearLayout != null)
							portalAlphaLinearLayout.setVisibility(View.INVISIBLE);
					portalProgressBar.setVisibility(View.INVISIBLE);
					
				}
			});
		}
	}
	
	
	/**
	 * Attaches the submit and focus listeners to the search box supplied by the host.
	 */
	public void setSearchView(SearchView searchView) {
		this.searchView = searchView;
		this.searchView.setOnQueryTextListener(onQueryTextListener);
		this.searchView.setOnQueryTextFocusChangeListener(onFocuschangedListener);
	}
	
	
	private View.OnFocusChangeListener onFocuschangedListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			System.out.println("on focuss : " + hasFocus);
			
			// Focus reopens the results panel only if a search was already made; the 100 ms post
			// defers the open until after the focus change is handled.
			if(hasFocus){
				if(portalSearchController != null)
					if(portalSearchController.isSearched())
						portalFragmentRelativeLayout.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								openSearchView();								
							}
						}, 100);
			}
			
		}
		
	};
	
	private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Submit runs the search, hides the keyboard and opens the panel; returning false
			// leaves SearchView's default submit handling in place.
			if(portalSearchController != null){
				portalSearchController.searchOnPortal(query);
				hideKeyboard();
				openSearchView();
			}
				
			return false;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}
	};
	
	/**
	 * Opens only when no load is pending, no animation is running and the panel is closed; the
	 * overlay is shown before the panel opens.
	 */
	public void openSearchView() {
		if(isLoadFinished()){
			if(portalSearchController != null)
				if(!portalSearchController.isAnimating) {
					if(!portalSearchController.isSearchViewOpen()){
						portalAlphaLinearLayout.setVisibility(View.VISIBLE);
						portalSearchController.openSearchView();
					}
				}
		}
	}
	
	/**
	 * Mirrors openSearchView: closes only when idle, not animating and currently open.
	 */
	public void closeSearchView() {
		if(isLoadFinished()){
			if(portalSearchController != null)
				if(!portalSearchController.isAnimating) {
					if(portalSearchController.isSearchViewOpen()){
						portalAlphaLinearLayout.setVisibility(View.INVISIBLE);
						portalSearchController.closeSearchView();
					}
				}
		}
	}

	public void hideKeyboard() {
		// Uses the search panel's window token, which is shared by the whole window.
		imm.hideSoftInputFromWindow(portalSearhView.getWindowToken(), 0);
	}
	
	
	/**
	 * Linear scan by id; returns null if the list is null or no app has that id.
	 */
	public VSApplication getAppFromID(int id) {
		if(applications != null)
			for(VSApplication app:applications)
				if(app.getId() == id)
					return app;
		return null;
	}
	
	/**
	 * This method is used to organize the position(order) of portal apps 
	 *  in apps grid view according to , what is saved by user   
	 */
	 private ArrayList<VSApplication> organizePortalApplication(ArrayList<VSApplication> allPortalApps) {

		 //Remove apps which are unchecked in other setting
		 appUnchekedInOtherSetting(allPortalApps);
		 
		 // get the saved preference k,v 
		 HashMap<String, ?> allPrefs = (HashMap<String, ?>) pref.getAll();

		 // With no saved positions, the incoming order is kept unchanged.
		 if(allPrefs.size() > 0 )					                  {

			 //create a temporary list of placeholder apps (id -1), one per saved preference
			 ArrayList<VSApplication> tempAllPortalApps = new ArrayList<VSApplication>();
			 // One placeholder per saved key lets saved apps be set into their slots. For prefs
			 // {"5":0,"9":1,"2":2} and apps [2,5,8]: placement gives [5,-1,2], unsaved 8 is
			 // appended, making [5,-1,2,8], and dropping placeholders gives [5,2,8].
			 for (int n=0; n<(allPrefs.size()); n++) {
				 VSApplication item = new VSApplication();
				 item.setId(-1);
				 tempAllPortalApps.add(item);
			 }

			 //iterate over all preference k,v
			 for (String key: allPrefs.keySet()) {
				 //from each k,v of sharedPref. take hierarchical position value
				 int hierarchicalPosition = (Integer) allPrefs.get(key);

				 //iterate over all applications
				 // and check if id of allPortalApps is equal to taken id(from shared pref)
				 for (int i=0; i<allPortalApps.size(); i++) {
					 VSApplication tempApp = allPortalApps.get(i);
					 // Keys are app ids stored as strings. Positions written by
					 // saveArrangedAppInSharedPref run from 0 to count minus 1, matching the
					 // placeholder list's size.
					 if (tempApp.getId() == Integer.parseInt(key)) {
						 // if found..delete that entry from "allPortalApps" list and putting that app
						 //in that hierarchical position
						 tempAllPortalApps.set(hierarchicalPosition,tempApp);
						 // Removing a placed app leaves only unsaved apps in allPortalApps for the
						 // append step below.
						 allPortalApps.remove(i);
						 break;
					 }
				 }
			 }

			 //check if there are apps left in main apps list if yes add them to tempAllPortalApps
			 if(allPortalApps.size() > 0 )
				 for (int i=0; i<allPortalApps.size(); i++) {
					 tempAllPortalApps.add(allPortalApps.get(i));
				 }

			 for (int i=0; i<tempAllPortalApps.size(); i++) {
				 VSApplication item = tempAllPortalApps.get(i);
				 if (item.getId() == -1) {
					 // Decrementing i re-examines the element that shifted into slot i after the
					 // removal.
					 tempAllPortalApps.remove(i--);
				 }
			 }			 
			 return tempAllPortalApps;
		 }else
			 return allPortalApps;
	 }
	 
	 private void appUnchekedInOtherSetting(ArrayList<VSApplication> allPortalApps){
		 // Maps app names to a visibility flag; an entry set to false hides any app whose name
		 // matches it, ignoring case.
		 HashMap<String, Boolean> portalAppMap = tvCommunicator.getTV().getPortalAppMap();
		 for(int i = 0;i < allPortalApps.size(); i++){
			 VSApplication app = allPortalApps.get(i);
			 for(Map.Entry<String, Boolean> tempPortalAppMap : portalAppMap.entrySet()){
					String portalAppName = tempPortalAppMap.getKey();
					boolean visible = tempPortalAppMap.getValue();
					if(app.getName().equalsIgnoreCase(portalAppName) && !visible){
						// Decrementing i compensates for the shift after the removal, so the next
						// app is not skipped.
						allPortalApps.remove(i--);
						System.out.println("app name : " + app.getName() + "" + " map name :  " + portalAppName);
					}
			 } 
		 }
	 }
	 
	@Override
	public void onSearchedItemClicked(VSPortalVideoObject videoObject) {
		
		// A tap on a search result is ignored when the TV has no IP address.
		if(tvCommunicator.getTV().getIpAddress() == null)
			return;
		
		recentUrl = videoObject.getVideoUrl();
		
		// If the TV browser is open, EXIT is sent and the URL follows after 2000 ms; otherwise the
		// URL is sent at once. No overlay is shown for search results.
		if(tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN)
			portalStatusHandle("BUTTON_EXIT", 2000);
		else
			new SetBrowserURLCommand(recentUrl) {
				
				@Override
				public void onResponseReady(String result) {}
				
				@Override
				public void onFailure(BaseCommand.StatusCode argCode) {
					handleFailure();
				}
			}.sendToTV();
	}
}
