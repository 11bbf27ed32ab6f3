/*
 * Sends blocking HTTP GET and POST requests and returns the trimmed response body, or null. Each
 * send builds a new client with createHttpClient, which sets equal connect and read timeouts,
 * HTTP/1.1, http on port 80, https on port 443 and no retries. The send methods then execute the
 * request once and read the body only on an accepted status. Exceptions thrown while sending or
 * reading are caught and printed, so callers see a failed request, a timeout and a rejected status
 * all as null.
 */
package com.welderia.supertvcommunicator;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

class HttpUtilities {
	
	private final static String TAG = "HttpUtilities";
	
	/**
	 * Default timeout for connecting via HTTP
	 * Milliseconds
	 */
	private static final int DEFAULT_TIMEOUT = 20000;
	
	static DefaultHttpClient createHttpClient(){
		return createHttpClient(DEFAULT_TIMEOUT);
	}
	
	static DefaultHttpClient createHttpClient(int timeout){		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// This charset applies only to content whose own header names no charset.
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);
		// With zero retries, and none for requests already sent, a dropped connection fails at
		// once and is never resent.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        return httpClient;
	}
	
	/**
	 * Sends the GET request to the specified URL
	 */
	static String sendHTTPGet(String url){
		return sendHTTPGet(url, DEFAULT_TIMEOUT);
	}
	
	static String sendHTTPGet(String url, int timeout){
		
		Log.d(TAG, "Invoking HTTP GET to url: " + url);
		DefaultHttpClient httpClient = HttpUtilities.createHttpClient(timeout);
		HttpGet httpGet = new HttpGet(url);		
		// Stays null unless the status is 200, so a 404 reply and a network failure give the same
		// result.
		String responseBody = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response != null) {
				int responseCode = response.getStatusLine().getStatusCode();
				Log.d(TAG, "Response code = " + responseCode);
				if (responseCode == HttpStatus.SC_OK) {
					// EntityUtils uses the charset the response declares and falls back to UTF-8
					// only when none is given. Trimming drops leading and trailing whitespace such
					// as a final newline.
					responseBody = EntityUtils.toString(response.getEntity(), org.apache.http.protocol.HTTP.UTF_8).trim();
					Log.d(TAG, "HTTP GET Response\n" + responseBody);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseBody;
	}
	
	static String sendHTTPPost(String url, String body){
		return sendHTTPPost(url, body, DEFAULT_TIMEOUT);
	}

	static String sendHTTPPost(String url, String body, int timeout) {
		Log.d(TAG, "Invoking HTTP POST to url: " + url);
		Log.d(TAG, "HTTP POST body: " + body);
		HttpPost httpPost = new HttpPost(url);
		HttpClient httpclient = HttpUtilities.createHttpClient(timeout);
		((DefaultHttpClient)httpclient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		// A fresh context per call, so no cookies or other state carry over between POSTs.
		BasicHttpContext localContext = new BasicHttpContext();

		String responseBody = null;
		try {
			httpPost.setEntity(new StringEntity(body));
			HttpResponse httpresponse = httpclient.execute(httpPost, localContext);
			if(httpresponse != null) {
				int responseStatusCode = httpresponse.getStatusLine().getStatusCode();
				Log.d(TAG, "Response code = " + responseStatusCode);
				// POST also accepts 201 Created, while GET accepts only 200.
				if (responseStatusCode == HttpStatus.SC_OK || responseStatusCode == HttpStatus.SC_CREATED) {
					responseBody = EntityUtils.toString(httpresponse.getEntity(), org.apache.http.protocol.HTTP.UTF_8).trim();
					Log.d(TAG, "HTTP POST Response\n" + responseBody);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseBody;
	}
}
