/*
 * Runs one XMPP client connection on the ConnectionWorker hooks. onStart opens the socket and
 * negotiates the stream, and onData reads one stanza per call and routes it to presence, message
 * or iq by element name. onMessage, onTick and onClose write queued stanzas, keep-alives and the
 * closing tag. Every outgoing string passes through write, which compresses once deflater is set.
 * parser is recreated at each stream restart, and form, formPath and formFields link a
 * registration reply to its later submit in commandAction.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Deflater;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;

/**
 * The account's XMPP session: stream, zlib compression (XEP-0138) when offered, SASL PLAIN,
 * bind, roster and presence, then stanzas both ways. Each stanza that arrives goes to the node
 * it is for.
 */
final class Session extends ConnectionWorker implements Socket, CommandListener {
    /**
     * Indexed by mode % 5 in sendPresence(int); mode 0 never reaches it, but mode 5 picks index 0.
     */
    static final String[] SHOW = {"online", "chat", "away", "xa", "dnd"};
    private static final String B64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final String IBB = "http://jabber.org/protocol/ibb";
    private final Connection conn;
    /**
     * Unavailable presences collected by close(path) and sent together by send().
     */
    private final StringBuffer pending = new StringBuffer();
    // last full JID that sent presence, by bare JID; open incoming files, by stream id
    private final Hashtable resources = new Hashtable();
    private final Hashtable files = new Hashtable();
    /**
     * Replaced at every restart, since each restarted stream begins a new XML document.
     */
    private KXmlParser parser;
    /**
     * null until the server answers compressed; from then on every write is compressed, the
     * closing tag included.
     */
    private Deflater deflater;
    private ItemForm form;
    private String formPath;
    /**
     * Field element names in form order; position i is also the ItemForm id of that field.
     */
    private final Vector formFields = new Vector();
    private int ids;

    Session(Connection conn) {
        super(conn);
        this.conn = conn;
    }

