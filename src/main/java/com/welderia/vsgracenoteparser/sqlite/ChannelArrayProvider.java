package com.welderia.vsgracenoteparser.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;
import com.welderia.vsgracenoteparser.VSDVBIDs;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ChannelArrayProvider.
 */
public class ChannelArrayProvider {

	/** The allcolumns channel. */
	private static final String[] allColumnsChannel = { GNSQLiteHelper.SERVICE_HANDLE,
		GNSQLiteHelper.VSCHANNELARRAY_ID, GNSQLiteHelper.CHANNEL_NO, GNSQLiteHelper.GN_ID, GNSQLiteHelper.IMAGE_URL,
		GNSQLiteHelper.NAME, GNSQLiteHelper.SHORT_NAME, GNSQLiteHelper.ON_ID, GNSQLiteHelper.S_ID, GNSQLiteHelper.TS_ID}; 

	/** The instance. */
	private static ChannelArrayProvider instance;
	
	/** The database. */
	// Database fields
	private SQLiteDatabase database;
	
	/** The db helper. */
	private GNSQLiteHelper dbHelper;


	/**
	 * Instantiates a new channel array provider.
	 *
	 * @param context the context
	 */
	private ChannelArrayProvider(Context context){
		// Create or open database
		dbHelper = new GNSQLiteHelper(context.getApplicationContext());
		// database is always null in a new instance, so this always opens it. The first open may
		// run onCreate or onUpgrade in GNSQLiteHelper.
		if (database==null || !database.isOpen()){
			database = dbHelper.getWritableDatabase();
		}
	}

	
	/**
	 * Gets the single instance of ChannelArrayProvider.
	 *
	 * @param context the context
	 * @return single instance of ChannelArrayProvider
	 */
	public static ChannelArrayProvider getInstance(Context context){
		// One instance per process; after the first call the context argument is ignored. The
		// helper keeps only the application context, so no Activity is held.
		if (instance == null){
			instance = new ChannelArrayProvider(context);
		}
		return instance;
	}
	
	/**
	 * Save vs channels from satellite.
	 *
	 * @param channelList the channel list
	 * @return true, if successful
	 */
	public boolean saveVSChannelsFromSatellite(ArrayList<VSChannelFromSatellite> channelList){
		boolean isSuccessful = true;
		// Clearing first makes the table hold exactly this list, not a merge with earlier saves.
		deleteVSChannelsFromSatellite();
		// All inserts share one transaction, so either the whole list is stored or, after a failed
		// insert, none of it.
		database.beginTransaction();
		
		for (int i=0; i<channelList.size();i++){
			VSChannelFromSatellite channel = channelList.get(i);
			ContentValues values = new ContentValues();

			/* INSERT INTO tableName ( column1, column2 ) VALUES ( value1, value 2 ); */
			values.put(GNSQLiteHelper.SERVICE_HANDLE, channel.getServiceHandle());
			values.put(GNSQLiteHelper.SATELLITE_NAME, channel.getNetworkName());
			// The rank is the 1-based list position: the third channel gets 3. No ORDER BY is used
			// when reading back, so callers sort by this if order matters.
			values.put(GNSQLiteHelper.SERVICE_RSN, i+1);
			values.put(GNSQLiteHelper.NAME, channel.getName());
			values.put(GNSQLiteHelper.ON_ID, channel.getOnID());
			values.put(GNSQLiteHelper.S_ID, channel.getsID());
			values.put(GNSQLiteHelper.TS_ID, channel.getTsID());

			// Inserting Row
			long insertId = database.insert(GNSQLiteHelper.TABLE_SATELLITE_CHANNELS, null,values);
			// insert returns -1 on failure. Stopping here leaves the transaction unmarked, so
			// endTransaction rolls back the rows already inserted in this call.
			if (insertId == -1) {
				Log.d("SQL", "not Successful");
				isSuccessful = false;
				break;
			}
		}
		if(isSuccessful){
			database.setTransactionSuccessful();
		}
		// endTransaction must run on every path; it commits only if setTransactionSuccessful was
		// called.
		database.endTransaction();
		return isSuccessful;
	}
	
