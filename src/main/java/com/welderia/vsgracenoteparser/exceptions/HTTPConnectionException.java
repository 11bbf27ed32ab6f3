package com.welderia.vsgracenoteparser.exceptions;

import java.io.IOException;

/**
 * The Class HTTPConnectionException.
 */
public class HTTPConnectionException extends IOException{


	private static final long serialVersionUID = 1L;
	/** The response code. */
	private int responseCode;
	
	/**
	 * Instantiates a new hTTP connection exception.
	 *
	 * @param response the response
	 */
	public HTTPConnectionException(int response){
		// Only the status code is kept; no message or cause is passed to IOException.
		responseCode = response;
	}
	
	/**
	 * Gets the response code.
	 *
	 * @return the response code
	 */
	public int getResponseCode(){
		return responseCode;
	}
}
