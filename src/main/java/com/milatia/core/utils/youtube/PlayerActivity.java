package com.milatia.core.utils.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the YouTube video of the "VIDEO_ID" extra in the YouTube player page.
 */
public class PlayerActivity extends Activity {
	/** Setting milatia.youtube.player.url: the address of YouTube's player page. */
	public static final String PLAYER_URL = System.getProperty("milatia.youtube.player.url", "https://www.youtube.com/embed/");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView player = new WebView(this);
		// The embedded player page needs JavaScript to play.
		player.getSettings().setJavaScriptEnabled(true);
		setContentView(player);
		// A missing VIDEO_ID extra puts "null" into the address. autoplay=1 starts playback on
		// load.
		player.loadUrl(PLAYER_URL + getIntent().getStringExtra("VIDEO_ID") + "?autoplay=1");
	}
}
