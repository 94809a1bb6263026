/*
 * Adds a share-group-files button to the toolbar of any chat room that is not a ChatRoomImpl. When
 * the button is clicked, it reads the room's space info and either shows a message dialog or opens
 * the group file manager window. When the room closes, the decorator unregisters itself from the
 * button.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import cn.talvoria.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomButton;
import org.jivesoftware.spark.ui.ChatRoomClosingListener;
import org.jivesoftware.spark.ui.rooms.ChatRoomImpl;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;

public class ShareGroupFileDecorator implements ActionListener, ChatRoomClosingListener {
	private ChatRoom chatRoom;
	private ChatRoomButton shareGroupFileBtn;

	public ShareGroupFileDecorator(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
		// ChatRoomImpl rooms get no button, so shareGroupFileBtn stays null for them.
		if (chatRoom instanceof ChatRoomImpl) {
			;
		} else {
			shareGroupFileBtn = new ChatRoomButton("", SparkRes.getImageIcon("button_package_go"));
			shareGroupFileBtn.setToolTipText("共享群文件");
			chatRoom.getToolBar().addChatRoomButton(shareGroupFileBtn);
			shareGroupFileBtn.addActionListener(this);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast relies on the button being added only to rooms that are not ChatRoomImpl.
		GroupChatRoom groupRoom = (GroupChatRoom) chatRoom;
		// The checks run in order: sharing disabled first, then an empty space ID. The manager
		// window is built only when both checks pass.
		if (groupRoom.getSpaceInfo().isSpaceUse() == false) {
			JOptionPane.showMessageDialog(chatRoom, "群共享功能未开启,请通知管理员配置.");
		} else if (StringUtil.isEmpty(groupRoom.getSpaceInfo().getSpaceID())) {
			JOptionPane.showMessageDialog(chatRoom, "群空间不存在,请通知管理员配置.");
		} else {
			new GroupFileManagerUI(chatRoom);
		}
	}

	@Override
	public void closing() {
		shareGroupFileBtn.removeActionListener(this);
	}
}
