/*
 * Holds a contact's jid and nickname, with equality and hash taken from the jid alone.
 */
package cn.talvoria.netcall.personal.contact.entity;

/**
 * A frequent contact. Two contacts are equal when their jids are equal, whatever the nickname.
 */
public class FrequentContact {

    private String jid;

    private String nickName;

    public FrequentContact(String jid, String nickName) {
        this.jid = jid;
        this.nickName = nickName;
    }

    public String getJid() {
        return jid;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FrequentContact)) {
            return false;
        }
        String other = ((FrequentContact) obj).jid;
        // Two null jids are equal; in a LinkedHashSet a second contact with the same jid is not
        // added, so the first nickname stays.
        return jid == null ? other == null : jid.equals(other);
    }

    public int hashCode() {
        return jid == null ? 0 : jid.hashCode();
    }
}
