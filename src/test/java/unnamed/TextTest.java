/*
 * Exercises the smiley table and the rich text view: lookups in the loaded table, inserting a
 * smiley from the picker into the input dialog, wrapping and per-message cursor moves, and plain
 * text once the table is cleared. items flattens the view's rows into one list for index checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class TextTest {
    static Vector items(RichTextView view) {
        Vector all = new Vector();
        for (int i = 0; i < view.lines.rows.size(); i++) {
            TextLine row = view.lines.get(i);
            // Every row must fit the view's width, so a wrap that overflows fails here.
            assertTrue(row.getWidth() <= view.lines.width);
            for (int j = 0; j < row.items.size(); j++) {
                all.addElement(row.getItem(j));
            }
        }
        return all;
    }

    @Test
    public void theTableLoadsAtStartAndThePickerInsertsASmiley() throws Exception {
        Harness.start();
        assertTrue(SmileyTable.isLoaded());
        // From index 2 of "a :-)) b" the match is ":-)", and the second ')' stays plain text;
        // findSmile returns an index that getSmile turns into the entry.
        assertEquals(":-)", SmileyTable.getSmile(SmileyTable.findSmile("a :-)) b", 2)).text);
        assertEquals(16, SmileyTable.getSmile(SmileyTable.findSmile(":(", 0)).frame.x);
        assertEquals(48, SmileyTable.getSmile(SmileyTable.findSmile(":-D", 0)).frame.x);
        // A string with no smiley gives -1.
        assertEquals(-1, SmileyTable.findSmile(",", 0));

        ChatView chat = (ChatView) Harness.account().getChat("bob@localhost").getScreen();
        chat.onMenuSelected(null, 3);
        Harness.waitFor(() -> Harness.current() instanceof SmileyRenderer);
        SmileyRenderer picker = (SmileyRenderer) Harness.current();
        // Picker entry 1 puts ":-(" into the input dialog that SELECT opens.
        picker.setSelectedIndex(1, true);
        picker.commandAction(List.SELECT_COMMAND, picker);
        Harness.waitFor(() -> Harness.current() instanceof InputDialog);
        assertEquals(":-(", ((InputDialog) Harness.current()).getText());
    }

    @Test
    public void textWrapsWithPicturesAndCopiesAndScrollsByMessage() throws Exception {
        Harness.start();
        RichTextView view = new RichTextView("chat");
        view.appendMessage("bob", null, "one :) two");
        view.appendMessage("al", null, "a line long enough to wrap at the width of the screen, twice or more :-( and done");
        for (int i = 0; i < 30; i++) {
            view.appendMessage("bob", null, "row " + i);
        }
        Vector items = items(view);
        // Item 2 is the smiley, after the text items before it; it has a picture frame while the
        // table is loaded.
        assertEquals(":)", ((SmileyItem) items.elementAt(2)).text);
        assertTrue(null != ((SmileyItem) items.elementAt(2)).frame);
        // getTextAt(0, false) gives the message at the cursor as name, colon and text, and row 2
        // already belongs to message group 1.
        assertEquals("bob: one :) two", view.getTextAt(0, false));
        assertEquals(1, view.lines.groupOf(2));
        view.setCursor(1);
        // The long message comes back whole, with its wrapped rows joined.
        assertTrue(view.getTextAt(0, false).startsWith("al: a line long") && view.getTextAt(0, false).endsWith(":-( and done"));

        view.setCursor(0);
        // One scroll step from message 0 lands in group 1 on a row whose next row is in another
        // group, so the cursor does not stop on each wrapped row of the long message.
        view.scroll(1);
        assertEquals(1, view.getCursorGroup());
        assertFalse(1 == view.lines.groupOf(view.getCursor() + 1));
    }

    @Test
    public void withTheTableOffTextShowsAsTyped() throws Exception {
        Harness.start();
        // With the table cleared, ":)" stays a text item without a frame, getTextAt gives the text
        // as typed, and a null name adds no prefix.
        SmileyTable.staticSuperCleaningRoutine();
        RichTextView view = new RichTextView("chat");
        view.appendMessage(null, null, "plain :)");
        assertNull(((SmileyItem) items(view).elementAt(0)).frame);
        assertEquals("plain :)", view.getTextAt(0, true));
    }
}