	/**
	 * Delete vs channels from satellite.
	 */
	private void deleteVSChannelsFromSatellite(){
		database.beginTransaction();
		database.delete(GNSQLiteHelper.TABLE_SATELLITE_CHANNELS, null, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
   /**
    * Cursor to vs channel from satellite.
    *
    * @param cursor the cursor
    * @return the vS channel from satellite
    */
private VSChannelFromSatellite cursorToVSChannelFromSatellite(Cursor cursor) {
	   // Columns are read by name, so the query must return SERVICE_RSN and SATELLITE_NAME. A
	   // missing column makes getColumnIndexOrThrow throw.
	   VSChannelFromSatellite channel = new VSChannelFromSatellite();
	   channel.setServiceHandle(cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SERVICE_HANDLE)));
	   channel.setNetworkName(cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SATELLITE_NAME)));
	   channel.setName(cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.NAME)));
	   channel.setServiceRSN(cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SERVICE_RSN)));
	   
	   int onID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.ON_ID));
	   channel.setOnID(onID);
	   int tsID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.TS_ID));
	   channel.setTsID(tsID);
	   int sID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.S_ID));
	   channel.setsID(sID);
	   return channel;
   }


/**
 * Gets the vS channels from satellite.
 *
 * @return the vS channels from satellite
 */
public ArrayList<VSChannelFromSatellite> getVSChannelsFromSatellite(){
	   ArrayList<VSChannelFromSatellite> channelList = new ArrayList<VSChannelFromSatellite>();
	   
	   Cursor cursor = database.query(GNSQLiteHelper.TABLE_SATELLITE_CHANNELS,null,null, null, null, null, null);
	   // On an empty table the cursor is already after the last row, so the loop is skipped and an
	   // empty list is returned.
	   cursor.moveToFirst();
	   while (!cursor.isAfterLast()) {
		   VSChannelFromSatellite channel = cursorToVSChannelFromSatellite(cursor);
		   channelList.add(channel);
		   cursor.moveToNext();
	   }
	  
	   // make sure to close the cursor
	   cursor.close();
	   return channelList;
   }
   
   
   /**
    * Save all channels.
    *
    * @param channelList the channel list
    * @return true, if successful
    */
   ///TABLE FOR ALL CHANNELS/////////////////////////////////
   public boolean saveAllChannels(List<VSChannel> channelList){
	   // Replaces the whole dvbids table, not only the rows for the given channels.
	   deleteChannels();
	   database.beginTransaction();
	   for (int i=0; i<channelList.size(); i++){
		   VSChannel item = channelList.get(i);
		   VSDVBIDs dvbid = item.getDvbID();
		   // Channels without DVB IDs are stored as -1, -1, -1 so the key column and ID columns
		   // are filled. Such channels are then told apart in the key only by name and service
		   // handle.
		   if (dvbid==null)
			   dvbid = new VSDVBIDs(-1, -1, -1);
		   ContentValues values = new ContentValues();
		   values.put(GNSQLiteHelper.DVB_ID, dvbid.toString());
		   values.put(GNSQLiteHelper.SERVICE_HANDLE, item.getServiceHandle());
		   values.put(GNSQLiteHelper.CHANNEL_NO, item.getChannelNo());
		   values.put(GNSQLiteHelper.GN_ID, item.getGnID());
		   values.put(GNSQLiteHelper.IMAGE_URL, item.getImgURL());
		   values.put(GNSQLiteHelper.NAME, item.getName());
		   values.put(GNSQLiteHelper.SHORT_NAME, item.getShortName());
		   // add dvbid
		   values.put(GNSQLiteHelper.ON_ID, dvbid.getOnID());
		   values.put(GNSQLiteHelper.S_ID, dvbid.getsID());
		   values.put(GNSQLiteHelper.TS_ID, dvbid.getTsID());
		   
		   // Inserting Row
		   long insertId = database.insert(GNSQLiteHelper.TABLE_DVBIDS, null,values);
		   if (insertId == -1) {
			   // A duplicate primary key is only logged; the remaining rows are still saved
			   Log.d("SQL", "Insert failed. There is already a row with this primary key.");
		   }
	   	}
	   	database.setTransactionSuccessful();
	   	database.endTransaction();
	   	return true;
   }
   
   public boolean saveChannel(VSChannel item){
	   // Delete channel if it exists
	   deleteChannel(item.getDvbID().toString());
	   boolean result = false;
	   database.beginTransaction();
	   
	   ContentValues values = new ContentValues();
	   values.put(GNSQLiteHelper.DVB_ID, item.getDvbID().toString());
	   values.put(GNSQLiteHelper.SERVICE_HANDLE, item.getServiceHandle());
	   values.put(GNSQLiteHelper.CHANNEL_NO, item.getChannelNo());
	   values.put(GNSQLiteHelper.GN_ID, item.getGnID());
	   values.put(GNSQLiteHelper.IMAGE_URL, item.getImgURL());
	   values.put(GNSQLiteHelper.NAME, item.getName());
	   values.put(GNSQLiteHelper.SHORT_NAME, item.getShortName());
	   // add dvbid
	   values.put(GNSQLiteHelper.ON_ID, item.getDvbID().getOnID());
	   values.put(GNSQLiteHelper.S_ID, item.getDvbID().getsID());
	   values.put(GNSQLiteHelper.TS_ID, item.getDvbID().getTsID());
	   // Inserting Row
	   long insertId = database.insert(GNSQLiteHelper.TABLE_DVBIDS, null,values);
	   // A failed insert returns false and rolls back this one row.
	   if (insertId == -1) {
			Log.d("SQL", "not Successful");
			result = false;
	   } else
		   result = true;
  	if(result){
  		database.setTransactionSuccessful();
  	}
  	database.endTransaction();
  	return result;
   }
   
   /**
    * Delete channel.
    *
    * @param dvbId the dvb id
    * @return true, if successful
    */
   private boolean deleteChannel(String dvbId){
	   database.beginTransaction();
	   // delete from TABLE_DVBIDS where DVB_ID="10004.1234.55556"
	   database.delete(GNSQLiteHelper.TABLE_DVBIDS, GNSQLiteHelper.DVB_ID+" = ?", new String[] { String.valueOf(dvbId) });
	   database.setTransactionSuccessful();
	   database.endTransaction();
	   return true;
   }
   
   private void deleteChannels(){
      database.beginTransaction();
      database.delete(GNSQLiteHelper.TABLE_DVBIDS, null, null);
      database.setTransactionSuccessful();
      database.endTransaction();
}
   
