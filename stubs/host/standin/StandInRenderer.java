/*
 * The stand-in TV's DLNA renderer: a jupnp MediaRenderer (AVTransport, RenderingControl,
 * ConnectionManager) on 127.0.0.1 only, with no UDP. It fetches the media URL it is given, plays it
 * for the length its metadata gives, and reports each change as a line on standard output
 * (READY, FETCHED, STATE, VOLUME, SEEK), from which StandInTV keeps the renderer's state. It runs in
 * its own JVM (jupnp's Jetty container is one per process); StandInTV starts it and hands on the
 * TV's remote keys for playback as lines on its standard input (PLAY, PAUSE, STOP).
 */
package standin;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.MulticastReceiver;
import org.jupnp.transport.spi.NetworkAddressFactory;

public class StandInRenderer {
	public static final String UDN_NAME = "stand-in-tv-renderer";
	private static final UnsignedIntegerFourBytes[] INSTANCES = {new UnsignedIntegerFourBytes(0)};

	static volatile String uri = "";
	static volatile String metadata = "";
	static volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
	static volatile long startedAt;
	static volatile long offset;
	static volatile long length = 180;
	static volatile int volume = 30;
	static volatile boolean dirty;
	static LastChangeAwareServiceManager<AVTransport> avManager;
	/** State changes not yet evented: each goes out as an event of its own (jupnp moderates LastChange to one per 200 ms). */
	static final java.util.Queue<TransportState> changes = new java.util.concurrent.ConcurrentLinkedQueue<TransportState>();

	static synchronized void report(String line) {
		System.out.println(line);
		System.out.flush();
	}

	static long elapsed() {
		return state == TransportState.PLAYING ? offset + (System.currentTimeMillis() - startedAt) / 1000 : offset;
	}

	/** The media length from the DIDL res duration: H:MM:SS, or milliseconds. */
	static long lengthOf(String didl) {
		Matcher duration = Pattern.compile("duration=\"([^\"]*)\"").matcher(didl);
		if (duration.find()) {
			String value = duration.group(1);
			try {
				return value.contains(":") ? ModelUtil.fromTimeString(value) : Long.parseLong(value.trim()) / 1000;
			} catch (RuntimeException e) {
				return 180;
			}
		}
		return 180;
	}

	static void setState(TransportState next) {
		if (state == TransportState.PLAYING) {
			offset = elapsed();
		}
		state = next;
		startedAt = System.currentTimeMillis();
		changes.add(next);
		report("STATE " + next);
	}

	public static class AVTransport extends AbstractAVTransportService {
		@Override
		public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
			return INSTANCES;
		}

