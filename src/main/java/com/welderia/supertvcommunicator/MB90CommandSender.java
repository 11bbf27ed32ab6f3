/*
 * Sends MB90 commands to the TV. Most methods write the command body as one line to the shared
 * VSSuperTVCommunicator.out stream, on a pooled thread so that the caller returns at once. Remote
 * commands go to the communicator singleton. Keyboard input, stop-follow-TV and channel changes
 * that cannot be sent directly go out as RemoteCommand button presses. Touch events go to the
 * separate TouchpadHandler stream. Commands the MB90 does not support are empty methods.
 */
package com.welderia.supertvcommunicator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sender class for MB90 Smart TVs
 *
 */
class MB90CommandSender extends GenericCommandSender {

	/**
	 * One cached pool serves every asynchronous send. It reuses idle threads and creates new ones
	 * as needed, so writes from separate calls may run concurrently and their order is not fixed
	 * by the pool.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();
	
	@Override
	void sendGetActiveChannelListCommand(ResponsiveCommand command,
			final String commandBody) {
		// The println runs later on a pool thread, so this method returns before the body is
		// written.
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendGetSpecialPortalAppsCommand(ResponsiveCommand command, final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendGetVolumeCommand(ResponsiveCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendGetProgramCommand(ResponsiveCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendGetReminderListCommand(ResponsiveCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendGetRecordListCommand(ResponsiveCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// When no output stream is set, the write is skipped and the command body is
				// silently dropped.
				if (VSSuperTVCommunicator.out != null) {
					VSSuperTVCommunicator.out.println(commandBody);
				}
			}
		});
	}

	@Override
	void sendRemoteCommand(BaseCommand command,
			final String commandBody) {
		// Remote commands skip the pool and go straight to the communicator singleton, which
		// decides how to deliver them.
		VSSuperTVCommunicator.getInstance().sendRemoteCommand(command, commandBody);
	}

	@Override
	void sendAddRecordCommand(ResponsiveCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendAddReminderCommand(ResponsiveCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendDeleteRecordCommand(ResponsiveCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendDeleteReminderCommand(ResponsiveCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendSetVolumeCommand(BaseCommand command, final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendSetChannelCommand(BaseCommand command, final String commandBody, String channelNumber) {
		TV tv = VSSuperTVCommunicator.selectedTV;
		// A direct channel command is sent only when the selected TV has set-channel enabled and
		// is not in portal mode. In every other case the number is typed digit by digit as button
		// presses.
		if (tv.isSetChannelEnabled() && !tv.isInPortalMode()) {
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					VSSuperTVCommunicator.out.println(commandBody);
				}
			});
		} else {
			// Each character of the channel number becomes its own button press. For example,
			// "105" sends BUTTON_1, BUTTON_0 and BUTTON_5, with failures ignored by the empty
			// onFailure.
			String[] ch = channelNumber.split("");
			for (String character : ch) {
				new RemoteCommand("BUTTON_" + character) {

					@Override
					public void onFailure(StatusCode statusCode) {}
				}.sendToTV();
				try {
					// The 300 ms pause after each press runs on the calling thread, so a
					// three-digit channel blocks the caller for about 900 ms.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// If the pause is interrupted, the trace is printed and the loop goes on to
					// the next digit.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	void sendSetBrowserURLCommand(ResponsiveCommand command,
			final String commandBody, int errorCode) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendStartFollowTVCommand(ResponsiveCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendKeyboardCommand(BaseCommand command, String commandBody) {
		// Keyboard input is sent as a RemoteCommand whose key name is the command body itself, and
		// failures are ignored.
		new RemoteCommand(commandBody) {

			@Override
			public void onFailure(StatusCode statusCode) {}
		}.sendToTV();
	}

	@Override
	void sendChangeChannelInfoCommand(ResponsiveCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendSendTouchCommand(BaseCommand command, final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// Touch bodies go to the touchpad handler's own stream rather than the main one,
				// and are dropped when that stream is null.
				if (TouchpadHandler.out != null) {
					TouchpadHandler.out.println(commandBody);
				}
		}});
	}

	@Override
	void sendEnableEcoModeCommand(BaseCommand command,
			final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand command, final String commandBody) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	/**
	 * These overrides do nothing, so calls for these commands send nothing to the TV.
	 */
	@Override
	void sendWOLCommand(BaseCommand command, String body) {
		//Not supported for MB90
	}

	@Override
	void sendVerificationPoupRequest(BaseCommand command, String body) {
		// Not supported for MB90
	}

	@Override
	void sendAmazonTopic(BaseCommand command, String body) {
		// Not supported for MB90
	}

	@Override
	void sendStopFollowTVCommand(BaseCommand command, String body) {
		// Stopping follow-TV is done by simulating the stop button, and the given body is not
		// sent.
		new RemoteCommand("BUTTON_STOP") {
			
			@Override
			public void onFailure(StatusCode statusCode) {}
		}.sendToTV();
		
	}

	@Override
	void sendGetPortalUrlCommand(ResponsiveCommand command, String body) {
		// Not supported for MB90
	}

	@Override
	void sendGetStateCommand(ResponsiveCommand command, String body) {
		// Not supported for MB90
	}
}
