/*
 * Shows the user's group chats as a contact-list group and carries out actions on them. A double
 * click, or the "打开" menu entry, opens the room held in the shared ChinaGroupManager cache; a
 * double click on an item whose using status is false shows its message history instead. The
 * right-click menu depends on the cached room: owners get close, dissolve and rename, members get
 * leave, and items with no cached room only get a history entry. Close, dissolve and leave each
 * act on the MultiUserChat first, then drop the room from the chat container and the cache (keyed
 * by room name), and then update or remove the list item.
 */
package cn.talvoria.netcall.muc;

import cn.talvoria.netcall.component.BaseItem;
import cn.talvoria.netcall.component.ItemGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessageManager;

/**
 * The group that houses the user's group chats.
 *
 */
public class ChinaGroupItemGroup extends ItemGroup {

    private ChatManager chatManager;
    /**
     * Points at the singleton whose map is static, so rooms cached by other code are visible here.
     */
    private ChinaGroupManager chinaGroupManager = ChinaGroupManager.getInstance();
    /**
     * The bare address is read once, when this group is built, and is compared with the owner and
     * member lists to choose the menu entries.
     */
    private String userJID = SparkManager.getSessionManager().getBareAddress();
    // Placeholder shown while the user takes part in no group chat
    private ChinaGroupItem noItem = new ChinaGroupItem("nogroup", "没有参与群聊", null);

    /**
     * Creates the group chat group.
     */
    public ChinaGroupItemGroup(String groupName) {
        super(groupName);
        chatManager = SparkManager.getChatManager();
        // This goes through the overridden addItem, but with only one item the size check there
        // keeps the placeholder.
        this.addItem(noItem);
    }

    /**
     * Handle double clicking an item in the contact list.
     *
     * @param item
     *            the <code>BaseItem</code> that was double clicked.
     */
    public void doDoubleClick(BaseItem item) {
        // CloseAction sets the using status to false, so a double click on a closed group shows
        // its history rather than a room.
        if(item.getUsingStatus()){
        	this.enterRoom(item);
        }else{
        	this.openTranscript(item);
        }
    }
    

    /**
	 * Add an item to this group, removing the placeholder once other items exist.
	 * 
	 * @param item
	 *            the item to add.
	 */
	public void addItem(BaseItem item){
		super.addItem(item);
		// For example, the placeholder plus a first real item gives a size of 2, so the
		// placeholder is dropped. Removing items later never adds it back.
		if(this.getItems().size()>1 && this.getItems().contains(noItem)){
			this.removeItem(noItem);
		}
	}
	
	private void openTranscript(BaseItem item){
		
        // The item ID is both the history key and the title passed to the history panel.
        final String title = item.getID();

        // The history is shown for the current date.
        final Date defaultDate = new Date();
        
        HistoryMessageManager.getInstance().showOnPanel(
        		title, defaultDate, HistoryMessageManager.getInstance().getHistoryMessagePanel(title, true), true
        );
   }

    
    
    
    public void enterRoom(BaseItem item){
    	
    	 // Only rooms in the shared cache can be opened; an ID with no cached room returns without
    	 // any message.
    	 final GroupChatRoom gcr = chinaGroupManager.getCachedChinaGroups().get(item.getID());
    	 
    	 if(null == gcr){
    		 return;
    	 }
    	 
        try {
        	GroupChatRoom chatRoom = null;

        	try {
        		
            	// If the container already has a tab for this ID, that tab is reused. Otherwise
            	// ChatRoomNotFoundException leads to adding the cached room and activating it.
            	chatRoom = (GroupChatRoom)this.chatManager.getChatContainer().getChatRoom(item.getID());
            	
            	this.chatManager.getChatContainer().activateChatRoom(chatRoom);
            }
            catch (ChatRoomNotFoundException e) {
            	ChatManager chatManager = SparkManager.getChatManager();
                chatManager.getChatContainer().addChatRoom(gcr);
                chatManager.getChatContainer().activateChatRoom(gcr);
            }
        }
        catch (Exception e) {
            // Other exceptions are only logged, such as a ClassCastException when the tab found
            // under this ID is not a GroupChatRoom.
            Log.error("打开的时候错误",e);
        }
    }

