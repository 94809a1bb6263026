/*
 * Null-tolerant emptiness checks: null counts as empty for both strings and collections.
 */
package cn.talvoria.common;

import java.util.Collection;

public class CommonUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
