/*
 * Loads the TV's recordings and reminders and shows them in two lists, letting the user delete an
 * item by clicking it. The layout is inflated once in onCreate and handed back from every
 * onCreateView. onActivityCreated finds the two lists and starts showRecordings, which asks the TV
 * for recordings and then for reminders, and builds both adapters once the second answer arrives.
 * A dimmed overlay with a progress bar covers the content while loadFinished is false. On phone
 * layouts, tapping a title expands or collapses its list and moves the reminders title with
 * RelativeLayout rules.
 */
package com.milatia.core.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.AlertUtil;
import com.milatia.core.ui.DateUtil;
import com.milatia.core.ui.RecordingListAdapter;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.DeleteRecordCommand;
import com.welderia.supertvcommunicator.DeleteReminderCommand;
import com.welderia.supertvcommunicator.GetRecordListCommand;
import com.welderia.supertvcommunicator.GetReminderListCommand;
import com.welderia.supertvcommunicator.VSRecordFromTV;
import com.welderia.supertvcommunicator.VSReminderFromTV;
import com.welderia.supertvcommunicator.VSTimedObject;

import java.util.ArrayList;
import java.util.Date;

public class RecordingsFragment extends BaseFragment {

    /**
     * Adapter-backing lists typed as VSTimedObject so one adapter class serves both kinds; rebuilt
     * on every load and shrunk in place by the delete listeners.
     */
    ArrayList<VSTimedObject> recordListforAdapter;
	ArrayList<VSTimedObject> reminderListforAdapter;
	/**
	 * Raw TV responses from the last load; either may be null when the TV sent no usable list.
	 */
	private ArrayList<VSRecordFromTV> recordingList;
	private ArrayList<VSReminderFromTV> reminderList;

	private ListView recordingListView;
	private ListView reminderListView;
	
	private RecordingListAdapter recordingListAdapter;
	private RecordingListAdapter reminderListAdapter;
	
	private TextView recordingsTitleTextView;
	private TextView remindersTitleTextView;
	
    private View noRecordingsView;
	private View noTimersView;
	
	private RelativeLayout recordingsRelativeLayout;
	private LinearLayout recordingsAlphaLinearLayout;
	private ProgressBar recordingsProgressBar;
	
	/**
	 * Time text of the last successful load, pushed to the activity on each onCreateView; empty
	 * until the first load completes.
	 */
	private String recordingsLastUpdated = "";

	/**
	 * True while no load is in flight: showRecordings clears it before sending, and every success
	 * or failure callback sets it back.
	 */
	private boolean loadFinished = true;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		System.out.println("RecordingsFragment onCreate");

		// A reused instance keeps its already inflated layout, so a second onCreate must not
		// inflate it again; the views found below would otherwise be replaced.
		if (recordingsRelativeLayout != null) {
            return;
		}
		
