/*
 * Serves as both a node of the account's tree and a group of the contact list. As a node it has a
 * path, a title, member items updated from presence, a status message and a chat screen made on
 * first use. As a group it has an id, flags and contacts. performCommand turns numbered menu
 * commands into dialogs, chat opening, file sending, removal or renaming. The rename dialog's OK
 * comes back through commandAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A node of the account's tree (path, title, member items, message, state, menu) and, with an
 * id and flags, a group of the contact list with its contacts.
 */
public class Group implements CommandListener {
    Tree tree;
    String path;
    String name;
    int id;
    byte flags;
    /**
     * Filled by Contact.set, which keeps each contact in exactly one group's list.
     */
    Vector contacts = new Vector();
    /**
     * Member items for presence, matched by name.
     */
    Vector items = new Vector();
    Message message = Message.build(null, "", null);
    Mode state = Mode.DEFAULT;
    ItemHandler menu = new ItemHandler();
    boolean online;
    /**
     * The group this node is listed under in the contact list, or null for the part after all
     * groups.
     */
    Group linked;
    private String title;
    /**
     * Null until the chat is first opened, and cleared by leave.
     */
    private ChatView screen;
    /**
     * The rename dialog while it is open.
     */
    private InputDialog dialog;

    Group(Tree tree, String name, String title) {
        this.tree = tree;
        // Path and name both start as the given name, and the title is kept separately for
        // display.
        this.path = this.name = name;
        this.title = title;
    }

    String getPath() {
        return path;
    }

    public String getDisplayName() {
        return title;
    }

    int getType() {
        return 0;
    }

    Tree getConnection() {
        return tree;
    }

    NodeItem findChild(String name) {
        for (int i = 0; i < items.size(); i++) {
            NodeItem item = (NodeItem) items.elementAt(i);
            // Names compare exactly, and the first match is returned.
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    Message getMessage() {
        return message;
    }

    Screen getScreen() {
        if (null == screen) {
            // Made on first use, so isActive turns true from this call on.
            screen = new ChatView(this);
        }
        return screen;
    }

    void rename(String name) {
        title = name;
    }

    void setLinked(Group group) {
        linked = group;
    }

    void refresh() {
        onRefresh();
    }

    boolean isActive() {
        return null != screen;
    }

    boolean isOnline() {
        return online;
    }

    boolean isConnected() {
        return tree.isConnected();
    }

    boolean isShown() {
        // False whenever no chat has been made yet.
        return null != screen && screen.isShown();
    }

    void printMessage(String text) {
        ((ChatView) getScreen()).add(null, text);
    }

    // a member's presence; a negative mode means the member left
    void setSyncState(String nick, int mode, String status, String realJid) {
        NodeItem item = findChild(nick);
        // Removing a member that isn't found changes nothing.
        if (0 > mode) {
            items.removeElement(item);
            return;
        }
        if (null == item) {
            item = new NodeItem();
            // A new member starts with its alias equal to its nick.
            item.name = item.alias = nick;
            items.addElement(item);
        }
        item.mode = mode;
        // The status is built on the member's previous message.
        item.message = Message.build(item.message, status, nick);
        // An empty real JID is stored as null.
        item.linkedName = TextCodec.isEmpty(realJid) ? null : realJid;
    }

    boolean hasFlag(byte flag) {
        // Tests any of the given bits. For example, flags 7 with flag 2 gives 7 & 2 = 2, so the
        // result is true.
        return 0 != (flags & flag);
    }

    public void addItems(ImageFrame[] icons) {
    }

    // closes the chat
    public void leave() {
        // Drops the chat screen, so the next open builds a new, empty ChatView.
        screen = null;
        ViewManager.showMain();
    }

    public void onRefresh() {
        Ui.refresh();
    }

    protected void onSelect(Message msg) {
    }

    public void onStart() {
        Ui.refresh();
    }

    protected void addChild(String name) {
    }

    public void onDisconnect() {
        online = false;
    }

    public void performCommand(int command) {
        switch (command) {
        case 2:
        // 2 and 1002 both open the info dialog.
        case 1002:
            new InfoDialog(this).show();
            break;
        case 1001:
        case 1006:
        case 1016:
            ChatView.open(this);
            break;
        case 1003:
            MessageBox.showMessage(title, message.getText());
            break;
        case 1005:
            FileTransfer.browse(this, false);
            break;
        case 1007:
            // Asks the tree to remove this node.
            tree.removeNode(this);
            break;
        case 1009:
            // Opens the rename dialog with the current title. Its OK arrives in commandAction.
            dialog = new InputDialog("72", 64);
            dialog.setText(title);
            dialog.listener = this;
            dialog.show();
            break;
        case 1012:
            leave();
            break;
        case 1015:
            ItemHandler choice = new ItemHandler();
            for (int i = 0; i < tree.profiles.size(); i++) {
                // Each profile's id is its index in the list.
                choice.addItem((String) tree.profiles.elementAt(i), i);
            }
            choice.show();
            break;
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Only the dialog's OK renames, and other commands leave the dialog where it is.
        if (null != dialog && dialog.isOkCommand(c)) {
            rename(dialog.getText());
            dialog = null;
            ViewManager.showMain();
        }
    }
}
