/*
 * Android service that, on start, builds a map from served names to media paths out of the intent
 * extras. It then binds to HttpServerServiceImpl through a ContentHttpServerConnection. Once
 * connected, it registers a VSHttpHandler for "*" that is built from that map. On destroy it
 * removes that handler and unbinds. Its binder adds nothing beyond implementing
 * MediaServerService.
 */
package com.welderia.http;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

public class MediaServerServiceImpl extends Service {

    protected Binder binder = new Binder();

    protected ContentHttpServerConnection contentHttpServerConnection;
    /**
     * Maps each served name to a path, and is read again when the connection is established.
     */
    protected HashMap<String, String> mediaAddressMap;

    public MediaServerServiceImpl() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d("MediaServerService", "started...");

        // With no extras nothing is bound, and onDestroy then skips unbinding because the
        // connection stays null.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("serveList")) {
                String[] stringArray = intent.getExtras().getStringArray("serveList");
                for (String string : stringArray) {
                    System.out.println("path List to serve :" + string);
                }
                mediaAddressMap = createServeLinks(stringArray);

            } else if (intent.getExtras().containsKey("serveListMusics")) {
                mediaAddressMap = (HashMap<String, String>) intent.getSerializableExtra("serveListMusics");
            }

            contentHttpServerConnection = new ContentHttpServerConnection(MediaServerServiceImpl.this, mediaAddressMap);

            getApplicationContext().bindService(new Intent(this, HttpServerServiceImpl.class),
                    contentHttpServerConnection, Context.BIND_AUTO_CREATE);
        } else
            Log.d("MediaServerService", "intent.getExtras is null");

    }

    private HashMap<String, String> createServeLinks(String[] stringArray) {
        HashMap<String, String> servingLinks = new HashMap<String, String>();
        for (String videoPath : stringArray) {
            // The key is the text after the last slash, so "/sdcard/DCIM/a.mp4" maps to "a.mp4". A
            // path without a slash keeps its whole string as the key. Equal file names in
            // different folders overwrite each other, and the later one wins.
            servingLinks.put(videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length()), videoPath);
        }

        return servingLinks;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentHttpServerConnection != null) {
            // Removes the handler while the service reference is still held, before unbinding
            // drops the connection.
            contentHttpServerConnection.prepareUnbind();

            getApplicationContext().unbindService(contentHttpServerConnection);

            Log.i("mediaServer", "MediaServerServisImp<ondestroy>");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    protected class Binder extends android.os.Binder implements MediaServerService {
    }

    class ContentHttpServerConnection implements ServiceConnection {

        protected HttpServerService httpServerService;
        VSHttpHandler handler;

        ContentHttpServerConnection(Context context, HashMap<String, String> mediaInfo) {
            // Built from the constructor's map, while onServiceConnected registers a separate
            // handler made from the outer mediaAddressMap at connection time.
            handler = new VSHttpHandler(mediaInfo);
        }

        public HttpServerService getHttpServerService() {
            return httpServerService;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            httpServerService = (HttpServerService) service;
            // Registered under "*", the same key that prepareUnbind removes.
            httpServerService.addHandler("*", new VSHttpHandler(mediaAddressMap));
        }

        public void onServiceDisconnected(ComponentName className) {
            // Once cleared, prepareUnbind no longer calls removeHandler.
            httpServerService = null;
        }

        public void prepareUnbind() {
            if (httpServerService != null) {
                httpServerService.removeHandler("*");
            }
        }
    }
}
