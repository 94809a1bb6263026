/*
 * Keeps one process-wide PersonalContact cache behind a lazily created singleton. The first
 * getInstance call builds the manager, whose constructor runs cachedPC.init, and every handler
 * handed out here then works on that same cached object.
 */
package cn.talvoria.netcall.personal.contact;

import cn.talvoria.netcall.personal.contact.entity.PersonalContact;
import cn.talvoria.netcall.personal.contact.service.PersonalContactHandler;

public class PersonalContactManager {

    /**
     * Static and created at class load, so it exists before init fills it and is the same object
     * for every caller.
     */
    private static PersonalContact cachedPC = new PersonalContact();

    private static PersonalContactManager instance;

    private final static Object LOCK = new Object();

    public static PersonalContactManager getInstance() {
        synchronized (LOCK) {
            if (null == instance) {
                instance = new PersonalContactManager();
                return instance;
            }
            return instance;
        }
    }

    private PersonalContactManager() {
         init();
    }

    public void init() {
        initCachedPC();
    }

    public void initCachedPC() {
        cachedPC.init();
    }

    public PersonalContact getCachedPersonalContact() {
        return cachedPC;
    }

    /**
     * Returns a fresh object that is not the cache.
     */
    public PersonalContact createPersonalContact() {
        return new PersonalContact();
    }

    public PersonalContactHandler getPersonalContactHandler() {
        return new PersonalContactHandler();
    }
}
