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
	private WebSocket webSocket;
	/** Set by disconnect: the owner ended the connection, so its listener hears nothing more. */
	private volatile boolean disconnected;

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
		webSocket = HTTP.newWebSocket(request.build(), new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				if (!disconnected) {
					listener.onConnect();
				}
			}

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				if (!disconnected) {
					listener.onMessage(text);
				}
			}

			@Override
			public void onMessage(WebSocket webSocket, ByteString bytes) {
				if (!disconnected) {
					listener.onMessage(bytes.toByteArray());
				}
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason) {
				webSocket.close(code, reason);
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason) {
				if (!disconnected) {
					listener.onDisconnect(code, reason);
				}
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				if (!disconnected) {
					listener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
				}
			}
		});
	}

	public void disconnect() {
		disconnected = true;
		if (webSocket != null) {
			webSocket.close(1000, null);
		}
	}
}
