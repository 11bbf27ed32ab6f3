/*
 * Horizontal strip of tappable video tiles for one search result. addVideoObjects fills a single
 * row from a list of video objects, sizes each tile from a given width and tags each tile with its
 * video. The click listener passes that tagged video to the registered SearchItemClickListener.
 * onTouchEvent keeps sideways drags inside this strip instead of letting the view two levels up
 * take them.
 */
package com.milatia.core.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.milatia.core.listener.SearchItemClickListener;
import com.welderia.parser.VSPortalVideoObject;
import com.welderia.milatia.R;

import java.util.ArrayList;

public class PortalSearchHorizontalScrollView extends HorizontalScrollView {
	
	private Context context;
	private SearchItemClickListener searchItemClickListener;
	
	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			VSPortalVideoObject video = (VSPortalVideoObject) v.getTag();
			// setSearchItemClickListener must be called before any tile can be clicked, since this
			// line dereferences the listener.
			searchItemClickListener.onSearchedItemClicked(video);
		}
	};
	public void setSearchItemClickListener(
			SearchItemClickListener searchItemClickListener) {
		this.searchItemClickListener = searchItemClickListener;
	}
	private float mLastMotionX;
	private float mLastMotionY;

	public PortalSearchHorizontalScrollView(Context context) {
		super(context);
		this.context = context;
	}

	public PortalSearchHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PortalSearchHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * A down event records the start point, and each move compares the total travel from that
	 * point.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) 
		{
			case MotionEvent.ACTION_DOWN: 
				mLastMotionY = ev.getY();
				mLastMotionX = ev.getX();
				break;

			case MotionEvent.ACTION_UP: 
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Horizontal drag: keep the outer scroll container from taking the gesture
    			final int xDiff = (int) Math.abs(ev.getX() - mLastMotionX);
    			final int yDiff = (int) Math.abs(ev.getY() - mLastMotionY);
    			// When the drag is more horizontal than vertical, the view two levels up is asked
    			// not to intercept, so the rest of the gesture stays with this strip; a more
    			// vertical drag leaves interception alone.
    			if (xDiff > yDiff) {
    				getParent().getParent().requestDisallowInterceptTouchEvent(true);
    			}
    			break;
		}
		return super.onTouchEvent(ev);
	}
	/**
	 * Each call adds a new row layout as this view's child; a second call on the same view makes
	 * addView throw, because a HorizontalScrollView accepts only one direct child. Returns this
	 * for chaining.
	 */
	public PortalSearchHorizontalScrollView addVideoObjects(ArrayList<VSPortalVideoObject> videos,int screenWidth){
		
		LinearLayout horizontalLayout = new LinearLayout(context);
		LinearLayout.LayoutParams horizontalLinParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		horizontalLinParams.setMargins(3, 3, 3, 0);
		horizontalLayout.setLayoutParams(horizontalLinParams);
		this.addView(horizontalLayout);
		// With a width of 720, each image is 144 by 115, the name box is 50 high and its text is
		// 16 pixels.
		int imageWidth = 	(int) (screenWidth * 0.20f);
		int imageHeight = 	(int) (screenWidth * 0.16f);
		int imageNameHeight = (int) ((float)imageWidth * 0.35f);
		for(int i = 0; i < videos.size();i ++){
			final VSPortalVideoObject vid = videos.get(i);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fragment_portal_searched_item, null);
			final ImageView appImage = (ImageView) layout.findViewById(R.id.appImage);
			TextView appName = (TextView)layout.findViewById(R.id.appName);
			
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
			params.setMargins(8, 20, 8, 0);
			appImage.setLayoutParams(params);
			
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(imageWidth, imageNameHeight);
			textParams.setMargins(8, 0, 8, 0);
			appName.setLayoutParams(textParams);
			appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, imageNameHeight / 3);
			appName.setGravity(Gravity.CENTER);
			appName.setText(vid.getVideoTitle());
			
			// The tag carries the video object that the click listener reads back.
			layout.setTag(vid);
			layout.setOnClickListener(videoClickListener);
			horizontalLayout.addView(layout);
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ImageLoader.getInstance().displayImage(vid.getVideoImgUrl(), appImage);
				}
			});
		}
		return this;
	}

}
