/*
 * Edits the shared cached personal contact data, made up of frequent contacts, frequent
 * departments and named personal groups of member jids, and then persists it. Each handler takes
 * the cache from the manager singleton, so all handlers see the same data. Each mutating method
 * checks its arguments and returns without writing on empty input or an unknown group. Otherwise
 * it changes the cache and calls save, which rewrites the whole file as UTF-8 XML.
 */
package cn.talvoria.netcall.personal.contact.service;

import cn.talvoria.common.CommonUtil;
import cn.talvoria.netcall.personal.contact.PersonalContactManager;
import cn.talvoria.netcall.personal.contact.entity.FrequentContact;
import cn.talvoria.netcall.personal.contact.entity.PersonalContact;
import cn.talvoria.netcall.personal.contact.entity.PersonalGroup;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.spark.util.log.Log;

public class PersonalContactHandler {

    /**
     * Calling getInstance here means that the first handler built also creates the manager and
     * loads the cache.
     */
    private PersonalContact cachedPC = PersonalContactManager.getInstance()
            .getCachedPersonalContact();

    private Map<String, PersonalGroup> personalContactMap = new HashMap<String, PersonalGroup>();

    /* frequent contacts */
    public void addFrequentContact(FrequentContact fc) {
        if (null == fc) {
            return;
        }
        cachedPC.getFrequentContacts().add(fc);
        save();
    }

    public void deleteFrequentContact(String jid) {
        if (CommonUtil.isEmpty(jid)) {
            return;
        }
        // The probe object carries only the jid with an empty nickname, so which entry it removes
        // depends on how FrequentContact defines equality.
        cachedPC.getFrequentContacts().remove(new FrequentContact(jid, ""));
        save();
    }

    public Collection<FrequentContact> getAllFrequentContacts() {
        return cachedPC.getFrequentContacts();
    }

    /* dept(s) */
    public void addFrequentDept(String deptName) {
        // Empty names are rejected, but whether a repeated name is stored twice depends on the
        // collection the cache returns.
        if (CommonUtil.isEmpty(deptName)) {
            return;
        }
        cachedPC.getFrequentDepts().add(deptName);
        save();
    }

    public void deleteFrequentDept(String deptName) {
        if (CommonUtil.isEmpty(deptName)) {
            return;
        }
        cachedPC.getFrequentDepts().remove(deptName);
        save();
    }

    public Collection<String> getAllFrequentDepts() {
        return cachedPC.getFrequentDepts();
    }

    /* personal group */
    public void addPersonalGroup(String groupName) {
        // A group of this name that exists already is kept with its members.
        if (CommonUtil.isEmpty(groupName) || cachedPC.getPersonalGroups().containsKey(groupName)) {
            return;
        }
        PersonalGroup pg = new PersonalGroup();
        pg.setName(groupName);
        cachedPC.getPersonalGroups().put(groupName, pg);
        save();
    }

    public PersonalGroup getPersonalGroupByName(String groupName) {
        return cachedPC.getPersonalGroups().get(groupName);
    }

    public void addPersonalGroupMember(String groupName, String jid) {
        if (CommonUtil.isEmpty(groupName)) {
            return;
        }
        if (CommonUtil.isEmpty(jid)) {
            return;
        }

        // An unknown group name is ignored silently and nothing is saved.
        PersonalGroup pg = cachedPC.getPersonalGroups().get(groupName);
        if (null == pg) {
            return;
        }

        pg.getMembers().add(jid);
        save();
    }

    public void addPersonalGroupMembers(String groupName, Collection<String> members) {
        if (CommonUtil.isEmpty(groupName)) {
            return;
        }
        if (CommonUtil.isEmpty(members)) {
            return;
        }
        PersonalGroup pg = cachedPC.getPersonalGroups().get(groupName);
        if (null == pg) {
            return;
        }

        // All members are added first and the file is written once, so adding two jids still gives
        // a single save.
        for (String jid : members) {
            pg.getMembers().add(jid);
        }
        save();
    }

    public void deletePersonalGroupMember(String groupName, String jid) {
        if (CommonUtil.isEmpty(groupName)) {
            return;
        }
        if (CommonUtil.isEmpty(jid)) {
            return;
        }
        PersonalGroup pg = cachedPC.getPersonalGroups().get(groupName);
        if (null == pg) {
            return;
        }
        pg.getMembers().remove(jid);
        save();
    }

    public void deletePersonalGroupMember(String groupName, Collection<String> members) {
        if (CommonUtil.isEmpty(groupName)) {
            return;
        }
        if (CommonUtil.isEmpty(members)) {
            return;
        }
        // Each single-member call below runs its own save, so removing three jids writes the file
        // three times before the final save makes it four.
        for (String jid : members) {
            deletePersonalGroupMember(groupName, jid);
        }
        save();
    }

    public void deletePersonalGroup(String groupName) {
        if (CommonUtil.isEmpty(groupName)) {
            return;
        }
        // The file is saved even when no group of that name existed.
        cachedPC.getPersonalGroups().remove(groupName);
        save();
    }

    public Map<String, PersonalGroup> getAllPersonalGroups() {
        return cachedPC.getPersonalGroups();
    }

    public PersonalGroup getPersonalGroup(String groupName) {
        return cachedPC.getPersonalGroups().get(groupName);
    }

    /**
     * 把个人联系人信息以 UTF-8 保存到个人联系人文件中
     */
    public void save() {
        // The target path comes from PersonalContact's static helper.
        File personalContactFile = PersonalContact.getPersonalContactFile();

        // Only the missing parent directories are created here, and the file itself is created by
        // the FileOutputStream.
        if (!personalContactFile.exists()) {
            personalContactFile.getParentFile().mkdirs();
        }

        // The file is overwritten with the complete current cached state, encoded as UTF-8.
        // The writer is closed, which flushes the buffered text to the file, also when a write fails.
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                personalContactFile), "UTF-8"))) {
            // getChildElementXML serializes the entire cached state, so each save replaces the
            // whole file rather than appending a change.
            out.write(cachedPC.getChildElementXML());
        } catch (IOException e) {
            Log.error(e);
        }
    }
}
