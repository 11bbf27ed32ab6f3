/*
 * Describes a fixed photos container with constant id, title and class, restricted, not
 * searchable, and with a child count of zero.
 */
package com.welderia.container;

import org.jupnp.support.model.container.Container;

/**
 * Container for the Photos items of the media store.
 */
public class PhotosContainer extends Container {

    public static final String ID = "7777";

    public PhotosContainer() {
        setId(ID);
        // Parent "0" is the root container in UPnP ContentDirectory, so this container sits at the
        // top level.
        setParentID("0");
        setTitle("Photos");
        setCreator(MediaStoreContent.CREATOR);
        setClazz(MediaStoreContent.CLASS_CONTAINER);
        setRestricted(true);
        setSearchable(false);
        setChildCount(0);
    }
}
