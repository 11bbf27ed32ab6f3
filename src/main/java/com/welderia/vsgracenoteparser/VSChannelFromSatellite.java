/*
 * Extends the TV channel type with two flags, both false on creation. It adds constructors that
 * build the channel either from raw fields or from an existing VSChannelFromTV.
 */
package com.welderia.vsgracenoteparser;

import com.welderia.supertvcommunicator.VSChannelFromTV;

/**
 * Channel from the TV with a checked flag and a newly-added-favorite flag.
 */
public class VSChannelFromSatellite extends VSChannelFromTV {
    private boolean isChecked = false;
    private boolean isAddedFavorite = false;
    public VSChannelFromSatellite() {
    }

    public VSChannelFromSatellite(int rsn, String name, int serviceHandle,
                                  int onID, int tsID, int sID, int type, String networkName) {
        super(rsn,name,serviceHandle,onID,tsID,sID,type,networkName);

    }
    /**
     * Copies the eight fields through the source's getters into the full constructor; the flags
     * start false, as with the other constructors.
     */
    public VSChannelFromSatellite(VSChannelFromTV channel) {
        super(channel.getServiceRSN(),channel.getName(),channel.getServiceHandle(),channel.getOnID(),channel.getTsID(),channel.getsID(),channel.getType(),channel.getNetworkName());
    }

    public boolean isAddedFavorite() {
        return isAddedFavorite;
    }

    public void setAddedFavorite(boolean addedFavorite) {
        isAddedFavorite = addedFavorite;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
