/*
 * Turns a name into pinyin so typed search text can match it. Both public methods go through
 * convert, which walks the string one char at a time and looks each char up with the shared output
 * format. It then appends either the whole first reading or only its first letter.
 */
package cn.talvoria.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names for the contact search: lower case, without tones; other characters are kept
 * (lower-cased). Null gives "".
 */
public class ChineseToPY {

    /**
     * Shared by all calls and set up once in the static block below. WITH_V writes ü as v, so 女
     * gives nv.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** 全拼 */
    public static String cn2Spell(String chinese) {
        return convert(chinese, false);
    }

    /** 简拼: the first letter of each character's pinyin */
    public static String cn2FirstSpell(String chinese) {
        return convert(chinese, true);
    }

    private static String convert(String chinese, boolean firstOnly) {
        if (chinese == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Works on UTF-16 chars, so each half of a surrogate pair finds no pinyin and is kept
        // unchanged.
        for (char c : chinese.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            // The lookup gives null for chars with no reading, such as letters, digits and
            // punctuation. So "Li明" gives "liming" in full and "lim" as first letters.
            if (pinyin == null || pinyin.length == 0) {
                sb.append(Character.toLowerCase(c));
            } else {
                // A character with several readings always takes the first one the library lists.
                sb.append(firstOnly ? pinyin[0].substring(0, 1) : pinyin[0]);
            }
        }
        return sb.toString();
    }
}
