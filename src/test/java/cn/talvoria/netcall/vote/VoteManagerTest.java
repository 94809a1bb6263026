/*
 * Tests that a vote notice sent while alice is offline reaches her at login. A second account
 * sends alice a message carrying a VoteMessageExtension and disconnects. Alice's client then logs
 * in. The test searches the open windows for the toaster, clicks its link, and compares the vote
 * URL with what was written to the file named by OPENED_URL_FILE. The server shared through
 * LoggedInClient is stopped once, after all tests.
 */
package cn.talvoria.netcall.vote;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.smackx.packet.VoteMessageExtension;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;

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
	public void voteSentWhileOfflineShowsTheVoteToasterAtLoginWhoseLinkOpensTheVote() throws Exception {
		LoggedInClient.start("", "bob=b1|Bob|\n", "");
		XMPPConnection bob = LoggedInClient.connect("bob", "b1");
		Message message = new Message("alice@localhost", Message.Type.normal);
		message.addExtension(new VoteMessageExtension("年会节目投票", "http://127.0.0.1/vote/1"));
		bob.sendPacket(message);
		bob.disconnect(); // the vote waits on the server until alice logs in
		LoggedInClient.loginAlice();
		// waitFor repeats this search until it returns non-null. The toaster is found only as a
		// showing JWindow that holds the notice label, because nothing hands the test a reference
		// to it.
		JWindow toaster = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JWindow && w.isShowing() && find((JWindow) w, JLabel.class, " 投票通知") != null) {
					return (JWindow) w;
				}
			}
			return null;
		});
		JLabel view = find(toaster, JLabel.class, "<html><u>投票</u></html>");
		File opened = new File(System.getenv("OPENED_URL_FILE"));
		// Deleting the file first means the poll below sees only a URL written after this click,
		// never one left over from an earlier run.
		opened.delete();
		assumeFalse(Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)); // else a real browser opens
		// The link label's mouse listeners are called directly on the event thread, so only that
		// label's handlers get the click (click count 1 at 5,5).
		onEdt(() -> {
			for (MouseListener l : view.getMouseListeners()) {
				l.mouseClicked(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			}
			return null;
		});
		// Polls until the file exists, then compares its trimmed content with the URL sent at the
		// start.
		assertEquals("http://127.0.0.1/vote/1", waitFor(() -> opened.exists() ? new String(Files.readAllBytes(opened.toPath())).trim() : null));
	}
}
