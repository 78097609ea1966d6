/*
 * Tests logging in, losing the server, failing to connect, and running a whole session over a zlib
 * compressed stream. The first two use the shared harness and server; the last starts its own
 * scripted server on a socket, which answers each client step once it has read up to a known end
 * marker. Errors reach the user as alerts whose text the tests compare.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class ConnectionTest {
    @Test
    public void aLoginShowsTheRosterAndALostServerTheError() throws Exception {
        Harness.prosody("alice", "bob");
        // bob is put on alice's server roster under Friends before the program starts, so the
        // roster fetched at login holds him.
        Harness.roster("alice", "bob", "Bob", "Friends");
        Harness.start();
        Harness.login("alice");
        Harness.waitFor(() -> null != Harness.account().getContact("bob@localhost"));
        Contact bob = Harness.account().getContact("bob@localhost");
        assertEquals("Friends", bob.getGroup().name);
        assertTrue(ViewManager.getMainView().rows.contains(bob));

        // Stopping the server mid-session has to end in an alert and a disconnected account.
        Harness.stopProsody();
        Harness.waitFor(() -> Harness.current() instanceof Alert);
        assertEquals("#120.3", ((Alert) Harness.current()).getString());
        assertTrue(!Harness.account().isConnected());
    }

    @Test
    public void aClosedPortReachesOnError() throws Exception {
        Harness.start();
        Connection account = Harness.account();
        account.name = "alice@localhost";
        // Port 1 on localhost, where the test expects nothing to listen, so connect fails and the
        // error path shows an alert.
        account.port = 1;
        account.connect();
        Harness.waitFor(() -> Harness.current() instanceof Alert);
        assertEquals("#120.2", ((Alert) Harness.current()).getString());
    }

    /**
     * Opens a stream and its features element; each reply appends its own features and the closing
     * tag.
     */
    static final String HEADER = "<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
            + "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'><stream:features>";

    /**
     * Blocks reading one byte at a time, taken as a char, until the text seen ends with the
     * marker.
     */
    static void until(InputStream in, String end) throws Exception {
        StringBuilder seen = new StringBuilder();
        while (!seen.toString().endsWith(end)) {
            seen.append((char) in.read());
        }
    }

    static void say(OutputStream out, String text) throws Exception {
        out.write(text.getBytes());
        out.flush();
    }

    // a server that offers only zlib, then speaks compressed both ways
    static void serve(java.net.Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        until(in, ">");
        say(out, HEADER + "<compression xmlns='http://jabber.org/features/compress'><method>zlib</method></compression></stream:features>");
        // The client asks for compression and is told it is on; from here both sides switch
        // streams.
        until(in, "</compress>");
        say(out, "<compressed xmlns='http://jabber.org/protocol/compress'/>");
        in = new InflaterInputStream(in);
        // Sync flush is on, so each flush writes a complete block the client can inflate at once
        // instead of leaving it in the deflater.
        out = new DeflaterOutputStream(out, true);
        // A new stream header, now compressed, then SASL with only PLAIN offered.
        until(in, ">");
        say(out, HEADER + "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms></stream:features>");
        until(in, "</auth>");
        say(out, "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
        // After the stream restart comes the bind feature; the bind and roster replies carry the
        // fixed ids bind and roster.
        until(in, ">");
        say(out, HEADER + "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></stream:features>");
        until(in, "</iq>");
        say(out, "<iq type='result' id='bind'/>");
        until(in, "</iq>");
        say(out, "<iq type='result' id='roster'><query xmlns='jabber:iq:roster'><item jid='carol@localhost' name='Carol'/></query></iq>");
        // Waits on a marker that never arrives, which keeps the connection open until the socket
        // closes.
        until(in, "never");
    }

    @Test
    public void aCompressedStreamCarriesTheSession() throws Exception {
        // Port 0 lets the system pick a free port, which is handed to the account below.
        ServerSocket server = new ServerSocket(0);
        Thread peer = new Thread(() -> {
            try {
                serve(server.accept());
            } catch (Exception e) {
            }
        });
        // Daemon, so the blocked server thread does not keep the JVM alive after the test.
        peer.setDaemon(true);
        peer.start();
        Harness.start();
        // A new Connection rather than the harness account, pointed at the scripted server.
        Connection account = new Connection();
        account.name = "alice@localhost";
        account.host = "127.0.0.1";
        account.port = server.getLocalPort();
        account.connect();
        Harness.waitFor(() -> null != account.getContact("carol@localhost"));
        // The name Carol can only come from the roster sent over the compressed stream.
        assertEquals("Carol", account.getContact("carol@localhost").getName());
    }
}
