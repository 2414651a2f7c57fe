package com.ixrilor.pingyin;

/**
 * Groups names under the upper-case first letter of their pinyin ("张三" under "Z", "alice" under
 * "A"); a name that does not start with a letter that way goes under "#".
 */
public class AssortPinyinList {
	private HashList<String, String> hashList = new HashList<String, String>(
			new KeySort<String, String>() {
				public String getKey(String value) {
					return getFirstChar(value);
				}
			});

	/**
	 * "张三" reads "zhang san ", so it goes under "Z". A name starting with a digit or symbol, or an
	 * empty name, goes under "#".
	 */
	public String getFirstChar(String value) {
		String pinyin = LanguageComparator_CN.toPinyin(value);
		char c = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	public HashList<String, String> getHashList() {
		return hashList;
	}
}
