// Stand-in for the customised Smack 3.2.1 MultiUserChat (not the real product): takes the place of the
// jar's class of the same name, with the members the program calls, built on Smack's public MUC packet
// classes and service discovery. Custom members: close(reason, alt), exit(), getReservedNickname(userJid),
// removeAllConnectionListeners() (layouts: the group service stand-in, stub.xmpp.GroupService).
package org.jivesoftware.smackx.muc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.jivesoftware.smackx.packet.MUCOwner;
import org.jivesoftware.smackx.packet.MUCUser;

public class MultiUserChat {
	private static final String MUC_USER_NS = "http://jabber.org/protocol/muc#user";

	private final Connection connection;
	private final String room;
	private String nickname;
	private volatile boolean joined;
	private final List<SubjectUpdatedListener> subjectUpdatedListeners = new CopyOnWriteArrayList<SubjectUpdatedListener>();
	private final List<PacketListener> connectionListeners = new CopyOnWriteArrayList<PacketListener>();

	public MultiUserChat(Connection connection, String room) {
		this.connection = connection;
		this.room = room.toLowerCase();
		PacketListener dispatcher = this::dispatch;
		connection.addPacketListener(dispatcher, packet -> packet.getFrom() != null
				&& this.room.equalsIgnoreCase(StringUtils.parseBareAddress(packet.getFrom())));
		connectionListeners.add(dispatcher);
	}

	public static Collection<HostedRoom> getHostedRooms(Connection connection, String serviceName) throws XMPPException {
		List<HostedRoom> answer = new ArrayList<HostedRoom>();
		DiscoverItems items = ServiceDiscoveryManager.getInstanceFor(connection).discoverItems(serviceName);
		for (Iterator<DiscoverItems.Item> it = items.getItems(); it.hasNext();) {
			answer.add(new HostedRoom(it.next()));
		}
		return answer;
	}

	public static RoomInfo getRoomInfo(Connection connection, String room) throws XMPPException {
		return new RoomInfo(ServiceDiscoveryManager.getInstanceFor(connection).discoverInfo(room));
	}

	public String getRoom() {
		return room;
	}

	/** Creates the room: fails unless the room answers with status 201 (new room; the group service sends it last). */
	public synchronized void create(String nickname) throws XMPPException {
		// Unlike Smack, this stub does not check whether the chat has already joined, so no
		// IllegalStateException is thrown before the presence is sent.
		Presence answer = enter(nickname, new MUCInitialPresence(), SmackConfiguration.getPacketReplyTimeout());
		MUCUser user = (MUCUser) answer.getExtension("x", MUC_USER_NS);
		if (user != null && user.getStatus() != null && "201".equals(user.getStatus().getCode())) {
			return;
		}
		leave();
		throw new XMPPException("Creation failed - Missing acknowledge of room creation.");
	}

	public void join(String nickname) throws XMPPException {
		join(nickname, null, null, SmackConfiguration.getPacketReplyTimeout());
	}

	/** history may be null (the room's default history). */
	public synchronized void join(String nickname, String password, DiscussionHistory history, long timeout)
			throws XMPPException {
		if (joined) {
			leave();
		}
		MUCInitialPresence initial = new MUCInitialPresence();
		initial.setPassword(password);
		if (history != null) {
			initial.setHistory(history.getMUCHistory());
		}
		enter(nickname, initial, timeout);
	}

	/** Sends the initial presence and waits for the room's presence of this user (the group service keeps the nick). */
	private Presence enter(String nick, MUCInitialPresence initial, long timeout) throws XMPPException {
		Presence presence = new Presence(Presence.Type.available);
		presence.setTo(room + "/" + nick);
		presence.addExtension(initial);
		String own = room + "/" + nick;
		// the unavailable echo of an earlier leave may still be on its way: only an entry or an error answers
		PacketCollector collector = connection.createPacketCollector(packet -> packet instanceof Presence
				&& ((Presence) packet).getType() != Presence.Type.unavailable
				&& own.equalsIgnoreCase(packet.getFrom()));
		connection.sendPacket(presence);
		Presence answer = (Presence) collector.nextResult(timeout);
		collector.cancel();
		if (answer == null) {
			throw new XMPPException("No response from server.");
		}
		if (answer.getError() != null) {
			throw new XMPPException(answer.getError());
		}
		nickname = StringUtils.parseResource(answer.getFrom());
		joined = true;
		return answer;
	}

	public boolean isJoined() {
		return joined;
	}

	/**
	 * leave() is private in this stub, unlike Smack's public leave(). Callers outside the class
	 * leave only through exit(), or through a new join, which calls it first.
	 */
	private synchronized void leave() {
		if (!joined) {
			return;
		}
		Presence presence = new Presence(Presence.Type.unavailable);
		presence.setTo(room + "/" + nickname);
		connection.sendPacket(presence);
		joined = false;
	}

	public Form getConfigurationForm() throws XMPPException {
		MUCOwner request = new MUCOwner();
		request.setTo(room);
		return Form.getFormFrom(request(request));
	}

