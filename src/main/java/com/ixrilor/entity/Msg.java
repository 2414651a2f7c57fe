package com.ixrilor.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A typed chat message (voice, picture, file, location) as it travels in a message body: a JSON
 * object with the keys userid, msg, time, from, type, pathName, id, filePath, date. A body that is
 * not such an object is a plain text message. The recent-chats list recognises the kinds in the
 * raw body by the type value together with the keys "time", "filePath" and "userid".
 */
public class Msg {
	/** Message kinds: voice, text, picture, file, location. */
	public static final String[] TYPE = { "record", "text", "picture", "normalfile", "location" };

	/** File transfer state the chat rows show: status "transfer" while running, then "done". */
	public static volatile String RECIEVE_FILE_NAME = "";
	/**
	 * These are volatile so a value one thread writes is seen by threads that read it without a
	 * lock.
	 */
	public static volatile String RECIEVE_FILE_STATUS = "";
	public static volatile int RECIEVE_PROGRESS = 0;
	public static volatile String TRANSFER_FILE_NAME = "";
	public static volatile String TRANSFER_STATUS = "";
	public static volatile int TRANSFER_PROGRESS = 0;

	/** 1 once the user's profile (the shared users map) has been requested for this login. */
	public static int basic = 0;
	/** Reset with basic when another account logs in. */
	public static int serch = 0;
	/** Page count the chat screen uses to keep its list position when older messages load. */
	public static int msgcount = 0;

	private String userid; // the other party's user name
	private String msg; // text: the words; voice: its length; location: the address
	private String time; // time shown
	private String from; // sender's account
	private String type; // one of TYPE
	private String pathName; // file name; location: latitude
	private String id; // send time in ms; voice: its length
	private String filePath; // sender's path of the file; location: longitude
	private String date; // TimeUtil.getTime1 of the send time

	public Msg(String userid, String msg, String time, String from, String type,
			String pathName, String id, String filePath, String date) {
		this.userid = userid;
		this.msg = msg;
		this.time = time;
		this.from = from;
		this.type = type;
		this.pathName = pathName;
		this.id = id;
		this.filePath = filePath;
		this.date = date;
	}

	/**
	 * Writes all nine fields, so analyseMsgBody reads the same message back. A null field leaves
	 * its key out of the object and reads back as null.
	 */
	public static String toJson(Msg m) {
		try {
			return new JSONObject().put("userid", m.userid).put("msg", m.msg).put("time", m.time)
					.put("from", m.from).put("type", m.type).put("pathName", m.pathName)
					.put("id", m.id).put("filePath", m.filePath).put("date", m.date).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The message a body holds; a body that is not a typed JSON message is a text message. */
	public static Msg analyseMsgBody(String body) {
		try {
			JSONObject o = new JSONObject(body);
			// An object without "type" drops through to the text case, as does a body that does
			// not parse. Missing keys give null, not "".
			if (o.has("type"))
				return new Msg(o.optString("userid", null), o.optString("msg", null),
						o.optString("time", null), o.optString("from", null), o.getString("type"),
						o.optString("pathName", null), o.optString("id", null),
						o.optString("filePath", null), o.optString("date", null));
		} catch (JSONException e) {
		}
		// The whole raw body becomes the text, including a JSON body that has no "type".
		return new Msg(null, body, null, null, TYPE[1], null, null, null, null);
	}

	public String getMsg() {
		return msg;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getpathName() {
		return pathName;
	}

	public String getFilePath() {
		return filePath;
	}
}
