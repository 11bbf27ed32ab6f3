package com.welderia.supertvcommunicator;

import android.util.Log;

/**
 * The parsed URL is stored on the current TV, not passed back through the return value.
 */
public abstract class GetPortalUrlCommand extends ResponsiveCommand {
    private String getPortalUrlCommand;

    @Override
    String getCommand() {
        return getPortalUrlCommand;
    }


    @Override
    void buildCommandBody() {
        getPortalUrlCommand = VSSuperTVCommunicator.commandBuilder.buildGetPortalUrlBody();
    }

    @Override
    void sendCommand() {
        VSSuperTVCommunicator.commandSender.sendGetPortalUrlCommand(this, getCommand());
    }

    @Override
    Object processResponseFromTV(String response) {
        Log.w("GETPORTALURL", "GetPortalUrlCommand \"" + response + "\"");

        // A null reply leaves the TV's stored portal URL unchanged.
        if(response == null) {
            return null;
        }

        // Drop the paging parameters from the query
        String[] tmp = response.split("&");
        String filtered = "";
        for (String entry: tmp) {
            // Matching is by prefix on whole entries. For example "host/p?start=0&limit=10&q=x"
            // becomes "host/p?start=0&q=x", because the first entry begins with the path.
            if(!(entry.startsWith("start=") || entry.startsWith("limit="))) {
                if(!filtered.isEmpty()) {
                    filtered += "&";
                }
                filtered += entry;
            }
        }

        Log.w("GETPORTALURL", "GetPortalUrlCommand \"" + filtered + "\"");
        TV tv = VSSuperTVCommunicator.getInstance().getTV();
        tv.setPortalUrl(filtered);
        // Always returns null, so onResponseReady receives null here.
        return null;
    }

    @Override
    void onGenericResponseReady(Object response) {
        onResponseReady((String)response);
    }

    public abstract void onResponseReady(String response);
}
