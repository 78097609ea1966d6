/*
 * Drives conference rooms end to end against a local XMPP server with three users: the program's
 * own account plus two other connections acting as room members. join brings an account into a
 * room either through the roster or through a node with a chosen nick, and admin sends raw room
 * administration requests. The tests cover joining from the contact form, messages and subject,
 * private channels, nick changes, ban and kick, leaving, closing a private chat, and the room
 * settings form. Each test uses its own room, while server and accounts stay up for the whole
 * class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConferenceTest {
    static Connection bob;
    static Connection carol;

    @BeforeClass
    public static void accounts() throws Exception {
        Harness.prosody("alice", "bob", "carol");
        Harness.start();
        Harness.login("alice");
        bob = Harness.other("bob");
        carol = Harness.other("carol");
    }

    @AfterClass
    public static void stop() throws Exception {
        Harness.stopProsody();
    }

    // the room's node joins with the nick, or with the default one
    static ChatNode join(Connection c, String room, String nick) throws Exception {
        if (null == nick) {
            // With no nick the room goes on the own roster under the conferences group; the wait
            // ends once the program has made the node and brought it online.
            c.getSession().setRoster(room, room, TextUtil.get("conferences"));
            Harness.waitFor(() -> null != c.getNode(room) && c.getNode(room).isOnline());
            return (ChatNode) c.getNode(room);
        }
        // With a nick the node is built directly; the nick is set before the node is added and
        // command 5 is run, and the wait ends once it is online.
        ChatNode node = (ChatNode) c.createNode(room);
        node.setConferenceName(nick);
        c.addNode(node);
        node.performCommand(5);
        Harness.waitFor(() -> node.isOnline());
        return node;
    }

    static void admin(String room, String item) {
        // Sent raw from bob's session, so it takes effect only with the rights bob holds in the
        // room; in the test that calls it he is the first to join.
        bob.getSession().enqueue("<iq type='set' id='admin' to='" + room + "'><query xmlns='http://jabber.org/protocol/muc#admin'>" + item + "</query></iq>");
    }

    @Test
    public void aJoinFromTheContactFormPutsTheOwnEntryOnlineWithTheDefaultNick() throws Exception {
        ItemMenuScreen menu = new ItemMenuScreen(Harness.account());
        // Menu id 2 of the account's screen leads to a form whose first field takes the room JID.
        menu.onMenuSelected(menu.menu, 2);
        Harness.waitFor(() -> Harness.current() instanceof ItemForm);
        ItemForm form = (ItemForm) Harness.current();
        ((TextField) form.get(0)).setString("lobby@conference.localhost");
        form.commandAction(form.okCommand, form);
        Harness.waitFor(() -> null != Harness.account().getNode("lobby@conference.localhost"));
        ChatNode room = (ChatNode) Harness.account().getNode("lobby@conference.localhost");
        Harness.waitFor(() -> room.isOnline());
        // With no nick given, the own entry shows as localhost, and the room's member list holds a
        // child of that name.
        assertEquals("localhost", room.getDisplayName());
        assertTrue(null != room.findChild("localhost"));
        Harness.waitFor(() -> Harness.current() instanceof ChatView);
        // After joining, the chat view is shown and the room is one of the main view's rows.
        assertTrue(ViewManager.getMainView().rows.contains(room));
    }

    @Test
    public void kickBanNickAndSubjectReachTheRoom() throws Exception {
        String path = "club@conference.localhost";
        // bob joins first and carol next, so both are members before the own account arrives with
        // the default nick.
        ChatNode bobs = join(bob, path, "bob");
        join(carol, path, "carol");
        ChatNode room = join(Harness.account(), path, null);
        bob.getSession().sendMessage(path, "Topic", "groupchat");
        bob.getSession().enqueue("<message to='" + path + "' type='groupchat'><subject>Rules</subject></message>");
        // The subject becomes the title of the room's message, and the groupchat line is printed
        // as nick: text.
        Harness.waitFor(() -> "Rules".equals(room.getMessage().getTitle()));
        Harness.waitFor(() -> Harness.text(room).contains("bob: Topic"));

        // A chat message to the own occupant address opens a private channel node at the room path
        // plus the sender's nick.
        bob.getSession().sendMessage(path + "/localhost", "psst", "chat");
        Harness.waitFor(() -> null != Harness.account().getNode(path + "/bob"));
        Group channel = Harness.account().getNode(path + "/bob");
        Harness.waitFor(() -> Harness.text(channel).contains("psst"));
        bobs.setConferenceName("bobby");
        // bob changes nick by setting a new name and joining again; the channel follows, with
        // display name and path both moved to the new nick.
        bobs.joinChannel();
        Harness.waitFor(() -> "bobby@conference.localhost".equals(channel.getDisplayName()));
        assertEquals(path + "/bobby", channel.getPath());

        // Banning carol through the outcast affiliation makes the program show a command screen
        // whose title names her.
        admin(path, "<item affiliation='outcast' jid='carol@localhost'><reason>spam</reason></item>");
        Harness.waitFor(() -> Harness.current() instanceof CommandHandler);
        assertEquals("carol was baned", Harness.current().getTitle());
        // Kicking the own nick with role none takes the room offline and prints the reason in its
        // text.
        admin(path, "<item nick='localhost' role='none'><reason>noise</reason></item>");
        Harness.waitFor(() -> !room.isOnline());
        assertTrue(Harness.text(room).contains("I was kicked (noise)."));
    }

    @Test
    public void leaveSendsTheUnavailablePresenceAndDropsTheChannels() throws Exception {
        String path = "hall@conference.localhost";
        ChatNode bobs = join(bob, path, "bob");
        ChatNode room = join(Harness.account(), path, null);
        bob.getSession().sendMessage(path + "/localhost", "hi", "chat");
        Harness.waitFor(() -> null != Harness.account().getNode(path + "/bob"));
        Harness.waitFor(() -> null != bobs.findChild("localhost"));
        // Command 6 on the room; bob's member list losing the own nick shows the unavailable
        // presence went out, and the private channel with bob is gone from the tree.
        room.performCommand(6);
        Harness.waitFor(() -> null == bobs.findChild("localhost"));
        Harness.waitFor(() -> !room.isOnline());
        assertNull(Harness.account().getNode(path + "/bob"));
    }

    @Test
    public void closingAPrivateChatWithAMemberWhoseJidIsKnownLeavesThroughTheLinkedNode() throws Exception {
        String path = "nook@conference.localhost";
        ChatNode room = join(Harness.account(), path, null);
        join(bob, path, "bob");
        // The own account joins first, then bob; a non-null getLinkedName means bob's real JID is
        // known for his nick.
        Harness.waitFor(() -> null != room.getLinkedName("bob"));
        // A direct chat first makes a node for bob's bare JID, so one exists alongside the private
        // channel.
        bob.getSession().sendMessage("alice@localhost", "hello", "chat");
        Harness.waitFor(() -> null != Harness.account().getNode("bob@localhost"));
        bob.getSession().sendMessage(path + "/localhost", "psst", "chat");
        Harness.waitFor(() -> null != Harness.account().getNode(path + "/bob"));
        Group channel = Harness.account().getNode(path + "/bob");
        Harness.waitFor(() -> Harness.text(channel).contains("psst"));
        // Leaving the channel returns to the contact list, and the channel still holds its text.
        channel.leave();
        Harness.waitFor(() -> Harness.current() instanceof ContactListView);
        assertTrue(Harness.text(channel).contains("psst"));
    }

    @Test
    public void theSettingsFormReconnectsAndJoinsOrFallsBackToTheDefaultNick() throws Exception {
        String path = "den@conference.localhost";
        ChatNode room = join(Harness.account(), path, null);
        // Command 7 opens the settings form; the wait needs more than two items, and item 2's
        // label is checked as 30.
        room.performCommand(7);
        Harness.waitFor(() -> Harness.current() instanceof ItemForm && 2 < ((ItemForm) Harness.current()).size());
        ItemForm form = (ItemForm) Harness.current();
        assertEquals("30", form.get(2).getLabel());
        ((TextField) form.get(0)).setString("");
        form.commandAction(form.okCommand, form);
        assertEquals("localhost", room.getDisplayName());

        // After a disconnect the room is offline; opening the form again has to give a new form
        // object, told apart from the first by identity.
        Harness.account().disconnect();
        Harness.waitFor(() -> !room.isOnline());
        room.performCommand(7);
        ItemForm first = form;
        Harness.waitFor(() -> Harness.current() instanceof ItemForm && first != Harness.current());
        form = (ItemForm) Harness.current();
        ((TextField) form.get(0)).setString("Al");
        ((TextField) form.get(1)).setString("secret");
        // A nick and a password are filled in; OK reconnects the account and rejoins, so the own
        // entry appears under the new nick.
        form.commandAction(form.okCommand, form);
        Harness.waitFor(() -> Harness.account().isConnected() && room.isOnline());
        assertTrue(null != room.findChild("Al"));
    }
}
