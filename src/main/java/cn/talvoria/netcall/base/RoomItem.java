/*
 * Swing panel that shows a bookmark icon beside a room name and holds the room's JID for callers;
 * the icon can later be replaced through setIcon.
 */
package cn.talvoria.netcall.base;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;

public class RoomItem extends JPanel {

    private JLabel imageLabel;
    private JLabel displayNameLabel;
    private JLabel descriptionLabel;
    
    private String roomName;
    private String alias;
    private String roomJID;
    private Icon icon;

    
    public RoomItem(String roomName, String roomJID) {
        setLayout(new GridBagLayout());

        displayNameLabel = new JLabel();
        descriptionLabel = new JLabel();

        imageLabel = new JLabel();
        imageLabel.setIcon(SparkRes.getImageIcon("BOOKMARK_ICON"));

        // This second label, holding the room name, is the one added to the panel; the label
        // created above is never shown.
        displayNameLabel = new JLabel(roomName);
        this.roomName = roomName;
        this.roomJID = roomJID;

        // Both constraints use gridwidth and gridheight 0, which GridBagConstraints treats as
        // REMAINDER; the name label's weightx of 1 gives it the spare width.
        add(imageLabel, new GridBagConstraints(0, 0, 0, 0, 0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 3, 0), 0, 0));
        add(displayNameLabel, new GridBagConstraints(1, 0, 0, 0, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 35, 0, 0), 0, 0));

    }

    public String getRoomJID() {
        return roomJID;
    }
    
    public void setRoomJID(String roomJID) {
        this.roomJID = roomJID;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        imageLabel.setIcon(icon);
    }
}
