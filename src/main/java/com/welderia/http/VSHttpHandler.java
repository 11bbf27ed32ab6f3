/*
 * Answers HTTP requests by sending local media files named through mediaAddressMap, starting at a
 * byte offset when a Range header gives one. handle decodes the request path and looks it up in
 * the map. It then calls processRequest to set cbSkip and seekRequest, and wraps the file from
 * that offset in an entity whose content type comes from the file extension; setResponseHeaders
 * adds status, caching and DLNA headers. For ranged video other than mkv, startStreaming first
 * sets a 206 status and Content-Range. The range fields are instance state: processRequest writes
 * them and handle and startStreaming read them, so they hold the values of the last request
 * processed.
 */
package com.welderia.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class VSHttpHandler implements HttpRequestHandler {
    /**
     * Maps a lowercase file extension to "image", "video" or "music". handle refills it on each
     * request, which only overwrites the same entries.
     */
    private HashMap<String, String> supportedFileFormat = new HashMap<String, String>();
    /**
     * Keys are request paths after URL decoding, without the leading slash; values are local file
     * paths.
     */
    HashMap<String, String> mediaAddressMap;
    /**
     * Text between '=' and '-' in the last Range header seen, e.g. "500" for "bytes=500-999".
     */
    String firstRange;
    /**
     * charPos is the index of '-' in the Range value. cbSkip is the byte offset to start from, 0
     * when there is no usable range.
     */
    int charPos, cbSkip;
    boolean seekRequest;
    Socket clientSocket;

    public VSHttpHandler(HashMap<String, String> mediaAddressMap) {
        super();
        this.mediaAddressMap = mediaAddressMap;
    }

    public Socket getClientSocket() {
        return clientSocket;
    }

    public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context)
            throws HttpException, IOException {
        Log.i("HttpHandler", "incoming http request..");
        supportedFileFormat.put("jpeg", "image");
        supportedFileFormat.put("jpg", "image");
        supportedFileFormat.put("png", "image");
        supportedFileFormat.put("mp4", "video");
        supportedFileFormat.put("mkv", "video");
        supportedFileFormat.put("ts", "video");
        supportedFileFormat.put("avi", "video");
        supportedFileFormat.put("mpeg", "video");
        supportedFileFormat.put("mov", "video");
        supportedFileFormat.put("m4v", "video");
        supportedFileFormat.put("mp3", "music");
        supportedFileFormat.put("3gp", "video");

        Header[] headers = request.getAllHeaders();
        for (Header h : headers) {
            Log.i("header", h.getName() + " = " + h.getValue());
        }

        // Drops the leading slash, so "/my%20clip.mp4" decodes to the key "my clip.mp4".
        String uri = request.getRequestLine().getUri().substring(1);
        String filePath = null;

        try {
            filePath = URLDecoder.decode(uri, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("devname", filePath);

        // A path with no mapping gets 404 and no body.
        if (filePath != null && mediaAddressMap.containsKey(filePath)) {
            filePath = mediaAddressMap.get(filePath);
            Log.i("HttpHandler", "found local media at mediaAddressMap:" + filePath);
        } else {
            System.err.println("file creation failed");
            response.setStatusCode(404);
            return;
        }

        try {
            File file = new File(filePath);

            processRequest(request);

            // A start past the end, e.g. bytes=1500- on a 1000-byte file, gives 416. A start equal
            // to the length passes and yields an empty entity.
            if (cbSkip > file.length()) {
                final int SC_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
                response.setStatusCode(SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                response.addHeader("Content-Range", "bytes */" + file.length());
                return;
            }

            if (file != null) {
                InputStreamEntity entity;
                FileInputStream fileInputStream = new FileInputStream(file);
                // The entity covers the file from cbSkip to the end, so a 1000-byte file with
                // bytes=200- gives an 800-byte body.
                fileInputStream.skip(cbSkip);
                entity = new InputStreamEntity(new BufferedInputStream(fileInputStream),file.length()-cbSkip);
                // The extension is the text after the last dot. A path without a dot uses the
                // whole path, which matches no entry.
                String mimeType = filePath.substring(filePath.lastIndexOf(".")+ 1, filePath.length());
                Log.d("mimeType", "MimeType : " + mimeType);
                // Lowercased after logging so that "MP4" matches the map keys.
                mimeType = mimeType.toLowerCase();

                // Unknown extensions get no entity and no extra headers.
                if (supportedFileFormat.containsKey(mimeType)) {
                    Log.d("HASHMAP", "CONTAIN VALUE : " + mimeType);
                    if (supportedFileFormat.get(mimeType).equalsIgnoreCase("image")) {
                        entity.setContentType("image/" + mimeType);
                        response.setEntity(entity);
                        setResponseHeaders(response, "image/" + mimeType);
                    } else if (supportedFileFormat.get(mimeType).equalsIgnoreCase("video")) {


                        // Only ranged non-mkv video gets 206 and Content-Range here;
                        // setResponseHeaders keeps that 206 because it forces 200 only for other
                        // statuses. An mkv with a Range still gets 200, with a body that starts at
                        // the offset.
                        if(!mimeType.equalsIgnoreCase("mkv")){
                            if(seekRequest){
                                startStreaming(file, response);
                            }
                        }

                        entity.setContentType("video/" + mimeType);
                        response.setEntity(entity);
                        setResponseHeaders(response, "video/" + mimeType);
                    } else if (supportedFileFormat.get(mimeType).equalsIgnoreCase("music")) {
                        Log.d("HANDLER", "mp3");
                        entity.setContentType("audio/" + mimeType);
                        response.setEntity(entity);
                        setResponseHeaders(response, "audio/" + mimeType);
                    }
                }

                Log.i("handler", "File has been sent succesfully");
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, is only logged, and the response keeps whatever
            // status and headers were set before it.
            Log.i("handler", "### FILE CREATION FAIL");
            Log.i("handler", "###" + e.toString());
        }
    }



    /**
     * Resets cbSkip and seekRequest first so one request's range never carries into the next. Only
     * the start of the first range counts: "bytes=500-999" gives cbSkip 500 and seekRequest true.
     * "bytes=-500" leaves an empty start that fails to parse, so the whole file is sent. With
     * several Range headers the last one wins, and handle ignores the return value and reads the
     * fields.
     */
    public boolean processRequest(HttpRequest request) {
        cbSkip = 0;
        seekRequest = false;
        Header[] headers = request.getAllHeaders();
        for (Header h : headers) {
            Log.i("REQUEST header", h.getName() + " = " + h.getValue());

            if (h.getName().equalsIgnoreCase("range")) {
                firstRange = null;
                charPos = h.getValue().indexOf('-');
                // A value that starts with '-' or has none leaves firstRange null, so no seek is
                // made.
                if (charPos > 0) {
                    int start = h.getValue().indexOf("=");
                    firstRange = h.getValue().substring(start + 1, charPos);
                    Log.i("header", "firstRange   :" + firstRange);
                }
                int skip = -1;
                if (firstRange != null) {
                    try {
                        skip = Integer.parseInt(firstRange.trim());
                    } catch (NumberFormatException e) {
                        skip = -1;
                    }
                }
                if (skip >= 0) {
                    seekRequest = true;
                    cbSkip = skip;
                } else {
                    seekRequest = false;
                    cbSkip = 0;
                }
            }
        }

        return seekRequest;
    }



    /**
     * Sets 206 with a Content-Range from cbSkip to the last byte, e.g. "bytes 200-999/1000", or
     * 200 with Content-Length when seekRequest is false. When cbSkip is non-zero it also writes
     * the file from cbSkip straight to clientSocket in 32 KiB chunks and advances cbSkip as it
     * goes, so afterwards cbSkip no longer holds the requested start.
     */
    protected void startStreaming(File file, HttpResponse response) {
        String mimeType = null;
        long cbTotal = 0;
        long cbToSend;
        int cbToRead;

        cbTotal = file.length();
        mimeType = file.getPath().substring(file.getPath().lastIndexOf(".") + 1, file.getPath().length());
        if (seekRequest) {
            final int SC_PARTIAL_CONTENT = 206;
            response.setStatusCode(SC_PARTIAL_CONTENT);
            response.addHeader("Accept-Ranges", "bytes");
            mimeType = mimeType.toLowerCase();
            if (supportedFileFormat.get(mimeType).equalsIgnoreCase("video")) {
                Log.d("HEADER", "SC_PARTIAL_CONTENT - mimeType : " + mimeType);
                response.addHeader("Content-Type", "video/" + mimeType);
            }

            response.addHeader("Content-Range", "bytes " + cbSkip + "-" + (cbTotal - 1) + "/" + file.length());

        } else {
            final int SC_OK = 200;
            response.setStatusCode(SC_OK);
            response.addHeader("Accept-Ranges", "bytes");
            if (supportedFileFormat.get(mimeType).equalsIgnoreCase("video")) {
                Log.d("HEADER", "SC_OK - mimeType : " + mimeType);
                response.addHeader("Content-Type", "video/" + mimeType);
            }
            response.addHeader("Content-Length", Long.toString(cbTotal));
        }
        cbToRead = 32768;

        // A range starting at 0 gets only headers here; its body comes from the entity built in
        // handle.
        if (cbSkip != 0) {
            cbToSend = cbTotal - cbSkip;
            byte[] buff = new byte[cbToRead];
            try {
                OutputStream output = new BufferedOutputStream(clientSocket.getOutputStream(), cbToRead);
                // Holding the handler's lock stops two streams on this instance from interleaving
                // their writes.
                synchronized (this) {
                    System.out.println("Starting Stream to " + clientSocket.getInetAddress().getHostAddress() + " (Range: " + cbSkip + "-" + cbTotal + ")");
                    while (cbToSend > 0 && !clientSocket.isClosed() && clientSocket.isConnected()) {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        fileInputStream.skip(cbSkip);

                        // available() bounds each read by the bytes the stream reports as readable
                        // without blocking.
                        int available = fileInputStream.available();
                        while (available > 0 && clientSocket.isConnected()) {
                            int sendData = fileInputStream.read(buff, 0, (int) Math.min(available, buff.length));
                            if (sendData == -1) break;
                            available -= sendData;

                            output.write(buff, 0, sendData);
                            output.flush();
                            cbSkip += sendData;
                            cbToSend -= sendData;
                        }
                        output.close();
                        fileInputStream.close();
                    }
                }
            } catch (SocketException socketException) {
                // A SocketException is taken as the client disconnecting and is only logged.
                System.err
                        .println("SocketException() thrown, proxy client has probably closed. This can exit harmlessly");
            } catch (Exception e) {
                System.err.println("Exception thrown from streaming task:");
                System.err.println(e.getClass().getName() + " : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps a 206 set by startStreaming and otherwise forces 200, then adds caching, CORS, DLNA
     * content-feature and keep-alive headers. Images get no content-features header, because only
     * the audio and video prefixes match.
     */
    private void setResponseHeaders(HttpResponse response, String mimeType) {
        final int SC_OK = 200;
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
            response.setStatusCode(SC_OK);
        }
        response.addHeader("Cache-Control", "private, max-age=20000");
        response.addHeader("Access-Control-Allow-Headers", "Range");

        if (mimeType.startsWith("audio")) {
            response.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000");
        } else if (mimeType.startsWith("video")) {
            response.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
        }

        response.addHeader("Access-Control-Allow-Origin:", "*");
        response.addHeader("TransferMode.DLNA.ORG", "Streaming");
        response.addHeader("Connection", "keep-alive");

        for (int i = 0; i < response.getAllHeaders().length; i++) {
            Log.d("HEADER RESPONSE", "header : " + response.getAllHeaders()[i]);
        }
    }

}
