package com.ixrilor.pingyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * Orders names by their pinyin, so Chinese and Latin names mix: "alice" < "李四" (li si) < "林" (lin)
 * < "张三" (zhang san) < "Zoe". Case is ignored. Names whose reading does not start with a letter
 * come after all the others, which puts the "#" group last. Equal readings fall back to the plain
 * strings.
 */
public class LanguageComparator_CN implements Comparator<String> {
	/**
	 * Shared by all calls and configured once in the static block below.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		// Lower case, no tone digits and ü written as v, so readings compare as plain a–z text.
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public int compare(String ostr1, String ostr2) {
		String key1 = toPinyin(ostr1);
		String key2 = toPinyin(ostr2);
		boolean letter1 = startsWithLetter(key1);
		// A letter-first reading sorts before any other, whatever the rest of the text.
		if (letter1 != startsWithLetter(key2)) {
			return letter1 ? -1 : 1;
		}
		int result = key1.compareTo(key2);
		// "Li" and "li" have the same reading, so the raw strings decide the tie: "Li" comes
		// first.
		return result != 0 ? result : ostr1.compareTo(ostr2);
	}

	/**
	 * The reading a name sorts by: each Chinese character becomes its first pinyin followed by a
	 * space (so "李四" is "li si " and sorts before "林", "lin "), other characters stay, lower-cased.
	 */
	public static String toPinyin(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A non-Chinese character has no reading and is kept as it is.
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]).append(' ');
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	private static boolean startsWithLetter(String key) {
		return key.length() > 0 && key.charAt(0) >= 'a' && key.charAt(0) <= 'z';
	}
}