		// Inflated without a parent so the same view can be returned from onCreateView each time.
		recordingsRelativeLayout = (RelativeLayout) ((LayoutInflater)activity.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE)).inflate(
        		R.layout.fragment_recordings, null);
		
        recordingsAlphaLinearLayout = (LinearLayout) recordingsRelativeLayout.findViewById(
                R.id.recordingsAlphaView);
        // Alpha 178 of 255, about 70% opaque black.
        recordingsAlphaLinearLayout.setBackgroundColor(Color.argb(178, 0, 0, 0));

        // Swallow touches so the content below the overlay can't be used while loading
        recordingsAlphaLinearLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		recordingsProgressBar = (ProgressBar) recordingsRelativeLayout.
				findViewById(R.id.recordingsProgressBar);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("RecordingsFragment onCreateView");

		// Low-profile mode dims the system bars while this tab is shown.
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Restores the previous load time, or an empty string before any load has finished.
        activity.handleLastUpdated(recordingsLastUpdated);

		currFragment = this;
		currMainTabFragment = this;

        // The retained layout is returned rather than inflating through the given inflater, so
        // list state survives view recreation.
        View rootView = recordingsRelativeLayout;
        
    	// Only the phone layout wires clickable titles and empty-state views; on other layouts
    	// those fields stay null, which the null checks in the listeners and the early return in
    	// checkRecordingsAndTimers rely on.
    	if (CoreMainActivity.isPhoneLayout) {
            recordingsTitleTextView = (TextView)
            		rootView.findViewById(R.id.recordingsTimer);
            recordingsTitleTextView.setOnClickListener(recordingsOnClickListener);
            
            remindersTitleTextView = (TextView)
            		rootView.findViewById(R.id.timerTitle);
            remindersTitleTextView.setOnClickListener(timersOnClickListener);

            noRecordingsView = (View) rootView.findViewById(R.id.noRecordingsView);
		    noTimersView = (View) rootView.findViewById(R.id.noTimersView);
        } else {
        	TextView timersTitleTextView = (TextView)
            		rootView.findViewById(R.id.timerTitle);
        	// Size scales with screen height in pixels, e.g. a 1080 px screen gives 1080/40 = 27
        	// px (integer division).
        	timersTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT/40);
        }

        return rootView;
    } 
    
    @Override
    public void onActivityCreated(Bundle arg0) {
    	super.onActivityCreated(arg0);
    	System.out.println("RecordingsFragment onActivityCreated");

    	recordingListView = (ListView) getView().findViewById(R.id.recordinglist);
    	reminderListView = (ListView) getView().findViewById(R.id.timerlist);
    	
    	if (CoreMainActivity.isPhoneLayout) {
    		View headerView = 
    		        ((LayoutInflater)activity.getSystemService(
    		                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_recordings_list_header, null);
    		// Header height is 50 pixels, filling the list's width.
    		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
    		// Because the layout is retained, this method can run again on the same lists; the
    		// count check keeps each list to a single header.
    		if (recordingListView.getHeaderViewsCount() == 0) {
    			recordingListView.addHeaderView(headerView);  
    		}
    		if (reminderListView.getHeaderViewsCount() == 0) {
    			// A second inflation is needed because one view instance can be attached to only
    			// one list.
    			reminderListView.addHeaderView(((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_recordings_list_header, null));
    		}
    		
    		// Runs timersOnClickListener as if tapped, so the same toggle logic sets the starting
    		// expanded or collapsed state.
    		remindersTitleTextView.performClick();
    	}

    	showRecordings();
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("RecordingsFragment onResume");
    } 
       
    @Override
    public void onDestroyView() {
    	super.onDestroyView();

    	// Clears only the activity's display; recordingsLastUpdated is kept and shown again by the
    	// next onCreateView.
    	activity.handleLastUpdated("");
    }
    
    /**
     * Returns early without a TV address or before onActivityCreated has found the lists. The
     * reminder request is sent only from inside the record callback, so both lists are known when
     * the adapters are built.
     */
    public void showRecordings() {
    	if (tvCommunicator.getTV().getIpAddress() == null) {
    		return;
    	}
    	
    	if (reminderListView == null){
    		return;
    	}
    	
		showProgressBar();

		loadFinished = false;
		
    	new GetRecordListCommand() {

			@Override
			public void onResponseReady(ArrayList<VSRecordFromTV> response) {
				recordingList = response;
				
				new GetReminderListCommand() {

					@Override
					public void onResponseReady(ArrayList<VSReminderFromTV> response) {
						reminderList = response;
						
						// A null list raises the connection alert only if the TV reports itself
						// online, and loading still finishes with that list treated as empty.
						if (recordingList == null || reminderList == null) {
							if (tvCommunicator.getTV().isOnline()) {
								AlertUtil.showAlertDialog(activity, R.string.tvcommunicator_connectionerror_title, 
		    						R.string.message_wifiError, false);	
							}
						}
						
						// Populate the recording list
						recordListforAdapter = new ArrayList<VSTimedObject>();
						// A null response leaves an empty list, so the adapter never receives
						// null.
						if (recordingList != null)
							recordListforAdapter.addAll(recordingList);
						// Populate the timers list
						reminderListforAdapter = new ArrayList<VSTimedObject>();
						if (reminderList != null)
							reminderListforAdapter.addAll(reminderList);
						
						// Initialize recording and timer adapters.
						recordingListAdapter = new RecordingListAdapter(activity, recordListforAdapter, recordClickListener);
						reminderListAdapter = new RecordingListAdapter(activity, reminderListforAdapter, remindClickListener);
						reminderListView.setAdapter(reminderListAdapter);
						recordingListView.setAdapter(recordingListAdapter);
						
						recordingListAdapter.notifyDataSetChanged();
						hideProgressBar();
						loadFinished = true;
						
						// The load time is stamped only on this success path; failures keep the
						// previous text.
						updateAndShowLastUpdated();

						checkRecordingsAndTimers();
					}

					@Override
					public void onFailure(BaseCommand.StatusCode status) {	
						hideProgressBar();
						loadFinished = true;
					}
					
				}.sendToTV();
			}

			@Override
			public void onFailure(BaseCommand.StatusCode status) {	
				hideProgressBar();
				loadFinished = true;
				// Same online check as above, so no alert is raised when the TV is known to be
				// offline.
				if (tvCommunicator.getTV().isOnline()) {
					AlertUtil.showAlertDialog(activity, R.string.tvcommunicator_connectionerror_title, 
						R.string.message_wifiError, false);
				}
			}
    		
    	}.sendToTV();
    }
    
	/**
	 * Both views come from onCreate; the null check covers calls made before it has run.
	 */
	public void showProgressBar() {
		if (recordingsAlphaLinearLayout != null && recordingsProgressBar != null) {
			recordingsAlphaLinearLayout.setVisibility(View.VISIBLE);			
        	recordingsProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressBar() {
		if (recordingsAlphaLinearLayout != null && recordingsProgressBar != null) {	
        	recordingsProgressBar.setVisibility(View.INVISIBLE);
        	recordingsAlphaLinearLayout.setVisibility(View.INVISIBLE); 
		}
	}

	/**
	 * Reads the item from the clicked view's tag and asks the TV to delete it by id. The local
	 * list changes only after the TV answers true; a false answer or a failure leaves the list
	 * untouched.
	 */
	private OnClickListener remindClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final VSTimedObject item = (VSTimedObject)v.getTag();
            System.out.println("clicked item : " + item.getStartDateTime().toString());
            DeleteReminderCommand deleteReminderCommand = new DeleteReminderCommand(item.getId()) {
				@Override
                public void onResponseReady(boolean response) {
					if (response) {
						// Scans the whole list for the item's id, removes the match, then gives
						// the list to the adapter and redraws.
						for (int i=0; i<reminderListforAdapter.size(); i++) {
							if (reminderListforAdapter.get(i).getId() == item.getId()) {
								reminderListforAdapter.remove(i);
								reminderListAdapter.setItems(reminderListforAdapter);
								reminderListAdapter.notifyDataSetChanged();
							}
						}
					}
                }

				@Override
                public void onFailure(BaseCommand.StatusCode status) {
                }
            };
            deleteReminderCommand.sendToTV();
        }
   	};
   	
    /**
     * Recording twin of remindClickListener: deletes on the TV by id and removes the local row
     * only when the TV confirms.
     */
    private OnClickListener recordClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final VSTimedObject item = (VSTimedObject)v.getTag();
            System.out.println("clicked item : " + item.getStartDateTime().toString());
            DeleteRecordCommand deleteRecordCommand = new DeleteRecordCommand(item.getId()) {
				@Override
                public void onResponseReady(boolean response) {
					if (response) {
						for (int i=0; i<recordListforAdapter.size(); i++) {
							
							if (recordListforAdapter.get(i).getId() == item.getId()) {
								recordListforAdapter.remove(i);
								recordingListAdapter.setItems(recordListforAdapter);
								recordingListAdapter.notifyDataSetChanged();
							}
						}
					}
                }

				@Override
                public void onFailure(BaseCommand.StatusCode status) {
                }
            };
            deleteRecordCommand.sendToTV();
        }
    };

	public boolean isLoadFinished() {
		return loadFinished;
	}
	
	/**
	 * On phones the time is always pushed to the activity; on other layouts only while visible, so
	 * a hidden tab does not overwrite another tab's text.
	 */
	private void updateAndShowLastUpdated() {
		recordingsLastUpdated = DateUtil.getLastUpdated(new Date()); 
		if (CoreMainActivity.isPhoneLayout) {
			activity.handleLastUpdated(recordingsLastUpdated);
		}
		else if (isVisible()) {
			activity.handleLastUpdated(recordingsLastUpdated);
		}
    }
 
    /**
     * Collapses the reminders list if open, then toggles the recordings list. Opening pins the
     * reminders title to the parent bottom with recordings above it, and shows the empty view when
     * there is no adapter or it has no rows. Closing puts the reminders title back under the
     * recordings list.
     */
    private OnClickListener recordingsOnClickListener = new OnClickListener() {
    	
        @Override
        public void onClick(View v) {
            
        	// Any exception is printed and swallowed, so a bad tap leaves the views as they were
        	// at that point.
        	try {    		
            	if (reminderListView.getVisibility() == View.VISIBLE) {
    				reminderListView.setVisibility(View.GONE);
    				if (noTimersView != null) {
    					noTimersView.setVisibility(View.GONE);
    				}
    				remindersTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_down, 0);
    			}
            	
        		if (recordingListView.getVisibility() == View.VISIBLE) {
        			if (noRecordingsView != null) {
        				noRecordingsView.setVisibility(View.GONE);
        			}

        			recordingsTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_down, 0);
        			recordingListView.setVisibility(View.GONE);
        			
        			moveTitleToTop(remindersTitleTextView);
        		}
        		else {
        			recordingListView.setVisibility(View.VISIBLE);
        			if ((recordingListAdapter == null || recordingListAdapter.getCount()==0) && noRecordingsView != null) {
        				noRecordingsView.setVisibility(View.VISIBLE);
        			}
        			
        			moveTitleToBottom(remindersTitleTextView);
        			
        			recordingsTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_up, 0);
        		}
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }    	
    };
    
    /**
     * Collapses the recordings list if open and returns the reminders title under it, then toggles
     * the reminders list and its empty view.
     */
    private OnClickListener timersOnClickListener = new OnClickListener() {
    	
        @Override
        public void onClick(View v) {
            
        	try {     	
        		if (recordingListView.getVisibility() == View.VISIBLE) {
        			recordingListView.setVisibility(View.GONE);
        			if (noRecordingsView != null) {
        				noRecordingsView.setVisibility(View.GONE);
        			}
        			recordingsTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_down, 0);
        			moveTitleToTop(remindersTitleTextView);
        		}
        		
        		if (reminderListView.getVisibility() == View.VISIBLE) {
    				remindersTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_down, 0);
        			if (noTimersView != null) {
    					noTimersView.setVisibility(View.GONE);
    				}
        			reminderListView.setVisibility(View.GONE);
    			}
    			else {
    				reminderListView.setVisibility(View.VISIBLE);
    				if ((reminderListAdapter == null || reminderListAdapter.getCount()==0) && noTimersView != null) {
        				noTimersView.setVisibility(View.VISIBLE);
        			}
    				remindersTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_up, 0);
    			}
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }	
    };
    
    /**
     * Passing 0 to addRule removes BELOW. The title then sits at the parent bottom with the
     * recordings list anchored above it. Only the title gets setLayoutParams; the list's params
     * are changed in place.
     */
    private void moveTitleToBottom(TextView view) {
    	RelativeLayout.LayoutParams relativeLayoutParams = 
    		(RelativeLayout.LayoutParams) view.getLayoutParams();
		relativeLayoutParams.addRule(RelativeLayout.BELOW, 0);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		RelativeLayout.LayoutParams relativeLayoutParams2 = 
	    	(RelativeLayout.LayoutParams) recordingListView.getLayoutParams();
		relativeLayoutParams2.addRule(RelativeLayout.ABOVE, R.id.timerTitle);
		
		view.setLayoutParams(relativeLayoutParams);
    }
    
	/**
	 * Reverses moveTitleToBottom: drops the bottom pin and the list's ABOVE rule, then places the
	 * title directly below the recordings list.
	 */
	private void moveTitleToTop(TextView view) {
		RelativeLayout.LayoutParams relativeLayoutParams = 
    		(RelativeLayout.LayoutParams) view.getLayoutParams();
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		
		RelativeLayout.LayoutParams relativeLayoutParams2 = 
	    	(RelativeLayout.LayoutParams) recordingListView.getLayoutParams();
		relativeLayoutParams2.addRule(RelativeLayout.ABOVE, 0);
		
		relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.recordinglist);
				
		view.setLayoutParams(relativeLayoutParams);
	}
	
	/**
	 * Runs only on phones, where the empty-state views exist. It only hides them when an adapter
	 * has rows; showing them is left to the title listeners.
	 */
	private void checkRecordingsAndTimers() {
		if (!CoreMainActivity.isPhoneLayout) {
			return;
		}
		if (recordingListAdapter !=null && recordingListAdapter.getCount() > 0) {
			noRecordingsView.setVisibility(View.GONE);				
		}
		if (reminderListAdapter != null && reminderListAdapter.getCount() > 0) {
			noTimersView.setVisibility(View.GONE);				
		}
	}
}
