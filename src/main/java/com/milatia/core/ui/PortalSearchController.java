/*
 * Drives a search panel that slides in from the right edge and fills it with portal search
 * results. The constructor parks the panel off screen with a negative right margin. Open and close
 * run a translate animation whose end listener moves the margin to the final spot. searchOnPortal
 * fetches results on a background thread and posts rows to the UI thread, where a generation
 * counter drops output from any search that a newer one has replaced.
 */
package com.milatia.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.milatia.core.fragment.PortalFragment;
import com.milatia.core.main.CoreMainActivity;
import com.welderia.parser.VSApplication;
import com.welderia.parser.VSPortalParser;
import com.welderia.parser.VSPortalSearchResult;
import com.welderia.milatia.R;

import java.util.ArrayList;

public class PortalSearchController {
	private Context context;
	private LayoutInflater inflater;
	private RelativeLayout rootView;
	private LinearLayout linearHostLayout;
	private int searchViewWidth;
	/**
	 * Set at the start of an open or close, before the animation ends, so the end listener knows
	 * which margin to apply.
	 */
	private boolean isSearchViewOpen = false;
	private PortalFragment fragment;
	private ProgressBar progressBar;
	private VSPortalParser portalParser;
	/**
	 * True from the start of a slide until its end listener runs, so other code can tell a slide
	 * is in progress.
	 */
	public boolean isAnimating = false;
	private ScrollView scrollView;
	private TranslateAnimation translateAnimation;
	/**
	 * Incremented by each searchOnPortal call; posted UI work compares its captured value with
	 * this one to detect a newer search.
	 */
	private int searchGeneration = 0;
	
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			System.out.println("anim start");
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("anim repeat");
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Fill is disabled, so the view would snap back when the animation ends; moving the
			// margin to the translated position and clearing the animation keeps it where it slid
			// to.
			if(isSearchViewOpen){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rootView.getLayoutParams();
				params.rightMargin = 0;
				rootView.setLayoutParams(params);
				
			}else{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rootView.getLayoutParams();
				params.rightMargin = -searchViewWidth;
				rootView.setLayoutParams(params);
			}
			rootView.clearAnimation();
			isAnimating = false;
		}
	};
	
	public PortalSearchController(Context context,RelativeLayout view,PortalFragment fragment) {
		this.context = context;
		this.rootView = view;
		this.linearHostLayout = (LinearLayout) view.findViewById(R.id.searchLinear);
		this.scrollView = (ScrollView) rootView.findViewById(R.id.porta_search_scroll);
		// The panel width is two thirds of the screen, for example 720 pixels on a 1080-wide
		// screen.
		searchViewWidth = CoreMainActivity.REAL_SCREEN_WIDTH * 2 / 3;
		System.out.println("width :" + view.getWidth());
		progressBar = (ProgressBar) rootView.findViewById(R.id.portalSearchProgressBar);
		portalParser = new VSPortalParser();
		this.fragment = fragment;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Search view starts hidden beyond the right edge
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// A negative right margin equal to the panel's width places it just beyond the right edge.
		params.setMargins(0, 0, -searchViewWidth, 0);
		params.width = searchViewWidth;
		view.setLayoutParams(params);
	}
	
	/**
	 * True if a search has already been performed
	 * @return
	 */
	public boolean isSearched(){
		// Any child counts, including the not-found message, so an empty search still reports
		// true.
		return linearHostLayout.getChildCount() > 0;
	}
	
	/**
	 * Opens Search View
	 */
	public void openSearchView(){
		if(!this.isSearchViewOpen){
			this.isSearchViewOpen = true;
			// Slides left by the full panel width, ending flush with the right edge; calls made
			// while the panel is already open are ignored.
			startTranslateAnimation(0, -searchViewWidth, 0, 0, 500);
		}
	}
	
	/**
	 * Closes Search View
	 */
	public void closeSearchView(){
		if(this.isSearchViewOpen){
			this.isSearchViewOpen = false;
			startTranslateAnimation(0, searchViewWidth, 0, 0, 500);
		}
	}
	
	public boolean isSearchViewOpen(){
		return this.isSearchViewOpen;
	}
	
	
	private PortalSearchHorizontalScrollView getHorizontalResultView(VSPortalSearchResult result){
		
		PortalSearchHorizontalScrollView searchResHorizScrView = new PortalSearchHorizontalScrollView(context);
		// Tiles are sized from the panel width rather than the full screen width.
		searchResHorizScrView.addVideoObjects(result.getItemsArray(),searchViewWidth);
		searchResHorizScrView.setSearchItemClickListener(fragment);
		
		return searchResHorizScrView;
		  
	}
	
	public void searchOnPortal(final String query){
		// Clearing before the thread starts means the panel shows only the spinner until new rows
		// arrive.
		linearHostLayout.removeAllViews();
		progressBar.setVisibility(View.VISIBLE);
		// Captured so each posted runnable can tell whether a later search started after it.
		final int generation = ++searchGeneration;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the worker thread; spaces are encoded as %20 before the query goes to
				// the parser.
				ArrayList<VSPortalSearchResult> searchResults = portalParser.getSearchResults(query.replace(" ", "%20").trim());
				// An empty list shows a single not-found message instead of result rows.
				if(searchResults.size() == 0){
					
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(generation != searchGeneration){
								return;
							}
							progressBar.setVisibility(View.INVISIBLE);
							TextView resultNotFoundTextView = new TextView(context);
							resultNotFoundTextView.setText(R.string.result_not_found);
							resultNotFoundTextView.setTextSize(17);
							resultNotFoundTextView.setTypeface(null,Typeface.BOLD);
							
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							params.topMargin = 40;
							params.gravity = Gravity.CENTER;
							
							resultNotFoundTextView.setTextColor(context.getResources().getColor(R.color.dark_gray));
							resultNotFoundTextView.setLayoutParams(params);
							resultNotFoundTextView.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_dialog_alert, 0, 0);
							linearHostLayout.addView(resultNotFoundTextView);
						}
					});
					return;
				}
				for(int i = 0; i < searchResults.size(); i++){
					
					final VSPortalSearchResult searchResult = searchResults.get(i);
					final PortalSearchHorizontalScrollView portalSearchHorizontalScrollView = getHorizontalResultView(searchResult);
					final View searchedItemTitle = inflater.inflate(R.layout.fragment_portal_searched_item_title, null);
					final TextView title = (TextView) searchedItemTitle.findViewById(R.id.resultAppText);
					final ImageView appIcon = (ImageView) searchedItemTitle.findViewById(R.id.resultAppImage);
					title.setText(searchResult.getName());
					// Result ids must parse as integers, since parseInt throws
					// NumberFormatException otherwise; the looked-up app only supplies the header
					// logo.
					final VSApplication app = fragment.getAppFromID(Integer.parseInt(searchResult.getResultId()));
					if(app != null){
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ImageLoader.getInstance().displayImage(app.getLogoUrl(), appIcon);
							}
						});
						
					}
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(generation != searchGeneration){
								return;
							}
							linearHostLayout.addView(searchedItemTitle);
							linearHostLayout.addView(portalSearchHorizontalScrollView);
						}
					});
					// Runnables posted to the UI thread run in posting order, so hiding the
					// spinner after the last row is posted makes it disappear once every row is on
					// screen.
					if(i == searchResults.size() - 1){

						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(generation != searchGeneration){
									return;
								}
								progressBar.setVisibility(View.INVISIBLE);
								linearHostLayout.invalidate();
							}
						});
					
					}
				}
			}
		}).start();
		
	}
	
	
	/**
	 * Marks the panel as animating before the slide starts; the shared listener clears the flag
	 * and applies the final margin when the slide ends.
	 */
	private void startTranslateAnimation(float fromX ,float toX,float fromY,float toY,long duration){
		isAnimating = true;
		translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
		translateAnimation.setDuration(duration);
		translateAnimation.setFillEnabled(false);
		translateAnimation.setAnimationListener(animationListener);
		rootView.startAnimation(translateAnimation);
	}
}
