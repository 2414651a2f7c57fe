/*
 * Collects room names and member accounts into two static lists that every instance shares. Values
 * added through one object are visible through all of them and stay until the lists are cleared.
 * Setters cut each value at its first @, and getters read the lists by index.
 */
package com.ixrilor.group;

import java.util.ArrayList;

/**
 * <strong>组中用户列表</strong>MemberInfo<br>
 */
public class MemberInfo {
	private String account;
	public static String room;
	private String nickname;
	static ArrayList<String> roomlist = new ArrayList<String>();
	static ArrayList<String> memberlist = new ArrayList<String>();

	public MemberInfo() {
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getRoom(int num) {
		return roomlist.get(num);
	}

	public ArrayList<String> getRoomArrayList() {
		return roomlist;
	}

	public void setRoom(String room) {
		// For example, "team@host" is stored as "team"; a value without @ is stored unchanged.
		if (room.contains("@")) {
			int intindex = room.indexOf("@");
			room = room.substring(0, intindex);
		}
		roomlist.add(room);
	}

	public ArrayList<String> getmemberlist() {
		return memberlist;
	}

	public String getJID(int num) {
		// Throws IndexOutOfBoundsException when num is outside 0 to size-1 of the shared list.
		return memberlist.get(num);
	}

	public void setJID(String JID) {
		if (JID.contains("@")) {
			int intindex = JID.indexOf("@");
			JID = JID.substring(0, intindex);
		}
		memberlist.add(JID);
	}

	@Override
	public String toString() {
		return "MUCInfo [account=" + account + ", room=" + room + ", nickname="
				+ nickname + "]";
	}

}
