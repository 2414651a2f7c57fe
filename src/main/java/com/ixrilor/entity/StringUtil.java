package com.ixrilor.entity;

/**
 * The logged-in member's card and account data from the membership service (usermem.ashx), read
 * by the card screens; "" while unknown. kaming/kadate are what MyCard read, kaming1/kadate1 what
 * MemberCard read.
 */
public class StringUtil {
	/** 卡号 */
	public static String cardno = "";
	/** 身份证号(绑定后) */
	public static String idcard = "";
	/** 真实姓名 */
	public static String idname = "";
	/** 会员卡有效期 */
	public static String kadate = "";
	/**
	 * MemberCard's copies. getMyCard sets only kadate and kaming, so these two keep whatever they
	 * were given elsewhere.
	 */
	public static String kadate1 = "";
	/** 会员卡名称 */
	public static String kaming = "";
	public static String kaming1 = "";
	/** 注册时服务器返回的新账号 */
	public static String maccount = "";
}
