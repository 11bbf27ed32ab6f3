/*
 * Holds an activity and binds its application context to VSRendererControllerUpnpService through
 * the protected serviceConnection. Once upnpService has been assigned, the registry methods pause
 * or resume the UPnP registry it exposes.
 */
package com.welderia.vsdlna;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.jupnp.android.AndroidUpnpService;

public class VSControlPoint extends VSDLNABase {
	private VSControlPointListener currentListener = null;
	protected ServiceConnection serviceConnection = null;
	protected AndroidUpnpService upnpService;
	protected Activity currentActivity;

	public VSControlPoint(Activity activity){
		currentActivity = activity;
	}
	
	public void destroy() {
		// Unbinds only when upnpService has been assigned, so calling this before that does
		// nothing.
		if (upnpService != null) {
			currentActivity.getApplicationContext().unbindService(
					serviceConnection);
		}
	}

	public void start() {
	
		// BIND_AUTO_CREATE creates the service if it is not running. The boolean only says whether
		// the bind request was accepted, and the result is just printed.
		if(currentActivity.getApplicationContext().bindService(
				new Intent(currentActivity, VSRendererControllerUpnpService.class),
			serviceConnection, Context.BIND_AUTO_CREATE)){
			System.out.println("DLNA Connection Established!");
		}else{
			System.out.println("DLNA Connection Establishing Failed!");
		}

	}


	public void pauseRegistry() {
		upnpService.getRegistry().pause();
	}
	
	public void resumeRegistry() {
		// Only a paused registry is resumed, so calling this twice in a row resumes it once.
		if (upnpService.getRegistry().isPaused()) {
			upnpService.getRegistry().resume();
		}
	}

	public void setListener(VSControlPointListener listener) {
		currentListener = listener;
	}

	

}
