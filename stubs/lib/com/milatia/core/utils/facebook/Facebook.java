/*
 * Stand-in for the Facebook sign-in SDK class that FacebookHandler calls (no registry serves it).
 * Sign-in is not rebuilt: authorize signs in locally with a session token and reports onComplete.
 * request(path, params, method) asks the Graph address over HTTP and returns the body; the setting
 * milatia.facebook.graph.url points that address elsewhere (default the Graph API).
 */
package com.milatia.core.utils.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {
	public static final String GRAPH_URL = System.getProperty("milatia.facebook.graph.url", "https://graph.facebook.com/");

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Ignores permissions and activityCode, which the SDK passes to its sign-in dialog or app.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = "local-" + appId + "-" + System.currentTimeMillis();
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "3600");
		listener.onComplete(values);
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		StringBuilder url = new StringBuilder(GRAPH_URL).append(graphPath).append("?access_token=")
				.append(URLEncoder.encode(String.valueOf(accessToken), "UTF-8"));
		// Parameters always go in the query; the SDK sends POST parameters in the body.
		for (String key : params.keySet()) {
			url.append('&').append(key).append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setRequestMethod(httpMethod);
		StringBuilder body = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
		} finally {
			connection.disconnect();
		}
		return body.toString();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