	public void sendConfigurationForm(Form form) throws XMPPException {
		MUCOwner request = new MUCOwner();
		request.setTo(room);
		request.setType(IQ.Type.SET);
		request.addExtension(form.getDataFormToSend());
		request(request);
	}

	/** alternateJID null or empty: no alternate room. */
	public void destroy(String reason, String alternateJID) throws XMPPException {
		MUCOwner request = new MUCOwner();
		request.setTo(room);
		request.setType(IQ.Type.SET);
		MUCOwner.Destroy destroy = new MUCOwner.Destroy();
		destroy.setReason(reason);
		if (alternateJID != null && alternateJID.length() > 0) {
			destroy.setJid(alternateJID);
		}
		request.setDestroy(destroy);
		request(request);
		joined = false;
	}

	/**
	 * Owner only: the room is closed (kept, no longer usable) and every occupant is sent out. The group
	 * service has no alternate room for a closed one, so alternateJID is not sent.
	 */
	public void close(String reason, String alternateJID) throws XMPPException {
		request(customIQ("<query xmlns=\"http://jabber.org/protocol/muc#owner\"><close><reason>"
				+ StringUtils.escapeForXML(reason) + "</reason></close></query>"));
		joined = false;
	}

	/** Leaves the room for good: the user's affiliation is dropped, then the user leaves. */
	public void exit() {
		try {
			request(customIQ("<query xmlns=\"ng:iq:mucexit\"/>"));
		} catch (XMPPException e) {
			// the user still leaves; the membership stays as the server has it
		}
		leave();
	}

	private IQ customIQ(final String childXML) {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return childXML;
			}
		};
		iq.setTo(room);
		iq.setType(IQ.Type.SET);
		return iq;
	}

	/** The nickname the room reserves for userJid (disco#info node x-roomuser-item), null if none or no answer. */
	public String getReservedNickname(String userJid) {
		DiscoverInfo request = new DiscoverInfo();
		request.setTo(room);
		request.setFrom(userJid);
		request.setNode("x-roomuser-item");
		try {
			Iterator<DiscoverInfo.Identity> identities = ((DiscoverInfo) request(request)).getIdentities();
			return identities.hasNext() ? identities.next().getName() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public String getNickname() {
		return nickname;
	}

	/** Waits until the room echoes the new subject; a refusal throws. */
	public void changeSubject(final String subject) throws XMPPException {
		Message message = new Message(room, Message.Type.groupchat);
		message.setSubject(subject);
		PacketFilter filter = packet -> packet instanceof Message
				&& room.equalsIgnoreCase(StringUtils.parseBareAddress(packet.getFrom()))
				&& (subject.equals(((Message) packet).getSubject()) || ((Message) packet).getType() == Message.Type.error);
		PacketCollector collector = connection.createPacketCollector(filter);
		connection.sendPacket(message);
		Message answer = (Message) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (answer == null) {
			throw new XMPPException("No response from server.");
		}
		if (answer.getError() != null) {
			throw new XMPPException(answer.getError());
		}
	}

	public void addSubjectUpdatedListener(SubjectUpdatedListener listener) {
		subjectUpdatedListeners.add(listener);
	}

	/** The room's group-chat messages go to the listener until removeAllConnectionListeners(). */
	public void addMessageListener(PacketListener listener) {
		listen(listener, new MessageTypeFilter(Message.Type.groupchat));
	}

	/** The room's presences go to the listener until removeAllConnectionListeners(). */
	public void addParticipantListener(PacketListener listener) {
		listen(listener, new PacketTypeFilter(Presence.class));
	}

	private void listen(PacketListener listener, PacketFilter filter) {
		connection.addPacketListener(listener, new AndFilter(new FromMatchesFilter(room), filter));
		connectionListeners.add(listener);
	}

	/** Removes every listener this chat put on the connection; the chat receives nothing from then on. */
	public void removeAllConnectionListeners() {
		for (PacketListener listener : connectionListeners) {
			connection.removePacketListener(listener);
		}
		connectionListeners.clear();
	}

	/**
	 * Only subject messages and this user's own unavailable presence are handled here. Smack's
	 * chat also tracks the room's occupants and calls its participant and user status listeners.
	 */
	private void dispatch(Packet packet) {
		if (packet instanceof Message) {
			Message message = (Message) packet;
			if (message.getType() == Message.Type.groupchat && message.getSubject() != null) {
				for (SubjectUpdatedListener listener : subjectUpdatedListeners) {
					listener.subjectUpdated(message.getSubject(), message.getFrom());
				}
			}
		} else if (packet instanceof Presence) {
			Presence presence = (Presence) packet;
			// sent out of the room (close, destroy)
			if (presence.getType() == Presence.Type.unavailable && joined
					&& presence.getFrom().equalsIgnoreCase(room + "/" + nickname)) {
				joined = false;
			}
		}
	}

	private IQ request(IQ request) throws XMPPException {
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		connection.sendPacket(request);
		IQ answer = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (answer == null) {
			throw new XMPPException("No response from server.");
		}
		if (answer.getType() == IQ.Type.ERROR) {
			throw new XMPPException(answer.getError());
		}
		return answer;
	}
}
