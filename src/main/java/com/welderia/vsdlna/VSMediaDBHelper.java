/*
 * Creates and opens medias.db through SQLiteOpenHelper. The helper calls onCreate the first time
 * the file is opened and onUpgrade when DATABASE_VERSION is above the stored version. The column
 * name constants are shared with VSMediaDataSource, which queries by name and then reads results
 * by position.
 */
package com.welderia.vsdlna;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VSMediaDBHelper extends SQLiteOpenHelper {

	public static final String TABLE_MEDIAS = "medias";
	public static final String COLUMN_ID = "_id"; // this id is like autoinc.
													// primary key
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MEDIA_ID = "media_id";
	public static final String COLUMN_MEDIA_TYPE = "media_type";
	public static final String COLUMN_MEDIA_DURATION = "media_duration";
	public static final String COLUMN_MEDIA_URI = "media_uri";
	public static final String COLUMN_MEDIA_LOCATION = "media_location";
	public static final String COLUMN_MEDIA_MIMETYPE = "mime_type";

	private static final String DATABASE_NAME = "medias.db";
	/**
	 * Raising this makes onUpgrade drop and recreate the table on existing installs.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_MEDIAS
			+ "( " + COLUMN_ID + " integer primary key autoincrement , "
			+ COLUMN_TITLE + " text not null, " + COLUMN_MEDIA_ID
			+ " text not null, " + COLUMN_MEDIA_URI + " text not null, "
			+ COLUMN_MEDIA_DURATION + " text, " + COLUMN_MEDIA_TYPE
			+ " text not null," + COLUMN_MEDIA_LOCATION + " text not null,"
			+ COLUMN_MEDIA_MIMETYPE + " text " + ");";

	public VSMediaDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		Log.i("DEBUG", "Media DB created on Device");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(VSMediaDBHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Upgrade keeps no rows: the table is dropped and then rebuilt by onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDIAS);
		onCreate(db);
	}
}
