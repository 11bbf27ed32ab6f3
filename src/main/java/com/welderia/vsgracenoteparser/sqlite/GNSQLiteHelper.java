package com.welderia.vsgracenoteparser.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The Class GNSQLiteHelper.
 */
public class GNSQLiteHelper extends SQLiteOpenHelper {

	/** The Constant DATABASE_VERSION. */
	private static final int DATABASE_VERSION = 4;
	
	/** The Constant DATABASE_NAME. */
	private static final String DATABASE_NAME = "gracenote.db";
	
	
	/** The Constant TABLE_VSCHANNEL. */
	public static final String TABLE_VSCHANNEL = "vschannels";
	
	/** The Constant VSCHANNELARRAY_ID. */
	public static final String VSCHANNELARRAY_ID = "modelname";
	
	/** The Constant SERVICE_HANDLE. */
	public static final String SERVICE_HANDLE = "servicehandle";
	
	/** The Constant CHANNEL_NO. */
	public static final String CHANNEL_NO = "channelno";
	
	/** The Constant GN_ID. */
	public static final String GN_ID = "gnid";
	
	/** The Constant IMAGE_URL. */
	public static final String IMAGE_URL = "imageurl";
	
	/** The Constant NAME. */
	public static final String NAME = "name";
	
	/** The Constant SHORT_NAME. */
	public static final String SHORT_NAME = "shortname";
	
	/** The Constant ON_ID. */
	public static final String ON_ID = "onid";
	
	/** The Constant S_ID. */
	public static final String S_ID = "sid";
	
	/** The Constant TS_ID. */
	public static final String TS_ID = "tsid";
	
	/** The Constant TABLE_VSCHANNEL_CREATE. */
	private static final String TABLE_VSCHANNEL_CREATE = "CREATE TABLE "+TABLE_VSCHANNEL +"("+
		SERVICE_HANDLE + " INTEGER NOT NULL, "+
		VSCHANNELARRAY_ID + " TEXT NOT NULL, "
		+	CHANNEL_NO + " INTEGER, "
		+	GN_ID + " TEXT, "
		+	IMAGE_URL + " TEXT, "
		+	NAME + " TEXT, "
		+	SHORT_NAME + " TEXT, "
		+	ON_ID + " INTEGER, "
		+	S_ID + " INTEGER, "
		+	TS_ID + " INTEGER, "
		+	"PRIMARY KEY ("+ SERVICE_HANDLE + ","+ VSCHANNELARRAY_ID +"));";
	
	
	/** The Constant TABLE_SATELLITE_CHANNELS. */
	public static final String TABLE_SATELLITE_CHANNELS = "satellitechannels";
	
	/** The Constant SATELLITE_NAME. */
	public static final String SATELLITE_NAME = "satellitename";
	/** The Constant SERVICE_RSN. */
	public static final String SERVICE_RSN = "servicersn";
	/**
	 * This table has no primary key, so duplicate rows are accepted. The provider clears it before
	 * each save.
	 */
	private static final String TABLE_SATELLITE_CHANNELS_CREATE = "CREATE TABLE "+TABLE_SATELLITE_CHANNELS +"("+
		SERVICE_HANDLE + " INTEGER NOT NULL, "+
		SATELLITE_NAME + " TEXT NOT NULL, "
		+ SERVICE_RSN + " INTEGER, "
		+ NAME + " TEXT, "
		+ ON_ID + " INTEGER, "
		+ S_ID + " INTEGER, "
		+ TS_ID + " INTEGER "
		+ ");";
	/////////////////////////////////////////
	
	
	/** The Constant TABLE_DVBIDS. */
	///TABLE DVBIDS CREATE STATEMENT AND OTHER CONSTS BELOW.
	public static final String TABLE_DVBIDS = "dvbids";
	/** The Constant DVB_ID. */
	public static final String DVB_ID = "dvbid";
	//IDs are below: SERVICE_HANDLE, CHANNEL_NO, IMAGE_URL, GN_ID, NAME,
	// SHORT_NAME, ON_ID, TS_ID, S_ID
	
	/** The Constant TABLE_DVBIDS_CREATE. */
	private static final String TABLE_DVBIDS_CREATE = "CREATE TABLE "+TABLE_DVBIDS +"("+
		DVB_ID + " TEXT, "
		+ SERVICE_HANDLE + " INTEGER NOT NULL, "
		+ CHANNEL_NO + " INTEGER, "
		+ GN_ID + " TEXT, "
		+ IMAGE_URL + " TEXT, "
		+ NAME + " TEXT, "
		+ SHORT_NAME + " TEXT, "
		+ ON_ID + " INTEGER, "
		+ S_ID + " INTEGER, "
		+ TS_ID + " INTEGER, "
		+ "PRIMARY KEY (" + DVB_ID + "," + NAME + "," + SERVICE_HANDLE + "))";
	//////////////////////////////////////////
	
	/** The Constant TABLE_ALL_CHANNELS. */
	public static final String TABLE_ALL_CHANNELS = "allchannels";
	/** The Constant MAC_ID. */
	public static final String MAC_ID = "macaddress";
	
	/** The Constant TABLE_ALL_CHANNELS_CREATE. */
	private static final String TABLE_ALL_CHANNELS_CREATE = "CREATE TABLE "+TABLE_ALL_CHANNELS +"("+
			MAC_ID + " TEXT NOT NULL, "
			+ SERVICE_HANDLE + " INTEGER NOT NULL, "
			+ CHANNEL_NO + " INTEGER, "
			+ GN_ID + " TEXT, "
			+ IMAGE_URL + " TEXT, "
			+ NAME + " TEXT, "
			+ SHORT_NAME + " TEXT, "
			+ ON_ID + " INTEGER, "
			+ S_ID + " INTEGER, "
			+ TS_ID + " INTEGER)";
	/**
	 * Instantiates a new gN sqlite helper.
	 *
	 * @param context the context
	 */
	/////////////////////////////////////////

	public GNSQLiteHelper(Context context) {
		// Raise DATABASE_VERSION whenever a CREATE statement changes; a higher version makes
		// onUpgrade drop and rebuild all four tables. If the stored file has a higher version than
		// this, SQLiteOpenHelper calls onDowngrade, which throws by default.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file has no schema yet. It must create every table that
		// onUpgrade drops.
		db.execSQL(TABLE_VSCHANNEL_CREATE);
		db.execSQL(TABLE_SATELLITE_CHANNELS_CREATE);
		db.execSQL(TABLE_DVBIDS_CREATE);
		db.execSQL(TABLE_ALL_CHANNELS_CREATE);
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change loses all cached channel data; nothing is migrated.
		Log.w(GNSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VSCHANNEL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SATELLITE_CHANNELS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DVBIDS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALL_CHANNELS);
		// The tables are rebuilt from the current CREATE strings, so the schema always matches
		// this class after an upgrade.
		onCreate(db);
	}
	

}
