/*
 * Drives the program's file browser end to end against a local prosody with two accounts that list
 * each other. The test builds a folder tree under a temporary home and uses a folder browser to
 * store /e/in/ as a setting. It then sends c/a/f1.bin from alice's chat with bob through a file
 * browser and waits for identical bytes in e/in. Last, it deletes a folder between selecting and
 * opening it and expects an Alert. go, idle and browser keep each step in step with the browser's
 * background loading.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class FileTest {
    /**
     * Root of the emulated file system, under the temporary home that the test sets.
     */
    static File fs;

    // opens the named entry of the folder shown and waits for the folder it leads to
    static void go(FileBrowser browser, String from, String name, String to, boolean folders) throws Exception {
        // Lists the folder through the same FileSystem and folders flag the browser uses, so an
        // index here is the browser's item index; this holds only while both give the same entries
        // in the same order. A name that is not found leaves the selection as it was, and with
        // duplicates the last match wins.
        Vector list = FileSystem.getInstance().list(from, folders);
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(((FileEntry) list.elementAt(i)).name)) {
                browser.setSelectedIndex(i);
            }
        }
        // A null target only selects, so the caller can inspect the menu or open the entry itself.
        if (null != to) {
            browser.openSelectedEntry();
            // The expected count comes from the target folder before opening, and the wait passes
            // once the browser shows that many items; idle then waits for the load to finish
            // before the next selection.
            int size = FileSystem.getInstance().list(to, folders).size();
            Harness.waitFor(() -> size == browser.getItemCount());
            idle(browser);
        }
    }

    // the browser drops an entry opened while a folder still loads, as a user's second press would be
    static void idle(FileBrowser browser) throws Exception {
        Field loading = FileBrowser.class.getDeclaredField("pendingPath");
        loading.setAccessible(true);
        Harness.waitFor(() -> null == loading.get(browser));
    }

    // waits for a browser other than the one shown before, as the display changes later
    static FileBrowser browser(FileBrowser before) throws Exception {
        // Any FileBrowser other than before that has at least one item; with before null, the
        // first one shown qualifies.
        Harness.waitFor(() -> Harness.current() instanceof FileBrowser && before != Harness.current() && 0 < ((FileBrowser) Harness.current()).getItemCount());
        idle((FileBrowser) Harness.current());
        return (FileBrowser) Harness.current();
    }

    @Test
    public void aFilePickedInTheBrowserArrivesInTheOtherAccountsFolder() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // Pointing user.home at a fresh temporary folder gives the emulator's file system a known
        // tree, built below under .microemulator/filesystem and listed by the browser as /.
        System.setProperty("user.home", home.getPath());
        fs = new File(home, ".microemulator/filesystem");
        new File(fs, "c/a/b").mkdirs();
        new File(fs, "e/in").mkdirs();
        new File(fs, "e/out").mkdirs();
        // 7000 random bytes from a fixed seed, so every run sends the same content; the three
        // files share it.
        byte[] data = new byte[7000];
        new Random(1).nextBytes(data);
        Files.write(new File(fs, "c/a/f1.bin").toPath(), data);
        Files.write(new File(fs, "c/a/f2.bin").toPath(), data);
        Files.write(new File(fs, "c/top.bin").toPath(), data);
        Harness.prosody("alice", "bob");
        Harness.roster("alice", "bob", "Bob", "Friends");
        Harness.roster("bob", "alice", "Alice", "Friends");
        Harness.start();
        Harness.login("alice");
        Harness.other("bob");
        // Waits until bob is in alice's contacts with a status set, so his account is up before
        // anything is sent.
        Harness.waitFor(() -> null != Harness.account().getContact("bob@localhost") && null != Harness.account().getContact("bob@localhost").status);

        // true opens the browser over folders, matching the folders flag passed to go for it.
        FileTransfer.browse(null, true);
        FileBrowser folders = browser(null);
        go(folders, "/", "e/", "/e/", true);
        // Selecting .. in /e/ without opening it leaves a one-item menu; selecting a folder gives
        // a menu whose item 1, once chosen, stores /e/in/ as Features string 5, trailing slash
        // included.
        go(folders, "/e/", "..", null, true);
        assertEquals(1, folders.buildMenu().size());
        go(folders, "/e/", "in/", null, true);
        assertEquals("j2", folders.buildMenu().getString(1));
        folders.onMenuSelected(null, 1);
        assertEquals("/e/in/", Features.getString(5));

        // Command 1005 on the chat with bob opens a second browser, over files; browser(folders)
        // waits until it replaces the first.
        Harness.account().getChat("bob@localhost").performCommand(1005);
        FileBrowser files = browser(folders);
        go(files, "/", "c/", "/c/", false);
        go(files, "/c/", "a/", "/c/a/", false);
        go(files, "/c/a/", "b/", "/c/a/b/", false);
        // Going back up through .. checks the parent listing before f1.bin is selected and then
        // opened, which sends it.
        go(files, "/c/a/b/", "..", "/c/a/", false);
        go(files, "/c/a/", "f1.bin", null, false);
        files.openSelectedEntry();
        File got = new File(fs, "e/in/f1.bin");
        // Waits until all 7000 bytes are there before reading them back.
        Harness.waitFor(() -> got.exists() && data.length == got.length());
        assertArrayEquals(data, Files.readAllBytes(got.toPath()));

        FileTransfer.browse(null, false);
        FileBrowser broken = browser(files);
        go(broken, "/", "c/", "/c/", false);
        go(broken, "/c/", "..", "/", false);
        go(broken, "/", "c/", "/c/", false);
        // a/ is selected but not opened, so the folder can vanish between listing and opening.
        go(broken, "/c/", "a/", null, false);
        // The parent of c/a/b is c/a: its children, the empty b and the two files, go first, since
        // File.delete removes only an empty folder.
        for (File f : new File(fs, "c/a/b").getParentFile().listFiles()) {
            f.delete();
        }
        new File(fs, "c/a").delete();
        // Opening the vanished folder shows an Alert with the asserted text instead of a listing.
        broken.openSelectedEntry();
        Harness.waitFor(() -> Harness.current() instanceof Alert);
        assertEquals("#191.1", ((Alert) Harness.current()).getString());
    }
}
