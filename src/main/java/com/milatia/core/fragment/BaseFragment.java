/*
 * Base class for the app's fragments. The constructor fetches shared singletons for TV
 * communication, mapping and the EPG. onAttach keeps the host as a CoreMainActivity, and
 * onActivityCreated then asks that activity to show the UI that goes with this fragment.
 * onCreateAnimator inflates the transition animator, sets its slide distances from the real screen
 * width, and sets CoreMainActivity.animationFinished when the transition ends.
 */
package com.milatia.core.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.milatia.core.epg.EPGController;
import com.milatia.core.main.CoreMainActivity;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public abstract class BaseFragment extends Fragment
{
   	/**
   	 * Static, so they are shared by every fragment instance; this class never assigns them.
   	 */
   	public static BaseFragment currFragment;
   	public static BaseFragment currMainTabFragment;
   	
	protected VSSuperTVCommunicator tvCommunicator;
   	protected Mapper mapper;
   	protected EPGController epgController;
	protected CoreMainActivity activity;
	protected FragmentTransaction fragmentTransaction;

	public BaseFragment()
	{
		tvCommunicator = VSSuperTVCommunicator.getInstance();
		mapper = Mapper.getInstance();
		epgController = EPGController.getInstance();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a CoreMainActivity;
		// onActivityCreated depends on this field being set.
		this.activity = (CoreMainActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
    	if (savedInstanceState != null)
        {
        	return;
        }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity.showRelatedUIForFragment(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
	{
		// Zero means no animation resource was given for this transition, so no custom animator is
		// returned.
		if (nextAnim == 0)
		{
			return null;
		}
		
		// The casts here and below assume the resource's root is a set whose first child is an
		// ObjectAnimator.
		AnimatorSet fragmentAnimationSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), nextAnim);  

		// Slide distances depend on the real screen width, so they are set at runtime
		ObjectAnimator animation = (ObjectAnimator) fragmentAnimationSet.getChildAnimations().get(0);
		
		// With a width of 1080, left_to_mid animates from -1080 to 0, sliding in from the left;
		// any other resource keeps its inflated values.
		if (nextAnim == R.anim.fragment_left_to_mid)
		{
			animation.setFloatValues(-CoreMainActivity.REAL_SCREEN_WIDTH, 0f);
		}
		else if (nextAnim == R.anim.fragment_mid_to_left)
		{
			animation.setFloatValues(0f, -CoreMainActivity.REAL_SCREEN_WIDTH);
		}
		else if (nextAnim == R.anim.fragment_mid_to_right)
		{
			animation.setFloatValues(0f, CoreMainActivity.REAL_SCREEN_WIDTH);
		}
		else if (nextAnim == R.anim.fragment_right_to_mid)
		{
			animation.setFloatValues(CoreMainActivity.REAL_SCREEN_WIDTH, 0f);
		}
		
		fragmentAnimationSet.addListener(new AnimatorListenerAdapter() 
		{
	          @Override
	          public void onAnimationStart(Animator animation) 
	          {
	            
	          }
	          
	          @Override
	          public void onAnimationEnd(Animator animation) 
	          {
	        	  // Only ever set to true here, when the set finishes.
	        	  CoreMainActivity.animationFinished = true;
	          }
	        });
		
		return fragmentAnimationSet;  
	}
}
