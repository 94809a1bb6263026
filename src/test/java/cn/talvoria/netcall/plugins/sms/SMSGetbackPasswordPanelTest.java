package cn.talvoria.netcall.plugins.sms;

import static cn.talvoria.netcall.LoggedInClient.dialog;
import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import stub.integration.IntegrationServer;

public class SMSGetbackPasswordPanelTest {

	@Test
	public void eachAnswerOfTheServiceIsShown() throws Exception {
		File data = Files.createTempDirectory("integration").toFile();
		Files.write(new File(data, "users.properties").toPath(),
				"bob=secret|鲍勃|bob\ncarol=secret|卡罗|carol\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(data, "phones.properties").toPath(), "bob=13800000000\n".getBytes(StandardCharsets.UTF_8));
		// the panel always calls port 9090 of the server it is given
		IntegrationServer server = new IntegrationServer("127.0.0.7", 9090, data);
		server.start();
		try {
			// bob exists and has a phone, carol exists without one, and dave is in neither file,
			// which gives one different answer each.
			assertEquals("短信发送成功!", answerFor("bob"));
			assertEquals("carol账号未绑定手机号码.", answerFor("carol"));
			assertEquals("dave账号不存在.", answerFor("dave"));
		} finally {
			server.stop();
		}
	}

	private static String answerFor(String user) throws Exception {
		final SMSGetbackPasswordPanel panel = new SMSGetbackPasswordPanel(user, "127.0.0.7");
		// Queued with invokeLater so the test thread can go on to wait for the dialog that invoke
		// opens.
		SwingUtilities.invokeLater(() -> panel.invoke(null));
		JDialog dialog = waitFor(() -> dialog("找回密码"));
		SwingUtilities.invokeAndWait(() -> find(panel, AbstractButton.class, "发送短信").doClick());
		JDialog answer = waitFor(() -> dialog("提示"));
		String message = (String) ((JOptionPane) answer.getContentPane().getComponent(0)).getMessage();
		SwingUtilities.invokeAndWait(() -> {
			answer.dispose();
			dialog.dispose();
		});
		return message;
	}
}
