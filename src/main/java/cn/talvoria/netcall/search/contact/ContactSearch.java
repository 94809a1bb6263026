/*
 * Finds contacts whose stored strings contain a keyword and orders their JIDs so that recently
 * chatted contacts come first. searchContacts reloads all contacts from the contact manager on
 * each call and fills a fresh map keyed by JID. getContactsJID flattens that map into a list and
 * passes it to sortContactsByChatedTime.
 */
package cn.talvoria.netcall.search.contact;

import cn.talvoria.netcall.base.ContactManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

import org.jivesoftware.spark.SparkManager;

public class ContactSearch {
    private Map<JLabel, String> jidMap = new HashMap<JLabel, String>();
    private Collection<ContactSearchBean> allContacts;// 联系人数据集合
    private HashMap<String, ContactSearchBean> searchResults;// 搜索结果
    private List<ContactSearchBean> resultBeanList = new ArrayList<ContactSearchBean>();// 搜索结果
    private List<String> recentContacts;// 最近联系人集合，包括群组和个人
    char[] chars;

    /**
     * 持续更新联系人数据源，搜索联系人
     * 
     * @param keyword
     */
    public HashMap<String, ContactSearchBean> searchContacts(String keyword) {
        // A new map is made on every call, so a result map held from an earlier call is not
        // changed.
        searchResults = new HashMap<String, ContactSearchBean>();
        // 如果keyword为空，返回空的搜索结果
        if (null == keyword || (keyword = keyword.trim()).equals("")) {
            return searchResults;
        }
        keyword = keyword.toLowerCase();
        // 更新联系人列表
        this.allContacts = SparkManager.getContactManager().getAllContactsPY().values();
        

        //keyword仅为一个字母、数字、下划线和汉字以外的字符时，不进行搜索
        String regex = "[^\\w\\u4e00-\\u9fa5]";
        // The pattern must match the whole keyword, so only a lone character other than letters,
        // digits, underscore and CJK ideographs is rejected. For example, "@" returns empty but
        // "@a" is searched.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(keyword);
        if (m.matches()) {
            return searchResults;
        }
        // Pattern.quote makes regex characters in the keyword literal, and the .* on both sides
        // turns the match into a contains test, so "ang" matches "zhangsan". The keyword is
        // lowercased, but the fields are compared as stored.
        StringBuffer sb = new StringBuffer(".*");
        sb.append(Pattern.quote(keyword));
        sb.append(".*");
        String regexStr = sb.toString();
        for (ContactSearchBean csb : allContacts) {
            // 逐一遍历所有的联系人属性，对于发现的结果置于searchRsults集合中
            if (null != csb.getNamePYF() && csb.getNamePYF().matches(regexStr)) {
                searchResults.put(csb.getJID(), csb);
                continue;
            }
            if (null != csb.getNamePY() && csb.getNamePY().matches(regexStr)) {
                searchResults.put(csb.getJID(), csb);
                continue;
            }
            if (null != csb.getNickNamePY() && csb.getNickNamePY().matches(regexStr)) {
                searchResults.put(csb.getJID(), csb);
                continue;
            }
            if (null != csb.getNickNamePYF() && csb.getNickNamePYF().matches(regexStr)) {
                searchResults.put(csb.getJID(), csb);
                continue;
            }
            if (null != csb.getNickName() && csb.getNickName().matches(regexStr)) {
                searchResults.put(csb.getJID(), csb);
                continue;
            }
            if (null != csb.getName() && csb.getName().matches(regexStr)) {
                searchResults.put(csb.getJID(), csb);
                continue;
            }
            if (null != csb.getUserName() && csb.getUserName().matches(regexStr)) {
                searchResults.put(csb.getJID(), csb);
            }
            
            }
        return searchResults;
    }

    /**
     * 返回按照联系人、群组最近聊天时间排序的JID字符串集合
     *
     */
    public List<String> getContactsJID(String keyword){
        ArrayList<String> resultStrListTemp = new ArrayList<String>();
        // The values come in HashMap order, so only the recent-contacts ordering applied below is
        // fixed.
        for(ContactSearchBean csb:searchContacts(keyword).values()){
            resultStrListTemp.add(csb.getJID());
        }
        return sortContactsByChatedTime(resultStrListTemp);
    }
    /**
     * 返回按照最近聊天时间排序后的联系人JID集合
     * 
     * @return
     */
    public List<String> sortContactsByChatedTime(ArrayList<String> results) {
        // A null list gives null rather than an empty list.
        if(results==null)
            return null;
        this.recentContacts = ContactManager.getInstance().getRecentContacts();
        ArrayList<String> resultsTemp = new ArrayList<String>();
        // JIDs are moved to the front in recent-list order and removed from the passed list, which
        // the caller therefore sees changed. For results [a, b, c] and recent [c, x, a], the
        // output is [c, a, b].
        for (String JID : recentContacts) {
            if(results.contains(JID)){
               results.remove(JID);
               resultsTemp.add(JID);
            }
        }
        resultsTemp.addAll(results);
        return resultsTemp;
    }


}
