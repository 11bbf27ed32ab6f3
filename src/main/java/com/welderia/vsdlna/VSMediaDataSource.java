/*
 * Wraps one SQLite table of media records, and open() must run before any other call so that a
 * writable database exists. refreshDataSource reads every row and sorts it by its type column into
 * image, video and audio lists, which the three getters return until the next refresh.
 * getAllMedias instead builds a new list of all rows on each call. Rows become VSMediaItem objects
 * through cursorToMedia, which depends on the order of the columns array.
 */
package com.welderia.vsdlna;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;
import java.util.List;

public class VSMediaDataSource {

	private SQLiteDatabase db;
	private VSMediaDBHelper dbHelper;
	/**
	 * Order matters because cursorToMedia and refreshDataSource read by index: index 0 is the row
	 * id, 5 the media type and 7 the MIME type.
	 */
	private String[] columns = { VSMediaDBHelper.COLUMN_ID,
			VSMediaDBHelper.COLUMN_TITLE, VSMediaDBHelper.COLUMN_MEDIA_ID,
			VSMediaDBHelper.COLUMN_MEDIA_URI,
			VSMediaDBHelper.COLUMN_MEDIA_DURATION,
			VSMediaDBHelper.COLUMN_MEDIA_TYPE,
			VSMediaDBHelper.COLUMN_MEDIA_LOCATION,
			VSMediaDBHelper.COLUMN_MEDIA_MIMETYPE };
	private String tag = "videoDataSource";
	private Cursor cursor;
	/**
	 * These three lists stay null until refreshDataSource runs, so the getters return null before
	 * the first refresh.
	 */
	private List<VSMediaItem> videos;
	private List<VSMediaItem> images;
	private List<VSMediaItem> audios;

	public VSMediaDataSource(Context context) {
		dbHelper = new VSMediaDBHelper(context);
	}

	public void open() throws SQLException {
		db = dbHelper.getWritableDatabase();
	}
	
	public void refreshDataSource(){
		Log.i("DS","######### RESFRESH ################ ");
		images = new ArrayList<VSMediaItem>();
		videos = new ArrayList<VSMediaItem>();
		audios = new ArrayList<VSMediaItem>();
		cursor = db.query(VSMediaDBHelper.TABLE_MEDIAS, columns, null, null,
				null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// The type check ignores case, so "IMAGE" and "image" both match; a row whose type is
			// anything else, such as "document", goes into none of the lists.
			if(cursor.getString(5).equalsIgnoreCase("image")){
			VSMediaItem item = cursorToMedia(cursor);
			Log.i("tag","** IMAGE's written 2 db"+item.getTitle());
			images.add(item);
			}
			if(cursor.getString(5).equalsIgnoreCase("video")){
				VSMediaItem item = cursorToMedia(cursor);
				Log.i("tag","** VIDEO's written 2 db"+item.getTitle());

				videos.add(item);
				}
			if(cursor.getString(5).equalsIgnoreCase("audio")){
				VSMediaItem item = cursorToMedia(cursor);
				Log.i("tag","** MUSIC written 2 db"+item.getTitle());

				audios.add(item);
				}
			cursor.moveToNext();
		}
		cursor.close();
	}

	
	
	public void close() {
		dbHelper.close();
	}

	public boolean addMedia(String id, String title, String uri,
			String duration, String type, String location, String mime) {
		ContentValues values = new ContentValues();
		values.put(VSMediaDBHelper.COLUMN_MEDIA_ID, id);
		values.put(VSMediaDBHelper.COLUMN_TITLE, title);
		values.put(VSMediaDBHelper.COLUMN_MEDIA_URI, uri);
		values.put(VSMediaDBHelper.COLUMN_MEDIA_DURATION, duration);
		values.put(VSMediaDBHelper.COLUMN_MEDIA_TYPE, type);
		values.put(VSMediaDBHelper.COLUMN_MEDIA_LOCATION, location);
		values.put(VSMediaDBHelper.COLUMN_MEDIA_MIMETYPE, mime);

		// insert returns -1 when no row is written, so the returned insertId > 0 reports whether
		// the record was added.
		long insertId = db.insert(VSMediaDBHelper.TABLE_MEDIAS, null, values);
		Cursor ctmp = db.query(VSMediaDBHelper.TABLE_MEDIAS, columns,
				VSMediaDBHelper.COLUMN_ID + "=" + insertId, null, null, null,
				null);

		ctmp.moveToFirst();

		Log.i(tag, "- VS dataSource addin ########################");
		Log.i(tag, "url -> " + uri);
		Log.i(tag, "title -> " + title);
		Log.i(tag, "loc -> " + location);
		Log.i(tag, "mime ->" + mime);
		Log.i(tag, "##############################");
		return insertId > 0;
	}

	/**
	 * Only the URI of the row whose _id equals id is replaced; the other columns keep their
	 * values.
	 */
	public void updateMedia(long id, String uri){
		ContentValues newData = new ContentValues();
		newData.put(VSMediaDBHelper.COLUMN_MEDIA_URI, uri);
		db.update(VSMediaDBHelper.TABLE_MEDIAS, newData, "_id=" + id, null);
	}
	/**
	 * The match is on the table's own row id, so the item must carry the _id that cursorToMedia
	 * read from the table.
	 */
	public void deleteMedia(VSMediaItem media) {
		long id = media.getId();
		db.delete(VSMediaDBHelper.TABLE_MEDIAS, VSMediaDBHelper.COLUMN_ID
				+ " = " + id, null);
		Log.i("DEBUG", "Video Deleted on SQL");
	}

	/**
	 * The cursor must already point at a row, and fields are read by position in the order of the
	 * columns array.
	 */
	private VSMediaItem cursorToMedia(Cursor cursor) {
		VSMediaItem media = new VSMediaItem();
		media.setId(cursor.getLong(0));
		media.setTitle(cursor.getString(1));
		media.setMediaId(cursor.getString(2));
		media.setURI(cursor.getString(3));
		media.setDuration(cursor.getString(4));
		media.setMediatype(cursor.getString(5));
		media.setLocation(cursor.getString(6));
		media.setMimeType(cursor.getString(7));
		return media;
	}
	public List<VSMediaItem> getAllVideos(){
		return videos;
	}
	public List<VSMediaItem> getAllImages(){
		return images;
	}
	public List<VSMediaItem> getAllAudios(){
		return audios;
	}
	

	/**
	 * Rows of every type are kept here, and the cached lists stay unchanged. On an empty table the
	 * cursor starts after the last row, so an empty list is returned.
	 */
	public ArrayList<VSMediaItem> getAllMedias() {
		ArrayList<VSMediaItem> media = new ArrayList<VSMediaItem>();

		cursor = db.query(VSMediaDBHelper.TABLE_MEDIAS, columns, null, null,
				null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			VSMediaItem item = cursorToMedia(cursor);
			media.add(item);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return media;
	}

}
