package com.welderia.container;

import org.jupnp.support.model.DIDLObject;

/**
 * Content served by the media server: finds a container or an item by its id.
 */
public interface Content {

    /**
     * Implementations resolve either a container or an item from the id.
     */
    DIDLObject findObjectWithId(String id);
}
