/*
 * Holds one search result: a contact's jid, username and nickname, plus the full-pinyin and
 * pinyin-initials forms of both names, produced by ChineseToPY. The constructor and the name
 * setters keep each name in step with its two derived forms, so callers can match a query against
 * the raw or pinyin strings. Two labels, for the icon and the nickname, are exposed for rendering.
 */
package org.jivesoftware.spark.search;

import cn.talvoria.common.ChineseToPY;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 查询Item基类
 *
 */
public class SearchBaseItem extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel imageLabel;
	private JLabel displayNameLabel;
	// 联系人jid数据
	private String jid;
	// 搜索结果用户名（拼音汉字混杂字符串）
	private String username;
	// 搜索结果用户名 拼音字符串
	private String usernamePY;
	// 搜索结果用户名 拼音首字母字符串
	private String usernamePYF;
	// 搜索结果用户昵称（拼音汉字混杂字符串）
	private String nickname;
	// 搜索结果用户昵称 拼音字符串
	private String nicknamePY;
	// 搜索结果用户昵称 拼音首字母字符串
	private String nicknamePYF;
	// 搜索结果头像
	private Icon icon;

	public SearchBaseItem() {

	}

	/**
	 * The pinyin forms are computed once here rather than on every match. The two labels are
	 * created only by this constructor.
	 */
	public SearchBaseItem(String jid, String username, String nickname) {
		this.jid = jid;
		this.username = username;
		this.usernamePY = ChineseToPY.cn2Spell(username);
		this.usernamePYF = ChineseToPY.cn2FirstSpell(username);
		this.nickname = nickname;
		this.nicknamePY = ChineseToPY.cn2Spell(nickname);
		this.nicknamePYF = ChineseToPY.cn2FirstSpell(nickname);
		
		imageLabel = new JLabel();
		imageLabel.setHorizontalTextPosition(JLabel.LEFT);
		imageLabel.setHorizontalAlignment(JLabel.LEFT);

		// The label shows the nickname, not the username.
		displayNameLabel = new JLabel(nickname);
		displayNameLabel.setHorizontalTextPosition(JLabel.LEFT);
		displayNameLabel.setHorizontalAlignment(JLabel.LEFT);
	}


	public Icon getIcon() {
		return icon;
	}

	/**
	 * Keeps the stored icon and the image label in step.
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
		this.imageLabel.setIcon(this.icon);
	}

	
	public String getJid() {
		return jid;
	}
	
	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUsername() {
		return username;
	}
	
	/**
	 * Recomputes both pinyin forms so they never go stale against the new username.
	 */
	public void setUsername(String username) {
		this.username = username;
		this.usernamePY = ChineseToPY.cn2Spell(username);
		this.usernamePYF = ChineseToPY.cn2FirstSpell(username);
	}
	
	public String getNickname() {
		return nickname;
	}
	
	/**
	 * Besides the pinyin forms, this also updates the visible label text.
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
		this.nicknamePY = ChineseToPY.cn2Spell(nickname);
		this.nicknamePYF = ChineseToPY.cn2FirstSpell(nickname);
		
		displayNameLabel.setText(nickname);
	}
	
	public String toString(){
		return "jid:"+jid+" username:"+username+" nickname:"+nickname;
	}
	
	public JLabel getDisplayNameLabel(){
		return displayNameLabel;
	}
	
	public JLabel getImageLabel(){
		return imageLabel;
	}

	public String getUsernamePY() {
		return usernamePY;
	}

	public String getUsernamePYF() {
		return usernamePYF;
	}

	public String getNicknamePY() {
		return nicknamePY;
	}

	public String getNicknamePYF() {
		return nicknamePYF;
	}
	
}
