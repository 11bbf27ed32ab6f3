/*
 * reset stops TV detection and drops the communicator's TV, nulls ChannelArrayProvider's static
 * instance field and the EPG page, and empties two static listener lists through reflection. set
 * and get reach private fields by name.
 */
package start;

import com.milatia.core.epg.EPGController;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.lang.reflect.Field;
import java.util.List;

/** Resets the app's process-wide state between tests, as a new process would have it. */
public class TestState {

	public static void reset() throws Exception {
		VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
		VSSuperTVCommunicator.getInstance().setTV(null);
		set(ChannelArrayProvider.class, "instance", null);
		EPGController.epgPage = null;
		for (String list : new String[] {"statusListenerList", "connectionListenerList"}) {
			Field field = VSSuperTVCommunicator.class.getDeclaredField(list);
			field.setAccessible(true);
			((List<?>) field.get(null)).clear();
		}
	}

	/**
	 * Passes null as the owner, so it works only on static fields.
	 */
	public static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) throws Exception {
		// Finds only fields declared on the owner's own class, not inherited ones. The cast is
		// unchecked, so a wrong T fails at the caller.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
