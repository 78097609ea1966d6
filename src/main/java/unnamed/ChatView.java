/*
 * Shows one node's chat as rich text, with a text input dialog for writing. The chat's own soft
 * keys go to the base screen. The input's commands either insert quoted text or send. The menu is
 * rebuilt on each request from what is available, and the chosen id sets whether the next send is
 * a notice. A message goes out as a notice to the parent path, as a conference groupchat message,
 * or as a direct chat through the account's session, which is also echoed into the view.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A node's chat: its messages, and a text input that sends. Select opens the input; the left
 * soft key gives the menu (write, copy, smileys, notice to a member, close).
 */
final class ChatView extends RichTextView implements Screen, RenderCallback, MenuListener, CommandListener {
    private final Group node;
    /**
     * The input is shared by write, notice, quote and smiley insertion, so its text builds up
     * until it is sent.
     */
    private final InputDialog input = new InputDialog("write", 1000);
    private final Command quote = new Command(TextUtil.get("quote"), Command.SCREEN, 3);
    private final ItemHandler menu = new ItemHandler();
    /**
     * True only after the menu's notice item was chosen, and any other selection clears it again.
     * send reads it to pick the notice route.
     */
    private boolean notice;

    ChatView(Group node) {
        super(node.getDisplayName());
        this.node = node;
        input.listener = this;
        input.addCommand(quote);
    }

    static void open(Group node) {
        ((ChatView) node.getScreen()).show();
    }

    // the rows stay under a limit; the oldest message goes first
    void add(String nick, String text) {
        appendMessage(nick, null, text);
        // More than 100 rows removes whole blocks from the top until the count is 100 or fewer,
        // then the cursor jumps to the last row.
        while (100 < lines.rows.size()) {
            removeFirstBlock();
        }
        setCursor(getVisibleCount() - 1);
    }

    public void setState(boolean marked) {
        // An "@" before the title marks the chat.
        setTitle((marked ? "@" : "") + node.getDisplayName());
    }

    public void refreshScreen() {
        setState(false);
        refresh();
    }

    protected ItemHandler getItemHandler() {
        menu.clear();
        menu.addAction("write", 1);
        menu.addAction("copy", 2);
        if (SmileyTable.isLoaded()) {
            menu.addAction("smileys", 3);
        }
        // Notices are offered only in a ChatNode whose path contains '/'.
        if (node instanceof ChatNode && -1 != node.getPath().indexOf('/')) {
            menu.addAction("notice", 4);
        }
        menu.addAction("close", 5);
        menu.setListener(this);
        return menu;
    }

    void reset() {
        onMenuSelected(menu, 1);
    }

    public void onMenuSelected(ItemHandler handler, int id) {
        // Set on every selection, so it stays true only until another item is chosen.
        notice = (4 == id);
        if (1 == id || notice) {
            input.show();
        } else if (2 == id && null != getTextAt(0, false)) {
            MessageBox.showMessage(node.getDisplayName(), getTextAt(0, false));
        } else if (3 == id) {
            SmileyTable.render(this);
        } else if (5 == id) {
            node.leave();
        }
    }

    public void insert(String text) {
        // Appends to what is already typed rather than replacing it.
        input.setText(input.getText() + text);
        input.show();
    }

    // the input's commands; the soft keys of the chat itself go to the base
    public void commandAction(Command c, Displayable d) {
        if (this == d) {
            super.commandAction(c, d);
        } else if (quote == c) {
            // Inserts the text that MessageBox.getText(true) returns into the input.
            insert(MessageBox.getText(true));
        } else {
            // Any input command other than quote sends the typed text.
            send(input.getText());
        }
    }

    private void send(String text) {
        // The input is cleared and the chat shown before sending, so a failing send still leaves
        // an empty input.
        input.setText(null);
        show();
        if (notice) {
            ((ChatNode) node).sendNotice(NameUtil.getParent(node.getPath(), ""), text);
        } else if (node instanceof ChatNode && ((ChatNode) node).isConference()) {
            ((ChatNode) node).sendMessage(text, "groupchat");
        } else {
            ((Connection) node.getConnection()).getSession().sendMessage(node.getPath(), text, "chat");
            // Only direct chat messages are added to the view here, under the account's name.
            add(node.getConnection().getName(), text);
        }
    }
}
