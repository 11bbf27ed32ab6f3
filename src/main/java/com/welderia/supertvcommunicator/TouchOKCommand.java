/*
 * Sends a touch at (0, 0) with the selected TV's OK button code through an inner TouchCommand and
 * forwards its failures. Nothing is sent when no TV is selected.
 */
package com.welderia.supertvcommunicator;

public abstract class TouchOKCommand extends UnresponsiveCommand{
	
	@Override
	void sendCommand() {
		TV tv = VSSuperTVCommunicator.getInstance().getTV();
		
		if (tv != null){
			new TouchCommand(0, 0, tv.getTouchOKButtonCode()) {
				@Override
				public void onFailure(StatusCode status) {
					TouchOKCommand.this.onFailure(status);
				}
			}.sendToTV();
		}
	}

	@Override
	String getCommand() {
		return null;
	}
	
}
