/*
 * Publishes the stored media as a UPnP media server and manages the stored rows. The constructor
 * opens a VSMediaDataSource and prepares a service connection. start binds the activity's
 * application context to VSRendererControllerUpnpService, and when the connection delivers the
 * service, startServer builds a device with a VSMediaContentDirectory and a
 * ConnectionManagerService and adds it to the registry. Media methods go through the data source
 * opened in the constructor, and stop closes it and unbinds.
 */
package com.welderia.vsdlna;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.DLNACaps;
import org.jupnp.model.types.DLNADoc;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;

public class VSMediaServer extends VSDevice {

	private AndroidUpnpService upnpService;
	private ServiceConnection serviceConnection = null;
	private Activity currentActivity;
	private VSMediaDataSource mediaDS;
	private List<VSMediaItem> allMedias;
	/**
	 * Holds the list returned by the most recent getAllVideos, getAllAudios or getAllImages call.
	 */
	private List<VSMediaItem> medias;

	public VSMediaServer(Activity activity) {

		currentActivity = activity;
		mediaDS = new VSMediaDataSource(currentActivity
				.getApplicationContext());
		mediaDS.open();
		serviceConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName className) {
				// Clearing the reference on disconnect means later registry use sees null until
				// the service reconnects.
				upnpService = null;
			}

			public void onServiceConnected(ComponentName className,
					IBinder service) {
				upnpService = (AndroidUpnpService) service;

				// The device is registered only once the service is available, because startServer
				// needs upnpService for the registry.
				startServer();
				System.out.println("onservice connected");

			}
		};
	}

	public void start() {
		currentActivity.getApplicationContext().bindService(
				new Intent(currentActivity,
						VSRendererControllerUpnpService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	protected void startServer() {

		// A random UDN gives the server a new identity each time startServer runs.
		UDN udn = new UDN(UUID.randomUUID()); // uniqueSystemIdentifier throws on Android
		UDADeviceType type = new UDADeviceType("MediaServer", 1);
		DLNACaps dc = new DLNACaps(new String[] { "av-upload" });

		// DLNADoc allows to explicitly make the connection between the UPnP
		// device type and it's DLNA counterpart.
		// "Media Serer Device" is for DMS
		// "Media Renderer Device" is for DMR
		// "M-DMS" is for mobile DMS
		// "M-DMP" is for mobile DMP

		DLNADoc[] docs = { new DLNADoc("M-DMS", "1.50") };
		DeviceDetails details = new DeviceDetails(
				"WelderiaMediaShare-Android",
				new ManufacturerDetails(Build.MANUFACTURER),
				new ModelDetails("WelderiaMediaShare",
						"WelderiaMediaShare-MediaServer for Android", "v0.1"),
				docs, dc);

		// Create services for device
		AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
		LocalService<ConnectionManagerService> cms = binder
				.read(ConnectionManagerService.class);
		cms.setManager(new DefaultServiceManager<ConnectionManagerService>(cms,
				ConnectionManagerService.class));

		LocalService<VSMediaContentDirectory> cds = binder
				.read(VSMediaContentDirectory.class);
		// setContext is called on the instance the manager returns from getImplementation, so the
		// directory it serves has its data source before the service joins the device.
		DefaultServiceManager dsm = new DefaultServiceManager<VSMediaContentDirectory>(cds,
				VSMediaContentDirectory.class);
		((VSMediaContentDirectory) dsm.getImplementation())
				.setContext(currentActivity.getApplicationContext());
		cds.setManager(dsm);

		LocalService<?>[] services = new LocalService<?>[] { cds, cms };

		LocalDevice device = null;
		try {
			device = new LocalDevice(new DeviceIdentity(udn), type, details,
					services);
		} catch (ValidationException e) {
			e.printStackTrace();
			Log.i("DEBUG", "Problem in creating media server");
		}

		upnpService.getRegistry().addDevice(device);

		System.out.println("Media Server Started");
	}

	public boolean addMedia(VSMediaItem item, boolean checkExistence) {

		// The whole table is read on each call. The item is rejected if any stored URI equals its
		// own ignoring case, so "a/B" and "A/b" count as duplicates. Otherwise the result of the
		// insert is returned.
		allMedias = getAllMedias();
		for (VSMediaItem media : allMedias) {
			if (item.getURI().equalsIgnoreCase(media.getURI())) {
				return false;

			}
		}
		return mediaDS.addMedia(item.getMediaId(), item.getTitle(),
				item.getURI(), item.getDuration(), item.getMediatype(),
				item.getLocation(), item.getMimeType());
	}

	public ArrayList<VSMediaItem> getAllMedias() {
		return mediaDS.getAllMedias();
	}
	public List<VSMediaItem> getAllVideos() {
		// Each getter re-reads the table before returning its list, so it reflects rows added
		// since the last call.
		mediaDS.refreshDataSource();
		medias = mediaDS.getAllVideos();
		return medias;
	}

	public List<VSMediaItem> getAllAudios() {
		mediaDS.refreshDataSource();
		medias = mediaDS.getAllAudios();
		return medias;
	}
	
	public List<VSMediaItem> getAllImages() {
		mediaDS.refreshDataSource();
		medias = mediaDS.getAllImages();
		return medias;
	}

	public void stop() {
		// The data source is closed before unbinding, so media methods on this object need the
		// data source opened again after stop.
		mediaDS.close();
		currentActivity.getApplicationContext().unbindService(serviceConnection);
	}

}
