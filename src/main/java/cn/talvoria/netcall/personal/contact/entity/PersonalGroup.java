/*
 * Holds a group's name and an ordered set of member jids, compared by name and members together.
 */
package cn.talvoria.netcall.personal.contact.entity;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A personal group: a name and the jids of its members.
 */
public class PersonalGroup {

    private String name;

    private Collection<String> members = new LinkedHashSet<String>();

    public PersonalGroup() {
    }

    public PersonalGroup(String name, Collection<String> members) {
        this.name = name;
        // Copies the given members into this group's own set, dropping duplicates.
        this.members.addAll(members);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection<String> getMembers() {
        return members;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PersonalGroup)) {
            return false;
        }
        PersonalGroup other = (PersonalGroup) obj;
        return (name == null ? other.name == null : name.equals(other.name)) && members.equals(other.members);
    }

    public int hashCode() {
        // Hashes by name only; groups that are equal share a name, so hashing stays consistent
        // with equals even as members change.
        return name == null ? 0 : name.hashCode();
    }
}
