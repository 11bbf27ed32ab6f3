/*
 * Background task that fetches an OAuth request token through a Signpost provider, then shows a
 * WebView on the UI thread that loads the returned authorization URL and steers its navigations. A
 * navigation to the callback scheme without "denied" starts PrepareRequestTokenActivity with the
 * callback URL as the "url" extra, and any URL containing "denied" triggers the activity's back
 * action. The context must be an Activity, because it is cast for runOnUiThread, setContentView
 * and onBackPressed. The url field is written on the background thread and read later by the
 * posted runnable and the WebView client.
 */
package com.milatia.core.utils.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import twitter4j.TwitterFactory;

public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void>{

	final String TAG = getClass().getName();

	private Context context;
	private OAuthProvider provider;
	private OAuthConsumer consumer;
	/**
	 * Authorization URL returned by the provider; it is set before the WebView runnable is posted,
	 * and reloaded whenever navigation reaches the authorize endpoint.
	 */
	public String url;

	/**
	 * We pass the OAuth consumer and provider.
	 * 
	 * @param context
	 *            Activity used to show the authorization page and to start
	 *            the token processing activity.
	 * @param provider
	 *            The OAuthProvider object
	 * @param consumer
	 *            The OAuthConsumer object
	 */
	public OAuthRequestTokenTask(Context context, OAuthConsumer consumer,
			OAuthProvider provider) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
	}

	/**
	 * Retrieve the OAuth Request Token and present a web view to the user to
	 * authorize the token.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Void doInBackground(Void... params) {
		try {
			Log.i(TAG, "Retrieving request token from Google servers");
			new TwitterFactory().getInstance();
			try {
				// The callback passed here is the prefix that shouldOverrideUrlLoading matches, so
				// the provider's redirect after approval lands in the first branch there.
				url = provider.retrieveRequestToken(consumer, "epgtwitter://callback");
			} catch (OAuthCommunicationException e) {
			
				// Each Signpost failure is logged and ends the task early, so no WebView is ever
				// shown.
				Log.e(TAG, "Error during OAUth retrieve request token", e);
				return null;
			} catch (OAuthMessageSignerException e) {
				
				Log.e(TAG, "Error during OAUth retrieve request token", e);
				return null;
			} catch (OAuthNotAuthorizedException e) {
				
				Log.e(TAG, "Error during OAUth retrieve request token", e);
				return null;
			} catch (OAuthExpectationFailedException e) {
				
				Log.e(TAG, "Error during OAUth retrieve request token", e);
				return null;
			}
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					WebView webView = new WebView(context);
					WebSettings webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webView.setVisibility(View.VISIBLE);
					webView.setWebViewClient(new WebViewClient() {

						public boolean shouldOverrideUrlLoading(
								WebView webView,
								String requestedURL) {

							if (requestedURL
									.startsWith("epgtwitter://callback")
									&& !requestedURL.contains("denied")) {
								// callback reached: hand the URL over for token processing
								processToken(requestedURL);
								Log.d("OAuthRequestTokenTask", url);
								return true;

							} else if (requestedURL.contains("denied")) {
								finish();
								return true;
							} else if (requestedURL
									.startsWith("https://api.twitter.com/oauth/authorize")) {
								// Navigation to the authorize endpoint reloads the stored
								// request-token URL rather than the URL requested.
								webView.loadUrl(url);
								return true;
							} else if (requestedURL.startsWith("authorize")) {
								// Only URLs starting with "authorize" are left to the WebView's
								// default handling; every other URL is loaded explicitly and
								// reported as handled.
								return false;
							}

							webView.loadUrl(requestedURL);

							return true;

						}

						public void onPageFinished(WebView webView, String url) {
						}

					});

					// Starts at the authorization page; the WebView then replaces the activity's
					// whole content view.
					webView.loadUrl(url);
					((Activity) context).setContentView(webView);
				}
			});
		} catch (Exception e) {
			// Other failures, such as a ClassCastException when the context is not an Activity,
			// are logged and swallowed here.
			Log.e(TAG, "Error during OAUth retrieve request token", e);
		}
		return null;
	}

	public void processToken(String callbackUrl) {
		Uri.parse(callbackUrl);

		// The raw callback URL, query string included, is passed on under the "url" extra.
		Intent intent = new Intent(context, PrepareRequestTokenActivity.class);
		intent.putExtra("url", callbackUrl);
		context.startActivity(intent);
	}

	/**
	 * Closes the authorization screen through the activity's back handling; like the rest of the
	 * class, it requires the context to be an Activity.
	 */
	public void finish() {
		((Activity) context).onBackPressed();
	}
}
