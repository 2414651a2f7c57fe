/*
 * Builds an IQ whose gruops element, in the com:im:group namespace, names a room when the IQ type
 * is GET. Name/value pairs are kept in a synchronized map that is created on the first setValue
 * call. Unlike MUCfireExtension, this class inherits toXML unchanged, so the packet is IQ.toXML
 * wrapped around getChildElementXML.
 */
package com.ixrilor.group;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

/**
 * <strong>获取所有群名称</strong>RedfireExtension<br>
 */
public class RedfireExtension extends IQ {

	public static final String elementName = "gruops";
	public static final String namespace = "com:im:group";
	private String roomname;
	private Map<String, String> map;

	public RedfireExtension(String _roomname) {
		this.roomname = _roomname;
	}

	public String getElementName() {
		return elementName;
	}

	public String getNamespace() {
		return namespace;
	}

	public synchronized Iterator<String> getNames() {
		if (this.map == null) {
			return Collections.<String>emptyList().iterator();
		} else {
			// Returns keys from a copy, so setValue can run during iteration without raising
			// ConcurrentModificationException.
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
		// Until the first write, getNames is empty and getValue returns null.
		if (this.map == null) {
			this.map = new HashMap<String, String>();
		}
		this.map.put(name, value);

	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<gruops xmlns=\"com:im:group\">");

		// For any type other than GET, the element is written empty.
		if (getType() == IQ.Type.GET) {
			buf.append("<roomname>").append(roomname).append("</roomname>");
			buf.append(getExtensionsXML());
		}

		buf.append("</gruops>");
		return buf.toString();
	}

}
