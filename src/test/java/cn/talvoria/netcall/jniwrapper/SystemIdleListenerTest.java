/*
 * Logs in, sets the idle time to zero minutes and checks that the status bar's presence turns to
 * extended away with the idle status text; one mouse move over the main window must bring back
 * available.
 */
package cn.talvoria.netcall.jniwrapper;

import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import org.jivesoftware.MainWindow;
import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.status.StatusBar;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.AfterClass;
import org.junit.Test;

import cn.talvoria.netcall.LoggedInClient;

public class SystemIdleListenerTest {

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
	}

	/** With the idle time set to 0 minutes the status goes to 离开 at once; input brings back 在线. */
	@Test
	public void noInputForTheIdleTimeSetsAwayAndInputSetsOnline() throws Exception {
		MainWindow main = LoggedInClient.login("", "", "");
		// The status bar is taken only once the JNI wrapper plugin exists.
		StatusBar bar = waitFor(() -> SparkManager.getWorkspace().getJNIWrapperPlugin() != null ? SparkManager.getWorkspace().getStatusBar() : null);
		// With a 0-minute limit any pause counts as idle; the settings are saved right after the
		// change.
		SettingsManager.getLocalPreferences().setKeyValue("idleTime", "0");
		SettingsManager.saveSettings();

		// Polls until the mode is xa and returns that presence so its status text can be checked.
		Presence away = waitFor(() -> bar.getPresence().getMode() == Presence.Mode.xa ? bar.getPresence() : null);
		assertEquals(Res.getString("message.away.idle"), away.getStatus());
		// checked in the same event-thread task: the restarted 0-minute timer sets away again after it
		assertEquals(Presence.Mode.available, onEdt(() -> {
			main.dispatchEvent(new MouseEvent(main, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 5, 5, 0, false));
			return bar.getPresence().getMode();
		}));
	}
}
