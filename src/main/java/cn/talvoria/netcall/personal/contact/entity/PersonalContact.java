/*
 * Keeps three ordered collections in memory, fills them from the personal contact XML file with
 * init, and serializes them back with getChildElementXML. Both directions use the same tag
 * constants, so output read back by init gives the same lists. The getters hand out the live
 * collections, so callers edit the book in place; equality covers all three collections.
 */
package cn.talvoria.netcall.personal.contact.entity;

import static cn.talvoria.netcall.personal.contact.PersonalContactDef.*;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.Spark;
import org.jivesoftware.spark.util.log.Log;

/**
 * The personal contact book: frequent contacts, frequent departments and personal groups, kept in
 * the personal contact file (tags from PersonalContactDef).
 */
public class PersonalContact {

    /**
     * A set, so contacts are unique by jid (see FrequentContact.equals) and kept in insertion
     * order.
     */
    private Collection<FrequentContact> frequentContacts = new LinkedHashSet<FrequentContact>();

    private Collection<String> frequentDepts = new LinkedHashSet<String>();

    /**
     * Keyed by group name; putting a group under an existing name replaces it and keeps the old
     * position.
     */
    private Map<String, PersonalGroup> personalGroups = new LinkedHashMap<String, PersonalGroup>();

    private Collection<String> recentContacts;

    public static File getPersonalContactFile() {
        return new File(Spark.getSparkUserHome(), "personalContact.xml");
    }

    /**
     * Replaces the contents with those of the personal contact file, when there is one.
     */
    public void init() {
        File file = getPersonalContactFile();
        // Without a file the current contents are left untouched.
        if (!file.exists()) {
            return;
        }
        Document document;
        try {
            // Parsing comes before clearing, so an unreadable file is logged and the in-memory
            // book stays as it was.
            document = new SAXReader().read(file);
        } catch (DocumentException e) {
            Log.error(e);
            return;
        }
        frequentContacts.clear();
        frequentDepts.clear();
        personalGroups.clear();
        Element root = document.getRootElement();
        // A missing section yields no elements through children, and a missing jid or nickname
        // child gives null, which the writer later turns into empty text.
        for (Element user : children(root.element(XML_FREQUENT_CONTACTS_TAG), XML_USER_TAG)) {
            frequentContacts.add(new FrequentContact(user.elementText(XML_USER_JID_TAG), user
                    .elementText(XML_USER_NICKNAME_TAG)));
        }
        for (Element dept : children(root.element(XML_FREQUENT_DEPTS_TAG), XML_DEPT_TAG)) {
            frequentDepts.add(dept.elementText(XML_DEPT_NAME_TAG));
        }
        for (Element group : children(root.element(XML_PERSONAL_GROUPS_TAG), XML_GROUP_TAG)) {
            PersonalGroup pg = new PersonalGroup();
            pg.setName(group.elementText(XML_GROUP_NAME_TAG));
            for (Element user : children(group.element(XML_GROUP_MEMBERS_TAG), XML_USER_TAG)) {
                pg.getMembers().add(user.elementText(XML_USER_JID_TAG));
            }
            // Groups with the same name in the file collapse into the last one read.
            personalGroups.put(pg.getName(), pg);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Element> children(Element parent, String name) {
        // A null parent gives an empty list, so each loop in init runs zero times; the cast is
        // unchecked because dom4j returns a raw List.
        return parent == null ? java.util.Collections.<Element> emptyList() : parent.elements(name);
    }

    /**
     * The whole personal contact document.
     */
    public String getChildElementXML() {
        Document document = DocumentHelper.createDocument();
        // All three sections are written even when empty, matching what init looks for.
        Element root = document.addElement(XML_PERSONAL_CONTACT_HEAD_TAG);
        Element contacts = root.addElement(XML_FREQUENT_CONTACTS_TAG);
        for (FrequentContact fc : frequentContacts) {
            Element user = contacts.addElement(XML_USER_TAG);
            // A null jid or nickname is written as empty text, so the element is always present.
            user.addElement(XML_USER_JID_TAG).setText(fc.getJid() == null ? "" : fc.getJid());
            user.addElement(XML_USER_NICKNAME_TAG).setText(fc.getNickName() == null ? "" : fc.getNickName());
        }
        Element depts = root.addElement(XML_FREQUENT_DEPTS_TAG);
        for (String dept : frequentDepts) {
            depts.addElement(XML_DEPT_TAG).addElement(XML_DEPT_NAME_TAG).setText(dept);
        }
        Element groups = root.addElement(XML_PERSONAL_GROUPS_TAG);
        for (PersonalGroup pg : personalGroups.values()) {
            Element group = groups.addElement(XML_GROUP_TAG);
            group.addElement(XML_GROUP_NAME_TAG).setText(pg.getName());
            Element members = group.addElement(XML_GROUP_MEMBERS_TAG);
            for (String jid : pg.getMembers()) {
                members.addElement(XML_USER_TAG).addElement(XML_USER_JID_TAG).setText(jid);
            }
        }
        // Returns the whole document serialized as one string.
        return document.asXML();
    }

    public Collection<FrequentContact> getFrequentContacts() {
        return frequentContacts;
    }

    public void setFrequentContacts(Collection<FrequentContact> frequentContacts) {
        // Replaces the held collection with the caller's own instance rather than copying into the
        // current one.
        this.frequentContacts = frequentContacts;
    }

    public Collection<String> getFrequentDepts() {
        return frequentDepts;
    }

    public Map<String, PersonalGroup> getPersonalGroups() {
        return personalGroups;
    }

    public void setRecentContacts(Collection<String> recentContacts) {
        this.recentContacts = recentContacts;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PersonalContact)) {
            return false;
        }
        PersonalContact other = (PersonalContact) obj;
        // Set and map equality ignore order, so the same entries in another order still compare
        // equal.
        return frequentContacts.equals(other.frequentContacts) && frequentDepts.equals(other.frequentDepts)
                && personalGroups.equals(other.personalGroups);
    }

    public int hashCode() {
        // Only the frequent contacts feed the hash; equal books have equal frequent contacts, so
        // this stays consistent with equals.
        return frequentContacts.hashCode();
    }
}
