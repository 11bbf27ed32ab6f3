/*
 * Sends remote-control and query commands to the selected TV as HTTP POSTs to its apps URL with
 * "MilaTia" appended. Each command runs on a pooled background thread, so callers never block.
 * Fire-and-forget methods only check whether the POST returned null and report failure through
 * BaseCommand on the main thread; the Amazon topic sender also reports success. Query methods
 * send, then park their worker in MB100v2ResponseHandler.getResponseString until the websocket
 * delivers the next non-event message or the wait expires, and pass that string to onTVResponded
 * on the worker thread. Every HTTP path casts VSSuperTVCommunicator.selectedTV to MB100TV, so it
 * must hold an MB100TV when these run.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MB100v2CommandSender extends GenericCommandSender {

    /**
     * Main-looper handler so BaseCommand callbacks reach UI code on the main thread, not on the
     * executor worker that made the request.
     */
    protected Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool: each command gets an idle or new thread, so a query blocked for up to a minute
     * on a reply does not hold up later commands.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Milliseconds passed to getResponseString by most query methods; the active channel list and
     * browser URL methods use longer waits.
     */
    private int defaultTimeout = 15000; // 15 seconds

    /**
     * Posts the prebuilt body; only a null POST result is reported, as VS_STATUS_ERROR, and a
     * non-null result produces no callback at all, so callers cannot wait on success.
     */
    @Override
    void sendRemoteCommand(final BaseCommand baseCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The endpoint is the selected TV's apps URL plus "MilaTia", read when the task
                // runs rather than when it is queued, so a TV change in between sends the command
                // to the new TV.
                String result = HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                // A null return from sendHTTPPost is the only failure signal; the response body
                // itself is not inspected.
                if (result == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main thread so the command's failure handler can touch
                            // views.
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendWOLCommand(final BaseCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If MagicPacket.send throws IOException, the three reconnect steps below are
                    // skipped and the error is only printed, with no callback to the command.
                    MagicPacket.send(VSSuperTVCommunicator.selectedTV.getMacAddress(), VSSuperTVCommunicator.selectedTV.getIpAddress(), 50);
                    VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
                    VSSuperTVCommunicator.getInstance().setTV(VSSuperTVCommunicator.selectedTV);
                    // Runs on the executor thread, so reconnectToTV is called off the main thread.
                    VSSuperTVCommunicator.getInstance().reconnectToTV();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    void sendAmazonTopic(final BaseCommand baseCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                if (result == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                } else {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onSuccess();
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendVerificationPoupRequest(final BaseCommand baseCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                if (result == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendSetVolumeCommand(final BaseCommand baseCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                if (result == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendSetChannelCommand(final BaseCommand baseCommand, final String commandBody, final String channelInfo) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                if (result == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendSendTouchCommand(final BaseCommand baseCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                if (result == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendEnableEcoModeCommand(final BaseCommand baseCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                if (result == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand command, String commandBody) {
    }

    @Override
    void sendStopFollowTVCommand(final BaseCommand baseCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                if (result == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendKeyboardCommand(final BaseCommand baseCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                if (result == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendGetVolumeCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The POST result is discarded, so an HTTP failure shows up only when the wait
                // below ends with no reply and null is passed on.
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", "<command>volume</command>");
                // Blocks this worker for up to 15000 ms; the result is whatever non-event message
                // the websocket delivers next, not matched to this request by any id.
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                // Called on the executor thread, with null after a timeout, so the callback must
                // handle null and switch to the main thread itself before touching views.
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendGetProgramCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", "<command>program</command>");
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendGetActiveChannelListCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", "<command>activechannellist</command>");
                String result = MB100v2ResponseHandler.getResponseString(45000);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendGetSpecialPortalAppsCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", "<command>specialportalapps</command>");
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendGetReminderListCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", "<command>timerlist</command>");
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendGetRecordListCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", "<command>recordlist</command>");
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendGetPortalUrlCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", "<command>getportalurl</command>");
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendAddRecordCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendAddReminderCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendDeleteRecordCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendDeleteReminderCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendGetStateCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", "<command>tvstate</command>");
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendChangeChannelInfoCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody);
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendSetBrowserURLCommand(final ResponsiveCommand responsiveCommand, final String commandBody, final int timeout) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", commandBody, timeout);
                String result = MB100v2ResponseHandler.getResponseString(60000);
                responsiveCommand.onTVResponded(result);
            }
        });
    }

    @Override
    void sendStartFollowTVCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtilities.sendHTTPPost(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "MilaTia", "<command>startfollowtv</command>");
                String result = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                responsiveCommand.onTVResponded(result);
            }
        });
    }
}
