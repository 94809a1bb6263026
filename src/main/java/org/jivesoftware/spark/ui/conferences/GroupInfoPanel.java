/*
 * Builds the side panel of a group chat room, with a read-only announcement area at the top, a
 * member search field, and the supplied participant list below. Owners and admins, as checked by
 * canEdit against the current session's bare JID, get an edit/save toggle from addEdit. The toggle
 * unlocks the announcement area and, on save, checks the text and publishes it as the room subject
 * through the room's MultiUserChat. The search field reloads members from the participant list
 * each time it gains focus. It opens a one-to-one chat with the chosen member on Enter, on a
 * double-click in its list, or on a click on its search icon.
 */
package org.jivesoftware.spark.ui.conferences;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.JSearchItemField;
import org.jivesoftware.spark.search.SearchBaseItem;
import org.jivesoftware.spark.ui.ChatInputEditor;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.ModelUtil;

public class GroupInfoPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by the edit, save and search-icon hover handlers; those handlers call the enclosing
	 * panel's setCursor, so the whole panel's cursor changes.
	 */
	public static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
	public static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
	private GroupChatRoom groupRoom;
	private JScrollPane noticeScroller;
	private ChatInputEditor noticeField;
	private JLabel titleLabel;
	private JLabel editLabel;
	private JLabel saveLabel;
	private JLabel groupLabel;
	private JSearchItemField findField;
	
	/**
	 * Trimmed announcement text captured when Edit is clicked; save compares against it so
	 * unchanged text is not published again.
	 */
	private String lastNoticeInfo = "";
	
	public GroupInfoPanel(final GroupChatParticipantList participantList, GroupChatRoom groupRoom)
	{
		setLayout(new GridBagLayout());
		this.groupRoom = groupRoom;
		
		titleLabel = new JLabel("群公告");
		editLabel = new JLabel("编辑");
		editLabel.addMouseListener(new EditActionListener());
		
		saveLabel = new JLabel("保存");
		// Save starts hidden, and addEdit puts Edit and Save in the same grid cell, so toggling
		// their visibility swaps which one shows.
		saveLabel.setVisible(false);
		saveLabel.addMouseListener(new SaveActionListener());
		
		groupLabel = new JLabel("群成员");
		
		findField = new JSearchItemField(SparkRes.getImageIcon("SEARCH_USER_16x16"));
        // This prompt works as a placeholder: focus gain clears it and focus loss puts it back.
        findField.setText("搜索群成员");
        findField.setBorder(BorderFactory.createLineBorder(new Color(220,220,220)));
        findField.getTextComponent().addFocusListener(new FocusListener()
        {
			public void focusLost(FocusEvent e)
			{
				findField.setText("搜索群成员");
			}

			public void focusGained(FocusEvent e)
			{
				findField.setText("");
				// Reloading on every focus means members who joined or left since the last search
				// are included.
				findField.setItems(participantList.getAllParticipantItems());//每次获取焦点，则重新加载数据
				findField.dispose();
			}
        });
        findField.addKeyListener(new KeyAdapter(){
			 public void keyReleased(KeyEvent keyEvent)
			 {
				 // Only Enter with non-empty text acts, and only when the field has a selected
				 // result; otherwise the key is ignored.
				 if (keyEvent.getKeyChar() == '\n' && ModelUtil.hasLength(findField.getText())) 
				 {
                     final SearchBaseItem item = findField.getSelectedSearchBaseItem();
                     if (item != null) {
                    	 SparkManager.getChatManager().activateChat(item.getJid(), item.getNickname());
                    	 findField.dispose();
                     }
				 }
			 }
        });
        findField.getList().addMouseListener(new MouseAdapter()
        {
        	public void mouseClicked(MouseEvent e)
        	{
    			// A double-click in the result list behaves like Enter in the field.
    			if (e.getClickCount() == 2 && ModelUtil.hasLength(findField.getText()))
    			{
                    final SearchBaseItem item = findField.getSelectedSearchBaseItem();
                    if (item != null)
                    {
                   	 	SparkManager.getChatManager().activateChat(item.getJid(), item.getNickname());
                   	 	findField.dispose();
                    }
                }
            }
        });
        // A single click on the search icon also opens a chat with the selected result, again only
        // when the field has text.
        findField.getSearchIconLabel().addMouseListener(new MouseAdapter()
        {
        	public void mouseClicked(MouseEvent e)
        	{
    			if (ModelUtil.hasLength(findField.getText()))
    			{
                    final SearchBaseItem item = findField.getSelectedSearchBaseItem();
                    if (item != null)
                    {
                   	 	SparkManager.getChatManager().activateChat(item.getJid(), item.getNickname());
                   	 	findField.dispose();
                    }
                }
            }

    		public void mouseEntered(MouseEvent mouseEvent)
    		{
    			// MouseAdapter is not a component, so this setCursor is the enclosing
    			// GroupInfoPanel's.
    			setCursor(HAND_CURSOR);
    		}

    		public void mouseExited(MouseEvent mouseEvent){
    			setCursor(DEFAULT_CURSOR);
    		}
        });
        
	    noticeField = new ChatInputEditor();
	    // The announcement stays read-only until Edit is clicked.
	    noticeField.setEditable(false);
	    noticeScroller = new JScrollPane(noticeField);
	    noticeScroller.setPreferredSize(new Dimension(120, 150));
	    noticeScroller.getVerticalScrollBar().setBlockIncrement(50);
	    noticeScroller.getVerticalScrollBar().setUnitIncrement(20);
	    
	    this.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
	            0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	    // The notice spans both columns, and its weighty of 0.2 against 0.8 for the participant
	    // list splits spare height 1:4; for example, 100 spare pixels give 20 and 80. Row 2 holds
	    // nothing, so the layout collapses it.
	    this.add(noticeScroller, new GridBagConstraints(0, 1, 2, 1, 1.0,
	            0.2, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 4), 0, 0));
	    this.add(findField, new GridBagConstraints(0, 3, 2, 1, 1.0,
	            0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 4), 0, 0));
	    this.add(participantList, new GridBagConstraints(0, 4, 2, 1, 1.0,
	            0.8, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 4), 0, 0));
	    
	    setBackground(Color.white);
	    setMinimumSize(new Dimension(136, 460));
	    setPreferredSize(new Dimension(136, 460));
	}
	
	/**
	 * Clears before setting so no earlier text remains, then relocks the field.
	 */
	public void setNoticeText(String notice)
	{
		this.noticeField.clear();
		this.noticeField.setText(notice);
		this.noticeField.setEditable(false);
	}
	
	/**
	 * Looks up the logged-in user, with the resource stripped from the JID, in the room's member
	 * info. Returns true only for owner or admin affiliation. A missing member is logged and
	 * yields false, and a null affiliation also yields false.
	 */
	public boolean canEdit()
	{
		GroupParticipantItem item = null;
		try 
		{
			String jid = StringUtils.parseBareAddress(SparkManager.getSessionManager().getJID());
			item = groupRoom.getConferenceRoomInfo().getGroupParticipantItem(jid);
		} catch (ParticipantItemNotFoundException e) {
			e.printStackTrace();
		} 
		if(item != null){
			return "owner".equals(item.getAffilication()) || "admin".equals(item.getAffilication());
		}else{
			return false;
		}
	}
	
	/**
	 * Adds Save before Edit, both east-aligned in column 1 of the title row, and only for users
	 * canEdit accepts; others never see either label.
	 */
	public void addEdit()
	{
		if(canEdit())
		{
			this.add(saveLabel, new GridBagConstraints(1, 0, 1, 1, 0.0,
			0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));
			this.add(editLabel, new GridBagConstraints(1, 0, 1, 1, 0.0,
			0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));
		}	
	}
	
	//编辑群公告
	class EditActionListener extends MouseAdapter
	{
        public void mouseClicked(MouseEvent e) 
        {
        	// Snapshot taken before editing begins, for the unchanged-text check on save.
        	lastNoticeInfo = noticeField.getText().trim();
			noticeField.setEditable(true);
			saveLabel.setVisible(true);
			editLabel.setVisible(false);
			// Moves focus into the notice so typing can start at once.
			noticeField.requestFocusInWindow();
        }    
        
		public void mouseEntered(MouseEvent evt)
		{
			setCursor(HAND_CURSOR);
		}
		            
		public void mouseExited(MouseEvent evt) 
		{
			setCursor(DEFAULT_CURSOR);
		}
    };
    //保存群公告
	class SaveActionListener extends MouseAdapter
	{
        public void mouseClicked(MouseEvent e) 
        {
        	// Locks the field and swaps the labels back before any check, so every rejected save
        	// also leaves the field read-only and Edit must be clicked again.
        	noticeField.setEditable(false);
			saveLabel.setVisible(false);
			editLabel.setVisible(true);
			
			String newNoticeInfo = noticeField.getText().trim();// 新的编辑的群公告信息
			if(ModelUtil.hasLength(newNoticeInfo))//若编辑信息不为空
			{
				// The limit applies after trimming, so 101 characters are rejected and the field
				// is cleared, while 100 characters pass. Nothing is sent in the rejected case.
				if(newNoticeInfo.length() > 100)
				{
					JOptionPane.showMessageDialog(noticeField, "公告内容不能大于100字", "提示", JOptionPane.INFORMATION_MESSAGE);
					noticeField.clear();
					return;
				}
				// Identical trimmed text is not republished.
				if(newNoticeInfo.equals(lastNoticeInfo))
				{
					JOptionPane.showMessageDialog(noticeField, "公告内容相同无需发布", "提示", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				else
				{
					try {
						// Sends the text as the room subject; on XMPPException the failure is
						// logged, a failure dialog is shown, and the return skips the success
						// message.
						groupRoom.getMultiUserChat().changeSubject(noticeField.getText().trim());
					} catch (XMPPException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(noticeField, "公告发布失败", "提示", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					JOptionPane.showMessageDialog(noticeField, "公告发布成功", "提示", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else
			{
				// Empty or whitespace-only text is rejected, because trimming leaves nothing.
				JOptionPane.showMessageDialog(noticeField, "公告内容不能为空", "提示", JOptionPane.INFORMATION_MESSAGE);
			}
        }    
        
		public void mouseEntered(MouseEvent evt)
		{
			setCursor(HAND_CURSOR);
		}
		            
		public void mouseExited(MouseEvent evt) 
		{
			setCursor(DEFAULT_CURSOR);
		}
    };	
}
