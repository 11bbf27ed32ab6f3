/*
 * Builds one fixed-position block of a program grid from an airing. The constructor sizes and
 * places the block, adds a bold two-line title and time label when the block is wide enough, and
 * adds a thin bottom strip whose color comes from the program's first level-one category. Callers
 * can highlight the block with changeBackgroundColor or changeTextColor. The stored default
 * background and text colors let setBackgroundDefaultColor and setTextDefaultColor restore it
 * afterwards.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSIPGCategory;

public class CustomProgramView extends RelativeLayout{
	
	/**
	 * Width in pixels trimmed from the right of both the block and its bottom strip, which leaves
	 * a gap before the next block in a row.
	 */
	private static final int programSeparatorRightLength = 1;
	/**
	 * Height in pixels of the category-colored strip along the bottom edge.
	 */
	private static final int programSeparatorBottomLength = 2;
	
	private TextView timeTextView;
	private TextView titleTextView;
	private View programSeparatorBottom;
	/**
	 * Background color applied at construction and restored by setBackgroundDefaultColor; changing
	 * it through setDefaultColor does not repaint until that restore is called.
	 */
	private int defaultColor;
	private int defaultTextColor;
	private VSAiring airing;
	public CustomProgramView(Context context) {
		super(context);
	}

	public CustomProgramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * length is the block width and programHeight its height in pixels, while leftMargin and
	 * topMargin place it in a RelativeLayout parent. With length 200 and programHeight 90, the
	 * block is 199 wide, the label sits 15 in from the top and left with 22px text, and the strip
	 * is 199 by 2 at top 88.
	 */
	public CustomProgramView(Context context,String title,String time,int length,int programHeight,int defaultColor,int defaultTextColor,int leftMargin,int topMargin,int minWidth,VSAiring airing){
		super(context);
		this.defaultColor = defaultColor;
		this.defaultTextColor = defaultTextColor;
		this.airing = airing;
		LayoutParams param = new LayoutParams(length - programSeparatorRightLength,programHeight);
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		setBackgroundColor(defaultColor);
		setLayoutParams(param);
		
		timeTextView = new TextView(context);
		LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The inset is one sixth of the height, using integer division.
		timeParams.topMargin = timeParams.leftMargin = programHeight / 6;
		timeTextView.setBackgroundColor(Color.TRANSPARENT);
		timeTextView.setTextColor(defaultTextColor);
		String src = title + "\n" + time;
		SpannableString spanString = new SpannableString(src);
		StyleSpan style = new StyleSpan(Typeface.BOLD);
		// Bolds the whole title-plus-time string; the newline splits it over the two lines set
		// below.
		spanString.setSpan(style, 0, spanString.length(),0);
		// Text is only shown when the program block is wide enough
		if(length >= minWidth){
			// Two fixed lines with an end ellipsis keep long titles from growing the label past
			// the block; below minWidth the label is still added but stays empty.
			timeTextView.setLines(2);
			timeTextView.setLineSpacing(0, 1.1f);
			timeTextView.setEllipsize(TextUtils.TruncateAt.END);
			timeTextView.setText(spanString);
			// Text size in raw pixels is a quarter of the block height, so it scales with the grid
			// row height.
			timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,programHeight / 4);
			timeTextView.setGravity(Gravity.LEFT);
		}
		
		
		programSeparatorBottom = new View(context);
		LayoutParams separatorParamsBottom = new LayoutParams(length - programSeparatorRightLength, programSeparatorBottomLength);
		separatorParamsBottom.leftMargin = 0;
		separatorParamsBottom.topMargin = programHeight - programSeparatorBottomLength;
		// Black is kept when there are no categories, when the first category is null, when its
		// level-one name is null, or when that name matches none of the cases below.
		int color = Color.rgb(0,0,0);
		String firstCategory = null;
		// Bottom separator is colored by the program's first category
		if(airing.getProgram().getCategories().size() != 0 && airing.getProgram().getCategories().get(0) != null){
			if(((VSIPGCategory) airing.getProgram().getCategories().get(0)).getIpgCategoryL1() != null){
				firstCategory = ((VSIPGCategory) airing.getProgram().getCategories().get(0)).getIpgCategoryL1();
			}
			if(firstCategory != null){
				// Names are compared ignoring case, so "movie" and "MOVIE" both match; any other
				// name leaves the strip black.
				if(firstCategory.equalsIgnoreCase("Entertainment")){
					color = Color.rgb(241, 117, 36);
					
				}else if(firstCategory.equalsIgnoreCase("Kids")){
					color = Color.rgb(255, 130, 156);
					
				}else if(firstCategory.equalsIgnoreCase("Movie")){
					color = Color.rgb(0, 130, 212);
					
				}else if(firstCategory.equalsIgnoreCase("Music")){
					color = Color.rgb(201, 41, 64);
					
				}else if(firstCategory.equalsIgnoreCase("News / Info")){
					color = Color.rgb(255, 189, 0);
					
				}else if(firstCategory.equalsIgnoreCase("Sports")){
					color = Color.rgb(140, 138, 63);
					
				}else if(firstCategory.equalsIgnoreCase("Topics / Documentary")){
					color = Color.rgb(147, 39, 143);
					
				}else if(firstCategory.equalsIgnoreCase("TV Series")){
					color = Color.rgb(128, 206, 224);
					
				}
			}
			
		}
		
		programSeparatorBottom.setBackgroundColor(color);
		// The strip is added before the label, so the label is drawn over it wherever they
		// overlap.
		addView(programSeparatorBottom, separatorParamsBottom);
		addView(timeTextView,timeParams);
	}

	
	
	public VSAiring getAiring() {
		return airing;
	}

	public void setAiring(VSAiring airing) {
		this.airing = airing;
	}

	public TextView getTimeTextView() {
		return timeTextView;
	}
	public TextView getTitleTextView() {
		return titleTextView;
	}
	
	/**
	 * Restores the background saved at construction or by setDefaultColor, undoing
	 * changeBackgroundColor.
	 */
	public void setBackgroundDefaultColor(){
		setBackgroundColor(defaultColor);
	}
	public int getDefaultColor() {
		return defaultColor;
	}

	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
	}
	
	public void changeBackgroundColor(int color){
		setBackgroundColor(color);
	}
	
	public int getDefaultTextColor() {
		return defaultTextColor;
	}

	public void setDefaultTextColor(int defaultTextColor) {
		this.defaultTextColor = defaultTextColor;
	}
	
	/**
	 * Restores the saved default text color, undoing changeTextColor or setTextColor.
	 */
	public void setTextDefaultColor(){
		timeTextView.setTextColor(defaultTextColor);
		if(titleTextView != null){
			titleTextView.setTextColor(defaultTextColor);
		}
	}
	
	/**
	 * Behaves exactly like changeTextColor.
	 */
	public void setTextColor(int color){
		changeTextColor(color);
	}

	public void changeTextColor(int color){
		timeTextView.setTextColor(color);
		if(titleTextView != null){
			titleTextView.setTextColor(color);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
