package org.jivesoftware.smackx.muc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.xmpp.StubServer;

/** The customised members against the IM-server stand-in: create, room info fields, exit and close. */
public class MultiUserChatTest {
	private static final String ROOM = "team@chinagroup.localhost";

	private StubServer server;

	@Before
	public void start() throws Exception {
		File data = Files.createTempDirectory("muc").toFile();
		Files.write(new File(data, "settings.properties").toPath(), ("domain=localhost\nproxy.port=0\n"
				+ "group.spaceuse=true\ngroup.singlefilesize=1048576\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(data, "users.properties").toPath(),
				"alice=a1|Alice|al\nbob=b1|Bob|bo\n".getBytes(StandardCharsets.UTF_8));
		server = new StubServer(0, data);
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private XMPPConnection connect(String user, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(user, password, "test");
		return connection;
	}

	@Test
	public void createInfoExitAndClose() throws Exception {
		XMPPConnection alice = connect("alice", "a1");
		XMPPConnection bob = connect("bob", "b1");
		MultiUserChat owned = new MultiUserChat(alice, ROOM);
		owned.create("al");
		Form form = owned.getConfigurationForm().createAnswerForm();
		form.setAnswer("muc#roomconfig_membersonly", true);
		owned.sendConfigurationForm(form);
		MUCAdmin grant = new MUCAdmin();
		grant.setTo(ROOM);
		grant.setType(IQ.Type.SET);
		MUCAdmin.Item member = new MUCAdmin.Item("member", null);
		member.setJid("bob@localhost");
		grant.addItem(member);
		alice.sendPacket(grant);

		// a member's create of an existing room is refused and leaves the room
		MultiUserChat again = new MultiUserChat(bob, ROOM);
		try {
			again.create("bo");
			fail("created an existing room");
		} catch (XMPPException expected) {
			assertFalse(again.isJoined());
		}

		RoomInfo info = MultiUserChat.getRoomInfo(bob, ROOM);
		assertEquals("opened", info.getUsingStatus());
		assertEquals(1, info.getOccupantsCount());
		assertTrue(info.getSpaceInfo().isSpaceUse());
		assertEquals(1048576, info.getSpaceInfo().getSingleFilesize());

		MultiUserChat joined = new MultiUserChat(bob, ROOM);
		joined.join("bobby");
		assertEquals("bobby", joined.getReservedNickname(bob.getUser()));
		joined.exit();
		assertFalse(joined.isJoined());
		try {
			joined.join("bobby");
			fail("joined a members-only room after leaving it for good");
		} catch (XMPPException expected) {
			assertEquals(407, expected.getXMPPError().getCode());
		}

		assertEquals("", MultiUserChat.getRoomInfo(alice, ROOM).getUserOfflineDate());
		owned.close("no longer needed", "");
		assertFalse(owned.isJoined());
		info = MultiUserChat.getRoomInfo(alice, ROOM);
		assertEquals("closed", info.getUsingStatus());
		assertTrue(info.getUserOfflineDate().matches("\\d{8}T\\d\\d:\\d\\d:\\d\\d"));
	}
}
