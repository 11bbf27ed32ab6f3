/*
 * Holds two fixed tables built in the constructor: an ordered list of button-name strings and a
 * map from button or keyboard names to the code strings used in remote commands. Callers normally
 * get the shared instance through getInstance, which builds both tables on first use. They then
 * read buttonList or call getValueForMessage to turn a name into its code. No method in this class
 * changes either table after construction.
 */
package com.welderia.supertvcommunicator;

import java.util.ArrayList;
import java.util.HashMap;

public class Mapper {
	
	/**
	 * Lazily created shared instance; stays null until the first getInstance call.
	 */
	private static Mapper mapperInstance;
	/**
	 * Public and mutable list whose order is the order the constructor adds names: home and the
	 * power variants come first and "BUTTON_EXIT_2" comes last.
	 */
	public ArrayList<String> buttonList;
	/**
	 * Lookup goes only from name to code, so several names can share one code: every power variant
	 * maps to "1012", both volume-up names map to "1016", and FAV and 3D both map to "1040".
	 */
	private HashMap<String, String> mapOfMessage;
	
	/**
	 * The constructor is public, so code that calls it directly gets its own copy of both tables,
	 * separate from the instance returned by getInstance.
	 */
	public Mapper() {
		buttonList = new ArrayList<String>();
		buttonList.add(RemoteCommand.BUTTON_HOME);
		buttonList.add(RemoteCommand.BUTTON_POWER);
		buttonList.add(RemoteCommand.BUTTON_POWER_NAV);
		buttonList.add(RemoteCommand.BUTTON_POWER_PLAYER);
		buttonList.add(RemoteCommand.BUTTON_POWER_PVM);
		buttonList.add(RemoteCommand.BUTTON_POWER_GES_NAV);
		buttonList.add(RemoteCommand.BUTTON_POWER_GES_PLAYER);
		buttonList.add(RemoteCommand.BUTTON_POWER_GES_PVM);
		buttonList.add(RemoteCommand.BUTTON_RECORD);
		buttonList.add(RemoteCommand.BUTTON_PLAY);
		buttonList.add(RemoteCommand.BUTTON_PAUSE);
		buttonList.add(RemoteCommand.BUTTON_STOP);
		buttonList.add(RemoteCommand.BUTTON_PREVIOUS);
		buttonList.add(RemoteCommand.BUTTON_REWIND);
		buttonList.add(RemoteCommand.BUTTON_FORWARD);
		buttonList.add(RemoteCommand.BUTTON_NEXT);
		buttonList.add(RemoteCommand.BUTTON_SCREEN);
		buttonList.add(RemoteCommand.BUTTON_LANG);
		buttonList.add(RemoteCommand.BUTTON_SUBTITLE);
		buttonList.add(RemoteCommand.BUTTON_PRESETS);
		buttonList.add(RemoteCommand.BUTTON_EPG);
		buttonList.add(RemoteCommand.BUTTON_TEXT);
		buttonList.add(RemoteCommand.BUTTON_FAV);
		buttonList.add(RemoteCommand.BUTTON_SLEEP);
		buttonList.add(RemoteCommand.BUTTON_0);
		buttonList.add(RemoteCommand.BUTTON_1);
		buttonList.add(RemoteCommand.BUTTON_2);
		buttonList.add(RemoteCommand.BUTTON_3);
		buttonList.add(RemoteCommand.BUTTON_4);
		buttonList.add(RemoteCommand.BUTTON_5);
		buttonList.add(RemoteCommand.BUTTON_6);
		buttonList.add(RemoteCommand.BUTTON_7);
		buttonList.add(RemoteCommand.BUTTON_8);
		buttonList.add(RemoteCommand.BUTTON_9);
		buttonList.add(RemoteCommand.BUTTON_MENU);
		buttonList.add(RemoteCommand.BUTTON_MUTE);
		buttonList.add(RemoteCommand.BUTTON_UP);
		buttonList.add(RemoteCommand.BUTTON_LEFT);
		buttonList.add(RemoteCommand.BUTTON_OK);
		buttonList.add(RemoteCommand.BUTTON_RIGHT);
		buttonList.add(RemoteCommand.BUTTON_DOWN);
		buttonList.add(RemoteCommand.BUTTON_VOL_UP);
		buttonList.add(RemoteCommand.BUTTON_VOL_DOWN);
		buttonList.add(RemoteCommand.BUTTON_VOL_UP_2);
		buttonList.add(RemoteCommand.BUTTON_VOL_DOWN_2);
		buttonList.add(RemoteCommand.BUTTON_PROG_UP);
		buttonList.add(RemoteCommand.BUTTON_PROG_DOWN);
		buttonList.add(RemoteCommand.BUTTON_BACK);
		buttonList.add(RemoteCommand.BUTTON_EXIT);
		buttonList.add(RemoteCommand.BUTTON_RED);
		buttonList.add(RemoteCommand.BUTTON_GREEN);
		buttonList.add(RemoteCommand.BUTTON_YELLOW);
		buttonList.add(RemoteCommand.BUTTON_BLUE);
		buttonList.add(RemoteCommand.BUTTON_INFO);
		buttonList.add(RemoteCommand.BUTTON_MMEDIA);
		buttonList.add(RemoteCommand.BUTTON_SOURCE);
		buttonList.add(RemoteCommand.BUTTON_SWAP);
		buttonList.add(RemoteCommand.BUTTON_QMENU);
		buttonList.add(RemoteCommand.BUTTON_3D);
		buttonList.add(RemoteCommand.BUTTON_CHAN);
		// Added as a literal rather than a RemoteCommand constant, and it is never put into
		// mapOfMessage, so getValueForMessage returns null for it.
		buttonList.add("BUTTON_EXIT_2");
		
		// The map's keys are not limited to the names in buttonList: plain number strings and
		// keyboard names are also added below.
		mapOfMessage = new HashMap<String, String>();
		mapOfMessage.put(RemoteCommand.BUTTON_HOME, "1046");
		mapOfMessage.put(RemoteCommand.BUTTON_POWER, "1012");
		mapOfMessage.put(RemoteCommand.BUTTON_POWER_NAV, "1012");
		mapOfMessage.put(RemoteCommand.BUTTON_POWER_PLAYER, "1012");
		mapOfMessage.put(RemoteCommand.BUTTON_POWER_PVM, "1012");
		mapOfMessage.put(RemoteCommand.BUTTON_POWER_GES_NAV, "1012");
		mapOfMessage.put(RemoteCommand.BUTTON_POWER_GES_PLAYER, "1012");
		mapOfMessage.put(RemoteCommand.BUTTON_POWER_GES_PVM, "1012");
		mapOfMessage.put(RemoteCommand.BUTTON_RECORD, "1051");
		mapOfMessage.put(RemoteCommand.BUTTON_PLAY, "1025");
		mapOfMessage.put(RemoteCommand.BUTTON_PAUSE, "1049");
		mapOfMessage.put(RemoteCommand.BUTTON_STOP, "1024");
		mapOfMessage.put(RemoteCommand.BUTTON_PREVIOUS, "1034");
		mapOfMessage.put(RemoteCommand.BUTTON_REWIND, "1027");
		mapOfMessage.put(RemoteCommand.BUTTON_FORWARD, "1028");
		mapOfMessage.put(RemoteCommand.BUTTON_NEXT, "1255");
		mapOfMessage.put(RemoteCommand.BUTTON_SCREEN, "1011");
		mapOfMessage.put(RemoteCommand.BUTTON_LANG, "1015");
		mapOfMessage.put(RemoteCommand.BUTTON_SUBTITLE, "1031");
		mapOfMessage.put(RemoteCommand.BUTTON_PRESETS, "1014");
		mapOfMessage.put(RemoteCommand.BUTTON_EPG, "1047");
		mapOfMessage.put(RemoteCommand.BUTTON_TEXT, "1255");
		mapOfMessage.put(RemoteCommand.BUTTON_FAV, "1040");
		mapOfMessage.put(RemoteCommand.BUTTON_3D, "1040");
		mapOfMessage.put(RemoteCommand.BUTTON_SLEEP, "1042");
		mapOfMessage.put(RemoteCommand.BUTTON_0, "1000");
		mapOfMessage.put(RemoteCommand.BUTTON_1, "1001");
		mapOfMessage.put(RemoteCommand.BUTTON_2, "1002");
		mapOfMessage.put(RemoteCommand.BUTTON_3, "1003");
		mapOfMessage.put(RemoteCommand.BUTTON_4, "1004");
		mapOfMessage.put(RemoteCommand.BUTTON_5, "1005");
		mapOfMessage.put(RemoteCommand.BUTTON_6, "1006");
		mapOfMessage.put(RemoteCommand.BUTTON_7, "1007");
		mapOfMessage.put(RemoteCommand.BUTTON_8, "1008");
		mapOfMessage.put(RemoteCommand.BUTTON_9, "1009");
		// Each of the strings "48" through "57" maps to itself, so looking one up returns the same
		// string unchanged.
		mapOfMessage.put("48", "48");
		mapOfMessage.put("49", "49");
		mapOfMessage.put("50", "50");
		mapOfMessage.put("51", "51");
		mapOfMessage.put("52", "52");
		mapOfMessage.put("53", "53");
		mapOfMessage.put("54", "54");
		mapOfMessage.put("55", "55");
		mapOfMessage.put("56", "56");
		mapOfMessage.put("57", "57");
		mapOfMessage.put(RemoteCommand.BUTTON_MENU, "1048");
		mapOfMessage.put(RemoteCommand.BUTTON_MUTE, "1013");
		mapOfMessage.put(RemoteCommand.BUTTON_UP, "1020");
		mapOfMessage.put(RemoteCommand.BUTTON_LEFT, "1021");
		mapOfMessage.put(RemoteCommand.BUTTON_OK, "1053");
		mapOfMessage.put(RemoteCommand.BUTTON_RIGHT, "1022");
		mapOfMessage.put(RemoteCommand.BUTTON_DOWN, "1019");
		mapOfMessage.put(RemoteCommand.BUTTON_VOL_UP, "1016");
		mapOfMessage.put(RemoteCommand.BUTTON_VOL_DOWN, "1017");
		mapOfMessage.put(RemoteCommand.BUTTON_VOL_UP_2, "1016");
		mapOfMessage.put(RemoteCommand.BUTTON_VOL_DOWN_2, "1017");
		mapOfMessage.put(RemoteCommand.BUTTON_PROG_UP, "1032");
		mapOfMessage.put(RemoteCommand.BUTTON_PROG_DOWN, "1033");
		mapOfMessage.put(RemoteCommand.BUTTON_BACK, "1010");
		mapOfMessage.put(RemoteCommand.BUTTON_EXIT, "1037");
		mapOfMessage.put(RemoteCommand.BUTTON_RED, "1055");
		mapOfMessage.put(RemoteCommand.BUTTON_GREEN, "1054");
		mapOfMessage.put(RemoteCommand.BUTTON_YELLOW, "1050");
		mapOfMessage.put(RemoteCommand.BUTTON_BLUE, "1052");
		mapOfMessage.put(RemoteCommand.BUTTON_INFO, "1018");
		mapOfMessage.put(RemoteCommand.BUTTON_MMEDIA, "1057");
		mapOfMessage.put(RemoteCommand.BUTTON_SOURCE, "1056");
		mapOfMessage.put(RemoteCommand.BUTTON_SWAP, "1034");
		mapOfMessage.put(RemoteCommand.BUTTON_CHAN, "1045");
		mapOfMessage.put(RemoteCommand.BUTTON_QMENU, "1043");
		// Keyboard names appear only in this map and never in buttonList, so they can be
		// translated to a code but are not listed as buttons.
		mapOfMessage.put("KEYBOARD_BACKSPACE", "8");
		mapOfMessage.put("KEYBOARD_NEW_LINE", "10");
		
		
	}
	
	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static Mapper getInstance() {
		
		if (mapperInstance == null) {
			mapperInstance = new Mapper();
		}
		return mapperInstance;
	}

	/**
	 * Plain HashMap lookup. "BUTTON_OK" gives "1053", and any name not put in the constructor,
	 * including null, gives null.
	 */
	public String getValueForMessage(String message) {
		
		return mapOfMessage.get(message);
	}

	

	
}
