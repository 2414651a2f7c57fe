package com.ixrilor.smack;

import android.content.Context;

import com.ixrilor.util.PreferenceUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 唯一的XMPP连接: the server host and port are the preferences xmpp_host / xmpp_port, the service
 * name is "ixrilor"; PLAIN login without TLS.
 */
public class XmppConnection {

	public static final String SERVICE_NAME = "ixrilor";
	private static XMPPConnection connection;
	private static Context mContext;

	/** XXService gives its context so that the host settings can be read. */
	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Host, port and reconnect are read only when a connection is made; a change takes effect
	 * after closeConnection(). Without init() the defaults are used. A non-numeric xmpp_port makes
	 * parseInt throw.
	 */
	public static synchronized XMPPConnection getConnection() {
		if (connection == null) {
			String host = "203.0.113.10";
			int port = 5222;
			boolean reconnect = true;
			if (mContext != null) {
				host = PreferenceUtils.getPrefString(mContext, "xmpp_host", host);
				port = Integer.parseInt(PreferenceUtils.getPrefString(mContext, "xmpp_port", "" + port));
				reconnect = PreferenceUtils.getPrefBoolean(mContext, "reconnect", true);
			}
			// Priority 0, so PLAIN is tried before the other mechanisms.
			SASLAuthentication.supportSASLMechanism("PLAIN", 0);
			// Smack gives up on a silent server after 3 replies' time: longer than the login
			// screen's 20 s time-out, which shows first
			SmackConfiguration.setPacketReplyTimeout(10000);
			ConnectionConfiguration config = new ConnectionConfiguration(host, port, SERVICE_NAME);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setSASLAuthenticationEnabled(true);
			config.setReconnectionAllowed(reconnect);
			// the presence (status_mode) is sent by SmackImpl once logged in
			config.setSendPresence(false);
			connection = new XMPPConnection(config);
		}
		return connection;
	}

	/** Disconnects; the next getConnection() makes a new connection. */
	public static synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
