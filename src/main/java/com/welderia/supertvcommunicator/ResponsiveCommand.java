/*
 * Base for commands that expect a reply. Each command is queued in waitingCommands and arms a
 * timeout on the UI handler. A reply cancels the timeout, removes the command from the queue,
 * parses the reply and posts the result to the UI thread. If the timeout fires first, the command
 * leaves the queue and receives VS_STATUS_TIMEOUT through onFailure.
 */
package com.welderia.supertvcommunicator;

public abstract class ResponsiveCommand extends BaseCommand {
	

	@Override
	void queueCommand() {
		VSSuperTVCommunicator.waitingCommands.add(this);
	}
	

	@Override
	public void sendToTV() {
		synchronized (VSSuperTVCommunicator.waitingCommands) {
			// The countdown is armed before the base class sends, so a reply that arrives quickly
			// still finds a countdown to cancel.
			startCountdown();
		}
		
		super.sendToTV();
	}
	
	void onTVResponded(String receivedString) {
		// If the timeout has already fired, onFailure has already been posted, and this method
		// still goes on to deliver the parsed result.
		removeCountdown();
		synchronized (VSSuperTVCommunicator.waitingCommands) {
			VSSuperTVCommunicator.waitingCommands.remove(this);
		}
		final Object result = processResponseFromTV(receivedString);
		uiThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				onGenericResponseReady(result);
			}
		});
	}
	
	
	private void removeCountdown() {
		uiThreadHandler.removeCallbacks(failureRunnable);
	}
	
	private void startCountdown() {
		
		failureRunnable = new Runnable() {
			
			@Override
			public void run() {
				VSSuperTVCommunicator.waitingCommands.remove(ResponsiveCommand.this);
				uiThreadHandler.post(new Runnable() {
					
					@Override
					public void run() {
						onFailure(StatusCode.VS_STATUS_TIMEOUT);
					}
				});
				
			}
		};
		
		uiThreadHandler.postDelayed(failureRunnable, defaultTimeout);
	}

	abstract void onGenericResponseReady(Object result);
	abstract Object processResponseFromTV(String receivedString);
	
}
