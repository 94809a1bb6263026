package cn.talvoria.netcall.muc;

import cn.talvoria.netcall.component.BaseItem;

import org.jivesoftware.resource.SparkRes;

/**
 * Internal representation of a group chat item in the contact list.
 *
 */
public class ChinaGroupItem extends BaseItem {



    /**
     * Creates an item representing a group chat in the contact list.
     *
     * @param id
     *            the ID of the group chat.
     * @param name
     *            the name to show for this group chat.
     * @param url
     *            the url of the item.
     */
    public ChinaGroupItem(String id,String name,String url) {
        // The ID is the room name, which is also the key this item is looked up by in the group
        // cache and in the history view.
        super(id,name, SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE"),url, null, null);
    }

    
}
