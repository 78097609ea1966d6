/*
 * Shared helpers for the end-to-end tests: a local prosody with registered users and roster files,
 * the program run headless in MicroEmulator, login through the settings form, and polling waits on
 * what the display shows. State is static and the order matters. prosody sets data, which server
 * and roster need, so it comes first. start must precede current, account and login, and
 * stopProsody ends the server that prosody started last.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

// Starts the local prosody and the program in MicroEmulator, and waits on what they show.
public class Harness {
    /**
     * Temporary prosody data folder of the latest prosody call; it also holds out.log.
     */
    static File data;
    private static Process prosody;

    /**
     * A polled condition; an exception it throws ends the wait and the test.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(Check check) throws Exception {
        // Polls every 100 ms for at most 20 s, checking before each sleep, so a condition that is
        // already true returns at once; past the deadline fail throws, which ends the loop.
        for (long end = System.currentTimeMillis() + 20000; !check.ok(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    static ProcessBuilder server(String... command) {
        // Output and errors go to out.log in the data folder; each process started here truncates
        // it, so it holds only the last one's output.
        ProcessBuilder b = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(data, "out.log"));
        b.environment().put("PROSODY_DATA", data.getPath());
        return b;
    }

    static void prosody(String... users) throws Exception {
        data = Files.createTempDirectory("prosody").toFile();
        // Resolved against the working directory.
        String config = new File("prosody/prosody.cfg.lua").getAbsolutePath();
        for (String user : users) {
            // Each user is registered with password pw, and each registration finishes before the
            // server starts.
            server("prosodyctl", "--config", config, "register", user, "localhost", "pw").start().waitFor();
        }
        // -F keeps prosody in the foreground, so destroy stops it; the hook also stops it if the
        // JVM exits without stopProsody.
        prosody = server("prosody", "--config", config, "-F").start();
        Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
        // Ready once a TCP connect to port 5222, the port the accounts use, succeeds.
        waitFor(() -> {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", 5222)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    // a roster entry on the server, written where prosody keeps the user's roster
    static void roster(String user, String contact, String name, String group) throws Exception {
        // Example: roster("alice", "bob", "Bob", "Friends") writes localhost/roster/alice.dat, a
        // Lua table giving bob@localhost a both-ways subscription, the name Bob and the group
        // Friends. It needs data from prosody first.
        File file = new File(data, "localhost/roster/" + user + ".dat");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("return { [\"" + contact + "@localhost\"] = { subscription = \"both\"; name = \"" + name
                + "\"; groups = { [\"" + group + "\"] = true } } };").getBytes());
    }

    static void stopProsody() throws Exception {
        prosody.destroy();
        prosody.waitFor();
    }

    // once a JVM; later calls return to the main view
    static void start() throws Exception {
        // A main view means the program already runs in this JVM, so later calls only bring the
        // main view back.
        if (null != ViewManager.getMainView()) {
            ViewManager.showMain();
            waitFor(() -> current() instanceof ContactListView);
            return;
        }
        // Memory record store, program classes from the system class loader, the emulator's
        // file-system implementation, and jimm.Jimm as the MIDlet.
        String[] args = {"--rms", "memory", "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "jimm.Jimm"};
        Thread t = new Thread(() -> Headless.main(args));
        // A daemon thread never keeps the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        waitFor(() -> current() instanceof ContactListView);
    }

    static Displayable current() {
        // Null until the program has set its display, so checks can poll from the very start.
        return (null == ViewManager.display) ? null : ViewManager.display.getCurrent();
    }

    static Connection account() {
        return ViewManager.getMainView().conn;
    }

    // enters the account in the settings form, as a user does, and waits for the login
    static void login(String user) throws Exception {
        SettingsScreen.open();
        waitFor(() -> current() instanceof ItemForm);
        // Fields 0 to 2 take the jid, the password and the host; the OK command then submits the
        // form as a user's press would.
        ItemForm form = (ItemForm) current();
        ((TextField) form.get(0)).setString(user + "@localhost");
        ((TextField) form.get(1)).setString("pw");
        ((TextField) form.get(2)).setString("127.0.0.1");
        form.commandAction(form.okCommand, form);
        waitFor(() -> account().isConnected());
    }

    // a further account in the same program, as a second device would be
    static Connection other(String user) throws Exception {
        // Uses the same server and port 5222 that prosody waits on, with the password registered
        // there.
        Connection c = new Connection();
        c.name = user + "@localhost";
        c.password = "pw";
        c.host = "127.0.0.1";
        c.port = 5222;
        c.connect();
        waitFor(() -> c.isConnected());
        return c;
    }

    static String text(Group node) {
        return String.valueOf(((ChatView) node.getScreen()).getTextAt(0, true));
    }
}
