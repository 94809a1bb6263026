/*
 * Drives the toolbar-management dialog against the workspace's command panel with a logged-in
 * client. The test adds feature buttons to the panel, opens the dialog, sets its boxes and presses
 * OK. It then checks which panel buttons are hidden, what local preference is saved under each
 * tooltip, and when the overflow button appears. Helpers open the dialog on the event thread and
 * wait until it shows, and every read of Swing state goes through onEdt or invokeAndWait.
 */
package org.jivesoftware.spark;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.talvoria.netcall.LoggedInClient;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.AfterClass;
import org.junit.Test;

public class ToolManagerDialogTest {
	/**
	 * These tooltips are also the keys of the dialog's boxes and of the saved preferences. The ok
	 * helper sets one box per entry, so the dialog must offer a box for each of them.
	 */
	private static final String[] BUTTONS = { "查看下载", "最近联系人", "邮件系统", "登入应用系统", "新中大在线服务座席", "登入论坛",
			"发起投票", "投票结果查看", "网络存储" };

	@AfterClass
	public static void stop() throws Exception {
		// Stops the server that login started, once after all of the class's tests.
		LoggedInClient.server.stop();
	}

	@Test
	public void hiddenButtonIsRememberedOverflowGoesUnderMoreAndVoteBoxIsForAdmins() throws Exception {
		// Logs alice in as the only admin; the vote box is expected to be enabled below, which the
		// test name ties to admin rights.
		LoggedInClient.login("admins=alice\n", "", "");
		SwingUtilities.invokeAndWait(() -> {
			for (String tip : BUTTONS) { // the bar's feature buttons, as in the README (最近联系人 is the plugin's)
				if (!tip.equals("最近联系人")) {
					SparkManager.getWorkspace().getCommandPanel().addbutton(button(tip));
				}
			}
			// Eight buttons are added here plus this one, and 最近联系人 comes from the plugin, so ten
			// show when every box is ticked.
			SparkManager.getWorkspace().getCommandPanel().addbutton(button("其他"));
		});
		JDialog dialog = ok(open(), "邮件系统");
		assertTrue(onEdt(() -> find(dialog, JCheckBox.class, "发起投票").isEnabled()));
		assertFalse(onEdt(() -> find(SparkManager.getWorkspace().getCommandPanel(), RolloverButton.class, "邮件系统").isVisible()));
		assertEquals("true", SettingsManager.getLocalPreferences().getKeyValue("邮件系统"));
		// With 邮件系统 hidden, nine buttons remain, and they still fit without the overflow button.
		assertNull(onEdt(() -> more()));

		JDialog again = open();
		assertFalse(onEdt(() -> find(again, JCheckBox.class, "邮件系统").isSelected()));
		ok(again, null); // ten shown: the ninth and tenth go under 更多
		assertEquals("false", SettingsManager.getLocalPreferences().getKeyValue("邮件系统"));
		assertNotNull(onEdt(() -> more()));
		// Two entries, matching the ninth and tenth buttons moved under the overflow button.
		assertEquals(2, ToolManagerHelp.list.size());

		// Hiding another button leaves nine again, so the overflow button is expected to go away.
		ok(open(), "网络存储"); // the buttons under 更多 are still found by the dialog
		assertEquals("true", SettingsManager.getLocalPreferences().getKeyValue("网络存储"));
		assertNull(onEdt(() -> more()));
		// A new button object with a hidden tooltip starts invisible when added, so the hidden
		// state follows the tooltip rather than the object.
		RolloverButton storage = button("网络存储");
		SwingUtilities.invokeAndWait(() -> SparkManager.getWorkspace().getCommandPanel().addbutton(storage));
		assertFalse(storage.isVisible());
	}

	private static JDialog open() throws Exception {
		// The constructor is run on the event thread, and waitFor then polls until a showing
		// dialog with the expected title appears.
		SwingUtilities.invokeAndWait(() -> new ToolManagerDialog());
		return waitFor(() -> dialog());
	}

	/** Ticks every box but unticked and presses OK. */
	private static JDialog ok(JDialog dialog, String unticked) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (String tip : BUTTONS) {
				find(dialog, JCheckBox.class, tip.replace("新中大", "示例")).setSelected(!tip.equals(unticked)); // box 5's label is not its key
			}
			// The OK button is found by its localized resource text, so this lookup follows the
			// resource bundle.
			find(dialog, JButton.class, Res.getString("ok")).doClick();
		});
		return dialog;
	}

	private static RolloverButton more() {
		for (Component c : SparkManager.getWorkspace().getCommandPanel().getComponents()) {
			// Returns the first panel child whose tooltip is the overflow button's, or null when
			// the panel has none.
			if ("\u66F4\u591A".equals(((RolloverButton) c).getToolTipText())) {
				return (RolloverButton) c;
			}
		}
		return null;
	}

	private static RolloverButton button(String tip) {
		// Name and tooltip both carry the tip, so a lookup by either one finds the button.
		RolloverButton button = new RolloverButton(tip);
		button.setName(tip);
		button.setToolTipText(tip);
		return button;
	}

	private static JDialog dialog() {
		for (Window w : Window.getWindows()) {
			// Only a showing dialog with this title matches, so a dialog that was already closed
			// is never returned.
			if (w instanceof JDialog && w.isShowing() && "工具栏管理".equals(((JDialog) w).getTitle())) {
				return (JDialog) w;
			}
		}
		return null;
	}
}
