/*
 * Builds one row of a tray message list, with a 16x16 avatar at the west, a display name in the
 * centre and the count as (n) at the east. The JID decides the name, the icon and the row's
 * MessageType, using the same three-way split as JNIWrapperUtil. setMesCount later changes only
 * the count label.
 */
package cn.talvoria.netcall.jniwrapper;

import cn.talvoria.netcall.muc.MUCUtil;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.log.Log;

public class TrayMessagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel avatarLabel;

	private JLabel nameLabel;

	private JLabel mesCountLabel;

	private String jid;

	private int count;

	/**
	 * Set once by setNameLabel in the constructor; only chat, groupchat or system are assigned
	 * here.
	 */
	protected MessageType type;

	/**
	 * @param jid 基本 jid
	 * @param count 消息数量
	 */
	public TrayMessagePanel(String jid, int count) {
		this.setLayout(new BorderLayout());
		this.jid = jid;
		this.count = count;
		this.avatarLabel = new JLabel();
		this.nameLabel = new JLabel();
		this.mesCountLabel = new JLabel();

		this.setAvatarIcon();
		this.setNameLabel();
		this.mesCountLabel.setText(this.wrapperCount(count));
		this.add(avatarLabel, BorderLayout.WEST);
		this.add(nameLabel, BorderLayout.CENTER);
		this.add(mesCountLabel, BorderLayout.EAST);

	}

	private void setNameLabel() {
		if (MUCUtil.isChinaGroupChat(jid)) {
			nameLabel.setText(this.wrapperName(StringUtils.parseName(jid), "群"));
			this.type = MessageType.groupchat;
		} else if ("系统消息".equals(jid)) {
			nameLabel.setText("系统消息");
			this.type = MessageType.system;
		} else {
			// Personal rows show nickname(localpart), e.g. nick(user) for user@host.
			String username = SparkManager.getUserManager().getUserNicknameFromJIDNew(jid);
			nameLabel.setText(this.wrapperName(username, StringUtils.parseName(jid)));
			this.type = MessageType.chat;
		}
	}

	private void setAvatarIcon() {
		ImageIcon icon = null;
		if (MUCUtil.isChinaGroupChat(jid)) {
			icon = SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE");
		} else {
			// A missing vCard or an empty avatar falls back to the default image; if decoding the
			// bytes throws, icon stays null and no icon is set.
			VCard vcard = SparkManager.getVCardManager().getVCard(jid);
			if (vcard == null) {
				icon = SparkRes.getImageIcon("DEFAULT_AVATAR_32x32_IMAGE");
			} else {
				byte[] bytes = vcard.getAvatar();
				if (bytes != null && bytes.length > 0) {
					try {
						icon = new ImageIcon(bytes);
					} catch (Exception e) {
						Log.error(e);
					}
				} else {
					icon = SparkRes.getImageIcon("DEFAULT_AVATAR_32x32_IMAGE");
				}
			}
		}
		// ImageIcon reports width -1 when the image failed to load, so unreadable avatar bytes
		// leave the label without an icon.
		if (icon != null && icon.getIconWidth() > 0) {
			icon = GraphicUtils.scale(icon, 16, 16);
			avatarLabel.setIcon(icon);
		}
	}

	public void setMesCount(int count) {
		this.count = count;
		mesCountLabel.setText(this.wrapperCount(count));
	}
	
	private String wrapperCount(int count){
		// e.g. 3 becomes (3).
		return "(" + count + ")";
	}

	private String wrapperName(String name1,String name2){
		return name1 + "(" + name2 + ")";
	}
	
	public String getJid() {
		return jid;
	}

}
