/*
 * Adds four search strings to a ContactBean so that ContactSearch can match a contact by namePY,
 * namePYF, nickNamePY and nickNamePYF as well as by the inherited names.
 */
package cn.talvoria.netcall.search.contact;

import cn.talvoria.netcall.base.ContactBean;

/**
 * ContactSearchBean是联系人搜索两部分，用于搜索时的实体属性
 */
public class ContactSearchBean extends ContactBean{

    private String namePY;// 联系人名称全拼
    private String nickNamePY;// 联系人昵称全拼
    private String nickNamePYF;// 联系人昵称全拼缩写
    private String namePYF;// 联系人名称拼音首字母
    /**
     * Leaves every field unset, to be filled through setters.
     */
    public ContactSearchBean(){  
    }
    /**
     * 构造方法，接受一个ContactBean进行转型
     * 
     * @param cb
     * @param namePY
     * @param namePYF
     * @param nickNamePY
     * @param nickNamePYF
     */
    public ContactSearchBean(ContactBean cb, String namePY, String namePYF,
            String nickNamePY, String nickNamePYF) {
        // Copies the JID, user name, name and nickname from the given bean into this one. The
        // given bean itself is not kept.
        super(cb.getJID(),cb.getUserName(),cb.getName(),cb.getNickName());
        this.namePY = namePY;
        this.namePYF = namePYF;
        this.nickNamePY = nickNamePY;
        this.nickNamePYF = nickNamePYF;
    }

    /**
     * 构造方法
     * 
     * @param JID
     * @param namePY
     * @param namePYF
     * @param nickNamePY
     * @param nickNamePYF
     */
    public ContactSearchBean(String JID, String namePY, String namePYF,
            String nickNamePY, String nickNamePYF) {
        // Only the JID is set on the inherited part. The user name, name and nickname stay as
        // ContactBean leaves them, and ContactSearch skips any of them that are null.
        super.setJID(JID);
        this.namePY = namePY;
        this.namePYF = namePYF;
        this.nickNamePY = nickNamePY;
        this.nickNamePYF = nickNamePYF;
    }



    public String getNamePY() {
        return namePY;
    }

    public void setNamePY(String namePY) {
        this.namePY = namePY;
    }

    public String getNickNamePY() {
        return nickNamePY;
    }

    public void setNickNamePY(String nickNamePY) {
        this.nickNamePY = nickNamePY;
    }

    public String getNickNamePYF() {
        return nickNamePYF;
    }

    public void setNickNamePYF(String nickNamePYF) {
        this.nickNamePYF = nickNamePYF;
    }

    public String getNamePYF() {
        return namePYF;
    }

    public void setNamePYF(String namePYF) {
        this.namePYF = namePYF;
    }
}
