package com.welderia.http;

import org.apache.http.protocol.HttpRequestHandler;

/**
 * The binder of the HTTP server service: registers the handlers of request patterns.
 */
public interface HttpServerService {

    /**
     * The pattern is in UriHttpRequestHandlerMapper form, such as "*", "/path*" or "*.ext".
     */
    void addHandler(String pattern, HttpRequestHandler handler);

    void removeHandler(String pattern);
}
