// Stand-in for the dispatch centre's XMPP side: creates passengers' accounts on the openfire server (in-band
// registration) and sends the order pushes ServiceIm reads (Jive properties: the event key and msg_id).
package dispatch;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class XmppPusher {

	// ServiceIm takes a sender's local part of 12 characters as phone (11) + user type (1)
	static final String USER = "dispatchdesk";
	static final String PASSWORD = System.getProperty("dispatch.xmpp.password", "dispatch1");

	private final ConnectionConfiguration config;
	private final String domain;
	private XMPPConnection conn;

	public XmppPusher(String host, int port, String domain) {
		this.domain = domain;
		config = new ConnectionConfiguration(host, port, domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setReconnectionAllowed(false);
	}

	public void register(String user, String password) {
		XMPPConnection c = new XMPPTCPConnection(config);
		try {
			c.connect();
			AccountManager.getInstance(c).createAccount(user, password);
		} catch (Exception e) {
			System.err.println("XmppPusher: register " + user + ": " + e);
		} finally {
			close(c);
		}
	}

	public synchronized void push(String user, String key, String json) {
		try {
			if (conn == null || !conn.isAuthenticated()) {
				close(conn);
				conn = new XMPPTCPConnection(config);
				conn.connect();
				conn.login(USER, PASSWORD, "dispatch");
			}
			Message m = new Message(user + "@" + domain, Message.Type.chat);
			m.setBody(key);
			JivePropertiesManager.addProperty(m, key, json);
			JivePropertiesManager.addProperty(m, "msg_id", m.getPacketID());
			conn.sendPacket(m);
		} catch (Exception e) {
			System.err.println("XmppPusher: push " + key + " to " + user + ": " + e);
			close(conn);
			conn = null;
		}
	}

	private static void close(XMPPConnection c) {
		try {
			if (c != null && c.isConnected()) c.disconnect();
		} catch (Exception e) {
			// already gone
		}
	}
}
