package com.welderia.supertvcommunicator;

/**
 * Results are returned as Object, and each command casts them in onGenericResponseReady. A parser
 * must return the exact type that command expects, or the cast throws there.
 */
abstract class GenericTVResponseParser {
    abstract Object parseAddReminderResponse(String response);
    abstract Object parseDeleteReminderResponse(String response);
    abstract Object parseGetReminderListResponse(String response);

    abstract Object parseAddRecordResponse(String response);
    abstract Object parseDeleteRecordResponse(String response);
    abstract Object parseGetRecordListResponse(String response);

    abstract Object parseStartFollowTVCommand(String response);

    abstract Object parseChangeChannelInfoCommand(String response);
    abstract Object parseGetProgramResponse(String response);
    abstract Object parseSetBrowserURLResponse(String response);
    abstract Object parseGetActiveChannelListResponse(String response);
    abstract Object parseGetStateResponse(String response);
    abstract Object parseGetVolumeResponse(String response);
    abstract Object parseGetSpecialPortalAppsResponse(String response);
    abstract Object parseSetFollowTVDeviceStatusCommand(String response);
}
