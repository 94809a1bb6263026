/*
 * Shows a room's shared files in a scrolling GroupFileItemContainer with a refresh button, and
 * loads the list once at construction. The HTTP path reads the space ID from the GroupChatRoom,
 * fetches the file list through the group file manager, adds one ShareGroupHttpFileItem per file
 * and then writes the space's size, used size and upload limit into the manager's title panel.
 * Fetch errors are logged and shown in a message box; a NullPointerException during loading also
 * closes the whole manager dialog.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import cn.talvoria.client.StorageNotExist;
import cn.talvoria.client.entity.StorageSpace;
import cn.talvoria.netcall.groupFile.entity.FileInfo;
import cn.talvoria.netcall.muc.MUCUI;
import cn.talvoria.netcall.muc.groupfile.ui.impl.ShareGroupFileItem;
import cn.talvoria.netcall.muc.groupfile.ui.impl.ShareGroupHttpFileItem;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.ByteFormat;
import org.jivesoftware.spark.util.log.Log;

/**
 * 文件列表:显示分享的文件
 */
public class GroupFileListTab extends JPanel {
	private static final long serialVersionUID = 1L;
	private GroupFileItemContainer shareFileContainer;
	private JButton refreshButton;
	private ChatRoom chatRoom;
	/**
	 * One ByteFormat shared by all tabs turns byte counts into readable sizes for the title
	 * description.
	 */
	private static ByteFormat format = new ByteFormat();
	
	public GroupFileListTab(ChatRoom chatRoom, final GroupFileManagerUI managerUI){
    	setLayout(new GridBagLayout());
    	this.chatRoom = chatRoom;
    	refreshButton = new JButton("刷新");
    	refreshButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Refresh reloads from scratch, since each fetch empties the container first.
				getGroupShareFileInfoHttp(managerUI);
			}
		});
    	shareFileContainer = new GroupFileItemContainer();
    	JScrollPane attachScollPane = new JScrollPane(shareFileContainer);
    	attachScollPane.setPreferredSize(new Dimension(188, 320));
    	// The scroll pane takes all spare space (weights 1.0) while the button keeps its size at
    	// the top right.
    	add(attachScollPane, new GridBagConstraints(0, 0, 3, 6, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    	add(refreshButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    	// Loading runs synchronously here, so the tab is filled before construction finishes and a
    	// slow file server delays it.
    	getGroupShareFileInfoHttp(managerUI);
    	validate();
    	repaint();
	}
	
	/**
	 *  获取共享文件列表
	 */
	public void getGroupShareFileInfo(){
		// Listing by group: the room name serves as the group id and each FileInfo becomes a
		// ShareGroupFileItem.
		shareFileContainer.removeAllItem();
		//根据groupID获取共享文件列表
		String groupId = chatRoom.getRoomname();
		List<FileInfo> fileInfos = MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().getGroupShareInfo(groupId);
		for (FileInfo fileInfo : fileInfos) {
			GroupFileBaseItemPanel item = new ShareGroupFileItem(fileInfo, shareFileContainer, chatRoom);
			shareFileContainer.addFileItem(item);
		}
	}
	
	/**
	 *  获取共享文件列表httpServer
	 */
	public void getGroupShareFileInfoHttp(GroupFileManagerUI managerUI){
		// Clearing first means a failed fetch leaves the list empty rather than showing old
		// entries.
		shareFileContainer.removeAllItem();
		// The cast assumes the room is a GroupChatRoom; this lookup sits outside the try below.
		String spaceID = ((GroupChatRoom)chatRoom).getSpaceInfo().getSpaceID();
		List<cn.talvoria.client.entity.FileInfo> fileInfos = null;
		try {
			fileInfos = MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().getGroupShareInfoHttp(spaceID);
			for (cn.talvoria.client.entity.FileInfo fileInfo : fileInfos) {
				GroupFileBaseItemPanel item = new ShareGroupHttpFileItem(fileInfo, shareFileContainer, chatRoom);
				shareFileContainer.addFileItem(item);
			}
			// Space info is fetched only after the whole list loaded, so any caught error skips
			// the title update.
			setSpaceInfo(managerUI, spaceID);
		} catch (ClientProtocolException ex) {
			Log.error(ex.getMessage(), ex);
			JOptionPane.showMessageDialog(this, "获取房间共享文件信息出错");
		} catch (IOException ex) {
			Log.error(ex.getMessage(), ex);
			JOptionPane.showMessageDialog(this, "获取房间共享文件信息出错");
		} catch (StorageNotExist ex) {
			Log.error(ex.getMessage(), ex);
			JOptionPane.showMessageDialog(this, "存储空间不存在，请联系管理员申请空间");
		}catch (NullPointerException ex) {
			Log.error(ex.getMessage(), ex);
			JOptionPane.showMessageDialog(this, "文件服务器可能没开k,请通知管理员");
			// later: on the first load GroupFileManagerUI has not made its dialog yet
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					managerUI.dispose();
				}
			});
		}
	}
	
	/**
	 * 设置存储空间信息
	 * @param managerUI
	 * @param spaceID
	 */
	private void setSpaceInfo(GroupFileManagerUI managerUI, String spaceID){
		//存储空间信息
		StorageSpace info = null;
		try {
			info = MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().getSpaceInfoByID(spaceID);
			// Shows space size, used size and upload limit, each passed through the shared
			// ByteFormat.
			managerUI.getTitlePanel().setDescription("  空间大小:"+format.format(info.getSpaceSize())+"    已用大小:"+format.format(info.getLogicUsedSize())+"    上传限制:"+format.format(info.getLimitSize()));
		}  catch (NumberFormatException e1) {
			Log.error(e1.getMessage(), e1);
			JOptionPane.showMessageDialog(this, "获取信息出错");
		} catch (ClientProtocolException e1) {
			Log.error(e1.getMessage(), e1);
			JOptionPane.showMessageDialog(this, "获取信息出错");
		} catch (IOException e1) {
			Log.error(e1.getMessage(), e1);
			JOptionPane.showMessageDialog(this, "获取信息出错");
		} catch (StorageNotExist e1) {
			Log.error(e1.getMessage(), e1);
			JOptionPane.showMessageDialog(this, "存储空间不存在，请联系管理员申请空间");
		}
	}
}
