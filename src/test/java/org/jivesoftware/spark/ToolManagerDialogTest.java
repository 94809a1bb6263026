package org.jivesoftware.spark;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.talvoria.netcall.LoggedInClient;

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
	private static final String[] BUTTONS = { "查看下载", "最近联系人", "邮件系统", "登入应用系统", "示例在线服务座席", "登入论坛",
			"发起投票", "投票结果查看", "网络存储" };

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
	}

	@Test
	public void hiddenButtonIsRememberedAndVoteBoxIsForAdmins() throws Exception {
		LoggedInClient.login("admins=alice\n", "", "");
		SwingUtilities.invokeAndWait(() -> {
			for (String tip : BUTTONS) { // the command-bar buttons of the client's features
				SparkManager.getWorkspace().getCommandPanel().addbutton(button(tip));
			}
			new ToolManagerDialog();
		});
		JDialog dialog = waitFor(() -> dialog());
		SwingUtilities.invokeAndWait(() -> {
			for (String tip : BUTTONS) {
				find(dialog, JCheckBox.class, tip).setSelected(!tip.equals("邮件系统"));
			}
			assertTrue(find(dialog, JCheckBox.class, "发起投票").isEnabled());
			find(dialog, JButton.class, Res.getString("ok")).doClick();
		});
		assertFalse(onEdt(() -> find(SparkManager.getWorkspace().getCommandPanel(), RolloverButton.class, "邮件系统").isVisible()));
		assertEquals("true", SettingsManager.getLocalPreferences().getKeyValue("邮件系统"));

		SwingUtilities.invokeAndWait(() -> new ToolManagerDialog());
		JDialog again = waitFor(() -> dialog());
		assertFalse(onEdt(() -> find(again, JCheckBox.class, "邮件系统").isSelected()));
		assertTrue(onEdt(() -> find(again, JCheckBox.class, "网络存储").isSelected()));
		RolloverButton mail = button("邮件系统");
		SwingUtilities.invokeAndWait(() -> SparkManager.getWorkspace().getCommandPanel().addbutton(mail));
		assertFalse(mail.isVisible());
	}

	private static RolloverButton button(String tip) {
		RolloverButton button = new RolloverButton(tip);
		button.setName(tip);
		button.setToolTipText(tip);
		return button;
	}

	private static JDialog dialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && "工具栏管理".equals(((JDialog) w).getTitle())) {
				return (JDialog) w;
			}
		}
		return null;
	}
}
