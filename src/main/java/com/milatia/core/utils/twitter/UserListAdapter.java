/*
 * List adapter that renders TwitterUser items into fragment_social_twitter_item rows and reuses
 * row views through a ViewHolder stored in each row's tag. The tweet text becomes a spannable in
 * which each hashtag run is clickable and passes its text to the supplied HashTagClickedListener.
 * The adapter keeps the caller's list reference, and setItems only swaps that reference.
 */
package com.milatia.core.utils.twitter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.listener.HashTagClickedListener;
import com.welderia.milatia.R;

import java.util.List;

public class UserListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private List<TwitterUser> items;
	private HashTagClickedListener hashTagClickedListener;

	public UserListAdapter(List<TwitterUser> items, final Context context,
			HashTagClickedListener hashTagClickedListener) {
		super();

		this.items = items;

		this.context = context;
		this.hashTagClickedListener = hashTagClickedListener;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing.
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public TwitterUser getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView tweetsTextView;
		TextView userNameTextView;
		TextView timeTextView;
		TextView screenNameTextView;
		ImageView profileImageView;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fragment_social_twitter_item, null);
			holder = new ViewHolder();
			holder.profileImageView = (ImageView) convertView
					.findViewById(R.id.profileImageView);
			holder.userNameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);
			holder.screenNameTextView = (TextView) convertView
					.findViewById(R.id.screenNameTextView);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			holder.tweetsTextView = (TextView) convertView
					.findViewById(R.id.tweetsTextView);

			// Storing the holder in the tag is what lets the else branch recover it from a
			// recycled view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TwitterUser twitterUser = null;
		if (position < items.size()) {
			twitterUser = items.get(position);
		}
		
		holder.userNameTextView.setText(twitterUser.getName());
		holder.screenNameTextView.setText(twitterUser.getScreenName());
		holder.timeTextView.setText("   "+twitterUser.getRelativeTime());
		holder.tweetsTextView.setText(twitterUser.getTweets());
		// ClickableSpans respond to taps only when the TextView has LinkMovementMethod; the next
		// line replaces the plain text set just above with the spannable version.
		holder.tweetsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		holder.tweetsTextView.setText(addClickablePart(twitterUser.getTweets()), TextView.BufferType.SPANNABLE);

		// A thumbnail that failed to download is null, so the image view shows nothing for that
		// row.
		holder.profileImageView.setImageBitmap(twitterUser.getThumbImage());

		return convertView;
	}

	public List<TwitterUser> getItems() {
		return items;
	}

	public void setItems(List<TwitterUser> twitterUser) {
		this.items = twitterUser;
	}

	/**
	 * Each '#' up to the next space, or to the end of the string, becomes a span whose click
	 * passes the full tag text, '#' included. For "hi #a #b", the spans are "#a" at [3,5) and "#b"
	 * at [6,8).
	 */
	private SpannableStringBuilder addClickablePart(String str) {

		 SpannableStringBuilder ssb = new
		 SpannableStringBuilder(str);

		int idx1 =0;
		
		 for (idx1 = str.indexOf("#"); idx1 != -1;) {
			 int idx2 = str.indexOf(" ", idx1);
			 // With no space after the tag, indexOf returns -1 and the tag runs to the end of the
			 // string. A tag followed by a newline or punctuation stretches to the next space, and
			 // any '#' inside that run gets no span of its own.
			 if(idx2 <= 0){
				 idx2 = str.length();
			 }
			 final String clickString = str.substring(idx1, idx2);
		    ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                	hashTagClickedListener.onHashTagClicked(clickString);
                }
	        };
	      ssb.setSpan(clickableSpan, idx1, idx2, 0);
	      // The search for the next tag resumes at the end of the current one, so the loop ends
	      // after the last '#' found.
	      idx1 = str.indexOf("#", idx2);
		 }
		 
		
		 return ssb;
		}
}
