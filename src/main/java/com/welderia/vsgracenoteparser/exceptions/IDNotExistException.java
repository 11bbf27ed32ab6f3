/*
 * Declares a checked exception that carries no data or message of its own.
 */
package com.welderia.vsgracenoteparser.exceptions;

/**
 * The Class IDNotExistException.
 */
public class IDNotExistException extends Exception{


	private static final long serialVersionUID = 1L;

}
