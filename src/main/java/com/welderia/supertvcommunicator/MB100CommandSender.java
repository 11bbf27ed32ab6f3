/*
 * Sends MB100 commands over HTTP to the selected TV's apps URL and reports the outcome back to the
 * command objects. Each method that sends anything queues a Runnable on a cached thread pool, so
 * the network call leaves the caller's thread, and separate commands can overlap with no ordering
 * between them. Methods holding a ResponsiveCommand hand the raw reply, null included, to
 * onTVResponded on the pool thread. The others report only a null reply, as VS_STATUS_ERROR
 * through onFailure posted to the main thread. Every task reads VSSuperTVCommunicator.selectedTV
 * when it runs, casts it to MB100TV and appends a path such as vr/remote to getAppsUrl.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MB100CommandSender extends GenericCommandSender {

    /**
     * A cached pool creates threads on demand and reuses idle ones, so a burst of commands runs in
     * parallel rather than one after another.
     */
    private ExecutorService executorService;
    /**
     * Bound to the main looper. In this class, only onFailure calls are posted through it.
     */
    protected Handler uiThreadHandler;

    MB100CommandSender() {
        executorService = Executors.newCachedThreadPool();
        uiThreadHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    void sendGetActiveChannelListCommand(final ResponsiveCommand responsiveCommand, final String getActiveChannelListCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The selected TV is read when the task runs, not when it is queued; an instance
                // that is not an MB100TV makes this cast throw ClassCastException on the pool
                // thread.
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                //Command:
                //  GET {TVAppsURL}/vr/activechannellist
                //URL:
                //  http://IPADDRESS:PORT}/vr/activechannellist
                // send the message
                String xmlMessage = HttpUtilities.sendHTTPGet(mb100TV.getAppsUrl() + "vr/activechannellist");

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendGetSpecialPortalAppsCommand(final ResponsiveCommand responsiveCommand, final String getSpecialPortalAppsCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                //Command:
                //  GET {TVAppsURL}/vr/specialportalapps
                //URL:
                //  http://{IPADDRESS:PORT}/vr/specialportalapps
                // send the message
                String xmlMessage = HttpUtilities.sendHTTPGet(mb100TV.getAppsUrl() + "vr/specialportalapps");

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendGetVolumeCommand(final ResponsiveCommand responsiveCommand, final String getVolumeCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                //Command:
                //  GET {TVAppsURL}/vr/volume
                //URL:
                //  http://IPADDRESS:PORT}/vr/volume
                // send the message
                String xmlMessage = HttpUtilities.sendHTTPGet(mb100TV.getAppsUrl() + "vr/volume");

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendGetProgramCommand(final ResponsiveCommand responsiveCommand, final String getProgramCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                //Command:
                //  GET {TVAppsURL}/vr/program
                //URL:
                //  http://IPADDRESS:PORT}/vr/program
                // send the message
                String xmlMessage = HttpUtilities.sendHTTPGet(mb100TV.getAppsUrl() + "vr/program");

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendGetReminderListCommand(final ResponsiveCommand responsiveCommand, final String getReminderListCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                //Command:
                //  GET {TVAppsURL}/vr/timerlist
                //URL:
                //  http://IPADDRESS:PORT/vr/timerlist
                // send the message
                String xmlMessage = HttpUtilities.sendHTTPGet(mb100TV.getAppsUrl() + "vr/timerlist");

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendGetRecordListCommand(final ResponsiveCommand responsiveCommand, final String getRecordListCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                //Command:
                //  GET {TVAppsURL}/vr/recordlist
                //URL:
                //  http://IPADDRESS:PORT/vr/recordlist
                // send the message
                String xmlMessage = HttpUtilities.sendHTTPGet(mb100TV.getAppsUrl() + "vr/recordlist");

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendRemoteCommand(final BaseCommand baseCommand, final String remoteCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                // A null return from sendHTTPPost is the only failure signal. Any non-null reply
                // counts as sent, and no success callback fires.
                final boolean commandSentSuccessfully = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/remote", remoteCommandBody) != null;
                if (!commandSentSuccessfully) {
                    // onFailure is posted to the main looper, so the command's failure handling
                    // always runs on the main thread rather than on the pool thread.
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
    void sendAddRecordCommand(final ResponsiveCommand responsiveCommand, final String addRecordCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                // Unlike the fire-and-forget commands, the reply is handed to the
                // ResponsiveCommand even when it is null, and the call happens on the pool thread.
                String xmlMessage = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/addrecord", addRecordCommandBody);

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendAddReminderCommand(final ResponsiveCommand responsiveCommand, final String addReminderCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                // This posts the addtimer body from buildAddReminderBody; the path matches that
                // body's renamed root tag.
                String xmlMessage = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/addtimer", addReminderCommandBody);

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendDeleteRecordCommand(final ResponsiveCommand responsiveCommand, final String deleteRecordCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                // Deletions post the id-only bodies from the builder, and the reply goes to the
                // listener as in the add methods.
                String xmlMessage = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/deleterecord", deleteRecordCommandBody);

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendDeleteReminderCommand(final ResponsiveCommand responsiveCommand, final String deleteReminderCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                String xmlMessage = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/deletetimer", deleteReminderCommandBody);

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendSetVolumeCommand(final BaseCommand baseCommand, final String setVolumeCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;

                // The same null-means-failure rule applies as in sendRemoteCommand.
                final boolean commandSentSuccessfully =HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/setvolume", setVolumeCommandBody) != null;
                if(!commandSentSuccessfully)
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
            }
        });
    }

    @Override
    void sendSetChannelCommand(final BaseCommand baseCommand, final String setChannelCommandBody, final String rsn) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                boolean commandSentSuccessfully = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/setcurrentchannel", setChannelCommandBody) != null;
                if(!commandSentSuccessfully)
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                //TODO Does not currently wait for receiving the reply.
            }
        });
    }

    /**
     * No request is made and no callback fires, so the command neither completes nor fails.
     */
    @Override
    void sendAmazonTopic(BaseCommand baseCommand, String amazonTopicCommandBody) {
        //TODO Currently Mondial2 does not support this operation.
    }

    @Override
    void sendSetBrowserURLCommand(final ResponsiveCommand responsiveCommand, final String setBrowserURLCommandBody, final int timeoutLengthInSeconds) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                // Only this post passes a caller-chosen timeout, in seconds, to the three-argument
                // sendHTTPPost overload.
                String xmlMessage = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/browserseturl", setBrowserURLCommandBody, timeoutLengthInSeconds);

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendKeyboardCommand(final BaseCommand baseCommand, final String characterCode) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                // characterCode is posted verbatim as the request body, so it must already be the
                // full keyboard XML that buildKeyboardCommandBody produces.
                boolean commandSentSuccessfully = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/keyboard", characterCode) != null;
                if(!commandSentSuccessfully)
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
            }
        });
    }

    @Override
    void sendChangeChannelInfoCommand(final ResponsiveCommand responsiveCommand, final String changeChannelInfoCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                //Command:
                //  POST {TVAppsURL}/vr/changechannelinfo <xml></xml>
                //URL:
                //  http://IPADDRESS:PORT/vr/changechannelinfo
                //HTTP Method:
                //  POST
                String xmlMessage = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/changechannelinfo", changeChannelInfoCommandBody);

                // fire the listener
                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendSendTouchCommand(final BaseCommand baseCommand, final String sendTouchCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                // Touches go to vr/mouseevent, and a touch is reported to its command only when
                // the post fails.
                final boolean commandSentSuccessfully = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/mouseevent", sendTouchCommandBody) != null;
                if(!commandSentSuccessfully)
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
            }
        });
    }

    @Override
    void sendEnableEcoModeCommand(final BaseCommand baseCommand, final String enableEcoModeCommandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;

                // The dim-mode body goes to vr/setdimmode, and failure is reported the same way as
                // for the other posts.
                final boolean commandSentSuccessfully = HttpUtilities.sendHTTPPost(mb100TV.getAppsUrl() + "vr/setdimmode", enableEcoModeCommandBody) != null;

                if(!commandSentSuccessfully)
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
            }
        });
    }

    @Override
    void sendStartFollowTVCommand(final ResponsiveCommand baseCommand, String startFollowTVBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                final String xmlMessage = HttpUtilities.sendHTTPGet(mb100TV.getAppsUrl() + "vr/startfollowtv");

                baseCommand.onTVResponded(xmlMessage);

            }
        });
    }

    @Override
    void sendStopFollowTVCommand(final BaseCommand baseCommand, String stopFollowTvBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                // Unlike start, stop reports no reply: a null result from this GET is the only
                // outcome passed back.
                final String xmlMessage = HttpUtilities.sendHTTPGet(mb100TV.getAppsUrl() + "vr/stopfollowtv");

                if (xmlMessage == null)

                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }

                    });
            }
        });
    }

    /**
     * Like sendAmazonTopic, this override and the other empty ones below send nothing and invoke
     * no callback.
     */
    @Override
    void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand baseCommand, String setFollowTVDeviceStatusBody) {
        //TODO Currently Mondial2 does not support this operation.
    }

    @Override
    void sendVerificationPoupRequest(BaseCommand baseCommand, String setFollowTVDeviceStatusBody) {
        //TODO Currently Mondial2 does not support this operation.
    }

    @Override
    void sendGetStateCommand(final ResponsiveCommand responsiveCommand, final String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV mb100TV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                //Command:
                //  GET {TVAppsURL}/vr/tvstate
                //URL:
                //  http://IPADDRESS:PORT}/vr/tvstate
                // send the message
                final String xmlMessage = HttpUtilities.sendHTTPGet(mb100TV.getAppsUrl() + "vr/tvstate");

                responsiveCommand.onTVResponded(xmlMessage);
            }
        });
    }

    @Override
    void sendGetPortalUrlCommand(ResponsiveCommand responsiveCommand, String getPortalUrlCommandBody) {
        //TODO Currently Mondial2 does not support this operation.
    }

    @Override
    void sendWOLCommand(BaseCommand responsiveCommand, String wolCommandBody) {
        //TODO Currently Mondial2 does not support this operation.
    }

}
