/*
 * Builds an IQ whose query element, in the xls:muc-memberquery namespace, names a room and can
 * carry extra name/value child elements. getChildElementXML writes the query body, and toXML
 * inserts the stored pairs just before that body's closing tag. The pairs sit in a map that is
 * created on the first setValue call, and every accessor synchronizes on the instance.
 */
package com.ixrilor.group;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

/**
 * <strong>获取成员</strong>MUCfireExtension<br>
 */
public class MUCfireExtension extends IQ {

	public static final String elementName = "query";
	public static final String namespace = "xls:muc-memberquery";
	private Map<String, String> map;
	private String roomname;

	public MUCfireExtension(String _roomname) {
		this.roomname = _roomname;
	}

	public String getElementName() {
		return elementName;
	}

	public String getNamespace() {
		return namespace;
	}

	/**
	 * The iq element IQ.toXML writes (id, type, recipient, getChildElementXML's query), with the
	 * names and values added at the end of that query.
	 */
	@Override
	public String toXML() {
		String iq = super.toXML();
		// getChildElementXML closes the query for every IQ type, so this tag exists. For example,
		// with roomname r and setValue("n","v"), the query becomes
		// <roomname>r</roomname><n>v</n></query>.
		int end = iq.lastIndexOf("</" + elementName + ">");
		StringBuffer buffer = new StringBuffer(iq.substring(0, end));
		Iterator<String> keys = getNames();
		while (keys.hasNext()) {
			String name = keys.next();
			String value = getValue(name);
			buffer.append("<").append(name).append(">").append(value)
					.append("</").append(name).append(">");

		}
		buffer.append(iq.substring(end));
		return buffer.toString();
	}

	public synchronized Iterator<String> getNames() {
		if (this.map == null) {
			return Collections.<String>emptyList().iterator();
		} else {
			// Iterating over a copy lets toXML walk the names while setValue still adds entries,
			// with no ConcurrentModificationException.
			Map<String, String> snapshot = Collections.unmodifiableMap(new HashMap<String, String>(this.map));
			return snapshot.keySet().iterator();
		}
	}

	public synchronized String getValue(String name) {
		if (this.map == null) {
			return null;
		} else {
			return this.map.get(name);
		}
	}

	public synchronized void setValue(String name, String value) {
		if (this.map == null) {
			this.map = new HashMap<String, String>();
		}
		this.map.put(name, value);

	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<query xmlns=\"xls:muc-memberquery\">");

		// Only GET requests carry the room name and extensions; any other type sends an empty
		// query.
		if (getType() == IQ.Type.GET) {
			buf.append("<roomname>").append(roomname).append("</roomname>");
			buf.append(getExtensionsXML());
		}

		buf.append("</query>");
		return buf.toString();
	}

}
