/*
 * Parses a member list reply into MemberInfo's shared static list, replacing what the list held
 * before, and returns null. Callers therefore read the members from MemberInfo. Parsing stops at
 * the closing query tag, and exceptions propagate.
 */
package com.ixrilor.group;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * <strong>将服务器传送过来的消息解析成相应的格式</strong>myMemberProvice<br>
 */
public class myMemberProvice implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		String rootcode = parser.getName();

		int eventType = parser.getEventType();
		MemberInfo muc = new MemberInfo();
		muc.getmemberlist().clear();
		while (true) {
			if (eventType == XmlPullParser.START_TAG) {
				rootcode = parser.getName();
				if ("jid".equals(rootcode)) {
					// Takes each jid element's first attribute, whatever its name; setJID keeps
					// only the part before @.
					String name = parser.getAttributeValue(0);
					muc.setJID(name);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				rootcode = parser.getName();
				if ("query".equals(rootcode)) {
					break;
				}
			}
			eventType = parser.next();
		}
		return null;

	}

}