///TABLE FOR ALL CHANNELS/////////////////////////////////
   /**
    * Gets the vS channel by dvbid.
    *
    * @param dvbid the dvbid
    * @param serviceHandle the service handle
    * @param channelName the channel name
    * @return the vS channel by dvbid
    */
   public VSChannel getVSChannelByDVBID(String dvbid, String channelName, int serviceHandle){
	   // All three primary-key columns are matched, so at most one row is found. The service
	   // handle is bound as text; the INTEGER affinity of the column makes SQLite compare it as a
	   // number.
	   Cursor cursor = database.query(GNSQLiteHelper.TABLE_DVBIDS,null,GNSQLiteHelper.DVB_ID + " = ? and " + GNSQLiteHelper.NAME + " = ? and " + GNSQLiteHelper.SERVICE_HANDLE + " = ?", new String[] { String.valueOf(dvbid), String.valueOf(channelName), String.valueOf(serviceHandle) }, null, null, null);
	   VSChannel channel = null;
	   
	   // Returns null when no row matches.
	   if (cursor != null && cursor.getCount() > 0){
		   cursor.moveToFirst();
		   channel = new VSChannel();
		   
		   channel.setServiceHandle(cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SERVICE_HANDLE)));
		   channel.setChannelNo(cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.CHANNEL_NO)));
		   
		   String imgUrl = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.IMAGE_URL));
		   channel.setImgURL(imgUrl);
		   String gnID = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.GN_ID));
		   channel.setGnID(gnID);
		   String name = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.NAME));
		   channel.setName(name);
		   String shortName = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SHORT_NAME));
		   channel.setShortName(shortName);
		   int onID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.ON_ID));
		   int tsID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.TS_ID));
		   int sID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.S_ID));
		   channel.setDvbID(new VSDVBIDs(onID, tsID, sID));
	   }
	   cursor.close();
	   return channel;
   }
   
