/*
 * Wraps the twitter4j client for an Android app: it checks stored credentials, posts a tweet, and
 * fetches search results, the user timeline and the home timeline as display-ready TwitterUser
 * lists. Every public network method first builds a fresh client through authorize, which reads
 * the OAuth token pair from the given SharedPreferences. Fetched statuses all pass through
 * convertStatusesToTwitterUser, which uses dateFormat and DateUtil to build the time text.
 */
package com.milatia.core.utils.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.milatia.core.ui.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {

	/**
	 * Any TwitterException from verifyCredentials yields false, so a rejected token and a failed
	 * network call both read as not authenticated.
	 */
	public static boolean isAuthenticated(SharedPreferences prefs) {
		
		Twitter twitter = authorize(prefs);

		try {
			twitter.verifyCredentials();
			Log.d("Check","authenticated");
			return true;
		} catch (TwitterException e) {
			Log.d("Check","not authenticated");
			return false;
		}
	}

	/**
	 * Returns false, without rethrowing, when twitter4j raises a TwitterException for the update.
	 */
	public static boolean sendTweet(SharedPreferences prefs, String msg) {
		Twitter twitter = authorize(prefs);

		try {
			twitter.updateStatus(msg);
			return true;
		} catch (TwitterException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A failed search is logged and returns an empty list rather than null.
	 */
	public static ArrayList<TwitterUser> searchOnTwitter(Context c,
			SharedPreferences prefs, String searchString, long sinceId, int loadingCount) {
		Twitter twitter = authorize(prefs);

		Query query = new Query(searchString);

		// Zero means no bound, so the newest matches come back; any other value is set as the max
		// id, so only tweets with ids up to it are returned, which loads older pages.
		if (sinceId != 0) {
			query.setMaxId(sinceId);

		}

		// loadingCount caps how many statuses one request returns.
		query.setCount(loadingCount);

		QueryResult result = null;

		try {
			result = twitter.search(query);
		} catch (TwitterException e) {

			e.printStackTrace();
		}
		ArrayList<Status> tweets = null;
		if (result != null) {
			tweets = (ArrayList<Status>) result.getTweets();
		}

		ArrayList<TwitterUser> users = new ArrayList<TwitterUser>();
		if (tweets != null) {
			users = convertStatusesToTwitterUser(tweets, c);
		}

		return users;
	}

	/**
	 * Same paging rules as searchOnTwitter: a nonzero sinceId becomes the max id. On a
	 * TwitterException the empty list made above is returned.
	 */
	public static ArrayList<TwitterUser> getUserTimeline(Context mContext,
			SharedPreferences prefs, long sinceId, int loadingCount) {
		
		Twitter twitter = authorize(prefs);
		ArrayList<TwitterUser> users = new ArrayList<TwitterUser>();
		Paging paging = new Paging();
		if (sinceId != 0) {
			paging.setMaxId(sinceId);
		}
		paging.setCount(loadingCount);
		try {

			users = convertStatusesToTwitterUser(twitter
					.getUserTimeline(paging), mContext);
		} catch (TwitterException e) {

			e.printStackTrace();
		}

		return users;
	}

	/**
	 * Mirrors getUserTimeline but reads the authenticated user's home timeline; failures likewise
	 * give an empty list.
	 */
	public static ArrayList<TwitterUser> getHomeTimeLine(Context mContext,
			SharedPreferences prefs, long sinceId, int loadingCount) {
		Twitter twitter = authorize(prefs);

		Paging paging = new Paging();

		if (sinceId != 0) {
			paging.setMaxId(sinceId);
		}

		paging.setCount(loadingCount);
		ArrayList<TwitterUser> users = new ArrayList<TwitterUser>();
		try {
			users = convertStatusesToTwitterUser(twitter
					.getHomeTimeline(paging), mContext);
		} catch (TwitterException e) {
			e.printStackTrace();
		}

		return users;
	}

	/**
	 * Converts twitter4j statuses into TwitterUser items for display.
	 * 
	 * @param s
	 *            statuses to convert
	 * @param context
	 *            used to format the relative tweet time
	 * @return the converted list
	 */
	public static ArrayList<TwitterUser> convertStatusesToTwitterUser(List<Status> s,
			Context context) {

		ArrayList<TwitterUser> usersList = new ArrayList<TwitterUser>();
		usersList.clear();
		for (Status currentStatus : s) {
			TwitterUser user = new TwitterUser();
			
			// The status id is kept on each item, so a caller can pass the last one back as
			// sinceId for the next page.
			user.setId(currentStatus.getId());
			// With isNx false only the hour and minute are used, so a tweet at 9:05 by Ann with
			// screen name ann gets the title "Ann @ann 09:05".
			String postDate = dateFormat(currentStatus.getCreatedAt()
					.getMinutes(), currentStatus.getCreatedAt().getHours(),
					currentStatus.getCreatedAt().toGMTString(), false);
			String name = currentStatus.getUser().getName() + " @"
					+ currentStatus.getUser().getScreenName() + " " + postDate;
			user.setTitle(name);
			long tweetDate = currentStatus.getCreatedAt().getTime();
			long currentDate = new Date().getTime();		
			String relatedTime = DateUtil.getTimePassed(currentStatus.getCreatedAt(), context);
			user.setTweets(currentStatus.getText());
			user.setThumbURL(currentStatus.getUser().getProfileImageURL()
					.toString());

			user.setName(currentStatus.getUser().getName());
			user.setScreenName("@" + currentStatus.getUser().getScreenName());
			
			user.setRelativeTime(DateUtil.getTweetDate(currentStatus.getCreatedAt(), context));

			
			
			usersList.add(user);

		}

		return usersList;
	}

	/**
	 * Pads hours and minutes to two digits. With isNx true it also turns the first 11 characters
	 * of a GMT date string into day/month/year, for example hours 14, minutes 7 and "15 Mar 2013
	 * 14:07:00 GMT" give "14:07 15/03/13".
	 */
	public static String dateFormat(int minutes, int hours,
			String dateSource, Boolean isNx) {
		String mins, day, hrs;
		if(minutes < 10){
			mins = "0"+Integer.toString(minutes);
		} else {
			mins = Integer.toString(minutes);}
		if (hours < 10){
			hrs = "0"+Integer.toString(hours);
		} else hrs = Integer.toString(hours);
		if (isNx) {
			day = dateSource.substring(0, 11).replaceFirst("2012", "12")
			.replaceFirst("2013", "13").replaceFirst("2014", "14")
			.replaceFirst("2015", "15").replaceFirst("2016", "16")
			.replaceFirst(" Jan ", "/01/").replaceFirst(" Feb ", "/02/")
			.replaceFirst(" Mar ", "/03/").replaceFirst(" Apr ", "/04/")
			.replaceFirst(" May ", "/05/").replaceFirst(" Jun ", "/06/")
			.replaceFirst(" Jul ", "/07/").replaceFirst(" Aug ", "/08/")
			.replaceFirst(" Sep ", "/09/").replaceFirst(" Oct ", "/10/")
			.replaceFirst(" Nov ", "/11/").replaceFirst(" Dec ", "/12/");
			return hrs+":"+mins+" "+day;
		} else if (!isNx) {
			return hrs+":"+mins;
		}
		return null;
		
	}

	/**
	 * Missing preference keys fall back to empty strings, so a client is still built and any auth
	 * error only surfaces when a request runs.
	 */
	private static Twitter authorize(SharedPreferences prefs) {
		String token = prefs.getString("oauth_token", "");
		String tokenSecret = prefs.getString("oauth_token_secret", "");
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setDebugEnabled(true);

		TwitterFactory twitterFactory = new TwitterFactory(cb.build());
		Twitter twitter = twitterFactory.getInstance();

		AccessToken accesToken = new AccessToken(token, tokenSecret);
		twitter.setOAuthConsumer(Constants.CONSUMER_KEY,
				Constants.CONSUMER_SECRET);
		twitter.setOAuthAccessToken(accesToken);
		return twitter;
	}

}
