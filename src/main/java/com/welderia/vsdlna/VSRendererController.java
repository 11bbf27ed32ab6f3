/*
 * Drives one selected UPnP media renderer through its RenderingControl and AVTransport services,
 * using the jUPnP control point. When the Android UPnP service binds, the constructor's connection
 * starts a device search. configureSelectedRenderer then takes the two services, subscribes to
 * their events and prebuilds the Play, Pause, Stop, GetPositionInfo and GetVolume callbacks that
 * play, pause, stop, getPosition and getVolume execute. Volume, mute, seek, URI and media commands
 * build a fresh callback on each call. Replies and GENA events update the shared VSMediaInfo cache
 * and currentState, then notify the optional event and status listeners.
 */
package com.welderia.vsdlna;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welderia.entity.VSMediaItem;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.jupnp.support.renderingcontrol.callback.SetMute;
import org.jupnp.support.renderingcontrol.callback.SetVolume;

/**
 * Extends VSControlPoint, which supplies the upnpService, serviceConnection and currentActivity
 * fields used here.
 */
public class VSRendererController extends VSControlPoint {
    /**
     * Created on service connection with whatever event listener is set at that moment, then added
     * to the UPnP registry.
     */
    private VSRegistryListener registryListener;
    /**
     * Renderer that is currently configured; configureSelectedRenderer compares against it by
     * reference to skip setting up the same device again.
     */
    private VSDevice vsDevice;
    /**
     * RenderingControl version 1 service of the selected device, or null; the volume and mute
     * methods skip their requests while it is null, and getVolume returns -1.
     */
    private Service renderingControlService = null;
    /**
     * AVTransport version 1 service of the selected device, or null; the transport, seek, URI,
     * media and position methods check it before executing anything.
     */
    private Service avTransportService = null;
    /**
     * Play, Pause, Stop and position callbacks are built once per device in
     * configureSelectedRenderer, only for actions the device advertises, and reused on every call.
     */
    private ActionCallback play = null;
    private ActionCallback pause = null;
    private ActionCallback stop = null;
    /**
     * Seek, volume, mute and URI callbacks are rebuilt on each call because their arguments
     * change.
     */
    private ActionCallback setSeekPosition = null;
    private ActionCallback getPosition = null;
    private ActionCallback setVolume = null;
    /**
     * Built together with the RenderingControl service; its reply writes mediaInfo.volume.
     */
    private ActionCallback getVolume = null;
    private ActionCallback setMute = null;
    private ActionCallback setURI = null;
    private VSRendererControllerListener eventListener = null;
    private VSRendererStatusListener statusListener = null;
    /**
     * Shared cache filled by action replies; the getters return it without waiting for the request
     * they start.
     */
    public VSMediaInfo mediaInfo = new VSMediaInfo();
    /**
     * Active GENA subscriptions, ended before another renderer is configured.
     */
    private SubscriptionCallback getControlServiceSubscription;
    private SubscriptionCallback getavServiceSubscription;
    /**
     * AVTransport actions of the configured device, read again by setSeekPosition.
     */
    private Action[] availableActions;
    /**
     * Null until the service connects, then NO_MEDIA_PRESENT; AV transport events and
     * setRendererState overwrite it, and the Stop failure handler reads it.
     */
    private TransportState currentState;

    /**
     * Only stores a connection object in the inherited serviceConnection field; nothing in this
     * constructor binds it.
     */
    public VSRendererController(Activity activity) {
        super(activity);
        this.serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d("VSRendererController", "onServiceConnected");
                VSRendererController.this.upnpService = (AndroidUpnpService)service;
                // The registry listener receives the event listener as it is now, so
                // setEventListener must run before the service connects for discovery events to
                // reach that listener.
                VSRendererController.this.registryListener = new VSRegistryListener(VSRendererController.this.eventListener);
                VSRendererController.this.upnpService.getRegistry().addListener(VSRendererController.this.registryListener);
                // Discovery starts only after the registry listener is attached, so devices found
                // by this search are reported to it.
                VSRendererController.this.upnpService.getControlPoint().search();
                VSRendererController.this.currentState = TransportState.NO_MEDIA_PRESENT;
            }

