package com.welderia.vsdlna;

/**
 * Base of the DLNA controllers.
 */
public class VSDLNABase {
}
