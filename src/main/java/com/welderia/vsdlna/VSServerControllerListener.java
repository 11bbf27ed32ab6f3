package com.welderia.vsdlna;

import java.util.List;

import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Listener of the browse actions on a media server.
 */
public interface VSServerControllerListener extends VSControlPointListener {

    void elementsAdded(List<Container> containers, List<Item> items);

    /**
     * Gets the parentID of the browse that succeeded.
     */
    void browseActionSuccess(String parentID);

    void browseActionNoContent();
}
