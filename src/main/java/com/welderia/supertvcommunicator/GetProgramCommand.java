package com.welderia.supertvcommunicator;

public abstract class GetProgramCommand extends ResponsiveCommand {
    private String getProgramCommand;

    @Override
    String getCommand() {
        return getProgramCommand;
    }


    @Override
    void buildCommandBody() {
        getProgramCommand = VSSuperTVCommunicator.commandBuilder.buildGetProgramBody();
    }

    @Override
    void sendCommand() {
        VSSuperTVCommunicator.commandSender.sendGetProgramCommand(this, getCommand());
    }

    @Override
    Object processResponseFromTV(String response) {
        // The parser must return a VSChannelFromTV or null for the cast below.
        return VSSuperTVCommunicator.responseParser.parseGetProgramResponse(response);
    }

    @Override
    void onGenericResponseReady(Object response) {
        onResponseReady((VSChannelFromTV)response);
    }

    public abstract void onResponseReady(VSChannelFromTV responseArrayList);
}
