/*
 * On Windows, writes four string values under the current user's registry hive: a Run entry, and a
 * netcall URL scheme whose open command passes the clicked link as one quoted argument. Each value
 * goes through setValue, which calls RegSetKeyValueW and logs any nonzero result.
 */
package cn.talvoria.netcall.jniwrapper;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Str;
import com.jniwrapper.UInt;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.system.AdvApi32;

import java.io.File;

import org.jivesoftware.Spark;
import org.jivesoftware.spark.util.log.Log;

/**
 * Registers the client with Windows for the current user: it starts at logon, and netcall:// links
 * open it with the link as argument. Nothing is done on other systems.
 */
public class WindowsRegistryHandler {

	private static final Handle HKEY_CURRENT_USER = new Handle(0x80000001L);

	private static final int REG_SZ = 1;

	public WindowsRegistryHandler() {
		if (!Spark.isWindows()) {
			return;
		}
		String command = getLaunchCommand();
		setValue("Software\\Microsoft\\Windows\\CurrentVersion\\Run", "netcall", command);
		setValue("Software\\Classes\\netcall", "", "URL:netcall Protocol");
		// An empty "URL Protocol" value is what marks the key as a URL scheme for Windows.
		setValue("Software\\Classes\\netcall", "URL Protocol", "");
		setValue("Software\\Classes\\netcall\\shell\\open\\command", "", command + " \"%1\"");
	}

	private String getLaunchCommand() {
		// The command runs javaw from the JRE running now with the current class path. So both
		// registry commands point at the install the client was last started from.
		File javaw = new File(System.getProperty("java.home"), "bin\\javaw.exe");
		return "\"" + javaw.getPath() + "\" -cp \"" + System.getProperty("java.class.path") + "\" "
				+ Spark.class.getName();
	}

	/** RegSetKeyValue creates the key when missing; an empty name is the key's default value. */
	private void setValue(String key, String name, String data) {
		Function regSetKeyValue = AdvApi32.getInstance().getFunction("RegSetKeyValueW");
		Int32 result = new Int32();
		regSetKeyValue.invoke(result, HKEY_CURRENT_USER, new Str(key), new Str(name), new UInt(REG_SZ),
				new Str(data), new UInt((data.length() + 1) * 2));
		if (result.getValue() != 0) {
			Log.error("Could not write registry value " + key + "\\" + name + ": " + result.getValue());
		}
	}
}
