/*
 * Walks the pull parser from its current event to the closing muc tag, and turns each room
 * element's account attribute and text into a new MUCInfo whose nickname is the account. Any
 * parsing exception is printed and swallowed, and the method returns null either way.
 */
package com.ixrilor.group;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * <strong>服务端发送的列表，解析器，用于客户端解析</strong>MUCPacketExtensionProvider<br>
 */
public class MUCPacketExtensionProvider implements IQProvider {

	/** 解析消息 **/
	@Override
	public IQ parseIQ(XmlPullParser parser) {
		try {
			int eventType = parser.getEventType();
			while (true) {
				if (eventType == XmlPullParser.START_TAG) {
					String rootcode = parser.getName();
					if ("room".equals(rootcode)) {
						String account = parser.getAttributeValue("", "account");
						// nextText reads through the room element's end tag, so the next
						// parser.next() call moves past it.
						String cname = parser.nextText();
						MUCInfo muc = new MUCInfo();
						muc.setAccount(account);
						muc.setRoom(cname);
						muc.setNickname(account);
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					String rootcode = parser.getName();
					if ("muc".equals(rootcode)) {
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
}
