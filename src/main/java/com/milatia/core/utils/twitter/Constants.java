package com.milatia.core.utils.twitter;

/**
 * The app's keys for Twitter (OAuth consumer) and Facebook.
 */
public class Constants {
	/**
	 * These are public and not final, so they can be replaced before sign-in creates its consumer
	 * from them.
	 */
	public static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	public static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	/** Setting milatia.twitter.url: the Twitter API's address, for the OAuth endpoints. */
	public static final String TWITTER_URL = System.getProperty("milatia.twitter.url", "https://api.twitter.com/");
	/**
	 * TWITTER_URL must end in "/", because the paths are appended directly.
	 */
	public static final String REQUEST_URL = TWITTER_URL + "oauth/request_token";
	public static final String ACCESS_URL = TWITTER_URL + "oauth/access_token";
	public static final String AUTHORIZE_URL = TWITTER_URL + "oauth/authorize";
}
