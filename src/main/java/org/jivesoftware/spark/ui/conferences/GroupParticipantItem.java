/*
 * Search-result row for one group member: the SearchBaseItem's JID, username and nickname plus the
 * member's room affiliation, which GroupInfoPanel.canEdit checks for owner or admin.
 */
package org.jivesoftware.spark.ui.conferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import org.jivesoftware.spark.search.SearchBaseItem;

/**
 * 群成员 ，与单人发送者信息并无两样
 *
 */
public class GroupParticipantItem extends SearchBaseItem
{
    private static final long serialVersionUID = 1L;
    private String affilication;//对应xmpp协议的成员身份：例如创建者/owner， 管理员/admin 否则即为普通成员
    
    /**
     * Leaves affiliation null and adds no labels; canEdit treats such a member as unable to edit.
     */
    public GroupParticipantItem()
    {
    	
    }
    
    public GroupParticipantItem(String jid, String username, String nickname, String affilication)
    {
    	super(jid, username, nickname);
    	setLayout(new GridBagLayout());
    	this.affilication = affilication;
    	setOpaque(true);
        // Avatar and display name sit left-aligned in one row, with the avatar indented 15 pixels.
        add(getImageLabel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 2, 0), 0, 0));
        add(getDisplayNameLabel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    }
    
    public String getAffilication()
    {
    	return affilication;
    }
 
	public void setAfflilication(String affilication)
    {
    	this.affilication = affilication;
    }
  
}
