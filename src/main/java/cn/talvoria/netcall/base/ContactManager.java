/*
 * Gives one shared access point to the client's contact list, a pinyin search cache built from it,
 * and the recent chat partners found in saved transcript files. getAllContactsPY compares the
 * cache size with the live contact map and calls loadAllContactsPY to refresh the cache when they
 * differ. Both, like isLocalContact, overwrite the shared contactMap field with the latest list.
 * getRecentContacts reads only the transcripts folder, sorting its files newest first with
 * modifyTimeComparator.
 */
package cn.talvoria.netcall.base;

import cn.talvoria.common.ChineseToPY;
import cn.talvoria.netcall.search.contact.ContactSearchBean;
import cn.talvoria.netcall.search.contact.ContactSearchManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.spark.SparkManager;

/**
 * 通讯录操作类
 */
public class ContactManager {
    private static ContactManager singleton;
    private static final Object LOCK = new Object();
    private ContactSearchManager contactSearchManager;
    private static File transcriptDir = new File(SparkManager.getUserDirectory(), "transcripts");
    /**
     * Cache of pinyin search entries keyed by JID. A rebuild adds or overwrites the entries of the
     * current contacts and removes those of contacts no longer listed.
     */
    private Map<String, ContactSearchBean> contactPYMap = new HashMap<String, ContactSearchBean>();
    private Map<String, ContactBean> contactMap;
    
    private ContactManager() {
    }
    
    /**
     * Lazily creates the single instance; the check and the creation run under LOCK, so concurrent
     * first calls get the same object.
     */
    public static ContactManager getInstance() {
        synchronized (LOCK) {
            if (null == singleton) {
                singleton = new ContactManager();
                return singleton;
            }
            return singleton;
        }
    }
    
    public ContactSearchManager getContactSearchManager() {
        return ContactSearchManager.getInstance();
    }
    
    public Map<String, ContactBean> getAllContacts() {
        return SparkManager.getContactList().getAllContacts();
    }
    
    /**
     * True only when the live contact map holds a non-null entry for exactly this JID string; the
     * lookup also replaces contactMap.
     */
    public boolean isLocalContact(String jid) {
        contactMap = getAllContacts();
        if (null != contactMap.get(jid)) {
            return true;
        }
        return false;
    }
    
    /**
     * Adds or replaces one entry per current contact, with full and initial pinyin for both name
     * and nickname, and drops the entries of removed contacts.
     */
    public Map<String, ContactSearchBean> loadAllContactsPY() {
        contactMap = getAllContacts();
        for (ContactBean contact : contactMap.values()) {
            // 全拼
            String namePY = ChineseToPY.cn2Spell(contact.getName());
            // 简拼
            String namePYF = ChineseToPY.cn2FirstSpell(contact.getName());
            
            // 全拼
            String nickNamePY = ChineseToPY.cn2Spell(contact.getNickName());
            // 简拼
            String nickNamePYF = ChineseToPY.cn2FirstSpell(contact.getNickName());
            
            ContactSearchBean csb = new ContactSearchBean(contact, namePY, namePYF, nickNamePY, nickNamePYF);
            contactPYMap.put(contact.getJID(), csb);
        }
        // Removing through the key set view deletes those entries from contactPYMap itself; e.g.
        // cached keys a, b, c with contacts a, b leave only a and b.
        contactPYMap.keySet().retainAll(contactMap.keySet());
        return contactPYMap;
    }
    
    public Map<String, ContactSearchBean> getAllContactsPY() {
        contactMap = getAllContacts();
        // Only a count mismatch triggers a rebuild: 12 contacts and 12 cached entries reuse the
        // cache as is, without comparing which JIDs they hold.
        if (contactMap.size() != contactPYMap.size()) {
            loadAllContactsPY();
        }
        return contactPYMap;
    }
    
    // 获得最近100位联系人
    public List<String> getRecentContacts() {
        // With no transcripts folder the result is an empty immutable list.
        if (!transcriptDir.exists()) {
            return Collections.emptyList();
        }
        
        final File[] transcriptFiles = transcriptDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Skips files whose names contain _current or _twodays, and conversations.xml, so
                // those files never become JIDs.
                return !name.contains("_current") && !name.equals("conversations.xml") && !name.contains("_twodays");
            }
        });
        
        List<File> files = Arrays.asList(transcriptFiles);
        // 以修改时间排序
        Collections.sort(files, modifyTimeComparator);
        
        int size = files.size();
        List<String> jidList = new ArrayList<String>();
        
        for (int i = 0; i < size; i++) {
            File file = files.get(i);
            String fileName = file.getName();
            
            int dot = fileName.lastIndexOf('.');
            String jid = dot > 0 ? fileName.substring(0, dot) : fileName;
            
            jidList.add(jid);
            
            // Stops at 100 entries; since the list is sorted newest first, these come from the 100
            // most recently modified files.
            if (jidList.size() == 100) {
                break;
            }
        }
        return jidList;
    }
    
    final Comparator<File> modifyTimeComparator = new Comparator<File>() {
        public int compare(File item1, File item2) {
            long time1 = item1.lastModified();
            long time2 = item2.lastModified();
            if (time1 == time2) {
                return 0;
            } else if (time1 > time2) {
                return -1;
            } else if (time1 < time2) {
                return 1;
            }
            return 0;
        }
    };
}
