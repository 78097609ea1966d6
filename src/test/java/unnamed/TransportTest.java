/*
 * Runs the gateway stub against a local prosody and walks a transport's life in the program. It
 * covers registration through a form, login and logout seen as online changes, and a channel
 * reached through the transport. It then checks NickServ identification with the registered
 * password, and unregistration. firstCommand reads the label of the node's first command, which
 * changes with the transport's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class TransportTest {
    static String firstCommand(ChatNode node) {
        return node.buildCommands().getString(0);
    }

    @Test
    public void aTransportRegistersLogsInAndOutIdentifiesAndUnregisters() throws Exception {
        Harness.prosody("alice");
        // The gateway runs on a daemon thread with its default arguments, so it connects as
        // gw.localhost.
        Thread stub = new Thread(() -> {
            try {
                gateway.Gateway.main(new String[0]);
            } catch (Exception e) {
            }
        });
        stub.setDaemon(true);
        stub.start();
        Harness.start();
        Harness.login("alice");
        Connection account = Harness.account();
        // Adds the gateway's jid to the roster under the group that TextUtil gives for transports;
        // the node appears later, hence the wait.
        account.getSession().setRoster("gw.localhost", "gw.localhost", TextUtil.get("transports"));
        Harness.waitFor(() -> null != account.getNode("gw.localhost"));
        ChatNode transport = (ChatNode) account.getNode("gw.localhost");
        assertEquals("G", firstCommand(transport));

        transport.performCommand(3);
        Harness.waitFor(() -> Harness.current() instanceof ItemForm);
        // Fields 0 and 1 take the username and password; the stub then stores the password for
        // alice's bare jid.
        ItemForm form = (ItemForm) Harness.current();
        ((TextField) form.get(0)).setString("al");
        ((TextField) form.get(1)).setString("irc-pw");
        form.commandAction(form.okCommand, form);
        transport.performCommand(0);
        Harness.waitFor(() -> transport.isOnline());
        assertEquals("80", firstCommand(transport));
        transport.performCommand(1);
        Harness.waitFor(() -> !transport.isOnline());

        String path = "chan%irc.localhost@gw.localhost";
        // The channel comes online only because the stub still holds alice's password: logout did
        // not remove it, and the stub answers presence only for registered users.
        account.getSession().setRoster(path, path, TextUtil.get("conferences"));
        Harness.waitFor(() -> null != account.getNode(path) && account.getNode(path).isOnline());
        ChatNode channel = (ChatNode) account.getNode(path);
        channel.performCommand(7);
        // Requiring a form other than the first makes sure the wait sees the newly opened settings
        // form.
        Harness.waitFor(() -> Harness.current() instanceof ItemForm && form != Harness.current());
        ItemForm settings = (ItemForm) Harness.current();
        ((TextField) settings.get(1)).setString("irc-pw");
        settings.commandAction(settings.okCommand, settings);
        Harness.waitFor(() -> null != account.getNode("irc.localhost@gw.localhost"));
        Group nickServ = account.getNode("irc.localhost@gw.localhost");
        // Waits until "identified" appears at least twice in the NickServ chat, so that its first
        // and last index differ.
        Harness.waitFor(() -> Harness.text(nickServ).indexOf("identified") < Harness.text(nickServ).lastIndexOf("identified"));

        transport.performCommand(4);
        Harness.waitFor(() -> null == account.getNode("gw.localhost"));
        // After removal, the stub's register answer has no registered element, and the form shown
        // then has 2 items.
        transport.performCommand(3);
        Harness.waitFor(() -> Harness.current() instanceof ItemForm && form != Harness.current());
        assertTrue(2 == ((ItemForm) Harness.current()).size());
        Harness.stopProsody();
    }
}
