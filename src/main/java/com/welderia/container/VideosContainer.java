/*
 * Describes a fixed videos container with constant id, title and class, restricted, not
 * searchable, and with a child count of zero.
 */
package com.welderia.container;

import org.jupnp.support.model.container.Container;

/**
 * Container for the Videos items of the media store.
 */
public class VideosContainer extends Container {

    public static final String ID = "9999";

    public VideosContainer() {
        setId(ID);
        // Parent "0" is the root container in UPnP ContentDirectory, so this container sits at the
        // top level.
        setParentID("0");
        setTitle("Videos");
        setCreator(MediaStoreContent.CREATOR);
        setClazz(MediaStoreContent.CLASS_CONTAINER);
        setRestricted(true);
        setSearchable(false);
        setChildCount(0);
    }
}
