package com.welderia.supertvcommunicator;

import java.util.ArrayList;

public abstract class GetRecordListCommand extends ResponsiveCommand {
    private String getRecordListCommand;

    @Override
    String getCommand() {
        // Null until buildCommandBody has run, so build must come before send.
        return getRecordListCommand;
    }

    @Override
    void buildCommandBody() {
        getRecordListCommand = VSSuperTVCommunicator.commandBuilder.buildGetRecordListBody();
    }

    @Override
    void sendCommand() {
        VSSuperTVCommunicator.commandSender.sendGetRecordListCommand(this, getCommand());
    }

    @Override
    Object processResponseFromTV(String response) {
        return VSSuperTVCommunicator.responseParser.parseGetRecordListResponse(response);
    }

    @Override
    void onGenericResponseReady(Object response) {
        // Unchecked cast: the elements are only checked as VSRecordFromTV when they are read.
        onResponseReady((ArrayList<VSRecordFromTV>) response);
    }

    public abstract void onResponseReady(ArrayList<VSRecordFromTV> responseArrayList);
}
