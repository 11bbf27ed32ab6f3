package com.welderia.vsdlna;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

/**
 * Listener of a control point: devices found and lost, and actions that failed.
 */
public interface VSControlPointListener {

    void deviceAdded(VSDevice device);

    void deviceRemoved(VSDevice device);

    /**
     * Receives the failed invocation, the response it got and a message ready to show.
     */
    void actionFailed(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
