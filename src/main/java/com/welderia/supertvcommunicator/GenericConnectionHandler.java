package com.welderia.supertvcommunicator;

/**
 * Each TV type supplies one handler; DemoTV's startConnection does nothing.
 */
abstract class GenericConnectionHandler {
    abstract void startConnection();
}
