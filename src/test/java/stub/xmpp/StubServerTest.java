package stub.xmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.talvoria.netcall.imp.advertisement.ProductNameIQ;
import cn.talvoria.netcall.offlinefiletransfer.OfflineCreateSocks5;
import cn.talvoria.smackx.packet.OfflineProxyPacket;
import cn.talvoria.smackx.provider.OfflineProxyProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The IM-server stand-in driven by Smack 3.2.1 and the client's own packet classes. */
public class StubServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private static final String ROOM = "team@chinagroup.localhost";
	private StubServer server;
	private final List<XMPPConnection> open = new ArrayList<>();

	@Before
	public void start() throws Exception {
		File d = tmp.getRoot();
		Files.write(new File(d, "settings.properties").toPath(),
				"domain=localhost\nproductname=i6test\nproxy.port=0\n".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(new File(d, "users.properties").toPath(),
				"alice=pw-alice|Alice|ali\nbob=pw-bob|Bob|bo\ncarol=pw-carol|Carol|ca\n".getBytes(StandardCharsets.UTF_8));
		server = new StubServer(0, d);
		server.start();
	}

	@After
	public void stop() throws Exception {
		for (XMPPConnection c : open) {
			c.disconnect();
		}
		server.stop();
	}

	private XMPPConnection login(String user, String password, boolean sendPresence) throws XMPPException {
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", server.getPort(), "localhost");
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cfg.setReconnectionAllowed(false);
		cfg.setSendPresence(sendPresence);
		XMPPConnection c = new XMPPConnection(cfg);
		open.add(c);
		c.connect();
		c.login(user, password, "t");
		return c;
	}

	private XMPPConnection login(String user) throws XMPPException {
		return login(user, "pw-" + user, true);
	}

	private static void await(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		assertEquals("alice@localhost/t", login("alice").getUser());
		try {
			login("bob", "wrong", true);
			fail("wrong password accepted");
		}
		catch (XMPPException expected) {
			// SASL failure
		}
	}

	@Test
	public void subscriptionSharesPresenceAndIsKept() throws Exception {
		XMPPConnection a = login("alice"), b = login("bob");
		a.getRoster().createEntry("bob@localhost", "Bob", new String[] { "同事" });
		await(() -> a.getRoster().getEntry("bob@localhost").getType() == RosterPacket.ItemType.to
				&& a.getRoster().getPresence("bob@localhost").isAvailable());
		b.disconnect();
		await(() -> !a.getRoster().getPresence("bob@localhost").isAvailable());
		a.disconnect();
		XMPPConnection again = login("alice");
		assertEquals(RosterPacket.ItemType.to, again.getRoster().getEntry("bob@localhost").getType());
	}

	@Test
	public void messageGoesToTheOnlineUser() throws Exception {
		XMPPConnection a = login("alice"), b = login("bob");
		PacketCollector in = b.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Chat chat = a.getChatManager().createChat("bob@localhost", null);
		chat.sendMessage("你好");
		Message m = (Message) in.nextResult(5000);
		assertEquals("你好", m.getBody());
		assertEquals("alice@localhost/t", m.getFrom());
	}

	@Test
	public void offlineMessageKeepsItsExtensionAndArrivesAtLogin() throws Exception {
		XMPPConnection a = login("alice");
		Message m = new Message("bob@localhost", Message.Type.chat);
		m.setBody("later");
		DefaultPacketExtension unknown = new DefaultPacketExtension("note", "urn:test:unknown");
		unknown.setValue("title", "午饭");
		m.addExtension(unknown);
		a.sendPacket(m);
		Thread.sleep(300);
		XMPPConnection b = login("bob", "pw-bob", false);
		PacketCollector in = b.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		b.sendPacket(new Presence(Presence.Type.available));
		Message got = (Message) in.nextResult(5000);
		assertEquals("later", got.getBody());
		assertEquals("午饭", ((DefaultPacketExtension) got.getExtension("note", "urn:test:unknown")).getValue("title"));
	}

	@Test
	public void roomCreatedJoinedByMemberWithHistory() throws Exception {
		XMPPConnection a = login("alice"), b = login("bob"), c = login("carol");
		MultiUserChat owner = new MultiUserChat(a, ROOM);
		owner.create("ali");
		Form form = owner.getConfigurationForm().createAnswerForm();
		form.setAnswer("muc#roomconfig_roomname", "Team");
		form.setAnswer("muc#roomconfig_persistentroom", true);
		form.setAnswer("muc#roomconfig_roomowners", Arrays.asList("alice@localhost"));
		form.setAnswer("muc#roomconfig_membersonly", true);
		form.setAnswer("muc#roomconfig_allowinvites", false);
		owner.sendConfigurationForm(form);
		MUCAdmin grant = new MUCAdmin();
		grant.setTo(ROOM);
		grant.setType(IQ.Type.SET);
		MUCAdmin.Item member = new MUCAdmin.Item("member", null);
		member.setJid("bob@localhost");
		grant.addItem(member);
		assertEquals(IQ.Type.RESULT, ((IQ) request(a, grant)).getType());
		PacketCollector echo = a.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		Message hello = new Message(ROOM, Message.Type.groupchat);
		hello.setBody("欢迎");
		a.sendPacket(hello);
		assertEquals(ROOM + "/ali", echo.nextResult(5000).getFrom());

		try {
			new MultiUserChat(c, ROOM).join("ca");
			fail("non-member joined a members-only room");
		}
		catch (XMPPException e) {
			assertEquals(407, e.getXMPPError().getCode());
		}
		PacketCollector history = b.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		DiscussionHistory h = new DiscussionHistory();
		h.setMaxStanzas(5);
		new MultiUserChat(b, ROOM).join("bo", null, h, 5000);
		Message old = (Message) history.nextResult(5000);
		assertEquals("欢迎", old.getBody());
		assertNotNull(old.getExtension("x", "jabber:x:delay"));
		assertTrue(new File(tmp.getRoot(), "rooms/team.xml").exists());
	}

	@Test
	public void vCardRoundTrip() throws Exception {
		XMPPConnection a = login("alice"), b = login("bob");
		VCard mine = new VCard();
		mine.setNickName("小爱");
		mine.save(a);
		VCard seen = new VCard();
		seen.load(b, "alice@localhost");
		assertEquals("小爱", seen.getNickName());
	}

	@Test
	public void productNameComesInTheReplyFrom() throws Exception {
		XMPPConnection a = login("alice");
		ProductNameIQ iq = new ProductNameIQ();
		iq.setName("");
		iq.setTo("localhost");
		iq.setType(IQ.Type.SET);
		assertEquals("i6test", request(a, iq).getFrom());
	}

	@Test
	public void proxyStreamsAStoredFileOnce() throws Exception {
		File f = tmp.newFile("报告.txt");
		byte[] data = "offline bytes".getBytes(StandardCharsets.UTF_8);
		Files.write(f.toPath(), data);
		server.storeOfflineFile("bob@localhost", "alice@localhost/t", f, "desc");
		ProviderManager.getInstance().addIQProvider("fileproxy", "ng:iq:fileproxy", new OfflineProxyProvider());
		XMPPConnection b = login("bob");
		OfflineProxyPacket list = listFiles(b);
		assertEquals(1, list.getList().size());
		OfflineProxyPacket.FileInfo fi = list.getList().get(0);
		assertEquals("报告.txt", fi.getFileName());
		InputStream in = new OfflineCreateSocks5(b).negotiateIncomingStream(list.getHostInfo().getProxyIP(),
				list.getHostInfo().getProxyPort(), "jsi_1", b.getUser(), list.getFrom(), fi.getInitiator(), fi.getMd5(),
				fi.getDataString());
		assertArrayEquals(data, in.readAllBytes());
		in.close();
		await(() -> {
			try {
				return listFiles(b).getList().isEmpty();
			}
			catch (Exception e) {
				return false;
			}
		});
	}

	private static OfflineProxyPacket listFiles(XMPPConnection c) {
		OfflineProxyPacket iq = new OfflineProxyPacket();
		iq.setTo("proxy.localhost");
		return (OfflineProxyPacket) request(c, iq);
	}

	private static Packet request(XMPPConnection c, IQ iq) {
		PacketCollector col = c.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		c.sendPacket(iq);
		Packet p = col.nextResult(5000);
		col.cancel();
		return p;
	}
}
