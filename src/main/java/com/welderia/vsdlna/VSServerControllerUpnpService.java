package com.welderia.vsdlna;

/**
 * Service that runs the UPnP stack of the media server browser.
 */
public class VSServerControllerUpnpService extends VSRendererControllerUpnpService {
}
