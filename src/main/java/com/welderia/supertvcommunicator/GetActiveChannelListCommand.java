package com.welderia.supertvcommunicator;

import java.util.ArrayList;

/**
 * Carries its own longer reply timeout for the full channel list.
 */
public abstract class GetActiveChannelListCommand extends ResponsiveCommand {
    private String getActiveChannelListCommand;

    public GetActiveChannelListCommand()
    {
        // 45000 ms is 45 s and replaces the inherited defaultTimeout.
        defaultTimeout = 45000;
    }

    @Override
    String getCommand() {
        return getActiveChannelListCommand;
    }

    @Override
    void buildCommandBody() {
        getActiveChannelListCommand = VSSuperTVCommunicator.commandBuilder.buildGetActiveChannelListBody();
    }

    @Override
    void sendCommand() {
         VSSuperTVCommunicator.commandSender.sendGetActiveChannelListCommand(this, getCommand());
    }

    @Override
    Object processResponseFromTV(String response) {
        return VSSuperTVCommunicator.responseParser.parseGetActiveChannelListResponse(response);
    }

    @Override
    void onGenericResponseReady(Object response) {
        // Unchecked cast: the element type is not checked here, only when elements are read as
        // VSChannelFromTV.
        onResponseReady((ArrayList<VSChannelFromTV>) response);
    }

    public abstract void onResponseReady(ArrayList<VSChannelFromTV> responseArrayList);
}
