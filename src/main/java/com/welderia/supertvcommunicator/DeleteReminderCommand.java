package com.welderia.supertvcommunicator;

public abstract class DeleteReminderCommand  extends ResponsiveCommand {
    private int reminderID;
    private String deleteReminderCommand;

    public DeleteReminderCommand(int reminderID) {
        this.reminderID = reminderID;
    }

    @Override
    String getCommand() {
        // Null until buildCommandBody has run, so build must come before send.
        return deleteReminderCommand;
    }

    @Override
    void buildCommandBody() {
        deleteReminderCommand = VSSuperTVCommunicator.commandBuilder.buildDeleteReminderBody(reminderID);
    }

    @Override
    void sendCommand() {
        VSSuperTVCommunicator.commandSender.sendDeleteReminderCommand(this, getCommand());
    }

    @Override
    Object processResponseFromTV(String response) {
        return VSSuperTVCommunicator.responseParser.parseDeleteReminderResponse(response);
    }

    @Override
    void onGenericResponseReady(Object response) {
        // Unboxing needs a non-null Boolean from the parser. Null throws NullPointerException and
        // any other type throws ClassCastException.
        onResponseReady((boolean) response);
    }
    public abstract void onResponseReady(boolean deleted);

}
