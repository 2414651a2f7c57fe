package com.ixrilor.group;

import java.util.ArrayList;

/**
 * A room of the group list IQ (MUCPacketExtensionProvider). MemberInfo holds this class's lines
 * (its toString names MUCInfo); MUCInfo adds the nickname and makes the shared room list public.
 */
public class MUCInfo extends MemberInfo {
	/** The same list MemberInfo.setRoom fills: room names without "@conference...". */
	public static ArrayList<String> roomlist = MemberInfo.roomlist;
	private String nickname;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
