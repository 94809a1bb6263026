/*
 * Typed getters and setters over one Properties object that SettingsManager loaded and later
 * stores. Every setter writes straight into that object, so nothing persists until
 * SettingsManager.saveSettings(). Values are kept as text: getInt() and getBoolean() parse on
 * every read and fall back to a default, while get() returns an empty string for a missing key.
 */
package org.jivesoftware.sparkimpl.settings.local;

import java.util.Properties;

/**
 * The user's local settings; SettingsManager loads and saves them.
 */
public class LocalPreferences {
	private final Properties props;

	/**
	 * Package-private: only SettingsManager builds one, around the Properties it loaded, and reads
	 * them back through getProperties() when saving.
	 */
	LocalPreferences(Properties props) {
		this.props = props;
	}

	Properties getProperties() {
		return props;
	}

	/** A free key/value entry (e.g. a command-bar button hidden under its tooltip); null when absent. */
	public String getKeyValue(String key) {
		return props.getProperty(key);
	}

	public void setKeyValue(String key, String value) {
		// Properties rejects a null key or value with a NullPointerException, whereas set() turns
		// a null value into the text null.
		props.setProperty(key, value);
	}

	private boolean getBoolean(String key, boolean def) {
		String value = props.getProperty(key);
		// A missing key gives def, but any present value other than true (in any case) gives
		// false. For example, showAvatar=yes makes areAvatarsVisible() false even though its
		// default is true.
		return value == null ? def : Boolean.parseBoolean(value);
	}

	private int getInt(String key, int def) {
		try {
			// A missing key becomes an empty string, which fails parsing and gives def, as any
			// non-number does. Surrounding spaces are trimmed, so " 14 " reads as 14.
			return Integer.parseInt(props.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void set(String key, Object value) {
		props.setProperty(key, String.valueOf(value));
	}

	private String get(String key) {
		// Missing keys read as empty strings, never null.
		return props.getProperty(key, "");
	}

	// login

	public String getLastUsername() {
		return get("username");
	}

	public void setLastUsername(String username) {
		set("username", username);
	}

	public String getServername() {
		return get("servername");
	}

	public void setServername(String servername) {
		set("servername", servername);
	}

	/** Logged in through the public login (shows the public-login advertisement). */
	public boolean isPublicLogin() {
		return getBoolean("publicLogin", false);
	}

	/** The nickname used in group rooms (key "nickname"); the last user name when none is set. */
	public String getNickname() {
		String nickname = props.getProperty("nickname");
		// An empty nickname counts as none. The fallback is itself empty when no user name was
		// saved.
		return nickname == null || nickname.isEmpty() ? getLastUsername() : nickname;
	}

	// appearance

	public int getContactListFontSize() {
		return getInt("contactListFontSize", 12);
	}

	public int getContactListIconSize() {
		return getInt("contactListIconSize", 24);
	}

	public boolean areAvatarsVisible() {
		return getBoolean("showAvatar", true);
	}

	public boolean useSystemLookAndFeel() {
		return getBoolean("useSystemLookAndFeel", false);
	}

	/** SimpleDateFormat pattern of message times. */
	public String getTimeFormat() {
		// Whatever text is stored is returned without checking that it is a valid pattern.
		return props.getProperty("timeFormat", "HH:mm");
	}

	/** Messages per page in the history window: 20, 50 or 100. */
	public int getTranscriptPageCount() {
		// The stored number is returned as is, with no range check; only a missing or non-numeric
		// value gives 20.
		return getInt("transcriptPageCount", 20);
	}

	public void setTranscriptPageCount(int count) {
		set("transcriptPageCount", count);
	}

	// idle, tray and closing

	public boolean isIdleOn() {
		return getBoolean("idleOn", true);
	}

	/** Minutes without input before the status goes to away. */
	public int getIdleTime() {
		// Falls back to 5 when unset or not a number.
		return getInt("idleTime", 5);
	}

	public boolean isUsingTray() {
		return getBoolean("usingTray", true);
	}

	/** Closing the main window exits (true) instead of hiding it to the tray (false). */
	public boolean isDirectWhenClose() {
		return getBoolean("directWhenClose", false);
	}

	public void setDirectWhenClose(boolean direct) {
		set("directWhenClose", direct);
	}

	/** Ask with the close dialog; false once the user ticked "不再提示". */
	public boolean isShowConfirmDialog() {
		return getBoolean("showConfirmDialog", true);
	}

	public void setShowConfirmDialog(boolean show) {
		set("showConfirmDialog", show);
	}

	// single sign-on settings fetched from the server (RestFulService.isUiaInfo)

	public String getSTSWebSiteName() {
		// Each of these getters returns an empty string until its setter has stored a value.
		return get("STSWebSiteName");
	}

	public void setSTSWebSiteName(String value) {
		set("STSWebSiteName", value);
	}

	public String getSTSWebSitePort() {
		return get("STSWebSitePort");
	}

	public void setSTSWebSitePort(String value) {
		set("STSWebSitePort", value);
	}

	public String getWebSiteIdentity() {
		return get("WebSiteIdentity");
	}

	public void setWebSiteIdentity(String value) {
		set("WebSiteIdentity", value);
	}

	public String getSSOSiteIdentity() {
		return get("SSOSiteIdentity");
	}

	public void setSSOSiteIdentity(String value) {
		set("SSOSiteIdentity", value);
	}

	public String getMD5key() {
		return get("MD5key");
	}

	public void setMD5key(String value) {
		set("MD5key", value);
	}

	public String getISVkey() {
		return get("ISVkey");
	}

	public void setISVkey(String value) {
		set("ISVkey", value);
	}
}
