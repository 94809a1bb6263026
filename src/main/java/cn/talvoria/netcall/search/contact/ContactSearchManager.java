/*
 * Lazily creates one shared manager that hands out a new ContactSearch and a new result panel on
 * each request, so no search state is shared through it.
 */
package cn.talvoria.netcall.search.contact;

import cn.talvoria.netcall.imp.search.contact.ContactSearchResultPanel;

/**
 * 搜索管理器为全局单例模式，首次调用getInstance时实例化
 *
 */

public class ContactSearchManager {
	private static ContactSearchManager  singleton;
	private static final Object LOCK = new Object();
	private ContactSearch contactSearch;
	
	private ContactSearchManager(){
		
	}
	public static ContactSearchManager getInstance(){

		// Every call takes the lock, even after the instance exists.
		synchronized (LOCK) {
			if (null == singleton) {
				singleton = new ContactSearchManager();
				return singleton;
			}
			return singleton;
		}
	}
	
	public ContactSearch getContactSearch(){
		return new ContactSearch();
	}
	public ContactSearchResultPanel getContactSearchResultPanel(){
		return new ContactSearchResultPanel();
	}

}
