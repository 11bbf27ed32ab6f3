package com.welderia.parser;

public final class R {
	public static final class array {
		public static final int licenced_packages = 2130903040;
	}

	public static final class string {
		public static final int gnClientID = 2131492988;

		public static final int gracenote_lang = 2131492989;

		public static final int super_tv_communicator_version = 2131493125;
		
		public static final int demo_channels_country_specific = 2131492909;
		
		public static final int demo_channels_url = 2131492910;
	}

	public static final class style {
		public static final int AppTheme = 2131558401;
	}
}