    /**
     * Replaces the five XML special characters with entities, so the text stays well-formed inside
     * elements and in attributes quoted either way; 'a<b' becomes 'a&lt;b'.
     */
    static String escape(String text) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int k = "<>&'\"".indexOf(c);
            b.append((-1 == k) ? String.valueOf(c) : new String[] {"&lt;", "&gt;", "&amp;", "&apos;", "&quot;"}[k]);
        }
        return b.toString();
    }

    /**
     * Encodes 3 bytes per step into 4 characters; one byte 77 gives n = 77 << 16, whose top 6-bit
     * groups 19 and 16 are 'T' and 'Q', so the result is 'TQ=='.
     */
    static String base64(byte[] data, int offset, int length) {
        StringBuffer b = new StringBuffer();
        int end = offset + length;
        for (int i = offset; i < end; i += 3) {
            int n = (data[i] & 255) << 16 | ((i + 1 < end) ? (data[i + 1] & 255) << 8 : 0) | ((i + 2 < end) ? data[i + 2] & 255 : 0);
            for (int j = 0; j < 4; j++) {
                // Character j exists only if byte i + j - 1 does, so 1 byte makes 2 characters
                // plus '==', and 2 bytes make 3 plus '='.
                b.append((i + j - 1 < end) ? B64.charAt(n >> (18 - 6 * j) & 63) : '=');
            }
        }
        return b.toString();
    }

    /**
     * Skips characters outside the alphabet, '=' and whitespace included, and emits a byte for
     * each 8 bits collected: 'TQ==' gives 19 << 6 | 16 = 1232 with 12 bits, so the byte is 1232 >>
     * 4 = 77.
     */
    static byte[] unbase64(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0, n = 0, bits = 0; i < text.length(); i++) {
            int v = B64.indexOf(text.charAt(i));
            if (0 <= v) {
                n = n << 6 | v;
                bits += 6;
                if (8 <= bits) {
                    bits -= 8;
                    out.write(n >> bits & 255);
                }
            }
        }
        return out.toByteArray();
    }

    private static String attr(Element e, String name) {
        return (null == e) ? null : e.getAttributeValue(null, name);
    }

    private static Element child(Element e, String name) {
        int i = (null == e) ? -1 : e.indexOf(null, name, 0);
        return (-1 == i) ? null : e.getElement(i);
    }

    private static String text(Element e, String name) {
        Element c = child(e, name);
        // null when the child is missing, empty when it has no leading text, else its first text
        // node.
        return (null == c) ? null : (0 < c.getChildCount() && c.isText(0)) ? c.getText(0) : "";
    }

    private void write(String text) throws NetworkException {
        try {
            // UTF-8 bytes are deflated with SYNC_FLUSH so the server can inflate everything
            // written so far.
            byte[] data = text.getBytes("UTF-8");
            if (null != deflater) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] block = new byte[1024];
                deflater.setInput(data);
                // Looping until deflate returns 0 drains output that is larger than one 1024-byte
                // block.
                for (int n; 0 < (n = deflater.deflate(block, 0, block.length, Deflater.SYNC_FLUSH));) {
                    out.write(block, 0, n);
                }
                data = out.toByteArray();
            }
            send(data);
        } catch (NetworkException e) {
            throw e;
        } catch (Exception e) {
            throw new NetworkException(120, 1, (byte) 0);
        }
    }

    // the next stanza, built without reading past its end
    private Element read() throws Exception {
        // Skips text and the depth-1 stream root, stopping at the first start tag inside it; an
        // end tag or end of document here is reported as 120.3.
        for (int t; XmlPullParser.START_TAG != (t = parser.next()) || 1 == parser.getDepth();) {
            if (XmlPullParser.END_TAG == t || XmlPullParser.END_DOCUMENT == t) {
                throw new NetworkException(120, 3, (byte) 0);
            }
        }
        return element();
    }

    /**
     * Copies the start tag's name and attributes, xmlns among them as a plain attribute, then adds
     * children until its own end tag; nested calls consume their own end tags.
     */
    private Element element() throws Exception {
        Element e = new Element();
        e.setName(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            e.setAttribute(null, parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        while (XmlPullParser.END_TAG != parser.next()) {
            if (XmlPullParser.START_TAG == parser.getEventType()) {
                e.addChild(Node.ELEMENT, element());
            } else {
                e.addChild(Node.TEXT, parser.getText());
            }
        }
        return e;
    }

    private Element restart() throws Exception {
        // Sends a new stream header to the JID's domain and returns the first child of the reply,
        // the stream features.
        write("<stream:stream to='" + NameUtil.getHost(conn.getName())
                + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        parser = new KXmlParser();
        parser.setInput(connection);
        return read();
    }

    protected void onStart() throws NetworkException {
        String jid = conn.getName();
        // conn.host, when set, replaces the JID's domain as the socket host; port 0 means 5222.
        String host = TextCodec.isEmpty(conn.host) ? NameUtil.getHost(jid) : conn.host;
        open("socket://" + host + ":" + ((0 == conn.port) ? 5222 : conn.port));
        try {
            Element features = restart();
            Element methods = child(features, "compression");
            // Compression is requested only when the first offered method is zlib.
            if (null != methods && "zlib".equals(text(methods, "method"))) {
                write("<compress xmlns='http://jabber.org/protocol/compress'><method>zlib</method></compress>");
                // Any answer other than compressed leaves the stream uncompressed, and setup goes
                // on.
                if ("compressed".equals(read().getName())) {
                    connection.compress();
                    // deflater is set before restart, so the new stream header is the first
                    // compressed write.
                    deflater = new Deflater();
                    restart();
                }
            }
            // SASL PLAIN message: empty authorization id, NUL, the JID's local part, NUL,
            // password; a name without '@' makes substring throw, reported as 120.4.
            byte[] auth = ("\0" + jid.substring(0, jid.indexOf('@')) + "\0" + conn.password).getBytes("UTF-8");
            write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + base64(auth, 0, auth.length) + "</auth>");
            // Any reply but success ends setup as 121.4.
            if (!"success".equals(read().getName())) {
                throw new NetworkException(121, 4, (byte) 0);
            }
            // The stream restarts after authentication, then binds without naming a resource; the
            // bind reply is read and discarded.
            restart();
            write("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></iq>");
            read();
        } catch (NetworkException e) {
            throw e;
        } catch (Exception e) {
            throw new NetworkException(120, 4, (byte) 0);
        }
        conn.connected = true;
        // The roster request and the initial presence go out together as one queued string.
        enqueue("<iq type='get' id='roster'><query xmlns='jabber:iq:roster'/></iq><presence/>");
        Ui.refresh();
    }

    protected void onData() throws NetworkException {
        try {
            Element e = read();
            String name = e.getName();
            // A missing from becomes the text 'null', so later path splits never see null.
            String from = String.valueOf(attr(e, "from"));
            // Top-level elements other than presence, message and iq are read and dropped.
            if ("presence".equals(name)) {
                presence(e, from, attr(e, "type"));
            } else if ("message".equals(name)) {
                message(e, from);
            } else if ("iq".equals(name)) {
                iq(e, from, attr(e, "type"));
            }
        } catch (NetworkException e) {
            throw e;
        } catch (Exception e) {
            throw new NetworkException(120, 3, (byte) 0);
        }
    }

    private ChatNode conference(String bare) {
        Group node = conn.getNode(bare);
        return (node instanceof ChatNode && ((ChatNode) node).isConference()) ? (ChatNode) node : null;
    }

    private void presence(Element e, String from, String type) {
        String bare = NameUtil.getParentPath(from);
        boolean gone = "unavailable".equals(type);
        String status = (null == text(e, "status")) ? "" : text(e, "status");
        ChatNode room = conference(bare);
        if (null != room) {
            String nick = NameUtil.getParent(from, "");
            Element x = child(e, "x");
            Element item = child(x, "item");
            String codes = "";
            // Gathers each x child's code attribute as ' code', with children lacking one adding '
            // null'; a nick change gives ' null 303', which the substring tests below search.
            for (int i = 0; null != x && i < x.getChildCount(); i++) {
                codes += " " + attr(x.getElement(i), "code");
            }
            if (gone) {
                // 303 passes on the new nick from item; otherwise 301 wins over 307 when both
                // appear.
                if (-1 != codes.indexOf("303")) {
                    room.onNickChange(nick, attr(item, "nick"));
                } else if (-1 != codes.indexOf("301") || -1 != codes.indexOf("307")) {
                    room.onBanOrKick(nick, (-1 != codes.indexOf("301")) ? 301 : 307, text(item, "reason"));
                }
                // Every unavailable presence removes the member after the notices above.
                room.setSyncState(nick, -1, null, null);
            } else if (!"error".equals(type)) {
                // Role moderator maps to 1 and any other role to 0; item's jid attribute is passed
                // along, null when absent.
                room.setSyncState(nick, "moderator".equals(attr(item, "role")) ? 1 : 0, status, attr(item, "jid"));
                room.onPresence(nick);
            }
            // Code 110 marks the room's own presence, so online follows it.
            if (-1 != codes.indexOf("110")) {
                room.online = !gone;
            }
        } else if (NameUtil.isTransport(bare) && null != conn.getNode(bare)) {
            // A known node whose JID has no '@' only takes the online flag.
            conn.getNode(bare).online = !gone;
        } else if (null != conn.getContact(bare)) {
            TruncatedLabel label = new TruncatedLabel();
            label.text = status;
            // Keeps the latest full JID per contact for sendFile; it is not cleared on
            // unavailable.
            resources.put(bare, from);
            conn.getContact(bare).status = gone ? null : label;
        }
        Ui.refresh();
    }

    private void message(Element e, String from) {
        String body = text(e, "body");
        String bare = NameUtil.getParentPath(from);
        ChatNode room = conference(bare);
        Group node;
        // Groupchat messages belong to the room and may change its subject.
        if (null != room && "groupchat".equals(attr(e, "type"))) {
            if (null != text(e, "subject")) {
                room.setSubject(text(e, "subject"));
            }
            node = room;
        } else if (null != room) {
            // Any other message from a room is private: the member's channel is created, then
            // looked up by the full JID with a trailing '/' stripped.
            room.addChild(NameUtil.getParent(from, ""));
            node = conn.getNode(NameUtil.childPath(from));
        } else {
            node = conn.getChat(bare);
        }
        // Messages without a body add no line; room lines carry the sender's nick, other chats the
        // node's display name.
        if (null != body) {
            ((ChatView) node.getScreen()).add((room == node) ? NameUtil.getParent(from, "") : node.getDisplayName(), body);
        }
    }

    private void iq(Element e, String from, String type) throws Exception {
        // The first child, when it is an element, is taken as the query; otherwise query stays
        // null and ns becomes 'null'.
        Element query = (0 < e.getChildCount() && null != e.getElement(0)) ? e.getElement(0) : null;
        String ns = String.valueOf(attr(query, "xmlns"));
        if ("jabber:iq:roster".equals(ns)) {
            for (int i = 0; i < query.getChildCount(); i++) {
                if (null != query.getElement(i)) {
                    roster(query.getElement(i));
                }
            }
        } else if (ns.endsWith("disco#info") && "result".equals(type)) {
            ChatNode.notifyForm(attr(child(query, "identity"), "name"));
        } else if ("jabber:iq:register".equals(ns) && "result".equals(type)) {
            // Each registration reply replaces the previous form and its fields.
            form = new ItemForm("register", from, null, this);
            formPath = from;
            formFields.removeAllElements();
            for (int i = 0; i < query.getChildCount(); i++) {
                Element field = query.getElement(i);
                if (null != field && !"instructions".equals(field.getName())) {
                    // The id is the field's index in formFields; the field shows the current
                    // value, holds at most 64 characters and uses constraint 0, TextField.ANY.
                    form.addItem(formFields.size(), field.getName(), text(query, field.getName()), 64, 0);
                    formFields.addElement(field.getName());
                }
            }
            form.show();
        } else if (IBB.equals(ns)) {
            String sid = attr(query, "sid");
            // open, data and any other name, taken as close, are told apart by the element's name;
            // data decodes its base64 and appends it.
            if ("open".equals(query.getName())) {
                // The file is named by the stream id inside the folder from Features entry 5 and
                // is created if absent.
                FileConnection file = (FileConnection) Connector.open("file://" + Features.getString(5) + sid);
                if (!file.exists()) {
                    file.create();
                }
                files.put(sid, file.openOutputStream());
            } else if ("data".equals(query.getName())) {
                ((OutputStream) files.get(sid)).write(unbase64(text(e, "data")));
            } else {
                ((OutputStream) files.remove(sid)).close();
            }
            // Every IBB iq, whatever its kind, is answered with a result that carries its id.
            enqueue("<iq type='result' to='" + escape(from) + "' id='" + escape(attr(e, "id")) + "'/>");
        }
    }

    private void roster(Element item) {
        String jid = attr(item, "jid");
        String into = text(item, "group");
        into = (null == into) ? TextUtil.get("general") : into;
        Contact contact = conn.getContact(jid);
        Group node = conn.getNode(jid);
        if (null != contact) {
            // The contact first leaves its old group, so a changed group moves it and a removal
            // drops it.
            contact.getGroup().contacts.removeElement(contact);
        }
        if ("remove".equals(attr(item, "subscription"))) {
            if (null != node) {
                conn.dropNode(node);
            }
            Ui.refresh();
            return;
        }
        Group group = conn.getGroupByName(into);
        // Items in the localized conferences or transports groups become nodes, not contacts.
        boolean nodes = into.equals(TextUtil.get("conferences")) || into.equals(TextUtil.get("transports"));
        if (null == group) {
            group = conn.createGroup(into);
            group.flags = (byte) (nodes ? 0 : 7);
            conn.groups.addElement(group);
        }
        // Transport JIDs become nodes in any group; onStart runs for new and known nodes on every
        // roster update.
        if (nodes || NameUtil.isTransport(jid)) {
            if (null == node) {
                node = conn.createNode(jid);
                conn.addNode(node);
            }
            node.onStart();
        } else {
            contact = (null == contact) ? new Contact(conn, jid) : contact;
            contact.set((null == attr(item, "name")) ? jid : attr(item, "name"), group);
        }
        Ui.refresh();
    }

    public void commandAction(Command c, Displayable d) {
        // Only OK submits; the ItemForm has already returned to the main view for either command.
        if (form.okCommand == c) {
            StringBuffer b = new StringBuffer("<query xmlns='jabber:iq:register'>");
            for (int i = 0; i < formFields.size(); i++) {
                String name = (String) formFields.elementAt(i);
                // Each field goes out as an element named after it, holding the escaped text of
                // the field with the same index.
                b.append('<').append(name).append('>').append(escape(form.getValue(i))).append("</").append(name).append('>');
            }
            sendTo("iq", formPath, "set", b.append("</query>").toString());
        }
    }

    protected void onMessage(Object message) throws NetworkException {
        // A null message ends the session through shutdown; any other message is a string to
        // write.
        if (null == message) {
            shutdown();
        } else {
            write((String) message);
        }
    }

    protected void onTick() throws NetworkException {
        // A single space, which is allowed between stanzas, keeps the connection active.
        write(" ");
    }

    protected void onClose() {
        try {
            write("</stream:stream>");
        } catch (Exception e) {
        }
    }

    public void close(String path) {
        pending.append("<presence type='unavailable' to='").append(escape(path)).append("'/>");
    }

    public void send() {
        // Sends all buffered presences as one queued string and empties the buffer; an empty
        // buffer sends nothing.
        if (0 < pending.length()) {
            enqueue(pending.toString());
            pending.setLength(0);
        }
    }

    private void sendTo(String stanza, String to, String type, String body) {
        String address = (null == to) ? "" : " to='" + escape(to) + "'";
        // Each call gets a fresh id, 's1', 's2' and so on; with a null to, the stanza carries no
        // to attribute.
        enqueue("<" + stanza + address + " type='" + type + "' id='s" + (++ids) + "'>" + body + "</" + stanza + ">");
    }

    void sendMessage(String path, String text, String action) {
        sendTo("message", path, action, "<body>" + escape(text) + "</body>");
    }

    void sendNotice(String path, String to, String notice) {
        // The path travels as the subject and the notice as the body, in a normal message
        // addressed to to.
        sendTo("message", to, "normal", "<subject>" + escape(path) + "</subject><body>" + escape(notice) + "</body>");
    }

    void sendNickServ(String path, String text) {
        sendMessage(path, text, "chat");
    }

    // a join or log-in when history is the count of past messages, a leave or log-out when it is -1
    void sendPresence(Group node, String path, int history, String password) {
        if (0 > history) {
            enqueue("<presence type='unavailable' to='" + escape(path) + "'/>");
            return;
        }
        StringBuffer b = new StringBuffer("<presence to='").append(escape(path)).append("'>");
        // Only a path with '/', a room plus nick, gets the MUC element; history 20 and no password
        // give <x ...><history maxstanzas='20'/></x>.
        if (-1 != path.indexOf('/')) {
            b.append("<x xmlns='http://jabber.org/protocol/muc'><history maxstanzas='").append(history).append("'/>");
            if (!TextCodec.isEmpty(password)) {
                b.append("<password>").append(escape(password)).append("</password>");
            }
            b.append("</x>");
        }
        enqueue(b.append("</presence>").toString());
    }

    void sendPresence(int mode) {
        // Mode 0 sends plain presence; mode 3 sends <show>xa</show>.
        enqueue((0 == mode) ? "<presence/>" : "<presence><show>" + SHOW[mode % SHOW.length] + "</show></presence>");
    }

    void register(String path) {
        sendTo("iq", path, "get", "<query xmlns='jabber:iq:register'/>");
    }

    void unregister(String path) {
        sendTo("iq", path, "set", "<query xmlns='jabber:iq:register'><remove/></query>");
    }

    void remove(String path) {
        // The roster set has no to, so it goes to the account's server; the roster push that
        // follows reaches roster().
        sendTo("iq", null, "set", "<query xmlns='jabber:iq:roster'><item jid='" + escape(path) + "' subscription='remove'/></query>");
    }

    void setRoster(String jid, String name, String group) {
        sendTo("iq", null, "set", "<query xmlns='jabber:iq:roster'><item jid='" + escape(jid) + "' name='" + escape(name)
                + "'><group>" + escape(group) + "</group></item></query>");
    }

    void requestInfo(String path) {
        sendTo("iq", path, "get", "<query xmlns='http://jabber.org/protocol/disco#info'/>");
    }

    void reconnect() {
        conn.connect();
    }

    // XEP-0047, to the last full JID that sent presence; the stream id is the file's name
    void sendFile(String path, String name, byte[] data) {
        // Addressed to the last full JID that sent presence for path, else to path itself; replies
        // to these iqs have no child, so iq() ignores them.
        String to = (null == resources.get(path)) ? path : (String) resources.get(path);
        String open = "<open xmlns='" + IBB + "' sid='" + escape(name) + "' block-size='3072' stanza='iq'/>";
        sendTo("iq", to, "set", open);
        // All stanzas are queued at once without waiting for replies; 7000 bytes go as blocks of
        // 3072, 3072 and 856 with seq 0, 1 and 2.
        for (int offset = 0, seq = 0; offset < data.length; offset += 3072, seq++) {
            sendTo("iq", to, "set", "<data xmlns='" + IBB + "' sid='" + escape(name) + "' seq='" + seq + "'>"
                    + base64(data, offset, Math.min(3072, data.length - offset)) + "</data>");
        }
        sendTo("iq", to, "set", "<close xmlns='" + IBB + "' sid='" + escape(name) + "'/>");
    }
}
