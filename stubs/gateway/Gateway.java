/*
 * Stand-in for a legacy-network (IRC) gateway, a host that no registry serves: an XEP-0114
 * component on the XMPP server's component port. It keeps in-band registrations (XEP-0077),
 * answers the presence of registered users, and checks NickServ IDENTIFY against the
 * registered password. Start: java -cp target/classes:<kxml2 jar> gateway.Gateway
 * [host port domain secret], after the server.
 */
package gateway;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class Gateway {
    private final Hashtable passwords = new Hashtable();
    private final KXmlParser in = new KXmlParser();
    private OutputStream out;

    public static void main(String[] args) throws Exception {
        String[] a = (4 == args.length) ? args : new String[] {"127.0.0.1", "5347", "gw.localhost", "secret"};
        new Gateway().run(new Socket(a[0], Integer.parseInt(a[1])), a[2], a[3]);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }

    private void say(String stanza) throws Exception {
        out.write(stanza.getBytes("UTF-8"));
        out.flush();
    }

    private void reply(String kind, String to, String from, String type, String body) throws Exception {
        say("<" + kind + " to='" + escape(to) + "' from='" + escape(from) + "'" + ((null == type) ? "" : " type='" + type + "'")
                + ("iq".equals(kind) ? " id='" + escape(id) + "'" : "") + ">" + body + "</" + kind + ">");
    }

    private String id;

    void run(Socket socket, String domain, String secret) throws Exception {
        out = socket.getOutputStream();
        in.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        say("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='" + domain + "'>");
        in.nextTag();
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest((in.getAttributeValue(null, "id") + secret).getBytes("UTF-8"))) {
            hash.append(String.format("%02x", b));
        }
        say("<handshake>" + hash + "</handshake>");
        while (XmlPullParser.END_DOCUMENT != in.next()) {
            if (XmlPullParser.START_TAG == in.getEventType() && 2 == in.getDepth()) {
                stanza(in.getName(), in.getAttributeValue(null, "from"), in.getAttributeValue(null, "to"), in.getAttributeValue(null, "type"));
            }
        }
    }

    // reads the stanza's children as name -> text, then answers it
    private void stanza(String kind, String from, String to, String type) throws Exception {
        id = in.getAttributeValue(null, "id");
        Hashtable fields = new Hashtable();
        for (String last = ""; XmlPullParser.END_TAG != in.next() || 2 != in.getDepth();) {
            if (XmlPullParser.START_TAG == in.getEventType()) {
                fields.put(last = in.getName(), "");
            } else if (XmlPullParser.TEXT == in.getEventType()) {
                fields.put(last, in.getText());
            } else {
                last = "";
            }
        }
        if (null == from) {
            return;
        }
        String user = from.split("/")[0];
        String password = (String) passwords.get(user);
        if ("iq".equals(kind) && fields.containsKey("query") && "get".equals(type)) {
            reply("iq", from, to, "result", "<query xmlns='jabber:iq:register'><username/><password/>"
                    + ((null == password) ? "" : "<registered/>") + "</query>");
        } else if ("iq".equals(kind) && fields.containsKey("remove")) {
            passwords.remove(user);
            reply("iq", from, to, "result", "");
        } else if ("iq".equals(kind) && fields.containsKey("password")) {
            passwords.put(user, fields.get("password"));
            reply("iq", from, to, "result", "");
        } else if ("presence".equals(kind) && null != password) {
            String x = (-1 == to.indexOf('/')) ? "" : "<x xmlns='http://jabber.org/protocol/muc#user'><item role='participant'/><status code='110'/></x>";
            reply("presence", from, to, type, x);
        } else if ("message".equals(kind) && to.endsWith("/NickServ")) {
            String body = String.valueOf(fields.get("body")).replace("/quote NickServ ", "");
            boolean ok = null != password && body.equals("IDENTIFY " + password);
            reply("message", from, to, "chat", "<body>" + (ok ? "You are now identified." : "Password incorrect.") + "</body>");
        }
    }
}
