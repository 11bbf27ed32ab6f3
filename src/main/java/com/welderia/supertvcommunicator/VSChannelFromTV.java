/*
 * Mutable holder for one TV service: numeric identifiers, display name, a type code and the
 * network name of the list it came from. VSMessageParser fills it through the no-argument
 * constructor and the setters, and createTimedObjXML reads its handle, rsn and ids back into a
 * request.
 */
package com.welderia.supertvcommunicator;

public class VSChannelFromTV {

    private int serviceRSN, serviceHandle, onID, tsID, sID;
    private String name;
    private String networkName;
    /**
     * Starts at 1 and stays 1 unless a constructor argument or setType replaces it; the parser
     * calls setType only when a type attribute is present.
     */
    private int type = 1;

    public VSChannelFromTV() {}

    /**
     * With this constructor networkName stays null, while unset int fields stay 0.
     */
    public VSChannelFromTV(int serviceRSN, String name, int serviceHandle,
            int onID,
            int tsID,
            int sID,
            int type) {
        super();
        this.serviceRSN = serviceRSN;
        this.name = name;
        this.serviceHandle = serviceHandle;
        this.onID = onID;
        this.tsID = tsID;
        this.sID = sID;
        this.type = type;
    }

    public VSChannelFromTV(int serviceRSN, String name, int serviceHandle,
            int onID,
            int tsID,
            int sID,
            int type,
            String networkName) {
        this(serviceRSN, name, serviceHandle, onID, tsID, sID, type);
        this.networkName = networkName;
    }

    public int getServiceRSN() {
        return serviceRSN;
    }

    public void setServiceRSN(int serviceRSN) {
        this.serviceRSN = serviceRSN;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getServiceHandle() {
        return serviceHandle;
    }

    public void setServiceHandle(int serviceHandle) {
        this.serviceHandle = serviceHandle;
    }

    public int getOnID() {
        return onID;
    }

    public void setOnID(int onID) {
        this.onID = onID;
    }

    public int getTsID() {
        return tsID;
    }

    public void setTsID(int tsID) {
        this.tsID = tsID;
    }

    public int getsID() {
        return sID;
    }

    public void setsID(int sID) {
        this.sID = sID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

}
