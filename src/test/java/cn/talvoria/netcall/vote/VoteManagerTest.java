package cn.talvoria.netcall.vote;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertNotNull;

import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.smackx.packet.VoteMessageExtension;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JWindow;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.AfterClass;
import org.junit.Test;

public class VoteManagerTest {

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
	}

	@Test
	public void voteMessageShowsTheVoteToaster() throws Exception {
		LoggedInClient.login("", "bob=b1|Bob|\n", "");
		XMPPConnection bob = LoggedInClient.connect("bob", "b1");
		Message message = new Message("alice@localhost", Message.Type.normal);
		message.addExtension(new VoteMessageExtension("年会节目投票", "http://127.0.0.1/vote/1"));
		bob.sendPacket(message);
		JWindow toaster = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JWindow && w.isShowing() && find((JWindow) w, JLabel.class, " 投票通知") != null) {
					return (JWindow) w;
				}
			}
			return null;
		});
		assertNotNull(find(toaster, JLabel.class, "<html><u>投票</u></html>"));
		bob.disconnect();
	}
}