///TABLE FOR ALL CHANNELS END.////////////////////////////////
   
   
   /**
    * Save vs channel array.
    *
    * @param channelArray the channel array
    * @param modelName the model name
    * @return true, if successful
    */
   /////////////////CHANNEL TABLE////////////////////////
   public boolean saveVSChannelArray(VSChannelArray channelArray, String modelName){

	   // vschannels is keyed by service handle and model name. Deleting this model's rows first
	   // lets it be saved again. Two channels with the same service handle in one array make an
	   // insert fail, and the whole array is rolled back.
	   deleteVSChannelArray(modelName);
	   database.beginTransaction();
	   boolean isSuccessful = true;
	   List<VSChannel> channelList = channelArray.getChannelList();
	   for (VSChannel channel : channelList) {
		   
		   VSDVBIDs dvbid = channel.getDvbID();
		   if (dvbid==null)
			   dvbid = new VSDVBIDs(-1, -1, -1);
		   
		   ContentValues values = new ContentValues();
		   values.put(GNSQLiteHelper.VSCHANNELARRAY_ID, modelName);
		   values.put(GNSQLiteHelper.SERVICE_HANDLE, channel.getServiceHandle());
		   values.put(GNSQLiteHelper.CHANNEL_NO, channel.getChannelNo());
		   values.put(GNSQLiteHelper.GN_ID, channel.getGnID());
		   values.put(GNSQLiteHelper.IMAGE_URL, channel.getImgURL());
		   values.put(GNSQLiteHelper.NAME, channel.getName());
		   values.put(GNSQLiteHelper.SHORT_NAME, channel.getShortName());
		   values.put(GNSQLiteHelper.ON_ID, dvbid.getOnID());
		   values.put(GNSQLiteHelper.S_ID, dvbid.getsID());
		   values.put(GNSQLiteHelper.TS_ID, dvbid.getTsID());
		   
		   // Inserting Row
		   long insertId = database.insert(GNSQLiteHelper.TABLE_VSCHANNEL, null,values);
		   // One failed insert discards every row of this array. Rows of other model names are not
		   // touched.
		   if (insertId == -1) {
				Log.d("SQL", "not Successful");
				isSuccessful = false;
				break;
		   }
	}
  	if(isSuccessful){
  		database.setTransactionSuccessful();
  	}
  	database.endTransaction();
  	return isSuccessful;
   }

   
   /**
    * Delete vs channel array.
    *
    * @param modelName the model name
    * @return true, if successful
    */
   private boolean deleteVSChannelArray(String modelName){
	   database.beginTransaction();
	   database.delete(GNSQLiteHelper.TABLE_VSCHANNEL, GNSQLiteHelper.VSCHANNELARRAY_ID+" = ?", new String[] { String.valueOf(modelName) });
	   database.setTransactionSuccessful();
	   database.endTransaction();
	   return true;
   }
   
   /**
    * Gets the vS channel array.
    *
    * @param modelName the model name
    * @return the vS channel array
    */
   public VSChannelArray getVSChannelArray(String modelName){
	   ArrayList<VSChannel> channelList = new ArrayList<VSChannel>();
	   
	   // The projection must name every column that cursorToChannelModel reads, or
	   // getColumnIndexOrThrow throws.
	   Cursor cursor = database.query(GNSQLiteHelper.TABLE_VSCHANNEL,allColumnsChannel, GNSQLiteHelper.VSCHANNELARRAY_ID + " = ?", new String[] { String.valueOf(modelName) }, null, null, null);
	   cursor.moveToFirst();
	   while (!cursor.isAfterLast()) {
		   VSChannel channel = cursorToChannelModel(cursor);
		   channelList.add(channel);
		   cursor.moveToNext();
	   }
	  
	   // make sure to close the cursor
	   cursor.close();
	   VSChannelArray channelArray = new VSChannelArray(channelList);
	   return channelArray;
   }
   
   
   /**
    * Cursor to channel model.
    *
    * @param cursor the cursor
    * @return the vS channel
    */
   private VSChannel cursorToChannelModel(Cursor cursor) {
	   // Shared by the vschannels and allchannels reads; the model name and MAC columns are not
	   // read. DVB IDs come back as stored, so a channel saved without one returns -1, -1, -1
	   // rather than null.
	   VSChannel channelModel = new VSChannel();
	   channelModel.setServiceHandle(cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SERVICE_HANDLE)));
	   channelModel.setChannelNo(cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.CHANNEL_NO)));
	   String imgUrl = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.IMAGE_URL));
	   channelModel.setImgURL(imgUrl);
	   String gnID = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.GN_ID));
	   channelModel.setGnID(gnID);
	   String name = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.NAME));
	   channelModel.setName(name);
	   String shortName = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SHORT_NAME));
	   channelModel.setShortName(shortName);
	   
	   int onID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.ON_ID));
	   int tsID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.TS_ID));
	   int sID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.S_ID));
	   channelModel.setDvbID(new VSDVBIDs(onID, tsID, sID));
	   return channelModel;
   }
   ////////////////////CHANNEL TABLE END //////////////////////
   
   
   ///////////// TABLE FOR MACADRESS ///////////////////
   /**
    * Gets the all channels.
    *
    * @param macAdress the mac adress
    * @return the all channels
    */
   public VSChannelArray getAllChannels(String macAdress){
	   ArrayList<VSChannel> channelList = new ArrayList<VSChannel>();
	   
	   // allchannels has no primary key. The rows for a MAC address are whatever the last
	   // saveAllChannelsMac stored, because its delete step keeps saves from stacking.
	   Cursor cursor = database.query(GNSQLiteHelper.TABLE_ALL_CHANNELS,null,GNSQLiteHelper.MAC_ID + " = ?", new String[] { String.valueOf(macAdress) }, null, null, null);
	   cursor.moveToFirst();
	   while (!cursor.isAfterLast()) {
		   VSChannel channel = cursorToChannelModel(cursor);
		   channelList.add(channel);
		   cursor.moveToNext();
	   }
	  
	   // make sure to close the cursor
	   cursor.close();
	   VSChannelArray channelArray = new VSChannelArray(channelList);
	   return channelArray;
   }
   
   /**
    * Save all channels mac.
    *
    * @param channelArray the channel array
    * @param macAdress the mac adress
    * @return true, if successful
    */
   public boolean saveAllChannelsMac(VSChannelArray channelArray, String macAdress){
	   // Only the rows of this MAC address are replaced; other addresses stay.
	   deleteChannelsMac(macAdress);
	   database.beginTransaction();
	   boolean isSuccessful = true;
	   List<VSChannel> channelList = channelArray.getChannelList();
	   for (VSChannel channel : channelList) {
		   
		   VSDVBIDs dvbid = channel.getDvbID();
		   if (dvbid==null)
			   dvbid = new VSDVBIDs(-1, -1, -1);
		   
		   ContentValues values = new ContentValues();
		   values.put(GNSQLiteHelper.MAC_ID, macAdress);
		   values.put(GNSQLiteHelper.SERVICE_HANDLE, channel.getServiceHandle());
		   values.put(GNSQLiteHelper.CHANNEL_NO, channel.getChannelNo());
		   values.put(GNSQLiteHelper.GN_ID, channel.getGnID());
		   values.put(GNSQLiteHelper.IMAGE_URL, channel.getImgURL());
		   values.put(GNSQLiteHelper.NAME, channel.getName());
		   values.put(GNSQLiteHelper.SHORT_NAME, channel.getShortName());
		   values.put(GNSQLiteHelper.ON_ID, dvbid.getOnID());
		   values.put(GNSQLiteHelper.S_ID, dvbid.getsID());
		   values.put(GNSQLiteHelper.TS_ID, dvbid.getTsID());
		   
		   // Inserting Row
		   long insertId = database.insert(GNSQLiteHelper.TABLE_ALL_CHANNELS, null,values);
		   // With no primary key here, inserts fail on constraints such as a null macAdress in the
		   // NOT NULL MAC_ID column. One failure rolls back the whole array.
		   if (insertId == -1) {
				Log.d("SQL", "not Successful");
				isSuccessful = false;
				break;
		   }
	}
  	if(isSuccessful){
  		database.setTransactionSuccessful();
  	}
  	database.endTransaction();
  	return isSuccessful;
   }

   
   /**
    * Delete channels mac.
    *
    * @param macAdress the mac adress
    * @return true, if successful
    */
   private boolean deleteChannelsMac(String macAdress){
	   database.beginTransaction();
	   database.delete(GNSQLiteHelper.TABLE_ALL_CHANNELS, GNSQLiteHelper.MAC_ID+" = ?", new String[] { String.valueOf(macAdress) });
	   database.setTransactionSuccessful();
	   database.endTransaction();
	   return true;
   }
  ///////////// TABLE FOR MACADRESS IS END. ///////////////////
}
