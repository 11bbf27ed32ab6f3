/* Stand-in for Crashlytics' CrashlyticsCore (not served): the builder SplashActivity calls. It reports nothing. */
package com.crashlytics.android.core;

public class CrashlyticsCore {
	public final boolean disabled;

	CrashlyticsCore(boolean disabled) {
		this.disabled = disabled;
	}

	public static class Builder {
		private boolean disabled;

		public Builder disabled(boolean disabled) {
			this.disabled = disabled;
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore(disabled);
		}
	}
}