		@Override
		public void setAVTransportURI(UnsignedIntegerFourBytes id, final String currentURI, String meta) {
			uri = currentURI;
			metadata = meta == null ? "" : meta;
			length = lengthOf(metadata);
			offset = 0;
			setState(TransportState.STOPPED);
			report("URI " + currentURI);
			Executors.newSingleThreadExecutor().execute(() -> {
				try (InputStream in = new URL(currentURI.replace("&amp;", "&")).openStream()) {
					long bytes = 0;
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						bytes += n;
					}
					report("FETCHED " + currentURI + " " + bytes);
				} catch (Exception e) {
					report("FETCH-FAILED " + currentURI + " " + e);
				}
			});
		}

		/**
		 * Ignored here, while in UPnP AVTransport this action sets the resource to play after the
		 * current one.
		 */
		@Override
		public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String u, String m) {
		}

		@Override
		public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
			return new MediaInfo(uri, metadata);
		}

		@Override
		public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
			return new TransportInfo(state);
		}

		@Override
		public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
			return new PositionInfo(1, ModelUtil.toTimeString(length), metadata, uri, ModelUtil.toTimeString(Math.min(elapsed(), length)),
					ModelUtil.toTimeString(Math.min(elapsed(), length)), Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		@Override
		public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
			return new DeviceCapabilities(new StorageMedium[] {StorageMedium.NETWORK});
		}

		@Override
		public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
			return new TransportSettings();
		}

		@Override
		public void stop(UnsignedIntegerFourBytes id) {
			offset = 0;
			setState(TransportState.STOPPED);
		}

		@Override
		public void play(UnsignedIntegerFourBytes id, String speed) {
			setState(TransportState.PLAYING);
		}

		@Override
		public void pause(UnsignedIntegerFourBytes id) {
			setState(TransportState.PAUSED_PLAYBACK);
		}

		/**
		 * Does nothing, where AVTransport's Record would start recording.
		 */
		@Override
		public void record(UnsignedIntegerFourBytes id) {
		}

		/**
		 * Reads the target as a time string whatever unit is given, and changes position without
		 * changing state or queueing an event.
		 */
		@Override
		public void seek(UnsignedIntegerFourBytes id, String unit, String target) {
			offset = ModelUtil.fromTimeString(target);
			startedAt = System.currentTimeMillis();
			report("SEEK " + target);
		}

		/**
		 * Next and Previous are ignored; there is no track list to step through.
		 */
		@Override
		public void next(UnsignedIntegerFourBytes id) {
		}

		@Override
		public void previous(UnsignedIntegerFourBytes id) {
		}

		/**
		 * Play mode and record quality changes are accepted and dropped.
		 */
		@Override
		public void setPlayMode(UnsignedIntegerFourBytes id, String mode) {
		}

		@Override
		public void setRecordQualityMode(UnsignedIntegerFourBytes id, String mode) {
		}

		@Override
		protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
			return new TransportAction[] {TransportAction.Play, TransportAction.Stop, TransportAction.Pause, TransportAction.Seek};
		}
	}

	public static class RenderingControl extends AbstractAudioRenderingControl {
		@Override
		public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
			return INSTANCES;
		}

		/**
		 * Mute is always reported off, and setMute below ignores its argument, unlike a
		 * RenderingControl that keeps mute state.
		 */
		@Override
		public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
			return false;
		}

		@Override
		public void setMute(UnsignedIntegerFourBytes id, String channel, boolean mute) {
		}

		@Override
		public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
			return new UnsignedIntegerTwoBytes(volume);
		}

		@Override
		public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes desired) {
			volume = desired.getValue().intValue();
			getLastChange().setEventedValue(id, new RenderingControlVariable.Volume(
					new org.jupnp.support.renderingcontrol.lastchange.ChannelVolume(Channel.Master, volume)));
			dirty = true;
			report("VOLUME " + volume);
		}

		@Override
		protected Channel[] getCurrentChannels() {
			return new Channel[] {Channel.Master};
		}
	}

	/** jupnp on 127.0.0.1 only, with no UDP. */
	static class LoopbackConfiguration extends DefaultUpnpServiceConfiguration {
		LoopbackConfiguration(int port) {
			super(port, 0, false);
		}

		@Override
		protected NetworkAddressFactory createNetworkAddressFactory(int streamPort, int multicastPort) {
			return new NetworkAddressFactoryImpl(streamPort, multicastPort) {
				@Override
				protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
					return iface.isUp() && iface.isLoopback();
				}

				@Override
				protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
					return address instanceof Inet4Address && address.isLoopbackAddress();
				}
			};
		}

		/**
		 * Returns no multicast receiver or datagram IO, unlike DefaultUpnpServiceConfiguration,
		 * which creates them. Without SSDP, controllers learn of the device only from the
		 * description URL in the READY line.
		 */
		@Override
		public MulticastReceiver createMulticastReceiver(NetworkAddressFactory factory) {
			return null;
		}

		@Override
		public DatagramIO createDatagramIO(NetworkAddressFactory factory) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
		LocalService<AVTransport> avTransport = binder.read(AVTransport.class);
		avManager = new LastChangeAwareServiceManager<AVTransport>(avTransport, AVTransport.class, new AVTransportLastChangeParser());
		avTransport.setManager(avManager);
		LocalService<RenderingControl> rendering = binder.read(RenderingControl.class);
		final LastChangeAwareServiceManager<RenderingControl> renderingManager = new LastChangeAwareServiceManager<RenderingControl>(
				rendering, RenderingControl.class, new RenderingControlLastChangeParser());
		rendering.setManager(renderingManager);
		LocalService<ConnectionManagerService> connections = binder.read(ConnectionManagerService.class);
		connections.setManager(new DefaultServiceManager<ConnectionManagerService>(connections, ConnectionManagerService.class));
		LocalDevice device = new LocalDevice(new DeviceIdentity(new UDN(UDN_NAME)), new UDADeviceType("MediaRenderer", 1),
				new DeviceDetails("Hitachi Stand-in TV"), new LocalService[] {avTransport, rendering, connections});
		UpnpServiceImpl upnp = new UpnpServiceImpl(new LoopbackConfiguration(port));
		upnp.startup();
		upnp.getRegistry().addDevice(device);
		Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}).scheduleAtFixedRate(() -> {
			// a still picture (length 0) stays on until stopped
			if (state == TransportState.PLAYING && length > 0 && elapsed() >= length) {
				offset = length;
				setState(TransportState.STOPPED);
			}
			TransportState change = changes.poll();
			if (change != null) {
				avManager.getImplementation().getLastChange().setEventedValue(INSTANCES[0], new AVTransportVariable.TransportState(change));
				avManager.fireLastChange();
			}
			if (dirty) {
				dirty = false;
				renderingManager.fireLastChange();
			}
		}, 300, 300, TimeUnit.MILLISECONDS);
		report("READY http://127.0.0.1:" + port + "/dev/" + UDN_NAME + "/desc " + URI.create("uuid:" + UDN_NAME));
		// runs until its parent closes its input
		java.io.BufferedReader keys = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, "UTF-8"));
		AVTransport transport = avManager.getImplementation();
		for (String key; (key = keys.readLine()) != null;) {
			if (key.equals("PLAY") && state != TransportState.NO_MEDIA_PRESENT && state != TransportState.PLAYING) {
				transport.play(INSTANCES[0], "1");
			} else if (key.equals("PAUSE") && state == TransportState.PLAYING) {
				transport.pause(INSTANCES[0]);
			} else if (key.equals("STOP") && state != TransportState.NO_MEDIA_PRESENT) {
				transport.stop(INSTANCES[0]);
			}
		}
		upnp.shutdown();
		System.exit(0);
	}
}
