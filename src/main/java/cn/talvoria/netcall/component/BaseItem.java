package cn.talvoria.netcall.component;

import cn.talvoria.common.FontUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.sparkimpl.plugin.layout.LayoutSettings;
import org.jivesoftware.sparkimpl.plugin.layout.LayoutSettingsManager;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * List row for a node or user, keyed by a fixed id: an avatar, a name that may be shortened, and a
 * description.
 */
public class BaseItem extends JPanel {
    // 用户头像,昵称,个性签名标签
    private JLabel imageLabel;
    private JLabel displayNameLabel;
    private JLabel descriptionLabel;

    // 所处域ID
    private String url;

    // 唯一标识,固定不变
    private String id;

    // 上级ID
    private String pid;

    // 头像,名称
    private Icon icon;
    private String name;
    private String displayName;

    private boolean usingStatus = true;
    private String status;

    private String groupName;
    boolean available;
    private Presence presence;
    private String hash = "";
    private File contactsDir;

    private JLabel sideIcon;
    private JLabel sideIconBorder;

    private int fontSize;
    private int iconSize;

    private boolean avatarsShowing;

    /**
     * name must not be null when displayName is; the final setDisplayName call reads its length.
     */
    public BaseItem(String id, String name, Icon icon, String url, String pid, String displayName) {
        setLayout(new GridBagLayout());

        LocalPreferences pref = SettingsManager.getLocalPreferences();
        fontSize = pref.getContactListFontSize();
        iconSize = pref.getContactListIconSize();
        avatarsShowing = pref.areAvatarsVisible();

        // Every item starts as unavailable until a presence is given.
        presence = new Presence(Presence.Type.unavailable);
        displayNameLabel = new JLabel();
        descriptionLabel = new JLabel();
        imageLabel = new JLabel();

        if (null != icon) {
            imageLabel.setIcon(icon);
        }

        sideIcon = new JLabel();
        sideIconBorder = new JLabel();

        displayNameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        displayNameLabel.setHorizontalAlignment(SwingConstants.LEFT);

        // The final setDisplayName call sets this label again from the same text, shortened if
        // needed.
        if (null == displayName) {
            displayNameLabel.setText(name);
        } else {
            displayNameLabel.setText(displayName);
        }

        descriptionLabel.setFont(new Font(FontUtil.getFont(), Font.PLAIN, fontSize));
        descriptionLabel.setForeground((Color) UIManager.get("ContactItemDescription.foreground"));
        descriptionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);

        setOpaque(true);

        // The avatar spans two rows in column 0. The name sits in column 1 with weightx 1 to take
        // spare width, and the description sits in column 2.
        add(imageLabel, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 15, 3, 0), 0, 0));
        add(displayNameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        add(descriptionLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 0), 0, 0));
        
        this.id = id;
        this.name = name;
        this.url = url;
        this.pid = pid;
        this.displayName = displayName;
        
        // Must run after this.name and this.displayName are assigned, because it reads them through
        // getDisplayName.
        setDisplayName();
    }

    /**
     * Returns the displayed name of the item.
     * 
     * @return the displayed name of the item.
     */
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    /**
     * Returns the name of this item.
     * 
     * @return the name of this item.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Keeps the label in step with the new name, shortening it if needed; a display name given to
     * the constructor stays shown.
     */
    @Override
    public void setName(String name) {
        this.name = name;

        setDisplayName();
    }

    /**
     * The character limit is round(mainWindowHeight / 15.2). A height of 608 gives 40, so a longer
     * name shows its first 40 characters plus "...". Both the length test and the cut use the
     * unescaped text.
     */
    private void setDisplayName() {
        String displayName = getDisplayName();

        int nickLength = StringUtils.unescapeNode(displayName).length();

        LayoutSettings settings = LayoutSettingsManager.getLayoutSettings();
        int maxLength = (int) Math.round(settings.getMainWindowHeight() / 15.2d);

        if (nickLength > maxLength) {
            displayNameLabel.setText(StringUtils.unescapeNode(displayName).substring(0, maxLength) + "...");
        } else {
            displayNameLabel.setText(StringUtils.unescapeNode(displayName));
        }
    }

    /**
     * 用id来作为节点/用户唯一标识.
     * 
     * @return the unique id of this item.
     */
    public String getID() {
        return id;
    }

    /**
     * 获取头像.
     * 
     * @return the Icon of the item avatar.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * 设置头像
     * 
     * @param icon 头像.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
        imageLabel.setIcon(icon);
    }

    /**
     * 父节点名称.
     * 
     * @return 所属组名称.
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * 设置节点的groupName.
     * 
     * @param groupName 所属组名称.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the JLabel that is used to display
     * the nickname of the item.
     * 
     * @return the nick name JLabel.
     */
    public JLabel getNicknameLabel() {
        return displayNameLabel;
    }

    /**
     * 获取描述label.
     * 
     * @return 描述label.
     */
    public JLabel getDescriptionLabel() {
        return descriptionLabel;
    }

    private boolean hashExists(String hash) {
        contactsDir.mkdirs();
        File imageFile = new File(contactsDir, hash);
        return imageFile.exists();
    }

    /**
     * 获取URL
     * 
     * @return URL
     */
    public String getURL() {
        return url;
    }

    /**
     * 设置URL
     */
    public void setURL() {
        this.url = url;

    }

    /**
     * Returns the text shown in the name label of the item.
     * 
     * @return the displayed name of the item.
     */
    @Override
    public String toString() {
        return displayNameLabel.getText();
    }

    public void setSideIcon(Icon icon) {
        sideIcon.setIcon(icon);
    }

    public void setSideIconBorder(Icon icon) {
        sideIconBorder.setIcon(icon);
    }
    
    public boolean getUsingStatus() {
        return usingStatus;
    }
    
    /**
     * Passing true leaves any existing description text as it is; only false writes the closed
     * marker.
     */
    public void setUsingStatus(boolean usingStatus) {
        this.usingStatus = usingStatus;
        
        if (!usingStatus) {
            descriptionLabel.setText("(已关闭) ");
        }
    }
}
