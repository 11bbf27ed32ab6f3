/*
 * Changes TV volume by a signed step count, choosing between two paths. If the TV reports that
 * reading volume is disabled, it sends one volume button press per step, 300 ms apart. Otherwise
 * it reads the current volume and sets the current volume plus the adjustment.
 */
package com.welderia.supertvcommunicator;

/**
 * Class that is used for increasing/decreasing volume.
 */
public abstract class AdjustVolumeByCommand extends UnresponsiveCommand {
	// ===========================================================
	// Fields
	// ===========================================================

	private int adjustmentValue;

	// ===========================================================
	// Constructors
	// ===========================================================
	/**
	 * Creates a new AdjustVolumeByCommand that increases / decreases via the
	 * given value.
	 * 
	 * @param adjustmentValue
	 */
	public AdjustVolumeByCommand(int adjustmentValue) {
		this.adjustmentValue = adjustmentValue;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	String getCommand() {
		// No single body exists, because the work is done by the commands sent from sendCommand.
		return null;
	}

	@Override
	void sendCommand() {
		if (!VSSuperTVCommunicator.getInstance().getTV().isGetVolumeEnabled()) {
			String buttonToSend = null;
			if (adjustmentValue < 0)
				buttonToSend = "BUTTON_VOL_DOWN";
			else
				buttonToSend = "BUTTON_VOL_UP";

			// Example: -3 sends BUTTON_VOL_DOWN three times over about 900 ms, and 0 picks
			// BUTTON_VOL_UP but sends nothing.
			for (int i = 0; i < Math.abs(adjustmentValue); i++) {

				new RemoteCommand(buttonToSend) {
					@Override
					public void onFailure(StatusCode status) {
					}

				}.sendToTV();
				try {
					// Sleeps on the thread that called sendToTV, which holds the waiting-command
					// lock while sendCommand runs.
					Thread.sleep(300);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		} else {
			new GetVolumeCommand() {
				@Override
				public void onResponseReady(int volume) {
					// The sum is not clamped here, so a volume of 98 with an adjustment of 5
					// requests 103.
					int newVolume = volume + adjustmentValue;

					new SetVolumeCommand(
							newVolume) {

						@Override
						public void onFailure(StatusCode status) {
						}
					}.sendToTV();
				}

				@Override
				public void onFailure(StatusCode status) {

				}
			}.sendToTV();

		}
	}

}
