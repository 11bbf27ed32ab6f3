/*
 * Starts an Apache HttpCore server when the Android service is created and shuts it down when the
 * service is destroyed. Bound clients add or remove request handlers through the Binder.
 * Registrations go into the same UriHttpRequestHandlerMapper that the server was built with, so
 * handlers can change while the server runs.
 */
package com.welderia.http;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * Service that serves HTTP on Util.getFreePortNumber(), handing each request to the handler
 * registered for its pattern.
 */
public class HttpServerServiceImpl extends Service {

    protected final UriHttpRequestHandlerMapper handlers = new UriHttpRequestHandlerMapper();
    protected HttpServer server;
    protected final Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        // The port is chosen once for each service creation.
        server = ServerBootstrap.bootstrap().setListenerPort(Util.getFreePortNumber()).setHandlerMapper(handlers).create();
        try {
            // A start failure is only logged; the service stays alive with a server that is not
            // listening.
            server.start();
        } catch (IOException e) {
            Log.e("HttpServerService", "could not start the server", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Waits up to one second for requests in progress before closing.
        server.shutdown(1, TimeUnit.SECONDS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    protected class Binder extends android.os.Binder implements HttpServerService {

        @Override
        public void addHandler(String pattern, HttpRequestHandler handler) {
            handlers.register(pattern, handler);
        }

        @Override
        public void removeHandler(String pattern) {
            handlers.unregister(pattern);
        }
    }
}
