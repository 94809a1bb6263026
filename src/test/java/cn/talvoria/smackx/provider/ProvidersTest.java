package cn.talvoria.smackx.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.talvoria.smackx.packet.GroupFileSendPacket;
import cn.talvoria.smackx.packet.OfflineProxyPacket;
import cn.talvoria.smackx.packet.UserSearchIQ;
import cn.talvoria.smackx.provider.UserSearchProvider.UserSearchResult;

import java.io.StringReader;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/** Parses through Smack's own parser, with the providers registered as the client registers them. */
public class ProvidersTest {

	@BeforeClass
	public static void register() {
		// as GroupFileTranferManager and OfflineFilePlugin do; the user search comes from META-INF/smack.providers
		ProviderManager.getInstance().addExtensionProvider("groupfilesend", "ng:iq:groupfile", new GroupFileSendProvider());
		ProviderManager.getInstance().addIQProvider("fileproxy", "ng:iq:fileproxy", new OfflineProxyProvider());
	}

	private static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		parser.next();
		return parser;
	}

	private static IQ iq(IQ iq) throws Exception {
		return PacketParserUtils.parseIQ(parser(iq.toXML()), null);
	}

	private static Message message(Packet extension) throws Exception {
		return (Message) PacketParserUtils.parseMessage(parser(extension.toXML()));
	}

	@Test
	public void userSearchRowsWithoutNameOrNicknameReadNullText() throws Exception {
		UserSearchIQ reply = new UserSearchIQ(null, null, null, null);
		reply.setType(IQ.Type.RESULT);
		reply.addResult(new UserSearchResult("a\\40b", "ab", null, "nick"));
		reply.addResult(new UserSearchResult("c", "c", "名字", null));
		UserSearchIQ parsed = (UserSearchIQ) iq(reply);
		assertEquals(2, parsed.getlist().size());
		UserSearchResult first = (UserSearchResult) parsed.getlist().get(0);
		assertEquals("a\\40b", first.getNc());
		assertEquals("null", first.getName());
		assertEquals("nick", first.getNickname());
		UserSearchResult second = (UserSearchResult) parsed.getlist().get(1);
		assertEquals("名字", second.getName());
		assertEquals("null", second.getNickname());
		// An answer leaving the elements out entirely reads the same.
		IQ bare = PacketParserUtils.parseIQ(parser("<iq type='result' id='x'><query xmlns='ng:iq:usersearch'>"
				+ "<item><nc>d</nc><username>d</username></item></query></iq>"), null);
		assertEquals("null", ((UserSearchResult) ((UserSearchIQ) bare).getlist().get(0)).getName());
	}

	@Test
	public void groupFileSendKeepsTheServerChildItCarries() throws Exception {
		GroupFileSendPacket http = new GroupFileSendPacket("127.0.0.1", "8080", "m5", "a&b.png", "12", "", "u@d");
		GroupFileSendPacket.HttpServer server = new GroupFileSendPacket.HttpServer();
		server.setAppKey("k");
		server.setAppSecrect("s");
		server.setFileId("rec1");
		http.setHttpServer(server);
		Message m = new Message("room@chinagroup.d", Message.Type.groupchat);
		m.addExtension(http);
		GroupFileSendPacket got = (GroupFileSendPacket) message(m).getExtension(GroupFileSendPacket.ELEMENT,
				GroupFileSendPacket.NAMESPACE);
		assertEquals("a&b.png", got.getFileName());
		assertEquals("8080", got.getPort());
		assertEquals("u@d", got.getSender());
		assertEquals("s", got.getHttpServer().getAppSecrect());
		assertEquals("rec1", got.getHttpServer().getFileId());
		assertNull(got.getMongodbServer());

		GroupFileSendPacket mongo = new GroupFileSendPacket("127.0.0.1", "27017", "m5", "b.png", "12", "", "u@d");
		GroupFileSendPacket.MongoDBServer db = new GroupFileSendPacket.MongoDBServer();
		db.setDatabase("files");
		db.setUserName("user");
		db.setPassword("pw");
		mongo.setMongodbServer(db);
		m = new Message("room@chinagroup.d", Message.Type.groupchat);
		m.addExtension(mongo);
		got = (GroupFileSendPacket) message(m).getExtension(GroupFileSendPacket.ELEMENT, GroupFileSendPacket.NAMESPACE);
		assertNull(got.getHttpServer());
		assertEquals("user", got.getMongodbServer().getUserName());
		assertEquals("pw", got.getMongodbServer().getPassword());
	}

	@Test
	public void offlineProxyListsEveryFileAfterTheHostInfo() throws Exception {
		OfflineProxyPacket reply = new OfflineProxyPacket();
		reply.setType(IQ.Type.RESULT);
		reply.setHostInfo(new OfflineProxyPacket.HostInfo("proxy.d", "127.0.0.1", "7777"));
		reply.getList().add(new OfflineProxyPacket.FileInfo("a.txt", "3", "", "x@d/r", "m1", "data<1>"));
		reply.getList().add(new OfflineProxyPacket.FileInfo("b.jpg", "40", "desc", "y@d/r", "m2", "data2"));
		OfflineProxyPacket parsed = (OfflineProxyPacket) iq(reply);
		assertEquals("7777", parsed.getHostInfo().getProxyPort());
		assertEquals(2, parsed.getList().size());
		assertEquals("data<1>", parsed.getList().get(0).getDataString());
		assertEquals("", parsed.getList().get(0).getFileDesc());
		assertEquals("40", parsed.getList().get(1).getFileSize());
		assertEquals("y@d/r", parsed.getList().get(1).getInitiator());
		assertNull(((OfflineProxyPacket) PacketParserUtils.parseIQ(parser(
				"<iq type='result' id='y'><fileproxy xmlns='ng:iq:fileproxy'/></iq>"), null)).getHostInfo());
	}
}
