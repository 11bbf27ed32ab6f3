package com.welderia.supertvcommunicator;

public final class R {
	public static final class string 
	{
		public static final int demo_channels_country_specific=0x7f0c002d;
		public static final int super_tv_communicator_version=0x7f0c0105;
		public static final int demo_channels_url=0x7f0c002e;
	}
	public static final class array
	{
		public static final int licenced_packages=0x7f030000;
	}
}
