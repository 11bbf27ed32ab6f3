/*
 * Stand-in for the android-websockets WebSocketClient (no registry serves it): the members that
 * MB100ResponseHandler and MB100v2ResponseHandler call, handing the work on to okhttp3's WebSocket.
 */
package com.welderia.supertvcommunicator;

import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.apache.http.message.BasicNameValuePair;

public class WebSocketClient {

	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();

	private final URI uri;
	private final Listener listener;
	private final List<BasicNameValuePair> extraHeaders;

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
		this.uri = uri;
		this.listener = listener;
		this.extraHeaders = extraHeaders;
	}

	public void connect() {
		Request.Builder request = new Request.Builder().url(uri.toString());
		if (extraHeaders != null) {
			for (BasicNameValuePair header : extraHeaders) {
				request.header(header.getName(), header.getValue());
			}
		}
		HTTP.newWebSocket(request.build(), new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				listener.onConnect();
			}

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				listener.onMessage(text);
			}

			@Override
			public void onMessage(WebSocket webSocket, ByteString bytes) {
				listener.onMessage(bytes.toByteArray());
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason) {
				webSocket.close(code, reason);
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason) {
				listener.onDisconnect(code, reason);
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				listener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
			}
		});
	}
}
