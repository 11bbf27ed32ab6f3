/*
 * Lets an Android activity act as a UPnP control point for a media server. start binds an Android
 * service, and the connection callback stores the UPnP service, registers a registry listener
 * built from the current event listener and starts a device search. After a device is picked,
 * configureSelectedServer finds its ContentDirectory service, subscribes to its events and logs
 * its actions. browse then runs a Browse action on that service and hands the children to the
 * event listener once the status is OK. setMedia builds DIDL-Lite metadata for one media item, and
 * destroy unbinds the service.
 */
package com.welderia.vsdlna;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welderia.entity.VSMediaItem;

import java.util.List;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class VSServerController extends VSControlPoint {

	public VSMediaInfo mediaInfo;



	/**
	 * ContentDirectory service of the selected device, or null when that device has none; browse
	 * does nothing while this is null.
	 */
	private Service serverControlService = null;
	/**
	 * setMedia builds metadata only while this is non-null.
	 */
	private Service avTransportService = null;
	private VSServerControllerListener eventListener = null;
	private VSServerStatusListener statusListener = null;
	/**
	 * Set to NO_MEDIA_PRESENT when the service connects; otherwise it changes only through
	 * setRendererState.
	 */
	private TransportState currentState;
	private VSDevice vsDevice;	
	private Action[] availableActions;
	private ActionCallback browse = null;
	private SubscriptionCallback getControlServiceSubscription;
	private SubscriptionCallback getavServiceSubscription;
	private VSRegistryListener registryListener;
	/**
	 * The Browse callback's received method fills this and items, and updateStatus reads them when
	 * the status is OK, so they hold the result of the latest browse that delivered content.
	 */
	private List<Container> containers;
	private List<Item> items;
	
	private String TAG = "NOTERROR";

	public VSServerController(Activity currentActivity) {

		super(currentActivity);
		mediaInfo = new VSMediaInfo();

		// The same connection object is passed to bindService in start and to unbindService in
		// destroy, so it must not be replaced between those calls.
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className,
					IBinder service) {

				Log.d("VSRendererController", "onServiceConnected");
				upnpService = (AndroidUpnpService) service;
				// The registry listener receives eventListener as it is at connection time, so
				// setEventListener has to be called before start for discovery events to reach it.
				registryListener = new VSRegistryListener(eventListener);
				upnpService.getRegistry().addListener(registryListener);
				// Sends a discovery search; devices that answer are reported through the registry
				// listener added just above.
				upnpService.getControlPoint().search();
				currentState = TransportState.NO_MEDIA_PRESENT; 
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {

				Log.d("VSRendererController", "onServiceDisconnected");
				// Clearing the reference makes destroy skip unbinding once the service has
				// disconnected.
				upnpService = null;
			}
		};
	}
	
	
	public void setStatusListener(VSServerStatusListener statusListener){
		this.statusListener = statusListener;
	}
	
	
	public void setEventListener(VSServerControllerListener eventListener){
		this.eventListener = eventListener;		
	}
	
	public TransportState getRendererState(){
		return currentState;
	}
	
	public void setRendererState(TransportState currentState){
		this.currentState = currentState;
	}

	/**
	 * Acts only while connected: it unbinds, then uses the still-held upnpService reference to
	 * drop every remote device from the registry.
	 */
	public void destroy() {

		if (this.upnpService != null) {
			System.out.println("destrot ediliyior");
			this.currentActivity.getApplicationContext().unbindService(
					serviceConnection);
			upnpService.getRegistry().removeAllRemoteDevices();
		}

	}
	
	/**
	 * Chooses the branch by reference equality with the two service fields, so the argument must
	 * be the stored object itself; any other service gets no subscription.
	 */
	private void subscribeToService(Service service){
		
		if(service == serverControlService){
			
			getControlServiceSubscription = new SubscriptionCallback(this.serverControlService) {
				
				@Override
				protected void failed(GENASubscription sub, UpnpResponse response, Exception ex, String defaultMsg) {
					System.out.println("controlService Failed.");					
				}
				
				@Override
				protected void eventsMissed(GENASubscription sub, int numberOfMissedEvents) {
					System.out.println("controlService events missed: " + numberOfMissedEvents);
				}
				
				@Override
				protected void eventReceived(GENASubscription sub) {
					System.out.println("EventReceived:");
					System.out.println(sub.toString());
					System.out.println(sub.getSubscriptionId());
					System.out.println(sub.getActualDurationSeconds());
					System.out.println(sub.getRequestedDurationSeconds());
					System.out.println(sub.getCurrentValues());
					// Builds the string from the values collection of the current state-variable
					// map, so it looks like a bracketed list such as "[a, b]".
					String status = sub.getCurrentValues().values().toString();
					Log.e(TAG, "serverService status " + status);
				}
				
				@Override
				protected void established(GENASubscription sub) {
					System.out.println("EventEstablished:");
					System.out.println(sub.toString());
					System.out.println(sub.getSubscriptionId());
					System.out.println(sub.getActualDurationSeconds());
					System.out.println(sub.getRequestedDurationSeconds());
					System.out.println(sub.getCurrentValues());
					
				}
				
				@Override
				protected void ended(GENASubscription sub, CancelReason reason, UpnpResponse response) {					
					System.out.println("Ended.");
				}
			};
			
			if(this.upnpService == null)
			{
				System.out.println("UPNP SERVICE NULL");						
			}
			else if(this.upnpService.getControlPoint() == null)
			{
				System.out.println("UPNP SERVICE GETCONTROLPOINT NULL");
			}
			this.upnpService.getControlPoint().execute(getControlServiceSubscription);
		}
		else if(service == avTransportService){
			getavServiceSubscription = new SubscriptionCallback(this.avTransportService) {
				
				@Override
				protected void failed(GENASubscription sub, UpnpResponse response, Exception ex, String defaultMsg) {
					System.out.println("avService Failed.");					
				}
				
				@Override
				protected void eventsMissed(GENASubscription sub, int numberOfMissedEvents) {
					System.out.println("avService events missed: " + numberOfMissedEvents);
				}
				
				@Override
				protected void eventReceived(GENASubscription sub) {
					System.out.println("EventReceived:");
					System.out.println(sub.toString());
					System.out.println(sub.getSubscriptionId());
					System.out.println(sub.getActualDurationSeconds());
					System.out.println(sub.getRequestedDurationSeconds());
					System.out.println(sub.getCurrentValues().values().toString());
					
					// Same value as printed above, read again for the log entry.
					String state = sub.getCurrentValues().values().toString();
					Log.e(TAG, "event received:" + state);
							
				}
				
				@Override
				protected void established(GENASubscription sub) {
					System.out.println("EventEstablished:");
					System.out.println(sub);
				}
				
				@Override
				protected void ended(GENASubscription sub, CancelReason reason, UpnpResponse response) {					
					System.out.println("Ended.");
				}
			};
			this.upnpService.getControlPoint().execute(getavServiceSubscription);
		}
	}
	

	/**
	 * Plain holder with public fields; volume starts at -1 and trackPosition at null until
	 * something stores values.
	 */
	public class VSMediaInfo {

		public int volume = -1;
		public PositionInfo trackPosition = null;
		public boolean desiredMute;

	}

	/**
	 * Returns the value of the item's first resource, or null when the item is null.
	 */
	public String getItemURI(Item mItem) {
		String result = null;
		if (mItem != null) {
			result = mItem.getFirstResource().getValue();
		}
		Log.e("NOTEERROR", "getItemURI RETURNS::" + result);
		return result;

	}

	/**
	 * browse method takes the parentID of a container as a parameter and starts
	 * Browse action with a callback to get the children of this container
	 */

	public void browse(final String parentID) {
		// Cleared first, so when the check below fails the field stays null and no action is sent.
		browse = null;
		// Runs only if a ContentDirectory service was configured and the selected device still
		// reports a service with that service id.
		if (this.serverControlService != null
				&& vsDevice.getDevice().findService(
						this.serverControlService.getServiceId()) != null) {
			Log.e("NOTERROR", "BROWSE STARTED PARENT ID::" + parentID);
			browse = new Browse(this.serverControlService, parentID,
					BrowseFlag.DIRECT_CHILDREN) {

				@Override
				public void received(ActionInvocation invocation, DIDLContent didl) {
					Log.e(">received<", "size::" + didl.getContainers().size());
					// Only stores the results; updateStatus forwards them once the action reports
					// OK.
					VSServerController.this.containers = didl.getContainers();
					VSServerController.this.items = didl.getItems();
					
					

				}

				@Override
				public void updateStatus(Status status) {
					Log.e(TAG, "Browse UPDATESTATUS::" + status.toString());
					// Matches the status by its string form, ignoring case; any status other than
					// OK or NO_CONTENT is only logged.
					if (status.toString().equalsIgnoreCase("OK")) {
						Log.e(TAG, "Browse UPDATESTATUS:: IF IS OK");

						VSServerController.this.eventListener.elementsAdded(VSServerController.this.containers, 
							VSServerController.this.items);
						VSServerController.this.eventListener.browseActionSuccess(parentID);
					} else if (status.toString().equalsIgnoreCase(
							"NO_CONTENT")) {
						Log.e(TAG, "Browse UPDATESTATUS:: NO CONTENT");
						VSServerController.this.eventListener
								.browseActionNoContent();

					}
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMessage) {
					Log.e("NOTERROR", "Browse FAILURE upnpresponse"
							+ operation + "::arg0::" + invocation + "::arg2::"
							+ defaultMessage);
					// Reports the failure only when an event listener has been set.
					if (eventListener != null) {
						eventListener
								.actionFailed(invocation, operation, defaultMessage);
					}

				}
				
			};
			// Hands the action to the control point for execution; the results arrive later
			// through the callbacks above.
			upnpService.getControlPoint().execute(browse);
			
			
		}

	}

	/**
	 * Returns the stored AVTransport service, or null when none has been stored.
	 */
	public Service getAVTransportService() {
		
		if (this.avTransportService != null) {
			return this.avTransportService;
		}
		return null;
	}
	
	
	@Override
	public void start() {

		// BIND_AUTO_CREATE creates the service if needed; a true result means the bind was
		// requested, and onServiceConnected fires later.
		if (currentActivity.getApplicationContext().bindService(
				new Intent(currentActivity, VSServerControllerUpnpService.class),
				serviceConnection, Context.BIND_AUTO_CREATE)) {
			System.out.println("DLNA DISVOVERY Connection Established!");
		} else {
			System.out.println("DLNA Connection Establishing Failed!");
		}

	}


	/**
	 * Returns false only for a null item; any other item gives true, even when no AVTransport
	 * service is set and no metadata is built.
	 */
	public boolean setMedia(VSMediaItem item) {
		Log.d("VSRendererController", "SETMEDIA");
		if (item == null) {
			System.out.println("Current State: " + currentState);
			return false;
		}
		if(statusListener != null){
			this.statusListener.statusChanged("waiting");									
		}
		
		String meta = null;
		String uri = item.getURI().replaceAll("(\\r|\\n|\\t)", "");
		uri = uri.replace("&", "&amp;");
		if (avTransportService != null) {
		
			System.out.println("duration setmedia : " + item.getDuration());
			
			DIDLParser didlParser = new DIDLParser();
	        
	        DIDLContent didl = new DIDLContent();
	        Res res = new Res();
	        res.setValue(uri);
	        res.setDuration("0");
	        String protocolInfo;
	        DIDLObject.Class contentClass = null;
	        
	        // Needs an exact "image" media type; a MIME type of image/png gets the PNG profile,
	        // and every other image gets the JPEG one.
	        if ("image".equals(item.getMediatype())) {
	        	if(item.getMimeType().equalsIgnoreCase("image/png")){
	        		protocolInfo =
	        			     "http-get:*:image/png:"
	        			+ "DLNA.ORG_PN=PNG_LRG;"
	        			+ "DLNA.ORG_OP=01;"
	        			+ "DLNA.ORG_FLAGS=01700000000000000000000000000000";	        				        		
	        	}
	        	else{
	        		protocolInfo =
	        			     "http-get:*:image/jpeg:"
	        			+ "DLNA.ORG_PN=JPEG_LRG;"
	        			+ "DLNA.ORG_CI=0;"
	        			+ "DLNA.ORG_FLAGS=00f00000000000000000000000000000";
	        	}
				contentClass = new DIDLObject.Class("object.item.imageItem.photo");
				res.setProtocolInfo(new ProtocolInfo(protocolInfo));
			}
			else if ("video".equals(item.getMediatype())) {
				contentClass = new DIDLObject.Class("object.item.videoItem");
				
				protocolInfo =  "http-get:*:video/mp4:"
	        			+ "DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;"
	        			+ "DLNA.ORG_OP=01;"
	        			+ "DLNA.ORG_CI=0";
				res.setProtocolInfo(new ProtocolInfo(protocolInfo));
			} 
			else if ("audio".equals(item.getMediatype())) {
				Log.d("SET MEDIA", "AUDIOS SETTED");
				contentClass = new DIDLObject.Class("object.item.audioItem.musicTrack");
				protocolInfo =  "http-get:*:audio/mpeg:"
	        			+ "DLNA.ORG_PN=MP3;"
	        			+ "DLNA.ORG_OP=01;"
	        			+ "DLNA.ORG_CI=0;"
	        			+ "DLNA.ORG_FLAGS=01500000000000000000000000000000";
				res.setProtocolInfo(new ProtocolInfo(protocolInfo));
			}
			
			// contentClass stays null when the media type is not exactly image, video or audio.
			Item metadata = new Item(Long.toString(item.getId()), "8888", item.getTitle(),
					"creator", contentClass, Integer.toString(19));
		
			metadata.addResource(res);
			
			didl.addItem(metadata);
			
			// If generation throws, meta ends up as an empty string and the method still returns
			// true.
			try {
				meta = didlParser.generate(didl);
			} catch (Exception e) {
				e.printStackTrace();
				meta = "";
			}
			
			// Uses startsWith, so a media type such as "video" passes both this test and the exact
			// match above; in that case the generated DIDL is replaced by this hand-built string
			// with the item's duration.
			if(item.getMediatype().startsWith("video"))
			{
				meta = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
						"<item id=\"" +
						0 +
						"\" parentID=\"" +
						"8888\" restricted=\"" +
						false +
						"\">" +
						"<dc:description>" +
						"A random media" +
						"</dc:description><dc:title>"+item.getTitle()+
						"</dc:title><upnp:class>" +
						"object.item.videoItem" +
						"</upnp:class>"+
						"<res protocolInfo=\"http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" duration=\""+item.getDuration()+"\">"+uri+"</res></item></DIDL-Lite>";
			}
			else if(item.getMediatype().startsWith("audio"))
			{
				// Audio media types also get a hand-built string here, with an audio/mpeg resource
				// and the item's duration.
				meta = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
						"<item id=\"" +
						0 +
						"\" parentID=\"" +
						"8888\" restricted=\"" +
						false +
						"\">" +
						"<dc:description>" +
						"A random media" +
						"</dc:description><dc:title>"+item.getTitle()+
						"</dc:title><upnp:class>" +
						"object.item.videoItem" +
						"</upnp:class>"+
						"<res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" duration=\""+item.getDuration()+"\">"+uri+"</res></item></DIDL-Lite>";
			}
			// Logs a placeholder instead of null, because meta is only set inside the AVTransport
			// branch.
			Log.i("meta", meta == null ? "NO_METADATA" : meta);
			Log.i("metaURI", uri);
		
		}else{
			Log.d("SETMEDIA", "avtransport service null");
		}

		return true;
	}
	
	/**
	 * Passing the same device object again returns at once, so an existing subscription is not
	 * repeated; a different device always replaces the stored one.
	 */
	public void configureSelectedServer(VSDevice vsdevice){
		
		if(this.vsDevice == vsdevice){
			return;
		}
		else{
			this.vsDevice = vsdevice;
			// Looks for ContentDirectory version 1; if the device has it, the service is stored
			// and subscribed to, otherwise the field is cleared and browse becomes a no-op.
			if (vsdevice.getDevice().findService(
					new UDAServiceType("ContentDirectory", 1)) != null) {

				this.serverControlService = vsdevice.getDevice().findService(
					new UDAServiceType("ContentDirectory", 1));
				Log.e("configureSelectedServer", "serverControlService :"
						+ this.serverControlService);
			
				subscribeToService(serverControlService);
				
				Log.e(TAG,
					"serverControl Service Has Been Configured For The Selected Device.");
			} else {
				this.serverControlService = null;
				System.out
					.println("serverControl Service Configuration Has Been Failed.");
			}
			
			// Stores the service's action list and logs each name, flagging Browse by a
			// case-insensitive match; nothing else depends on the result.
			if (vsdevice != null
				&& this.serverControlService != null
					&& vsdevice.getDevice().findService(
					this.serverControlService.getServiceId()) != null) {
				Log.e(TAG, "findservice");
				this.availableActions = this.serverControlService.getActions();
				for (int i = 0; i < this.availableActions.length; i++) {
				
						Log.e(TAG, "VSDLNA availableActions[i].getName() configureSelectedServer" + this.availableActions[i].getName());
					if (this.availableActions[i].getName().equalsIgnoreCase(
							"Browse")) {
						Log.e(TAG, "Action is BROWSE! serverControlService AVAILABLE ACTION");

					}
				}
				
			}
		}
		
		
	}


}
