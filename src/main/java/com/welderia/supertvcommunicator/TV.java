package com.welderia.supertvcommunicator;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Abstract class for TV specific functions and constants
 */
public abstract class TV {

    protected GenericConnectionHandler connectionHandler;
    protected GenericCommandSender commandSender;
    protected GenericTVResponseParser tvResponseParser;
    protected GenericCommandBuilder commandBuilder;
    protected KeyboardSupport keyboardSupport;
    protected MouseSupport mouseSupport;


    private String name = null;
    private String macAddress = null;
    private String verificationKey = null;
    private String quiUI = null;
    private String ipAddress = null;
    private String rawStringResponse = null;
    /**
     * 0 until set, and with 0 every version check below returns false.
     */
    private int softwareVersionCode = 0;
    /**
     * -1 until setTvId is called.
     */
    private int tvId = -1;
    private boolean is3DActive = false;
    private boolean isNewUIEnabled = false;
    private String dialVersion = null;
    private boolean alexa_enabled = false;
    private String modelName = null;

    private String portalUrl = null;

    private HashMap<String, Boolean> portalAppMap;

    private boolean selected = false;
    private boolean online = false;
    private boolean autoConnect = false;
    private KeyboardState keyboardStatus = KeyboardState.CLOSED;
    private OpenBrowserState openBrowserState = OpenBrowserState.CLOSED;
    private TVState tvState = TVState.DEFAULT;
    private BrowserType browserType = BrowserType.ACCESS;

    // Keys for saved TV data
    protected static final String KEY_NAME = "SAVED_TV_NAME";
    protected static final String KEY_IP_ADDRESS = "SAVED_TV_IP_ADDRESS";
    protected static final String KEY_VERSION = "SAVED_TV_VERSION";
    protected static final String KEY_BROWSER_TYPE = "SAVED_TV_BROWSER_TYPE";
    protected static final String KEY_SOFTWARE_VERSION_CODE = "SAVED_TV_SOFTWARE_VERSION_CODE";
    protected static final String KEY_3D_ACTIVE = "SAVED_TV_IS_3D_ACTIVE";
    protected static final String KEY_DIAL_VERSION = "SAVED_DIAL_VERSION";
    protected static final String KEY_ALEXA_ENABLED = "SAVED_ALEXA_ENABLED";
    protected static final String KEY_MODEL_NAME = "SAVED_MODEL_NAME";
    protected static final String KEY_QUI_UI = "SAVED_QUI_UI";

    protected static final String KEY_MAC_ADDRESS = "tvAddress";
    protected static final String KEY_VER_PIN = "verificationPIN";


    public String getPortalUrl() {
        return portalUrl;
    }

