/*
 * Reads audio, video and image rows from the MediaStore on external storage and turns each row
 * into a VSMediaItem marked "local". Each item stores its filesystem path and a URL made of
 * localIp, the media id and a fixed extension. Videos are kept only if their MIME type is
 * video/mp4 and images only if it is image/jpeg. Every audio row is kept.
 */
package com.welderia.http;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;

import org.jupnp.model.ModelUtil;

/**
 * This class is used for getting local items.
 *
 */
public class LocalUtil {

    Activity act;
    String localIp;

    public LocalUtil(Activity act, String localIp) {
        this.act = act;
        this.localIp = localIp;
    }

    public ArrayList<VSMediaItem> getAllAudios() {
        ArrayList<VSMediaItem> musics = new ArrayList<VSMediaItem>();

        // The cursor indexes below are positions in this array: 0 title, 2 data path, 4 duration,
        // 5 size, 6 _ID.
        String[] projection = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media._ID };

        Cursor cursor = act.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Duration is stored in milliseconds and divided by 1000 with integer division, so
            // 185999 becomes 185 seconds before it is formatted.
            VSMediaItem media = new VSMediaItem(
                    Long.parseLong(cursor.getString(6)),
                    cursor.getString(6), cursor.getString(0),
                    localIp + cursor.getString(6) + ".mpeg", "audio",
                    ModelUtil.toTimeString(cursor.getInt(4) / 1000), null);

            media.setSize(cursor.getString(5));
            media.setLocalPath(cursor.getString(2));
            media.setLocation("local");

            musics.add(media);

            cursor.moveToNext();
        }

        return musics;
    }

    public ArrayList<VSMediaItem> getAllLocalVideos() {
        // Indexes used below: 0 _ID, 1 data path, 3 title, 4 MIME type, 5 duration, 6 size.
        String[] projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };

        ArrayList<VSMediaItem> localVideos = new ArrayList<VSMediaItem>();

        Cursor cursor = act.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            VSMediaItem video = new VSMediaItem(
                    Long.parseLong(cursor.getString(0)),
                    cursor.getString(0),
                    cursor.getString(3),
                    localIp + cursor.getString(0) + ".mp4",
                    "video",
                    ModelUtil.toTimeString(cursor.getInt(5) / 1000), null);
            video.setSize(cursor.getString(6));

            video.setLocalPath(cursor.getString(1));
            video.setLocation("local");

            Log.d("MEDIA", "0: " + cursor.getString(0) + " 1: " + cursor.getString(1) + " 2: " + cursor.getString(2)
                    + " 3: " + cursor.getString(3) + " 4: " + cursor.getString(4) + " 5: " + cursor.getString(5));
            // Every row builds an item, but only mp4 items are added to the list.
            if (cursor.getString(4).equals("video/mp4")) {
                localVideos.add(video);
            }

            cursor.moveToNext();
        }

        // Releases the cursor from the activity's management before closing it, so the activity
        // does not later act on a closed cursor.
        act.stopManagingCursor(cursor);
        cursor.close();

        return localVideos;
    }

    public ArrayList<VSMediaItem> getAllImages() {
        ArrayList<VSMediaItem> images = new ArrayList<VSMediaItem>();

        String[] projection = new String[] { MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE };

        // Plain resolver query, so this cursor is not tied to the activity's lifecycle as the
        // managed queries are.
        Cursor cursor = act.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // The id comes from _ID at index 3. Images get the fixed duration "00:00:00" because
            // no duration column is queried.
            VSMediaItem media = new VSMediaItem(Long.parseLong(cursor.getString(3)), cursor.getString(3),
                    cursor.getString(0),
                    localIp + cursor.getString(3) + ".jpg",
                    "image",
                    "00:00:00", null);

            media.setSize(cursor.getString(4));
            media.setLocalPath(cursor.getString(2));
            media.setLocation("local");
            media.setMimeType(cursor.getString(1));

            // Only JPEG rows are kept. Each item also records its MIME type, which the other two
            // queries do not set.
            if (cursor.getString(1).equals("image/jpeg")) {
                images.add(media);
            }
            cursor.moveToNext();
        }

        return images;
    }

}
