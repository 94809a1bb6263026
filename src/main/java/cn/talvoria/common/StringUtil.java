/*
 * String helpers: an emptiness test, and a reversible key-based encoding whose output holds only
 * hex digits.
 */
package cn.talvoria.common;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Encodes each character, combined with the key, as four hex digits, so the result holds none
     * of the netcall:// separators ("/", "\", "@@**").
     */
    public static String EncodeStringNG(String str, int key) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // Each char is XORed with key + i, so the same letter encodes differently at each
            // position. For example "ab" with key 3 gives 0x61^3=0x62 and 0x62^4=0x66, that is
            // "00620066".
            sb.append(String.format("%04x", (str.charAt(i) ^ (key + i)) & 0xffff));
        }
        return sb.toString();
    }

    /**
     * Reverses EncodeStringNG with the same key. Gives null for a value that is not in that form.
     */
    public static String decodeStringNG(String str, int key) {
        // Each char takes exactly four hex digits, so a length not divisible by four cannot be
        // decoded.
        if (str == null || str.length() % 4 != 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < str.length() / 4; i++) {
                int c = Integer.parseInt(str.substring(i * 4, i * 4 + 4), 16);
                // XOR with the same key + i undoes the encoding: 0x62^3 gives back 0x61, 'a'.
                sb.append((char) ((c ^ (key + i)) & 0xffff));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return sb.toString();
    }
}