    public void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
    }

    protected String version;




    public GenericConnectionHandler getConnectionHandler() {
        return connectionHandler;
    }

    public GenericCommandSender getCommandSender() {
        return commandSender;
    }

    public GenericTVResponseParser getTvResponseParser() {
        return tvResponseParser;
    }

    public GenericCommandBuilder getCommandBuilder() {
        return commandBuilder;
    }


    public TV() {
        // Fills the app map with default entries, all false, so lookups and setAppValue have a map
        // from the start.
        this.setPortalAppMapDefault();
    }

    /**
     * Sets the IP address of TV
     *
     * @param ipAddress the IP address of TV
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Sets the unique ID of TV.
     *
     * @param tvId the unique ID of the TV
     */
    public void setTvId(int tvId) {
        this.tvId = tvId;
    }

    /**
     * Sets the MAC address of TV
     *
     * @param macAddress the MAC address of TV
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Sets the verification key of TV
     *
     * @param verificationKey the verification key of TV
     */
    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    /**
     * Sets the quiUI of TV
     *
     * @param quiUI the quiUI value of TV
     */
    public void setQuiUI(String quiUI) {
        this.quiUI = quiUI;
    }

    /**
     * @return [appname,enabled]
     */
    public HashMap<String, Boolean> getPortalAppMap() {
        // Returns the live map, not a copy; changes made through it alter this TV's state.
        return portalAppMap;
    }

    public void setName(String name) {
        this.name = name;
    }

    public KeyboardState getKeyboardStatus() {
        return keyboardStatus;
    }

    public void setKeyboardStatus(KeyboardState keyboardStatus) {
        this.keyboardStatus = keyboardStatus;
    }

    public OpenBrowserState getOpenBrowserState() {
        return openBrowserState;
    }

    public void setOpenBrowserState(OpenBrowserState openBrowserState) {
        this.openBrowserState = openBrowserState;
    }

    public TVState getTvState() {
        return tvState;
    }

    public void setTvState(TVState tvState) {
        this.tvState = tvState;
    }

    public BrowserType getBrowserType() {
        return browserType;
    }

    public void setBrowserType(BrowserType browserType) {
        this.browserType = browserType;
    }

    public void setPortalAppMap(HashMap<String, Boolean> portalAppMap) {
        // Replaces the whole map, defaults included; apps missing from the new map count as
        // disabled in isAppEnabled and as enabled in isAppEnabledGeneric.
        this.portalAppMap = portalAppMap;
    }

    public int getTvId() {
        return tvId;
    }

    /**
     * Returns the IP address of the TV
     *
     * @return the IP address of the TV
     */
    public String getIpAddress() {
        return this.ipAddress;
    }

    /**
     * Returns the MAC address of the TV
     *
     * @return the MAC address of the TV
     */
    public String getMacAddress() {
        return this.macAddress;
    }

    /**
     * Returns the verification key of the TV
     *
     * @return the verification key of the TV
     */
    public String getVerificationKey() {
        return this.verificationKey;
    }

    /**
     * Returns the quiUI of the TV
     *
     * @return the quiUI value of the TV
     */
    public String getQuiUI() {
        return this.quiUI;
    }

    /**
     * Returns the QUI/Non QUI property
     *
     * @return true if the TV is QUI
     */
    public boolean isQui() {
        // Null-safe; only the exact string "1" counts as QUI.
        return this.quiUI != null && this.quiUI.equals("1");
    }

    public String getDialVersion() {
        return dialVersion;
    }

    /**
     * Returns the name of the TV
     *
     * @return the name of the TV
     */
    public String getName() {
        return this.name;
    }

    public void setDialVersion(String dialVers) {
        this.dialVersion = dialVers;
    }

    /**
     * Returns the selected property of the TV
     *
     * @return true if the TV is selected
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean is3DActive() {
        return is3DActive;
    }

    public void setIs3DActive(boolean is3DActive) {
        this.is3DActive = is3DActive;
    }

    /**
     * Returns the MAC address of the TV in DLNA Style
     * For example 00:00:ab:21:22:43 will return in 000000ab212243
     *
     * @return the DLNA MAC address of the TV
     */
    public String getMacAddressDLNAFormat() {
        StringBuilder builder = new StringBuilder();
        // A null MAC gives null, not an empty string.
        if (this.macAddress == null) {
            return null;
        }
        // Only ':' separators are removed; a MAC written with '-' comes back unchanged.
        String[] parts = this.macAddress.split(":");
        for (String s : parts) {
            builder.append(s);
        }
        return builder.toString();
    }

    public void setAppValue(String app, boolean isEnabled) {
        // Adds new app names as well as updating listed ones.
        this.portalAppMap.put(app, isEnabled);
    }

    private void setPortalAppMapDefault() {
        this.portalAppMap = new HashMap<String, Boolean>();
        this.portalAppMap.put("Skype", false);
        this.portalAppMap.put("OpenBrowser", false);
        this.portalAppMap.put("Maxdome", false);
        this.portalAppMap.put("Netflix", false);
        this.portalAppMap.put("Nowtilus", false);
        this.portalAppMap.put("Topfun", false);
        this.portalAppMap.put("Turkcell", false);
        this.portalAppMap.put("Antix", false);
        this.portalAppMap.put("PVR", false);
        this.portalAppMap.put("AlexaRegistered", false);
    }

    /**
     * Returns the whether the app in portal is enabled
     * Returns false if the app is not on the list
     *
     * @param app the app name
     * @return true if the app is enabled
     */
    public boolean isAppEnabled(String app) {
        // containsKey runs first so an absent app yields false instead of unboxing the null that
        // get returns.
        return this.portalAppMap.containsKey(app) && this.portalAppMap.get(app);
    }

    /**
     * Returns the whether the app in portal is enabled
     * Returns true if the app is not on the list
     *
     * @param app the app name
     * @return true if the app is enabled or not on the list
     */
    public boolean isAppEnabledGeneric(String app) {
        // An app absent from the map counts as enabled; a listed one follows its stored flag.
        return !this.portalAppMap.containsKey(app) || this.isAppEnabled(app);
    }

    /**
     * Raw string response
     */
    public String getRawStringResponse() {
        return rawStringResponse;
    }

    public void setRawStringResponse(String rawStringResponse) {
        this.rawStringResponse = rawStringResponse;
    }

    /**
     * Software version of TV
     */
    public int getSoftwareVersionCode() {
        return this.softwareVersionCode;
    }

    public void setSoftwareVersionCode(int softwareVersionCode) {
        this.softwareVersionCode = softwareVersionCode;
    }

    /**
     * @return alexa enabled value
     */
    public Boolean getAlexaEnabled() {
        return this.alexa_enabled;
    }

    /**
     * A null argument throws NullPointerException when unboxed into the primitive field.
     */
    public void setAlexaEnabled(Boolean v) {
        this.alexa_enabled = v;
    }

    /**
     * @return model name
     */
    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Calculate software code integer for a TV based on original(string) version
     *
     */
    static int calculateSoftwareVersionCode(String _version) {
        // Result is 1000000 + main * 1000 + patch. For example, "347" gives 1347000, and null
        // gives 1000000.
        int mainVersionCode = 0, patchVersionCode = 0;
        if (_version != null) {
            // Needs at least three characters that parse as an int; shorter input throws
            // StringIndexOutOfBoundsException, anything else unparsable throws
            // NumberFormatException.
            mainVersionCode = Integer.parseInt(_version.substring(0, 3).toString());
            if (_version.length() > 3) {
                // Only the fourth character is read; anything after it is ignored.
                CharSequence charPiece = _version.subSequence(3, 4);
                // The character code is used, not its digit value: '5' gives 53, so "3475" yields
                // 1347053.
                patchVersionCode = (int) charPiece.toString().charAt(0); // convert char to int
            }
        }
        return 1000000 + mainVersionCode * 1000 + patchVersionCode;
    }

    /**
     * Calculate software code integer for MB100 TV
     *
     */
    static int calculateSoftwareVersionCodeMB100(String _version) {
        // Fallback when parsing fails. Example: "V1.2.3" keeps "1.2.3", drops dots to "123", pads
        // to "000123", then becomes 2000123. Results are never below 2000000. _version must not be
        // null, since the string calls run outside the try.
        int versionLongCode = 2000000;

        // Remove unnecessary characters.
        String version_code = _version.replaceAll("[^\\d.]", "").replace(".","");

        // Fill missing zeros.
        int supposed_version_length = 6;	// 6 symbols.
        // Only pads; more than six digits are kept whole, giving a longer number.
        int diff = supposed_version_length - version_code.length();
        if (diff > 0)
        {
            for (int i=0; i<diff; i++)
            {
                version_code = "0" + version_code;
            }
        }

        // Include digit at the beginning.
        version_code = "2" + version_code;

        // Parse version number and update value to be returned.
        try
        {
            // A value above Integer.MAX_VALUE throws here and falls back to 2000000. An input with
            // no digits becomes "2000000".
            versionLongCode = Integer.parseInt(version_code);
        }
        catch (Exception e)
        {
            Log.e("ParseException", "Software version cannot be parsed");
        }

        return versionLongCode;
    }


    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isNewUIEnabled() {
        return isNewUIEnabled;
    }

    public void setNewUIEnabled(boolean isNewUIEnabled) {
        this.isNewUIEnabled = isNewUIEnabled;
    }

    /**
     * Check whether SDK is in Demo mode or not
     *
     * @return true if SDK is in Demo mode
     */
    public boolean isInDemoMode() {
        // True only for DemoTV and its subclasses.
        return this instanceof DemoTV;
    }

    public abstract String getVersion();

    public abstract boolean isMilaTiaCompatible();

    public abstract void saveTV(Context context);

    /**
     * Check if TV Module supports multiple connections.
     *
     * @return true if TV module supports multiple connection
     */
    public abstract boolean supportsMultipleConnections();

    /**
     * Tells whether underlying TV supports unicode
     *
     * @param unicode      the Unicode to check
     * @param keyboardType the keyboard type to check for
     * @return true if Unicode is supported
     */
    public boolean supportsUnicode(int unicode, KeyboardType keyboardType) {
        // False when no keyboardSupport is set.
        return keyboardSupport != null && keyboardSupport.supportsUnicode(unicode, keyboardType);
    }

    /**
     * Returns KeyCode for TOUCH_OK for the connected TV
     *
     * @return TOUCH_OK keycode of the connected TV
     */
    public int getTouchOKButtonCode() {
        // 0 when no mouseSupport is set.
        return mouseSupport == null ? 0 : mouseSupport.getTouchOKButtonCode();
    }

    /**
     *  Returns the rtsp port for the connected TV
     *
     *  @return the rtsp port for the connected TV
     */

    public String getRtspPort() {
        return "0";
    }

    /**
     * Returns whether RTSP over HTTP is supported on the TV or not
     *
     * @return true if TV supports RTSP over HTTP stream
     */
    public boolean isRtspOverHttp() {
        return false;
    }

    public boolean isInPortalMode() {
        return this.tvState == TVState.PORTAL;
    }

    public boolean isChannelEditingEnabled() {
        // With codes from calculateSoftwareVersionCode this means main version 347 or higher.
        // MB100 codes, never below 2000000, pass this and every check below.
        return this.softwareVersionCode >= 1347000;
    }

    public boolean isEcoModeEnabled() {
        // Main version 367 or higher.
        return this.softwareVersionCode >= 1367000;
    }

    public boolean isGetVolumeEnabled() {
        return this.softwareVersionCode >= 1347000;
    }

    public boolean isUTCTimeZoneEnabled() {
        // Main version 225 and up always passes; main 224 passes only with a patch code of 102 or
        // more.
        return this.softwareVersionCode >= 1224102;
    }

    public boolean isSetChannelEnabled() {
        // Main version 337 and up always passes; main 336 passes only with a patch code of 103 or
        // more.
        return this.softwareVersionCode >= 1336103;
    }

    @Override
    public String toString() {
        // A null name or address prints as "null".
        return this.name + " " + ipAddress;
    }

    public enum KeyboardState {
        OPEN_WIDGET, OPEN_HTML, CLOSED
    }

    public enum OpenBrowserState {
        OPEN, CLOSED
    }

    public enum TVState {
        DEFAULT, PORTAL, TELETEXT, MEDIA_BROWSER, EPG, BACKLIGHT_OFF, ACTIVESTNDBY
    }

    public enum BrowserType {
        ACCESS, OPERA
    }

    /**
     * Types of opened keyboard by user on TV.
     */
    public enum KeyboardType {
        /* Keyboard widget on browser */
        WIDGET,
        /* Internal HTML Keyboard on browser */
        HTML
    }

}
