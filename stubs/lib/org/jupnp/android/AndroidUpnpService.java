/*
 * Stand-in for jupnp's Android binding (org.jupnp.android is not served): the interface of the
 * binder that the app's UPnP services hand out, with the members the DLNA controllers call.
 */
package org.jupnp.android;

import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {
	UpnpService get();

	Registry getRegistry();

	ControlPoint getControlPoint();
}