    /**
     * Right-click an item of this group.
     */
    public void firePopupEvent(MouseEvent e, final BaseItem item) {
        JPopupMenu popup = new JPopupMenu();

        
        JMenuItem openGroup = new JMenuItem("打开");
        final JMenuItem destoryGroupItem = new JMenuItem("解散");
        final JMenuItem closeGroupItem = new JMenuItem("关闭");
        final JMenuItem exitGroupItem = new JMenuItem("退出");
        
        JMenuItem modGroupName = new JMenuItem("修改群名");
        // Whether the room is cached decides between the full menu and the history-only menu.
        GroupChatRoom gcr = chinaGroupManager.getCachedChinaGroup(item.getID());
        if(null != gcr){ 
        	popup.add(openGroup);
        	openGroup.addActionListener(new ActionListener(){
        		public void actionPerformed(ActionEvent e){
        			enterRoom(item);
        		}
        	});
        	// Owners are checked first, so an owner who is also listed as a member gets no leave
        	// entry.
        	if(gcr.getConferenceRoomInfo().getOwners().contains(userJID)){
        		popup.addSeparator();
        		popup.add(closeGroupItem);
        		popup.add(destoryGroupItem);
        		popup.addSeparator();
        		popup.add(modGroupName);
                destoryGroupItem.addActionListener(new DestoryAction(gcr));
                modGroupName.addActionListener(new ModGroupNameAction(item, gcr));
                closeGroupItem.addActionListener(new CloseAction(gcr));
        	}else{
        		// The leave listener is attached in either case, but the entry is only added for
        		// members. A user who is neither owner nor member sees only "打开" and a separator.
        		if(gcr.getConferenceRoomInfo().getMembers().contains(userJID)){
        			popup.add(exitGroupItem);
        		}
        		popup.addSeparator();
                exitGroupItem.addActionListener(new ExitAction(gcr));
        	}
        	
            // The menu opens 22 pixels below the click point.
            popup.show(this, e.getX(), e.getY() + 22);
        
        }else{
            JMenuItem lookHistoryGroupItem = new JMenuItem("聊天记录");
            popup.add(lookHistoryGroupItem);
            
            lookHistoryGroupItem.addActionListener(new ActionListener(){
            	public void actionPerformed(ActionEvent e){
                	openTranscript(item);
            	}
            });
            popup.show(this, e.getX(), e.getY() + 22);
        }
        
  
    }
    
