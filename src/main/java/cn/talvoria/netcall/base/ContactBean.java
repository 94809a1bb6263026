/*
 * Plain holder for one contact's bare JID, account name and optional display names. Only the JID
 * can be changed after construction.
 */
package cn.talvoria.netcall.base;

/**
 * 联系人: one roster contact as the contact list gives it (ContactList.getAllContacts), searched by
 * user name, name and nickname.
 */
public class ContactBean {
    private String JID;// 联系人JID（不含资源）
    private String userName;// 账号
    private String name;// 名称，可能为空
    private String nickName;// 昵称，可能为空

    /**
     * Leaves every field null.
     */
    public ContactBean() {
    }

    public ContactBean(String JID, String userName, String name, String nickName) {
        this.JID = JID;
        this.userName = userName;
        this.name = name;
        this.nickName = nickName;
    }

    public String getJID() {
        return JID;
    }

    public void setJID(String JID) {
        this.JID = JID;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }
}
