package com.welderia.supertvcommunicator;

public abstract class DeleteRecordCommand  extends ResponsiveCommand {
    private int recordID;
    private String deleteRecordCommand;

    public DeleteRecordCommand(int recordID) {
        this.recordID = recordID;
    }

    @Override
    String getCommand() {
        // Null until buildCommandBody has run, so build must come before send.
        return deleteRecordCommand;
    }

    @Override
    void buildCommandBody() {
        deleteRecordCommand = VSSuperTVCommunicator.commandBuilder.buildDeleteRecordBody(recordID);
    }

    @Override
    void sendCommand() {
        VSSuperTVCommunicator.commandSender.sendDeleteRecordCommand(this, getCommand());
    }

    @Override
    Object processResponseFromTV(String response) {
        return VSSuperTVCommunicator.responseParser.parseDeleteRecordResponse(response);
    }

    @Override
    void onGenericResponseReady(Object response) {
        // Unboxing needs a non-null Boolean from the parser. Null throws NullPointerException and
        // any other type throws ClassCastException.
        onResponseReady((boolean) response);
    }
    public abstract void onResponseReady(boolean deleted);

}
