package com.welderia.supertvcommunicator;

/**
 * A recording kept on the TV.
 */
public class VSRecordFromTV extends VSTimedObject {
}