            public void onServiceDisconnected(ComponentName className) {
                Log.d("VSRendererController", "onServiceDisconnected");
                // Only the service reference is cleared; the selected device's services and
                // callbacks are kept.
                VSRendererController.this.upnpService = null;
            }
        };
    }

    /**
     * Does nothing if the service never connected.
     */
    public void destroy() {
        if (this.upnpService != null) {
            System.out.println("destrot ediliyior");
            // Unbinding through unbindService does not call onServiceDisconnected, so upnpService
            // is still set for the registry cleanup on the next line.
            this.currentActivity.getApplicationContext().unbindService(this.serviceConnection);
            this.upnpService.getRegistry().removeAllRemoteDevices();
        }

    }

    public void setStatusListener(VSRendererStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setEventListener(VSRendererControllerListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Reflects the last AV transport event or setRendererState call, not a fresh query to the
     * device.
     */
    public TransportState getRendererState() {
        return this.currentState;
    }

    public void setRendererState(TransportState state) {
        this.currentState = state;
    }

    /**
     * Chooses which callback to build by comparing against the two service fields by reference, so
     * the matching field must be assigned first; any other service is ignored.
     */
    private void subscribeToService(Service tmpService) {
        if (tmpService == this.renderingControlService) {
            this.getControlServiceSubscription = new SubscriptionCallback(this.renderingControlService) {
                protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                    System.out.println("controlService Failed.");
                }

                protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                    System.out.println("controlService events missed: " + numberOfMissedEvents);
                }

                // Event values are matched as text: the string form of the values collection is
                // searched for substrings.
                protected void eventReceived(GENASubscription subscription) {
                    System.out.println("EventReceived:");
                    System.out.println(subscription.toString());
                    System.out.println(subscription.getSubscriptionId());
                    System.out.println(subscription.getActualDurationSeconds());
                    System.out.println(subscription.getRequestedDurationSeconds());
                    System.out.println(subscription.getCurrentValues());
                    String tmp = subscription.getCurrentValues().values().toString();
                    // Volume and mute changes raise the same volumeChanged notification; when both
                    // substrings appear it is raised twice.
                    if (tmp.contains("Volume channel") && VSRendererController.this.eventListener != null) {
                        VSRendererController.this.eventListener.volumeChanged();
                    }

                    if (tmp.contains("Mute channel") && VSRendererController.this.eventListener != null) {
                        VSRendererController.this.eventListener.volumeChanged();
                    }

                }

                protected void established(GENASubscription subscription) {
                    System.out.println("EventEstablished:");
                    System.out.println(subscription.toString());
                    System.out.println(subscription.getSubscriptionId());
                    System.out.println(subscription.getActualDurationSeconds());
                    System.out.println(subscription.getRequestedDurationSeconds());
                    System.out.println(subscription.getCurrentValues());
                }

                protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                    System.out.println("Ended.");
                }
            };
            if (this.upnpService == null) {
                System.out.println("UPNP SERVICE NULL");
            } else if (this.upnpService.getControlPoint() == null) {
                System.out.println("UPNP SERVICE GETCONTROLPOINT NULL");
            }

            // Executing the callback sends the subscription request; established, eventReceived
            // and the other methods above handle what comes back.
            this.upnpService.getControlPoint().execute(this.getControlServiceSubscription);
        } else if (tmpService == this.avTransportService) {
            this.getavServiceSubscription = new SubscriptionCallback(this.avTransportService) {
                protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                    System.out.println("avService Failed.");
                }

                protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                    System.out.println("avService events missed: " + numberOfMissedEvents);
                }

                protected void eventReceived(GENASubscription subscription) {
                    System.out.println("EventReceived:");
                    System.out.println(subscription.toString());
                    System.out.println(subscription.getSubscriptionId());
                    System.out.println(subscription.getActualDurationSeconds());
                    System.out.println(subscription.getRequestedDurationSeconds());
                    System.out.println(subscription.getCurrentValues().values().toString());
                    String tmp = subscription.getCurrentValues().values().toString();
                    // Listeners fire only when both the event and the status listener are set;
                    // otherwise currentState is not updated either.
                    if (VSRendererController.this.eventListener != null && VSRendererController.this.statusListener != null) {
                        // The checks are independent, so a value string that holds several states
                        // fires each match in this order, and the last match decides currentState.
                        // For example, text holding PAUSED_PLAYBACK matches PAUSED, which gives
                        // pauseActionPerformed, the status "paused" and the state PAUSED_PLAYBACK.
                        if (tmp.contains("STOPPED")) {
                            VSRendererController.this.eventListener.stopActionPerformed();
                            VSRendererController.this.statusListener.statusChanged("stopped");
                            VSRendererController.this.currentState = TransportState.STOPPED;
                        }

                        if (tmp.contains("PLAYING")) {
                            VSRendererController.this.eventListener.playActionPerformed();
                            VSRendererController.this.statusListener.statusChanged("playing");
                            VSRendererController.this.currentState = TransportState.PLAYING;
                        }

                        if (tmp.contains("PAUSED")) {
                            VSRendererController.this.eventListener.pauseActionPerformed();
                            VSRendererController.this.statusListener.statusChanged("paused");
                            VSRendererController.this.currentState = TransportState.PAUSED_PLAYBACK;
                        }

                        if (tmp.contains("TRANSITIONING")) {
                            VSRendererController.this.eventListener.transitioningState();
                            VSRendererController.this.statusListener.statusChanged("buffering");
                            VSRendererController.this.currentState = TransportState.TRANSITIONING;
                        }

                        return;
                    }
                }

                protected void established(GENASubscription subscription) {
                    System.out.println("EventEstablished:");
                    System.out.println(subscription);
                }

                protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                    System.out.println("Ended.");
                }
            };
            this.upnpService.getControlPoint().execute(this.getavServiceSubscription);
        }

    }

    /**
     * Returns the volume cached by an earlier GetVolume reply, or -1 if none has arrived or the
     * last request failed; the request started here updates the cache later and reports through
     * currentVolumeReceived.
     */
    public int getVolume() {
        if (this.renderingControlService == null) {
            return -1;
        } else {
            this.upnpService.getControlPoint().execute(this.getVolume);
            return this.mediaInfo.volume;
        }
    }

    /**
     * Sends the given volume as is, with no range check.
     */
    public void setVolume(int currentVolume) {
        if (this.renderingControlService != null) {
            this.setVolume = new SetVolume(this.renderingControlService, (long)currentVolume) {
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    Log.d("DEBUG", "Cannot set Volume");
                    if (VSRendererController.this.eventListener != null) {
                        VSRendererController.this.eventListener.actionFailed(invocation, operation, defaultMsg);
                    }

                }
            };
            // Cached before the reply arrives; the failure callback does not reset it, so the
            // cache holds the requested value either way.
            this.mediaInfo.volume = currentVolume;
            this.upnpService.getControlPoint().execute(this.setVolume);
        }

    }

    /**
     * Toggles mute by requesting the opposite of desiredMute and flipping desiredMute only on
     * success. For example, with desiredMute false it sends mute true; after success desiredMute
     * is true and the next call sends false.
     */
    public void muteVolume() {
        if (this.renderingControlService != null) {
            this.setMute = new SetMute(this.renderingControlService, !this.mediaInfo.desiredMute) {
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    if (VSRendererController.this.eventListener != null) {
                        VSRendererController.this.eventListener.actionFailed(invocation, operation, defaultMsg);
                    }

                }

                public void success(ActionInvocation invocation) {
                    VSRendererController.this.mediaInfo.desiredMute = !VSRendererController.this.mediaInfo.desiredMute;
                    System.out.println(VSRendererController.this.mediaInfo.desiredMute);
                    System.out.println("Successfully Mute Action");
                    if (VSRendererController.this.eventListener != null) {
                        VSRendererController.this.eventListener.muteActionPerformed();
                    }

                }
            };
            this.upnpService.getControlPoint().execute(this.setMute);
        }
    }

    /**
     * Sends the URI with empty DIDL-Lite metadata; only failure is reported to the listener, not
     * success.
     */
    public void setURI(String URI) {
        if (this.avTransportService != null) {
            this.setURI = new SetAVTransportURI(this.avTransportService, URI, "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"></DIDL-Lite>") {
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    Log.d("DEBUG", "Cannot SET VIDEO URI");
                    if (VSRendererController.this.eventListener != null) {
                        VSRendererController.this.eventListener.actionFailed(invocation, operation, defaultMsg);
                    }

                }
            };
            this.upnpService.getControlPoint().execute(this.setURI);
        }

    }

    /**
     * Executes the Play callback that configureSelectedRenderer prepared for the current device.
     */
    public void play() {
        if (this.avTransportService != null) {
            this.upnpService.getControlPoint().execute(this.play);
        }

    }

    /**
     * Returns false only when no Pause callback has been built; whenever one exists it returns
     * true, whether or not a request was sent.
     */
    public boolean pause() {
        if (this.pause == null) {
            return false;
        } else {
            if (this.avTransportService != null && this.pause != null) {
                this.upnpService.getControlPoint().execute(this.pause);
            }

            return true;
        }
    }

    public void stop() {
        if (this.avTransportService != null) {
            this.upnpService.getControlPoint().execute(this.stop);
        }

    }

    /**
     * Takes a position in seconds and sends it as hours:minutes:seconds text through a new Seek
     * callback; nothing is sent when the transport lists no actions.
     */
    public void setSeekPosition(int seekPosition) {
        if (this.avTransportService != null) {
            if (this.availableActions.length > 0 && this.availableActions[0].getName().equalsIgnoreCase("Seek")) {
                ;
            }

            if (this.availableActions.length > 0) {
                // Converts seconds to time text, e.g. 3725 seconds becomes 1 hour, 2 minutes and 5
                // seconds.
                String time = ModelUtil.toTimeString((long)seekPosition);
                System.out.println(time);
                this.setSeekPosition = new Seek(this.avTransportService, time) {
                    public void success(ActionInvocation invocation) {
                        if (VSRendererController.this.eventListener != null) {
                            VSRendererController.this.eventListener.seekActionPerformed();
                        }

                    }

                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Log.d("DEBUG", "Cannot set SEEK");
                        if (VSRendererController.this.eventListener != null) {
                            VSRendererController.this.eventListener.actionFailed(invocation, operation, defaultMsg);
                        }

                    }
                };
                this.upnpService.getControlPoint().execute(this.setSeekPosition);
                return;
            }
        }

    }

    /**
     * Null until an AVTransport service is found on the selected renderer.
     */
    public Service getAVTransportService() {
        return this.avTransportService != null ? this.avTransportService : null;
    }

    // Escapes text placed into hand-built DIDL-Lite XML
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the ones added by &lt; and &gt; are not escaped
        // again; e.g. A&B<1> becomes A&amp;B&lt;1&gt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Loads a media item on the renderer with SetAVTransportURI. Returns false only for a null
     * item; any other item returns true even when no AVTransport service exists and nothing is
     * sent, so true does not mean the renderer accepted it. The outcome arrives later through
     * setAVTransportActionPerformed or actionFailed.
     */
    public boolean setMedia(final VSMediaItem media) {
        Log.d("VSRendererController", "SETMEDIA");
        if (media == null) {
            System.out.println("Current State: " + this.currentState);
            return false;
        } else {
            if (this.statusListener != null) {
                // Status listeners see "waiting" before the request goes out.
                this.statusListener.statusChanged("waiting");
            }

            // Carriage returns, line feeds and tabs are removed, so the URL is sent and embedded
            // as one unbroken string.
            String medium_url = media.getURI().replaceAll("(\\r|\\n|\\t)", "");
            if (this.avTransportService != null) {
                System.out.println("duration setmedia : " + media.getDuration());
                DIDLParser parser = new DIDLParser();
                DIDLObject.Class upnpClass = null;
                DIDLContent content = new DIDLContent();
                Res didlRes = new Res();
                didlRes.setValue(medium_url);
                // Generated metadata carries duration 0; the hand-built video and audio metadata
                // below use the item's own duration instead.
                didlRes.setDuration("0");
                // The media type is compared exactly here but by prefix below, so a type such as
                // video/mp4 gets no class here and still receives the hand-built video metadata.
                if ("image".equals(media.getMediatype())) {
                    String protocolInfo = "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=00f00000000000000000000000000000";
                    // Image protocol info defaults to JPEG and switches to PNG only for the
                    // image/png MIME type, compared ignoring case.
                    if (media.getMimeType().equalsIgnoreCase("image/png")) {
                        protocolInfo = "http-get:*:image/png:DLNA.ORG_PN=PNG_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";
                    }

                    upnpClass = new DIDLObject.Class("object.item.imageItem.photo");
                    didlRes.setProtocolInfo(new ProtocolInfo(protocolInfo));
                } else if ("video".equals(media.getMediatype())) {
                    upnpClass = new DIDLObject.Class("object.item.videoItem");
                    didlRes.setProtocolInfo(new ProtocolInfo("http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0"));
                } else if ("audio".equals(media.getMediatype())) {
                    Log.d("SET MEDIA", "AUDIOS SETTED");
                    upnpClass = new DIDLObject.Class("object.item.audioItem.musicTrack");
                    didlRes.setProtocolInfo(new ProtocolInfo("http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000"));
                }

                // The item id comes from the media id; the parent id and the remaining arguments
                // are fixed values.
                Item item = new Item(Long.toString(media.getId()), "8888", media.getTitle(), "creator", upnpClass, Integer.toString(19));
                item.addResource(didlRes);
                content.addItem(item);
                String metadataString = "";

                // If generation throws, metadataString stays empty and is sent that way unless
                // replaced below.
                try {
                    metadataString = parser.generate(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For video and audio types this hand-built DIDL-Lite replaces the generated text,
                // so parser output is sent only for other types, such as image. Title and URL are
                // XML-escaped, and the duration is inserted as returned.
                if (media.getMediatype().startsWith("video")) {
                    metadataString = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"8888\" restricted=\"false\"><dc:description>A random media</dc:description><dc:title>" + escapeXml(media.getTitle()) + "</dc:title><upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" duration=\"" + media.getDuration() + "\">" + escapeXml(medium_url) + "</res></item></DIDL-Lite>";
                }

                if (media.getMediatype().startsWith("audio")) {
                    metadataString = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"8888\" restricted=\"false\"><dc:description>A random media</dc:description><dc:title>" + escapeXml(media.getTitle()) + "</dc:title><upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" duration=\"" + media.getDuration() + "\">" + escapeXml(medium_url) + "</res></item></DIDL-Lite>";
                }

                // The NO_METADATA marker is used only when generation returned null.
                if (metadataString == null) {
                    metadataString = "NO_METADATA";
                }

                Log.i("meta", metadataString);
                Log.i("metaURI", medium_url);
                // AVTransport instance 0 is the one addressed.
                this.setURI = new SetAVTransportURI(new UnsignedIntegerFourBytes(0L), this.avTransportService, medium_url, metadataString) {
                    public void success(ActionInvocation invocation) {
                        if (VSRendererController.this.eventListener != null) {
                            VSRendererController.this.eventListener.setAVTransportActionPerformed();
                        }

                    }

                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Log.d("DEBUG", "Cannot SET VIDEO URI");
                        // A failure without any response is reported as a performed action
                        if (operation == null) {
                            if (VSRendererController.this.eventListener != null) {
                                VSRendererController.this.eventListener.setAVTransportActionPerformed();
                            }
                        } else if (VSRendererController.this.eventListener != null) {
                            VSRendererController.this.eventListener.actionFailed(invocation, operation, defaultMsg);
                        }

                        // Whichever parts of the failure are present are logged after the listener
                        // has been told.
                        if (invocation != null) {
                            Log.d("DEBUG-0", invocation.toString());
                        }

                        if (operation != null) {
                            Log.d("DEBUG-1", operation.toString());
                        }

                        if (defaultMsg != null) {
                            Log.d("DEBUG-2", defaultMsg);
                        }

                    }
                };
                this.upnpService.getControlPoint().execute(this.setURI);
            } else {
                Log.d("SETMEDIA", "avtransport service null");
            }

            return true;
        }
    }

    /**
     * Returns the PositionInfo cached by the previous GetPositionInfo reply, or null until one
     * arrives or when no transport service is set; the request started here refreshes it later and
     * signals getPositionInfoActionPerformed.
     */
    public PositionInfo getPosition() {
        if (this.avTransportService != null) {
            this.upnpService.getControlPoint().execute(this.getPosition);
            return this.mediaInfo.trackPosition;
        } else {
            return null;
        }
    }

    /**
     * Switches control to another renderer. Passing the device that is already selected does
     * nothing. Otherwise the old subscriptions end first, so events from the previous renderer
     * stop, and then each service is looked up, subscribed to and given its callbacks.
     */
    public void configureSelectedRenderer(VSDevice vdevice) {
        if (this.vsDevice != vdevice) {
            this.vsDevice = vdevice;
            if (this.getControlServiceSubscription != null) {
                this.getControlServiceSubscription.end();
                this.getControlServiceSubscription = null;
            }

            if (this.getavServiceSubscription != null) {
                this.getavServiceSubscription.end();
                this.getavServiceSubscription = null;
            }

            // RenderingControl must be version 1; without it the service field is cleared, the
            // volume setters send nothing and getVolume returns -1.
            if (vdevice.getDevice().findService(new UDAServiceType("RenderingControl", 1)) != null) {
                this.renderingControlService = vdevice.getDevice().findService(new UDAServiceType("RenderingControl", 1));
                Log.d("configureSelectedRenderer", "renderingControlService :" + this.renderingControlService);
                // Subscribed only after the field is assigned, because subscribeToService matches
                // services by reference.
                this.subscribeToService(this.renderingControlService);
                this.getVolume = new GetVolume(this.renderingControlService) {
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        // -1 marks an unknown volume, the same as the initial cache value.
                        VSRendererController.this.mediaInfo.volume = -1;
                        if (VSRendererController.this.eventListener != null) {
                            VSRendererController.this.eventListener.actionFailed(invocation, operation, defaultMsg);
                        }

                    }

                    public void received(ActionInvocation invocation, int currentVolume) {
                        VSRendererController.this.mediaInfo.volume = currentVolume;
                        if (VSRendererController.this.eventListener != null) {
                            VSRendererController.this.eventListener.currentVolumeReceived(VSRendererController.this.mediaInfo.volume);
                        }

                    }
                };
                System.out.println("RenderingControl Service Has Been Configured For The Selected Device.");
            } else {
                this.renderingControlService = null;
                System.out.println("RenderingControl Service Configuration Has Been Failed.");
            }

            if (vdevice.getDevice().findService(new UDAServiceType("AVTransport", 1)) != null) {
                Log.d("configureSelectedRenderer", "findservice");
                this.avTransportService = vdevice.getDevice().findService(new UDAServiceType("AVTransport", 1));
                this.subscribeToService(this.avTransportService);
                // Actions are read once here; only names matched below, ignoring case, get a
                // callback.
                this.availableActions = this.avTransportService.getActions();

                for(int i = 0; i < this.availableActions.length; ++i) {
                    if (this.availableActions[i].getName().equalsIgnoreCase("Play")) {
                        this.play = new Play(this.avTransportService) {
                            public void success(ActionInvocation invocation) {
                            }

                            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                Log.d("DEBUG", "Cannot Play VIDEO");
                                if (invocation != null) {
                                    Log.d("DEBUG", invocation.toString());
                                }

                                if (operation != null) {
                                    Log.d("DEBUG", operation.toString());
                                }

                                if (defaultMsg != null) {
                                    Log.d("DEBUG", defaultMsg);
                                }

                                if (VSRendererController.this.eventListener != null) {
                                    VSRendererController.this.eventListener.actionFailed(invocation, operation, defaultMsg);
                                }

                            }
                        };
                    } else if (this.availableActions[i].getName().equalsIgnoreCase("Pause")) {
                        this.pause = new Pause(this.avTransportService) {
                            public void success(ActionInvocation invocation) {
                            }

                            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                Log.d("DEBUG", "Cannot Pause VIDEO");
                                if (VSRendererController.this.eventListener != null) {
                                    VSRendererController.this.eventListener.actionFailed(invocation, operation, defaultMsg);
                                }

                            }
                        };
                    } else if (this.availableActions[i].getName().equalsIgnoreCase("Stop")) {
                        this.stop = new Stop(this.avTransportService) {
                            public void success(ActionInvocation invocation) {
                            }

                            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                Log.d("DEBUG", "Cannot Stop VIDEO");
                                if (invocation != null) {
                                    Log.d("DEBUG", invocation.toString());
                                }

                                if (operation != null) {
                                    Log.d("DEBUG", operation.toString());
                                }

                                if (defaultMsg != null) {
                                    Log.d("DEBUG", defaultMsg);
                                }

                                // A Stop failure is not reported while the cached state is already
                                // STOPPED.
                                if (VSRendererController.this.currentState != TransportState.STOPPED && VSRendererController.this.eventListener != null) {
                                    VSRendererController.this.eventListener.actionFailed(invocation, operation, defaultMsg);
                                }

                            }
                        };
                    } else if (this.availableActions[i].getName().equalsIgnoreCase("getpositioninfo")) {
                        this.getPosition = new GetPositionInfo(this.avTransportService) {
                            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                if (VSRendererController.this.eventListener != null) {
                                    VSRendererController.this.eventListener.actionFailed(invocation, operation, defaultMsg);
                                }

                            }

                            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                                // Stores the reply so the next getPosition call returns it.
                                VSRendererController.this.mediaInfo.trackPosition = positionInfo;
                                if (VSRendererController.this.eventListener != null) {
                                    VSRendererController.this.eventListener.getPositionInfoActionPerformed();
                                }

                            }
                        };
                    }
                }

                System.out.println("AVTransport Service Has Been Configured For The Selected Device.");
            } else {
                this.avTransportService = null;
                System.out.println("AVTransport Service Configuration Has Been Failed.");
            }
        } else {
            return;
        }

    }

    /**
     * Holds the last known volume, position and mute state; each controller creates its own
     * instance in mediaInfo.
     */
    public class VSMediaInfo {
        /**
         * -1 means no volume has been received yet or the last GetVolume request failed.
         */
        public int volume = -1;
        public PositionInfo trackPosition = null;
        /**
         * Last mute state confirmed by a successful SetMute; muteVolume sends its opposite.
         */
        public boolean desiredMute = false;

        public VSMediaInfo() {
        }
    }
}
