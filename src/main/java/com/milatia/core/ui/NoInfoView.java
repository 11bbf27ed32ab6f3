/*
 * A TextView placeholder for a guide slot with no information. It shows grey, centred, single-line
 * text on a given background colour, positioned by RelativeLayout margins.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welderia.milatia.R;

public class NoInfoView extends TextView{
	private View separatorBottomView;
	private static final int programSeparatorLength=2;
	private TextView noInfoTextView;

	public NoInfoView(Context context) {
		super(context);
	}
	
	public NoInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * male becomes the left margin and mat the top margin. The height is cut by
	 * programSeparatorLength, so 60 becomes 58, leaving a gap below the view.
	 */
	public NoInfoView(Context context,int SeparatorWidth,int height,int male,int mat,int SeparatorColour) {
		super(context);

		RelativeLayout.LayoutParams separatorBottomLayoutParam = new RelativeLayout.LayoutParams(SeparatorWidth, height-programSeparatorLength);
		separatorBottomLayoutParam.leftMargin=male;
		separatorBottomLayoutParam.topMargin=mat;
		setLayoutParams(separatorBottomLayoutParam);
		setGravity(Gravity.CENTER);
		setBackgroundColor(SeparatorColour);
		String noEpgInfoText=getResources().getString(R.string.informatin_not_found);
		SpannableString spanString = new SpannableString(noEpgInfoText);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
		setText(noEpgInfoText);
		// With no unit given, the size is taken as 15 scaled pixels.
		setTextSize(15);
		setSingleLine();
		setTextColor(Color.GRAY);

	}


}
