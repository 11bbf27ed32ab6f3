/*
 * Fixed top node of the tree, with id "0" and parent "-1". Its three child containers for videos,
 * music and photos are added in that order, and the getters read them back by position.
 */
package com.welderia.container;

import org.jupnp.support.model.container.Container;

/**
 * Container for all video, music, and photo items.
 */
public class RootContainer extends Container {

    public RootContainer() {
        setId("0");
        setParentID("-1");
        setTitle("Root");
        setCreator(MediaStoreContent.CREATOR);
        setClazz(MediaStoreContent.CLASS_CONTAINER);
        setRestricted(true);
        setSearchable(false);
        // Declared count matches the three containers added below.
        setChildCount(3);

        addContainer(new VideosContainer());
        addContainer(new MusicContainer());
        addContainer(new PhotosContainer());
    }

    /**
     * The indexes 0, 1 and 2 depend on the add order in the constructor.
     */
    public VideosContainer getVideosContainer() {
        return (VideosContainer) getContainers().get(0);
    }

    public MusicContainer getMusicContainer() {
        return (MusicContainer) getContainers().get(1);
    }

    public PhotosContainer getPhotosContainer() {
        return (PhotosContainer) getContainers().get(2);
    }

}
