/* Stand-in for Fabric (not served): SplashActivity's Fabric.with. It starts nothing and sends nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Object... kits) {
	}
}
