/*
 * Opens the connection by running a ConnectionEstablisher on a new single-thread executor, aimed
 * at the selected TV's IP address and its MB90 status port.
 */
package com.welderia.supertvcommunicator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connection handler class for MB90 Smart TVs
 *
 */
public class MB90ConnectionHandler extends GenericConnectionHandler {

	@Override
	void startConnection() {
		ExecutorService exService = Executors.newSingleThreadExecutor();
		exService.execute(new ConnectionEstablisher(VSSuperTVCommunicator.selectedTV.getIpAddress(),
				((MB90TV)VSSuperTVCommunicator.selectedTV).getStatusPort()));
	}

}
