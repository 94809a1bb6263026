/*
 * Holds the element names used in the personal contact XML document and the display labels for the
 * contact lists, with the labels looked up in the resource bundle through Res.getString.
 */
package cn.talvoria.netcall.personal.contact;

public class PersonalContactDef {

    public final static String XML_PERSONAL_CONTACT_HEAD_TAG = "personalContact";

    public final static String XML_FREQUENT_CONTACTS_TAG = "frequentContacts";

    public final static String XML_FREQUENT_DEPTS_TAG = "frequentDepts";
    public final static String XML_DEPT_TAG = "dept";
    /**
     * Has the same value as XML_GROUP_NAME_TAG, so the two constants produce identical element
     * names.
     */
    public final static String XML_DEPT_NAME_TAG = "name";

    public final static String XML_PERSONAL_GROUPS_TAG = "personalGroups";
    public final static String XML_GROUP_TAG = "group";
    public final static String XML_GROUP_NAME_TAG = "name";
    public final static String XML_GROUP_MEMBERS_TAG = "members";

    public final static String XML_USER_TAG = "user";
    public final static String XML_USER_JID_TAG = "jid";
    public final static String XML_USER_NICKNAME_TAG = "nickName";

    /**
     * The UI labels are resolved once, when the class is first initialized, so they keep the
     * resource text in effect at that moment.
     */
    public final static String UI_FREQUENT_CONTACT_NAME = org.jivesoftware.resource.Res
            .getString("label.frequent.contact");
    public final static String UI_PERSONAL_GROUP_NAME = org.jivesoftware.resource.Res
            .getString("label.personal.group");

    public final static String UI_FREQUENT_DEPT_NAME = org.jivesoftware.resource.Res
            .getString("label.frequent.dept");
    public final static String UI_FREQUENT_GROUP_NAME = org.jivesoftware.resource.Res
            .getString("label.frequent.group");
    public final static String UI_RECENT_CONTACT_NAME = org.jivesoftware.resource.Res
            .getString("label.recent.contact");
}
