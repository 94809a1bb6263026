/*
 * Helpers for strings shaped like group(name). combineWithBracket builds such a string,
 * getStrInOneBrackets extracts the part in brackets, and parseStrInBrackets tests for a bracketed
 * part. main traces "a" and "b" into "a(b)": the brackets are found at indexes 1 and 3, so it
 * prints "b".
 */
package cn.talvoria.test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexTest {

	public static void main(String[] args) {
		System.out.println(getStrInOneBrackets(combineWithBracket("a","b")));
	}
	
	/**
	 * str（str）等为部门组名等为人员名
	 * @param str
	 * @return
	 */
	public static boolean parseStrInBrackets(String str) {
		String s = str;
		// matches must cover the whole string. This pattern gives true for "a(b)" and for "()",
		// and false for "ab".
		String regex = ".*\\(.*\\).*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);

		if (m.matches()) {
			return true;
		}
		else
			return false;
	}
	
	/**
	 * 获取()里的字符串
	 * @param str
	 * @return
	 */
	public static String getStrInOneBrackets(String str) {
		String s = str;
		StringBuffer sb  = new StringBuffer(str);
		
		int indexLeft = sb.indexOf("(");
		int indexright = sb.indexOf(")");
		// Uses the first "(" and the first ")". The substring call expects the "(" to come first,
		// since a start index after the end index throws StringIndexOutOfBoundsException.
		if (indexLeft != -1 && indexright !=-1)
			return sb.substring(indexLeft+1,indexright).toString();
		else
			return null;
	}
	
	/**
	 * 
	 * @param str1 group 
	 * @param str2 name
	 * @return str1(str2)
	 */
	public static String combineWithBracket(String str1, String str2) {
		return str1 + "(" + str2 +")";
	}
	
	public static void searchContactsTest() {
		String a = "cq";
		String b = "examplename";
		System.out.println(b);
		// The value of a is placed into the pattern unescaped, so any regex symbols in it act as
		// pattern syntax. Here "cq" is not found in b, so this prints false.
		String regex = ".*"+a+".*" ;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(b);
		if (m.matches()) {
			System.out.println("true");
		}
		else 
			System.out.println("false");
		
		int count = 0;
		// Matches any character that is neither a word character nor in the range U+4E00 to
		// U+9FA5. groupCount is 0, so each match adds 1, and "]" and "*" give a count of 2.
		String regEx = "[^\\w\\u4e00-\\u9fa5]";
		String str = "中文fd我是中国人as]*6789";
		Pattern p1 = Pattern.compile(regEx);
		Matcher m1 = p1.matcher(str);
		while(m1.find()){
		    for(int i=0;i<=m1.groupCount();i++){
		        count++;
		    }
		}

		System.out.println("共有 " + count + "个 ");
		 
	}
	
	private static void tests(String test) {
		
		
		// Every part of the pattern is optional and anchored. For example, "2y3m" gives group 2 =
		// "2", group 4 = "3" and group 6 = null, and an empty string matches with all three groups
		// null.
		String regex="^((\\d+)[Yy])?((\\d+)[Mm])?((\\d+)[Dd])?$";
		Pattern pattern =Pattern.compile(regex);
		Matcher matcher = pattern.matcher(test);
		boolean ret  = matcher.find();
		if(ret){
		    // The values 2, 4 and 6 are the group numbers read just below.
		    int y= 2,//year
		         m =4,//month
		         d =6;//date
		    String Year = matcher.group(2);
		    String month = matcher.group(4);
		    String date = matcher.group(6);
		    System.out.println("Year:"+Year+" Month:"+month+" Date"+date);
		}
	}
}
