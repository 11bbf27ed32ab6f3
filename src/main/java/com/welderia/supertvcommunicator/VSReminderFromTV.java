package com.welderia.supertvcommunicator;

/**
 * A reminder (timer) kept on the TV.
 */
public class VSReminderFromTV extends VSTimedObject {
}
