/*
 * Sign-in runs in two launches of this activity that share the static consumer and provider. A
 * launch with no "url" extra makes fresh ones and starts OAuthRequestTokenTask. A later launch
 * carrying the callback URL reuses them on a worker thread to exchange the verifier for the access
 * token. The token and secret are written to the default shared preferences, the registered
 * listener hears of success on the main thread, and the activity finishes whether the exchange
 * worked or not.
 */
package com.milatia.core.utils.twitter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.milatia.core.listener.OnTwitterLoggedInListener;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * Signs the user in to Twitter: gets a request token and shows the authorize page (OAuthRequestTokenTask);
 * started again with the callback URL, it trades the verifier for the access token and keeps it.
 */
public class PrepareRequestTokenActivity extends Activity {
	/**
	 * Static so that the callback launch, which is a new Activity instance, finds the consumer
	 * that holds the request token from the first launch; this requires the first launch to have
	 * run in the same process.
	 */
	private static OAuthConsumer consumer;
	private static OAuthProvider provider;
	private static OnTwitterLoggedInListener onTwitterLoggedInListener;

	public static void setOnTwitterLoggedInListener(OnTwitterLoggedInListener listener) {
		onTwitterLoggedInListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presence of the "url" extra picks the step: absent starts sign-in, present is the
		// callback, whose query carries oauth_verifier.
		final String callbackUrl = getIntent().getStringExtra("url");
		if (callbackUrl == null) {
			consumer = new DefaultOAuthConsumer(Constants.CONSUMER_KEY, Constants.CONSUMER_SECRET);
			provider = new DefaultOAuthProvider(Constants.REQUEST_URL, Constants.ACCESS_URL, Constants.AUTHORIZE_URL);
			new OAuthRequestTokenTask(this, consumer, provider).execute();
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A worker thread is used because retrieveAccessToken makes a network request, which
		// Android does not allow on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					provider.retrieveAccessToken(consumer, Uri.parse(callbackUrl).getQueryParameter(OAuth.OAUTH_VERIFIER));
					prefs.edit().putString(OAuth.OAUTH_TOKEN, consumer.getToken())
							.putString(OAuth.OAUTH_TOKEN_SECRET, consumer.getTokenSecret()).commit();
					// Posted to the main looper so the listener runs on the UI thread; with no
					// listener registered, nothing is told.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (onTwitterLoggedInListener != null) {
								onTwitterLoggedInListener.onTwitterLoggedIn();
							}
						}
					});
				} catch (Exception e) {
					Log.e("PrepareRequestToken", "access token not obtained", e);
				}
				// Reached after both success and failure, so the activity never stays open.
				finish();
			}
		}).start();
	}
}
