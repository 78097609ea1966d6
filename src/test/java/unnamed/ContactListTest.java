/*
 * Tests group and contact editing from the item menu, and copying a chat message, against the
 * shared server with bob on alice's roster in Friends. Changes are checked in memory, in a fresh
 * Connection that loads the saved groups, and in the roster file under the harness's data folder.
 * name drives one menu entry through its input dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContactListTest {
    static File roster;

    @BeforeClass
    public static void login() throws Exception {
        Harness.prosody("alice", "bob");
        Harness.roster("alice", "bob", "Bob", "Friends");
        // The own account's saved roster, read by the tests to see that changes were written.
        roster = new File(Harness.data, "localhost/roster/alice.dat");
        Harness.start();
        Harness.login("alice");
        Harness.waitFor(() -> null != Harness.account().getContact("bob@localhost"));
    }

    @AfterClass
    public static void stop() throws Exception {
        Harness.stopProsody();
    }

    // picks the menu entry (ids 1 to 4 stand in that order) and answers the name dialog
    static void name(ItemMenuScreen screen, int id, String text) throws Exception {
        Object before = Harness.current();
        screen.menu.show();
        screen.menu.select(id - 1);
        // Waits for a dialog other than the screen shown before, so an old dialog is not taken for
        // the new one.
        Harness.waitFor(() -> Harness.current() instanceof InputDialog && before != Harness.current());
        InputDialog dialog = (InputDialog) Harness.current();
        dialog.setText(text);
        // OK goes through the screen's listener, as a key press on the device would.
        screen.commandAction(dialog.ok, dialog);
    }

    @Test
    public void groupsAreAddedRenamedAndDeletedAndKeptAcrossARestart() throws Exception {
        Connection account = Harness.account();
        int count = account.groups.size();
        // Adding Work with entry 3 creates the group; adding it again leaves the dialog open, and
        // an empty name adds nothing, so the count grows by exactly one.
        name(new ItemMenuScreen(account), 3, "Work");
        Harness.waitFor(() -> null != account.getGroupByName("Work"));
        name(new ItemMenuScreen(account), 3, "Work");
        assertTrue(Harness.current() instanceof InputDialog);
        name(new ItemMenuScreen(account), 3, "");
        assertEquals(count + 1, account.groups.size());
        // A new Connection loads the stored groups, so finding Work there shows it was saved.
        assertTrue(null != new Connection().getGroupByName("Work"));

        Group work = account.getGroupByName("Work");
        // Renaming with entry 4 to the existing Friends is refused; Job is accepted.
        name(new ItemMenuScreen(account, work), 4, "Friends");
        assertEquals("Work", work.name);
        name(new ItemMenuScreen(account, work), 4, "Job");
        assertEquals("Job", work.name);
        ItemMenuScreen delete = new ItemMenuScreen(account, work);
        // Entry 5 deletes the group at once, from memory and from storage.
        delete.onMenuSelected(delete.menu, 5);
        assertNull(account.getGroupByName("Job"));
        assertNull(new Connection().getGroupByName("Job"));
    }

    @Test
    public void aContactIsRenamedAndMovedOnTheServersRoster() throws Exception {
        Connection account = Harness.account();
        Contact bob = account.getContact("bob@localhost");
        ItemMenuScreen screen = new ItemMenuScreen(account, bob);
        screen.showRenameContact();
        Harness.waitFor(() -> Harness.current() instanceof InputDialog);
        InputDialog dialog = (InputDialog) Harness.current();
        dialog.setText("Robert");
        screen.commandAction(dialog.ok, dialog);
        // The new name is waited for in the roster file, since it is written later than the dialog
        // closes.
        Harness.waitFor(() -> new String(Files.readAllBytes(roster.toPath())).contains("Robert"));

        account.addGroup(account.createGroup("Team"));
        screen.showPicker();
        Harness.waitFor(() -> Harness.current() instanceof ItemHandler);
        ItemHandler picker = (ItemHandler) Harness.current();
        for (int i = 0; i < picker.size(); i++) {
            if ("Team".equals(picker.getString(i))) {
                picker.select(i);
            }
        }
        // The move is checked at once in memory, while the file is waited for.
        assertEquals("Team", bob.getGroup().name);
        Harness.waitFor(() -> new String(Files.readAllBytes(roster.toPath())).contains("Team"));
    }

    @Test
    public void aCopiedMessageIsQuotedWithItsTitle() throws Exception {
        ChatView chat = (ChatView) Harness.account().getChat("bob@localhost").getScreen();
        chat.add("bob", "hi\nthere");
        chat.setCursor(0);
        // Menu id 2 with the cursor on the first message copies it; the copied text starts with
        // the chat's title in brackets and quotes each line with >>, the first line with the
        // sender.
        chat.onMenuSelected(null, 2);
        assertEquals("[bob@localhost]\n>> bob: hi\n>> there\n", MessageBox.getText(true));
    }
}
