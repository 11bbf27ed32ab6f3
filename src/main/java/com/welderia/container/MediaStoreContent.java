/*
 * Builds the content tree that a media server browses and looks up entries in it by id. The
 * constructor puts a RootContainer first, and getRootContainer depends on that order.
 * findObjectWithId walks the tree depth first and returns the first container or item whose id
 * equals the argument, or null if none does. The Android Context is only stored for callers to
 * read.
 */
package com.welderia.container;

import android.content.Context;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Single content directory of the media server.
 * <p>
 * You can add containers to it for this virtual media store.
 * </p>
 *
 */
public class MediaStoreContent extends DIDLContent implements Content {

    public final static String CREATOR = "SampleCreator";
    private final static Logger log = Logger.getLogger(MediaStoreContent.class.getName());

    /**
     * UPnP class string for storage folders; RootContainer sets it as its own class.
     */
    public static final DIDLObject.Class CLASS_CONTAINER = new DIDLObject.Class("object.container.storageFolder");

    protected Context context;

    public MediaStoreContent() {
        // The root must be the first top-level container, because getRootContainer reads index 0
        // and casts it.
        addContainer(new RootContainer());
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public RootContainer getRootContainer() {
        // Throws ClassCastException if some other container has been inserted ahead of the root.
        return (RootContainer) getContainers().get(0);
    }

    @Override
    public DIDLObject findObjectWithId(String id) {
        // Each top-level container is compared by id before its subtree is searched. With
        // duplicate ids the first one met in this order wins, so looking up "0" returns the root
        // without any recursion.
        for (Container c : getContainers()) {
            // Is the root container asked for?
            if (c.getId().equals(id)) {
                return c;
            }
            // Recursively find any matching container or item
            DIDLObject match = findObjectWithId(id, c);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /**
     * Child containers and their whole subtrees are searched before this container's own items, so
     * a deep container match is returned ahead of a direct item with the same id.
     */
    protected DIDLObject findObjectWithId(String id, Container container) {
        for (Container c : container.getContainers()) {
            if (c.getId().equals(id)) {
                return c;
            }
            DIDLObject match = findObjectWithId(id, c);
            if (match != null) {
                return match;
            }
        }
        for (Item item : container.getItems()) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
	}
}