    /**
     * Renames a room by sending a room-configuration form, then updates the list item and the tab
     * title.
     */
    class ModGroupNameAction implements ActionListener{
    	final BaseItem item;
    	private GroupChatRoom gcr;
    	public ModGroupNameAction(BaseItem item,GroupChatRoom gcr){
    		this.item = item;
    		this.gcr = gcr;
    	}
    	public void actionPerformed(ActionEvent e){
    		final String oldName = item.getName();
			String newName = JOptionPane.showInputDialog(SparkManager.getMainWindow(),
					"新群名", oldName);
			// Nothing is sent if the dialog is cancelled, the name is empty, or the name is
			// unchanged.
			if(ModelUtil.hasLength(newName) && !oldName.equals(newName)){
	       // Set form
			   try{  
		
					// The submitted form carries only the XEP-0045 room-name field, so no other
					// setting is included.
					Form form = new Form(Form.TYPE_SUBMIT);
					FormField roomnameField = new FormField("muc#roomconfig_roomname");
					roomnameField.setType("text-single");
					roomnameField.addValue(newName);
					form.addField(roomnameField);
					gcr.getMultiUserChat().sendConfigurationForm(form);
					// The local name and tab title change only after sendConfigurationForm
					// returns. On an XMPPException both stay as they were.
					item.setName(newName);
					gcr.setTabTitle(newName);
			   }
			   catch (XMPPException err) {
				   JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "修改群名失败", Res.getString("title.error") , JOptionPane.ERROR_MESSAGE);
				
			   }
			}
		}
    }
    
    class CloseAction implements ActionListener{
    	private  GroupChatRoom gcr;
    	
    	public CloseAction(GroupChatRoom gcr){
    		this.gcr =  gcr;
    	}
    	public void actionPerformed(ActionEvent e){
        	String closeReason = "";
        	
        	// Keeps asking until the reason is not blank; for example "  " trims to "" and the
        	// dialog appears again. Cancel returns null and ends the action with nothing closed.
        	do{
            	
        		closeReason = JOptionPane.showInputDialog(  
        				SparkManager.getMainWindow(),
					        "关闭群后只能通过netcall后台重新开启。\n请填写关闭原因：", "关闭群", JOptionPane.PLAIN_MESSAGE
					    );
        		if(closeReason==null){
        			return;
        		}
        	}
	        while("".equals(closeReason.trim()));
        	try {
        		// The room is closed on the server before any local cleanup, so an XMPPException
        		// here leaves the container, the cache and the list untouched.
        		gcr.getMultiUserChat().close(closeReason, "");
        		gcr.getConferenceRoomInfo().chatRoomClosed(gcr);        		
        		chatManager.getChatContainer().removeChinaGroupRoom(gcr);
        		chinaGroupManager.removeCachedChinaGroup(gcr.getRoomname());
        		// Unlike dissolving, the item stays in the list as a history entry. It is removed,
        		// marked unused, given another icon and added back, so a later double click opens
        		// its transcript.
        		BaseItem  item = getItemByID(gcr.getRoomname());
        		if(item!=null){
        			removeItem(item);
        			item.setUsingStatus(false);
        			item.setIcon(SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE2"));
        			addItem(item);
        		}
        		
        	}
        	catch (XMPPException err) {
        		JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "群关闭失败", Res.getString("title.error") , JOptionPane.ERROR_MESSAGE);
        	}

		}
    }
    
    class DestoryAction implements ActionListener{
    	private  GroupChatRoom gcr;
    	
    	public DestoryAction(GroupChatRoom gcr){
    		this.gcr =  gcr;
    	}
    	public void actionPerformed(ActionEvent e){
        	int answer = JOptionPane.showConfirmDialog(SparkManager.getMainWindow(),
			        "是否确定要解散？", "解散群",
			        JOptionPane.YES_NO_OPTION,
			        JOptionPane.QUESTION_MESSAGE);  
        	if(answer==JOptionPane.YES_OPTION){
        		try {
        			// After a dissolve, the item is removed from the list entirely rather than
        			// kept as a history entry.
        			gcr.getMultiUserChat().destroy("管理员解散","");
        			gcr.getConferenceRoomInfo().chatRoomClosed(gcr);        		
        			chatManager.getChatContainer().removeChinaGroupRoom(gcr);
        			chinaGroupManager.removeCachedChinaGroup(gcr.getRoomname());
                	removeItem(getItemByID(gcr.getRoomname()));
			   }
			   catch (XMPPException err) {
				   JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "群解散失败", Res.getString("title.error") , JOptionPane.ERROR_MESSAGE);
				
			   }
        	
        	}
    	
    	}
    }
    class ExitAction implements ActionListener{
    	private  GroupChatRoom gcr;
    	
    	public ExitAction(GroupChatRoom gcr){
    		this.gcr =  gcr;
    	}
    	public void actionPerformed(ActionEvent e){
        	int answer = JOptionPane.showConfirmDialog(SparkManager.getMainWindow(),
			        "是否确定要离开这个群？", "离开群",
			        JOptionPane.YES_NO_OPTION,
			        JOptionPane.QUESTION_MESSAGE);  
        	if(answer==JOptionPane.YES_OPTION){
           		// Nothing here is caught, so the cache, container and list cleanup always follows
           		// the exit call.
           		gcr.getMultiUserChat().exit();
        		chinaGroupManager.removeCachedChinaGroup(gcr.getRoomname());
        		chatManager.getChatContainer().removeChinaGroupRoom(gcr);
        		removeItem(getItemByID(gcr.getRoomname()));
        	}
    	
    	}
    }
}
