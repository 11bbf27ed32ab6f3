package com.welderia.supertvcommunicator;

import java.util.ArrayList;

public abstract class GetReminderListCommand extends ResponsiveCommand {
    private String getReminderListCommand;

    @Override
    String getCommand() {
        // Null until buildCommandBody has run, so build must come before send.
        return getReminderListCommand;
    }

    @Override
    void buildCommandBody() {
        getReminderListCommand = VSSuperTVCommunicator.commandBuilder.buildGetReminderListBody();
    }

    @Override
    void sendCommand() {
        VSSuperTVCommunicator.commandSender.sendGetReminderListCommand(this, getCommand());
    }

    @Override
    Object processResponseFromTV(String response) {
        return VSSuperTVCommunicator.responseParser.parseGetReminderListResponse(response);
    }

    @Override
    void onGenericResponseReady(Object response) {
        // Unchecked cast: the elements are only checked as VSReminderFromTV when they are read.
        onResponseReady((ArrayList<VSReminderFromTV>) response);
    }

    public abstract void onResponseReady(ArrayList<VSReminderFromTV> responseArrayList);
}
