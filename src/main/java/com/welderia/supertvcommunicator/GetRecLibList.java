package com.welderia.supertvcommunicator;

/**
 * Concrete but inert: getCommand is null, nothing is sent, and replies and failures are ignored.
 */
public class GetRecLibList extends ResponsiveCommand {

    @Override
    String getCommand() {
        return null;
    }

    @Override
    void sendCommand() {
    }

    @Override
    Object processResponseFromTV(String response) {
        return null;
    }

    @Override
    void onGenericResponseReady(Object response) {

    }

    @Override
    public void onFailure(StatusCode statusCode) {

    }
}
