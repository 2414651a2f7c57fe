package com.ixrilor.group;

import java.util.ArrayList;

/**
 * A room of the group list IQ (MUCPacketExtensionProvider). MemberInfo holds this class's lines
 * (its toString names MUCInfo); MUCInfo takes the nickname and makes the shared room list public.
 */
public class MUCInfo extends MemberInfo {
	/** The same list MemberInfo.setRoom fills: room names without "@conference...". */
	public static ArrayList<String> roomlist = MemberInfo.roomlist;

	/** The room's nickname from the IQ; nothing reads it, so it is not kept. */
	public void setNickname(String nickname) {
	}
}
