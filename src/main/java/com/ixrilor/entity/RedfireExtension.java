package com.ixrilor.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * This class represents provider extension which allows you to query the
 * provider. The information is packaged as properties, with names and values.
 * The entity making up the extension is the identifiable name of the extension.
 */
public class RedfireExtension extends IQ {

	private Map<String, String> map;

	private String roomname;

	public static final String namespace = "xls:muc-memberquery";

	public static final String elementName = "query";

	public RedfireExtension(String _roomname) {
		super();
		roomname = _roomname;
	}

	public String getElementName() {
		return elementName;
	}

	public String getNamespace() {
		return namespace;
	}

	/**
	 * An unmodifiable Iterator of the names (Strings) of all containing fields.
	 * 
	 * @return An unmodifiable Iterator of the names (Strings) of all containing
	 *         fields
	 */
	public synchronized Iterator getNames() {
		if (map == null) {
			return Collections.EMPTY_LIST.iterator();
		} else {
			// Iterates over a copy, so later setValue calls cannot disturb a caller's iteration.
			Map<String, String> properties = Collections
					.unmodifiableMap(new HashMap<String, String>(map));
			return properties.keySet().iterator();
		}
	}

	/**
	 * The value of a field. Null is returned if the field does not exist.
	 * 
	 * @param name
	 *            The name of the field
	 * @return The value of a field
	 */
	public synchronized String getValue(String name) {
		if (map == null) {
			return null;
		} else {
			return map.get(name);
		}
	}

	/**
	 * Sets the value of a field.
	 * 
	 * @param name
	 *            The name of the field
	 * @param value
	 *            The value of the fields
	 */
	public synchronized void setValue(String name, String value) {
		// The map is created lazily on the first set; until then getNames is empty and getValue
		// returns null.
		if (map == null) {
			map = new HashMap<String, String>();
		}
		map.put(name, value);
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		// The child element is always a query in this namespace; only a GET carries the room name
		// and any added extensions, any other type sends an empty query.
		buf.append("<query xmlns=\"").append(namespace).append("\">");

		if (getType() == Type.GET) {
			// The room name is escaped so characters like < or & cannot break the XML; the
			// roomname child is built from the constructor argument alone.
			buf.append("<roomname>").append(StringUtils.escapeForXML(roomname)).append("</roomname>");
			buf.append(getExtensionsXML());
		}
		buf.append("</query>");
		return buf.toString();
	}
}
