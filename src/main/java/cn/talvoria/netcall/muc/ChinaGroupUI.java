/*
 * Lists the user's chat groups from the group service in a side panel and joins their rooms. The
 * constructor builds a scroll pane and a search/create toolbar, wires the buttons and a
 * right-click menu, then calls initialize(). That adds the joined-groups section and starts
 * buildJoinedGroup(). It fetches hosted rooms and their info on a worker thread, then on the event
 * thread adds an item per room and joins each open room through a loadMultiUserChat overload,
 * which caches the room in ChinaGroupManager once joined. A server destroy goes through
 * chinaGroupDestroyed(), which reads the room info again before removing or closing the item.
 */
package cn.talvoria.netcall.muc;

import cn.talvoria.common.NetcallUtil;
import cn.talvoria.netcall.component.BaseItem;
import cn.talvoria.netcall.groupFile.GroupFileHttpTransferManager;
import cn.talvoria.netcall.groupFile.GroupFileTranferManager;
import cn.talvoria.netcall.muc.groupfile.plugin.GroupFileSharePlugin;
import cn.talvoria.netcall.muc.searchgroup.ui.SearchGroupDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.plugin.ContextMenuListener;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class ChinaGroupUI extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Set in finished() once a room gives no info or an occupant count of -1; after that no room
	 * info is read, and nothing here clears it, so later builds skip the info queries.
	 */
	private boolean partialDiscovery = false;

	private JPanel mainPanel = new JPanel();

	private JScrollPane itemScrollPane;

	private JPanel toolPanel = new JPanel();

	private RolloverButton searchGroupButton;
	private RolloverButton createGroupButton;

	/**
	 * Kept sorted by GROUP_COMPARATOR, so a section's index here is also its position in
	 * mainPanel.
	 */
	private final List<ChinaGroupItemGroup> groupList = new ArrayList<ChinaGroupItemGroup>();

	private final Map<String, ChinaGroupItemGroup> groupMap = new HashMap<String, ChinaGroupItemGroup>();

	public static KeyEvent activeKeyEvent;

	private final List<ContextMenuListener> contextListeners = new ArrayList<ContextMenuListener>();

	/**
	 * The section that holds every group item; adding, removing and closing items all go through
	 * it.
	 */
	private ChinaGroupItemGroup joinedGroup = new ChinaGroupItemGroup("我参加的群");

	private ChatManager chatManager;

	private static Map<String, MultiUserChat> multiUserChatMap = new HashMap<String, MultiUserChat>();

	private ChinaGroupManager chinaGroupManager = ChinaGroupManager
			.getInstance();

	private Map<String, GroupChatRoom> chinaGroupMap = chinaGroupManager
			.getCachedChinaGroups();

	/**
	 * Set only when the first hosted-room query in buildJoinedGroup() succeeds; until then the
	 * create button and menu item do nothing.
	 */
	private boolean isChinaGroupExist = false;

	private boolean createdGroup = false;

	private GroupFileTranferManager groupFileManager;

	public ChinaGroupUI() {
		setLayout(new BorderLayout());

		mainPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0,
				0, true, false));
		mainPanel.setBackground((Color) UIManager
				.get("ContactItem.background"));
		itemScrollPane = new JScrollPane(mainPanel);
		itemScrollPane.setAutoscrolls(true);
		itemScrollPane.setBorder(BorderFactory.createEmptyBorder());
		// Scroll steps in pixels: 50 per page click, 20 per arrow or wheel step.
		itemScrollPane.getVerticalScrollBar().setBlockIncrement(50);
		itemScrollPane.getVerticalScrollBar().setUnitIncrement(20);

		toolPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
		toolPanel.setBackground(new Color(230, 242, 247));
		searchGroupButton = new RolloverButton("查找", SparkRes
				.getImageIcon(SparkRes.VIEW_IMAGE));
		createGroupButton = new RolloverButton("创建", SparkRes
				.getImageIcon(SparkRes.SMALL_ADD_IMAGE));
		searchGroupButton.setBorder(BorderFactory
				.createEmptyBorder(2, 2, 2, 2));
		createGroupButton.setBorder(BorderFactory
				.createEmptyBorder(2, 2, 2, 2));
		toolPanel.add(searchGroupButton);
		toolPanel.add(createGroupButton);

		add(toolPanel, BorderLayout.SOUTH);
		add(itemScrollPane, BorderLayout.CENTER);

		// 鼠标右键事件监听
		mainPanel.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				checkPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				checkPopup(e);
			}

			// Called on both press and release because platforms differ in which of the two events
			// is the popup trigger.
			public void checkPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					e.consume();
					// Show RMB menu.
					JPopupMenu popup = new JPopupMenu();
					JMenuItem searchGroup = new JMenuItem("查找群");
					JMenuItem createGroup = new JMenuItem("创建群");

					searchGroup.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e1) {
							searchChinaGroup();
						}
					});
					createGroup.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e1) {

							// Creation needs the group service to have answered, because the new
							// room's address is built on that service's name.
							if (isChinaGroupExist)
								createChinaGroup();
						}
					});
					popup.add(searchGroup);
					popup.addSeparator();
					popup.add(createGroup);
					popup.show(mainPanel, e.getX(), e.getY());

				}
			}
		});
		// 查找的点击事件监听
		searchGroupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				searchChinaGroup();
			}
		});
		// 创建群的点击事件监听
		createGroupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (isChinaGroupExist)
					createChinaGroup();
			}
		});
		// Runs last, once the panel and its listeners exist, because initialize() adds the section
		// into mainPanel and starts loading rooms.
		initialize();
	}

	// 初始化
	public void initialize() {
		chatManager = SparkManager.getChatManager();
		// The section must be in the panel before buildJoinedGroup() adds items to it; the worker
		// returns at once, so the file manager below is created while rooms still load.
		initGroupPanel();
		buildJoinedGroup();

		groupFileManager = new GroupFileHttpTransferManager();
		new GroupFileSharePlugin();
	}

	public GroupFileTranferManager getGroupFileManager() {
		return groupFileManager;
	}

	// 加载群分组
	private void initGroupPanel() {
		addGroupItem(joinedGroup);
		joinedGroup.setVisible(true);
	}

	// 构造我参加的群
	public void buildJoinedGroup() {
		// The room list and the rooms' info are fetched off the event thread; rooms are added and
		// joined in finished(), which runs on the event thread.
		SwingWorker worker = new SwingWorker() {
			// Written by construct() off the event thread and read by finished(); still null means
			// every query failed.
			Collection<HostedRoom> rooms;
			// Holds a null value for a room whose info query failed, so finished() treats that
			// room as giving no info.
			Map<String, RoomInfo> roomInfos = new HashMap<String, RoomInfo>();

			@Override
			public Object construct() {
				try {
					rooms = MultiUserChat.getHostedRooms(SparkManager
							.getConnection(), MUCUtil.getChinaGroupServiceName());
					isChinaGroupExist = true;
				} catch (Exception e) {
					// Up to five more tries, ending at the first one that returns a collection;
					// this path leaves isChinaGroupExist false.
					int count = 0;

					while (count < 5 && rooms == null) {
						count++;
						try {
							rooms = MultiUserChat.getHostedRooms(
									SparkManager.getConnection(), MUCUtil
											.getChinaGroupServiceName());

						} catch (XMPPException xmppEx) {
							if (xmppEx.getXMPPError() != null) {
								Log.error(
										"从服务端加载群第" + count + "失败,服务端错误 "
												+ xmppEx.getXMPPError().getCode(),
										e);
							} else {
								Log.error("从服务端加载群第" + count + "失败,服务端没响应 ",
										xmppEx);
							}
						}
					}
				}
				// Queried until the first room that gives no info or occupant count, as finished()
				// reads no info after that room.
				if (rooms != null && !partialDiscovery) {
					for (HostedRoom room : rooms) {
						String roomJID = room.getJid();
						RoomInfo roomInfo = null;
						try {
							roomInfo = MultiUserChat.getRoomInfo(SparkManager.getConnection(), roomJID);
						} catch (Exception ignore) {
							// Ignore it doesn't support it.
						}
						// Stored even when null so that finished() can tell a room that gave no
						// info from one never queried.
						roomInfos.put(roomJID, roomInfo);
						if (roomInfo == null || roomInfo.getOccupantsCount() == -1) {
							break;
						}
					}
				}
				return "OK";
			}

			@Override
			public void finished() {
				// All queries failed: no items are added and no rooms are joined.
				if (rooms == null) {
					return;
				}
				try {
					for (HostedRoom hostedRoom : rooms) {
						String roomName = hostedRoom.getName();
						String roomJID = hostedRoom.getJid();
						// Defaults for a room without info: unknown occupant count, no offline
						// date and open status, so the room is joined with no history limit.
						int numberOfOccupants = -1;
						String userOfflineDate = "";
						boolean usingStatus = true;

						RoomInfo roomInfo = null;

						if (!partialDiscovery) {
							// room info, queried in construct()
							roomInfo = roomInfos.get(roomJID);
							if (roomInfo != null) {
								numberOfOccupants = roomInfo
										.getOccupantsCount();
								userOfflineDate = roomInfo
										.getUserOfflineDate();
								// Only the exact status "opened" counts as open; any other value,
								// null included, marks the group closed.
								usingStatus = "opened".equals(roomInfo
										.getUsingStatus());
							}

							// Example: rooms A, B, C where B gives no info; construct() stopped
							// querying at B, this flags partial discovery at B, and C keeps the
							// defaults without reading the map.
							if (roomInfo == null || numberOfOccupants == -1) {
								partialDiscovery = true;
							}
						}

						ChinaGroupItem chinaGroupItem = new ChinaGroupItem(roomJID, roomName, null);
						chinaGroupItem.setUsingStatus(usingStatus);
						joinedGroup.addItem(chinaGroupItem);
						// Closed groups stay listed with the closed icon but are never joined.
						if (usingStatus == false) {
							chinaGroupItem.setIcon(SparkRes
									.getImageIcon("SMALL_ALL_CHATS_IMAGE2"));
							continue;
						}

						GroupChatRoom groupRoom = null;
						// With an offline date, the join asks only for messages since that time;
						// without one, the plain overload is used.
						if (!userOfflineDate.equals(""))
							groupRoom = loadMultiUserChat(roomJID,
									userOfflineDate, roomName);
						else
							groupRoom = loadMultiUserChat(roomJID);
						// Replaces the title the one-argument overload took from the address with
						// the room's hosted name.
						groupRoom.setTabTitle(roomName);

						if (roomInfo != null) {
							groupRoom.setSpaceInfo(roomInfo.getSpaceInfo());
						}
					}

				} catch (Exception e) {
					// An exception here stops the loop: rooms after the failing one are neither
					// listed nor joined, while earlier ones stay.
					Log.error("Error setting up GroupChatTable", e);
				}

			}
		};
		worker.start();
	}

	private void loadMultiUserChat() {
	}

	// 用户登录后，加载用户参加的群，组
	private GroupChatRoom loadMultiUserChat(String roomJID) {
		// Filled by construct() and read by finished(); a single join attempt adds at most one
		// message.
		final List<String> errors = new ArrayList<String>();
		// Create the GroupChat object.
		final MultiUserChat groupChat = new MultiUserChat(SparkManager
				.getConnection(), roomJID);
		final GroupChatRoom room = new GroupChatRoom(groupChat);

		room.setTabTitle(NetcallUtil.getUserOrRoomName(roomJID));

		SwingWorker startChat;
		// join the conference room.
		startChat = new SwingWorker() {
			public Object construct() {
				if (!groupChat.isJoined()) {
					int groupChatCounter = 0;
					groupChatCounter++;

					String joinName = SparkManager.getUserManager()
							.getNickname();
					try {
						groupChat.join(joinName);
					} catch (XMPPException ex) {
						// No response from server.
						int code = 0;
						// Code stays 0 when the server sent no error element; a code outside the
						// listed ones adds no message, so finished() falls through to the "does
						// not exist" dialog.
						if (ex.getXMPPError() != null) {
							code = ex.getXMPPError().getCode();
						}
						if (code == 0) {
							errors.add("No response from server.");
						} else if (code == 401) {
							errors
									.add("The password did not match the rooms password.");
						} else if (code == 403) {
							errors.add("You have been banned from this room.");
						} else if (code == 404) {
							errors
									.add("The room you are trying to enter does not exist.");
						} else if (code == 407) {
							errors
									.add("You are not a member of this room.\nThis room requires you to be a member to join.");
						} else if (code == 409) {
							errors.add("昵称：" + joinName + "已经存在..");
						}
					}
				}
				return "ok";
			}

			public void finished() {
				if (errors.size() > 0) {
					// join error
					String error = errors.get(0);
					JOptionPane.showMessageDialog(SparkManager.getMainWindow(),
							"加载"
									+ roomJID.substring(0, roomJID.indexOf('@'))
									+ "群时出错\n" + error, Res
									.getString("title.error"),
							JOptionPane.ERROR_MESSAGE);
				} else {
					// Only a room that really joined is cached and has its member info and edit
					// controls set up.
					if (groupChat.isJoined()) { // if join conference room
											// successfully.
						chinaGroupManager.cacheChinaGroup(room);
						room.getConferenceRoomInfo().initMembersInfo();
						room.getGroupInfoPanel().addEdit();
					} else {
						JOptionPane
								.showMessageDialog(
										SparkManager.getMainWindow(),
										"群"
												+ roomJID.substring(0, roomJID
														.indexOf('@')) + "不存在",
										Res.getString("title.error"),
										JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		};

		startChat.start();
		return room;

	}

	/**
	 * Joins under the nickname reserved for this user if there is one, and asks only for history
	 * since the user's offline time.
	 */
	private GroupChatRoom loadMultiUserChat(String roomJID,
			String userOfflineTime, String roomName) {
		final List<String> errors = new ArrayList<String>();
		// Create the GroupChat object.
		final MultiUserChat groupChat = new MultiUserChat(SparkManager
				.getConnection(), roomJID);
		final GroupChatRoom room = new GroupChatRoom(groupChat);

		room.setTabTitle(roomName);

		SwingWorker startChat;
		// join the conference room.
		startChat = new SwingWorker() {

			public Object construct() {

				if (!groupChat.isJoined()) {
					int groupChatCounter = 0;
					groupChatCounter++;

					String joinName = SparkManager.getUserManager()
							.getNickname();
					String reservedNickname = groupChat
							.getReservedNickname(SparkManager
									.getSessionManager().getJID());
					// A reserved nickname is trimmed; null or blank falls back to the user's
					// nickname.
					String nickName = reservedNickname == null ? null
							: reservedNickname.trim();

					if (!ModelUtil.hasLength(nickName)) {
						nickName = joinName;
					}
					try {

						// No password; getOfflineDate() returns null for an unreadable time, and
						// the join then sets no history limit; the timeout is Smack's reply
						// timeout.
						groupChat.join(nickName, null, getOfflineDate(userOfflineTime), SmackConfiguration.getPacketReplyTimeout());

					} catch (XMPPException ex) {
						// No response from server.
						int code = 0;
						if (ex.getXMPPError() != null) {
							code = ex.getXMPPError().getCode();
						}
						if (code == 0) {
							errors.add("No response from server.");
						} else if (code == 401) {
							errors
									.add("The password did not match the rooms password.");
						} else if (code == 403) {
							errors.add("You have been banned from this room.");
						} else if (code == 404) {
							errors
									.add("The room you are trying to enter does not exist.");
						} else if (code == 407) {
							errors
									.add("You are not a member of this room.\nThis room requires you to be a member to join.");
						} else if (code == 409) {
							errors.add("昵称：" + nickName + "已经存在..");
						}
					}
				}
				return "ok";
			}

			public void finished() {
				if (errors.size() > 0) {
					// join error
					String error = errors.get(0);
					JOptionPane.showMessageDialog(SparkManager.getMainWindow(),
							"加载"
									+ roomJID.substring(0, roomJID.indexOf('@'))
									+ "群时出错\n" + error, Res
									.getString("title.error"),
							JOptionPane.ERROR_MESSAGE);
				} else {
					if (groupChat.isJoined()) { // if join conference room
											// successfully.
						// 缓存进聊天室管理器中
						chinaGroupManager.cacheChinaGroup(room);
						room.getConferenceRoomInfo().initMembersInfo();
						room.getGroupInfoPanel().addEdit();
					} else {
						JOptionPane
								.showMessageDialog(
										SparkManager.getMainWindow(),
										"群"
												+ roomJID.substring(0, roomJID
														.indexOf('@')) + "不存在",
										Res.getString("title.error"),
										JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		};

		startChat.start();
		return room;

	}

	/**
	 * 根据用户离线时间初始化历史记录，解析失败时返回 null
	 */
	private DiscussionHistory getOfflineDate(String time) {
		// Expects an eight-digit year-month-day, a literal 'T', then hours:minutes:seconds, read
		// as UTC.
		DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
		// The server gives the offline time in UTC.
		dateFormatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		DiscussionHistory history = new DiscussionHistory();
		try {
			Date date = dateFormatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			history.setSince(calendar.getTime());
		} catch (ParseException ex) {
			history = null;
			Log.warning(
					"data format error ,history will be null and client will receive all message",
					ex);
		}
		return history;
	}

	// 在群分组那里加上每个标签或者列表
	private void addGroupItem(ChinaGroupItemGroup group) {
		// Sorting before insertion puts the section at the same index in mainPanel as in
		// groupList; if the insert fails the section stays in the list but not in the panel.
		groupList.add(group);
		Collections.sort(groupList, GROUP_COMPARATOR);

		try {
			mainPanel.add(group, groupList.indexOf(group));
		} catch (Exception e) {
			Log.error(e);
		}
	}

	public void addChinaGroupItem(String name, String username, String picUrl) {

		// The second argument becomes the item's ID and the first its display name, matching the
		// room-address ID used elsewhere.
		joinedGroup.addItem(new ChinaGroupItem(username, name, picUrl));
	}

	public void removeChinaGroupItem(String id) {
		joinedGroup.removeItem(id);
	}

	public void closeChinaGroupItem(String id) {
		// Removing and re-adding the same item lets the section show it again with closed status
		// and the closed icon, as a closed group looks at login.
		BaseItem item = joinedGroup.getItemByID(id);
		joinedGroup.removeItem(item);
		item.setUsingStatus(false);
		item.setIcon(SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE2"));
		joinedGroup.addItem(item);
	}

	/**
	 * The server sent the user out of the group's room with a destroy: the group's info is read again
	 * as at login. A group gone leaves the list, a closed one is marked closed; either way its room
	 * closes.
	 */
	public void chinaGroupDestroyed(final GroupChatRoom room) {
		final String roomJID = room.getRoomname();
		SwingWorker worker = new SwingWorker() {
			RoomInfo roomInfo;

			@Override
			public Object construct() {
				try {
					roomInfo = MultiUserChat.getRoomInfo(SparkManager.getConnection(), roomJID);
				} catch (XMPPException gone) {
					// the room no longer exists
				}
				return "OK";
			}

			@Override
			public void finished() {
				// A room still "opened" was only left, not shut down, so the item and room are
				// kept.
				if (roomInfo != null && "opened".equals(roomInfo.getUsingStatus())) {
					return;
				}
				chinaGroupManager.removeCachedChinaGroup(roomJID);
				chatManager.getChatContainer().removeChinaGroupRoom(room);
				// The dropped room's chat stops listening to connection events.
				room.getMultiUserChat().removeAllConnectionListeners();
				// A failed info query means the room no longer exists; info with any status other
				// than "opened" means it was closed.
				if (roomInfo == null) {
					removeChinaGroupItem(roomJID);
				} else {
					closeChinaGroupItem(roomJID);
				}
			}
		};
		worker.start();
	}

	public void removeAllChinaGroupItem() {
		// Removes each joined-group item by its ID, leaving the section itself in place.
		for (BaseItem bi : joinedGroup.getItems()) {
			removeChinaGroupItem(bi.getID());
		}
	}

	/**
	 * Orders sections by name, trimmed and lower-cased, so " Work" and "work" compare equal.
	 */
	public static final Comparator<ChinaGroupItemGroup> GROUP_COMPARATOR = new Comparator<ChinaGroupItemGroup>() {

		public int compare(ChinaGroupItemGroup group1, ChinaGroupItemGroup group2) {
			return group1.getGroupName().trim().toLowerCase().compareTo(
					group2.getGroupName().trim().toLowerCase());
		}

	};

	/**
	 * Asks for a name, creates a persistent, members-only room with invitations off and the user
	 * as owner, opens its tab, then adds the item and caches the room.
	 */
	public void createChinaGroup() {

		String roomName = JOptionPane.showInputDialog(this, "群名称:", "创建一个群",
				JOptionPane.QUESTION_MESSAGE);

		if (ModelUtil.hasLength(roomName)) {

			// Example: "My Team" becomes "my_team@chinagroup.<service>" after lower-casing below;
			// an empty or cancelled name does nothing.
			String tempRoomID = roomName.replaceAll(" ", "_") + "@"
					+ MUCUtil.chinaGroupServiceName;

			// Create the GroupChat object.
			MultiUserChat groupChat = new MultiUserChat(SparkManager
					.getConnection(), tempRoomID.toLowerCase());
			LocalPreferences pref = SettingsManager.getLocalPreferences();
			if (null != groupChat) {

				try {
					GroupChatRoom room = new GroupChatRoom(groupChat);
					// The room must exist before its configuration form can be fetched and
					// answered.
					groupChat.create(pref.getNickname());
					chatManager.getChatContainer().addChatRoom(room);
					chatManager.getChatContainer().activateChatRoom(room);

					Form form = groupChat.getConfigurationForm()
							.createAnswerForm();
					form.setAnswer("muc#roomconfig_roomname", roomName);
					form.setAnswer("muc#roomconfig_persistentroom", true);
					List<String> owners = new ArrayList<String>();
					owners.add(SparkManager.getSessionManager().getBareAddress());
					form.setAnswer("muc#roomconfig_roomowners", owners);
					form.setAnswer("muc#roomconfig_membersonly", true);
					form.setAnswer("muc#roomconfig_allowinvites", false);

					groupChat.sendConfigurationForm(form);

					room.getConferenceRoomInfo().initMembersInfo();
					room.getGroupInfoPanel().addEdit();

					// The item ID is the lower-cased address so it matches the room's JID; the
					// shown name keeps its case with spaces as underscores.
					joinedGroup.addItem(new ChinaGroupItem(tempRoomID
							.toLowerCase(),
							roomName.replaceAll(" ", "_"), null));
					ChinaGroupManager.getInstance().cacheChinaGroup(room);
				} catch (XMPPException e) {
					// Code 405 means no permission to create and 400 a bad room address; any other
					// failure, including one with no error element, is reported as a name already
					// taken.
					groupChat.removeAllConnectionListeners();
					groupChat = null;
					if (e.getXMPPError()!= null&&e.getXMPPError().getCode() == 405) {
						JOptionPane.showMessageDialog(this, "权限不足无法创建,请通知管理员授权", Res
								.getString("title.error"),
								JOptionPane.ERROR_MESSAGE);
					} else if(e.getXMPPError()!= null&&e.getXMPPError().getCode() == 400) {
						JOptionPane.showMessageDialog(this, "不合法的房间标识,请重新创建", Res
								.getString("title.error"),
								JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(this, "创建群失败,该群名已经被注册", Res
								.getString("title.error"),
								JOptionPane.ERROR_MESSAGE);
					
					}

				}
			}

		}
	}

	public void searchChinaGroup() {
		SearchGroupDialog dlg = new SearchGroupDialog();
		dlg.invoke();
	}

	public ChinaGroupItemGroup getJoinedGroup() {
		return joinedGroup;
	}

}
