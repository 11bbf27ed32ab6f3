/*
 * Creates a jUPnP UpnpServiceImpl when the Android service starts, activates it with the initial
 * search turned off, and shuts it down when the service is destroyed. Bound clients reach the
 * stack, registry and control point through the Binder. Configuration normally keeps the library
 * defaults, with multicast on port 1900. When the local-host setting is given, the stack is
 * limited to that IPv4 loopback address, no multicast receiver is built, and multicast datagrams
 * are redirected to that host.
 */
package com.welderia.vsdlna;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.MulticastReceiver;
import org.jupnp.transport.spi.NetworkAddressFactory;

/**
 * Service that runs the UPnP stack of the renderer controller and hands it out as an AndroidUpnpService.
 */
public class VSRendererControllerUpnpService extends Service {

	/**
	 * Setting: with it set (to 127.0.0.1) the stack uses that address only, with no multicast: the
	 * search goes to that host's port 1900 instead of the SSDP group.
	 */
	public static final String LOCAL_HOST_SETTING = "milatia.upnp.host";

	protected UpnpService upnpService;
	protected final Binder binder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		// The local-host property is read once, here; null selects the ordinary networked
		// configuration.
		UpnpServiceImpl service = new UpnpServiceImpl(new Configuration(System.getProperty(LOCAL_HOST_SETTING)));
		// no search at start-up: the controllers search once their registry listener is in place
		service.activate((UpnpServiceImpl.Config) Proxy.newProxyInstance(UpnpServiceImpl.Config.class.getClassLoader(),
				new Class<?>[] {UpnpServiceImpl.Config.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The dynamic proxy answers only initialSearchEnabled, with false. Every
						// other Config method gets null, so a Config method with a primitive
						// return type would need an answer here too, because a proxy returning
						// null for a primitive throws NullPointerException.
						return method.getName().equals("initialSearchEnabled") ? Boolean.FALSE : null;
					}
				}));
		upnpService = service;
	}

	@Override
	public void onDestroy() {
		upnpService.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	protected class Binder extends android.os.Binder implements AndroidUpnpService {
		@Override
		public UpnpService get() {
			return upnpService;
		}

		@Override
		public Registry getRegistry() {
			return upnpService.getRegistry();
		}

		@Override
		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}
	}

	/** The stack's configuration; with a local host it keeps to that address and sends no datagrams. */
	static class Configuration extends DefaultUpnpServiceConfiguration {
		private final String localHost;

		Configuration(String localHost) {
			// Stream port 0 lets the system pick a port. The multicast port is 1900 normally and 0
			// in local mode, where no multicast socket is wanted.
			super(0, localHost == null ? 1900 : 0, false);
			this.localHost = localHost;
		}

		@Override
		protected NetworkAddressFactory createNetworkAddressFactory(int streamPort, int multicastPort) {
			if (localHost == null) {
				return super.createNetworkAddressFactory(streamPort, multicastPort);
			}
			return new NetworkAddressFactoryImpl(streamPort, multicastPort) {
				@Override
				protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
					// Only interfaces that are up and loopback count, so in local mode the address
					// is looked for on the loopback interface.
					return iface.isUp() && iface.isLoopback();
				}

				@Override
				protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
					return address instanceof Inet4Address && address.getHostAddress().equals(localHost);
				}
			};
		}

		@Override
		public MulticastReceiver createMulticastReceiver(NetworkAddressFactory factory) {
			// In local mode the result is null, so no multicast receiver is built.
			return localHost == null ? super.createMulticastReceiver(factory) : null;
		}

		@Override
		public DatagramIO createDatagramIO(NetworkAddressFactory factory) {
			if (localHost == null) {
				return super.createDatagramIO(factory);
			}
			return new DatagramIOImpl(new DatagramIOConfigurationImpl()) {
				@Override
				public synchronized void send(DatagramPacket datagram) {
					if (datagram.getAddress().isMulticastAddress()) {
						datagram.setSocketAddress(new InetSocketAddress(localHost, datagram.getPort()));
					}
					super.send(datagram);
				}
			};
		}
	}
}
