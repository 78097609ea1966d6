/*
 * Builds the main list as a flat vector of rows: each group, then its contacts, then the chat
 * nodes linked to that group, and finally the chat nodes that are linked to no group. The type of
 * the selected row decides how it is painted, which menu it gets and what opening it does. Keys go
 * first to MessageBox.dispatchKey. If that does not take them, a press of the mapped back key
 * opens the main menu.
 */
package unnamed;

import java.util.Vector;

/**
 * The main view: each group with its contacts and the nodes linked to it, then the other
 * conference nodes. Keys go first to MessageBox.dispatchKey.
 */
public final class ContactListView extends ListScreen implements MenuListener {
    public final Connection conn;
    /**
     * Replaced as a whole by refreshOptions, never edited in place.
     */
    Vector rows = new Vector();

    public ContactListView(Connection conn) {
        super(null);
        this.conn = conn;
    }

    void updateGroup(Group group, boolean expand) {
        // Both arguments are ignored, and the whole list is rebuilt.
        refreshOptions();
    }

    void refreshOptions() {
        Vector list = new Vector();
        Vector nodes = conn.nodes;
        // Runs one pass more than there are groups. The last pass has a null group and collects
        // the nodes linked to no group. For example, two groups give passes 0 and 1 for the groups
        // and pass 2 for the unlinked nodes.
        for (int i = 0; i <= conn.groups.size(); i++) {
            Group group = (i < conn.groups.size()) ? (Group) conn.groups.elementAt(i) : null;
            if (null != group) {
                list.addElement(group);
                for (int j = 0; j < group.contacts.size(); j++) {
                    list.addElement(group.contacts.elementAt(j));
                }
            }
            for (int j = 0; j < nodes.size(); j++) {
                Group node = (Group) nodes.elementAt(j);
                if (group == node.linked && node instanceof ChatNode) {
                    list.addElement(node);
                }
            }
        }
        rows = list;
        // The caption ends in " +" while connected and " -" otherwise, and a null name shows as
        // empty.
        setCaption((null == conn.getName() ? "" : conn.getName()) + (conn.isConnected() ? " +" : " -"));
    }

    void refreshLayout() {
        repaint();
    }

    Object selected() {
        // Gives null when the selection is past the rows, for example on an empty list.
        return (getSelectedIndex() < rows.size()) ? rows.elementAt(getSelectedIndex()) : null;
    }

    protected int getItemCount() {
        return rows.size();
    }

    protected void paintItem(Graphics g, int i, int x, int y, int w) {
        Object row = rows.elementAt(i);
        String text;
        // Contacts are tested first, then group membership. Any other row must be a Group node.
        if (row instanceof Contact) {
            Contact c = (Contact) row;
            // A contact with a status shows " + " and the status's short text after the name.
            text = "  " + c.getName() + ((null == c.status) ? "" : " + " + c.status.getShortText());
        } else if (conn.groups.contains(row)) {
            text = ((Group) row).name;
        } else {
            Group node = (Group) row;
            text = "  " + node.getDisplayName() + (node.isOnline() ? " +" : "");
        }
        g.setStyle((byte) 1);
        g.drawItem(null, text, null, 2, x, y, w);
    }

    protected ItemHandler buildMenu() {
        Object row = selected();
        if (row instanceof Contact) {
            ItemHandler menu = new ItemHandler();
            // Item 1 renames the contact and item 2 moves it.
            menu.addItem("72", 1);
            menu.addItem("move", 2);
            menu.setListener(this);
            return menu;
        }
        if (conn.groups.contains(row)) {
            // A group row gets the menu that ItemMenuScreen builds for it.
            return new ItemMenuScreen(conn, (Group) row).menu;
        }
        // With no row, the general account menu is shown. Any other row must be a ChatNode and
        // gives its own commands.
        return (null == row) ? new ItemMenuScreen(conn).menu : ((ChatNode) row).buildCommands();
    }

    public void onMenuSelected(ItemHandler handler, int id) {
        ItemMenuScreen screen = new ItemMenuScreen(conn, (Contact) selected());
        if (1 == id) {
            screen.showRenameContact();
        } else {
            // Every id other than 1 opens the group picker.
            screen.showPicker();
        }
    }

    protected void openSelectedEntry() {
        Object row = selected();
        if (row instanceof Contact) {
            ((Contact) row).openChat(null);
        } else if (row instanceof ChatNode) {
            ChatView.open((Group) row);
        } else {
            // A group row or no row acts like the left soft key, -6, and so opens the menu.
            key(1, -6);
        }
    }

    void key(int state, int key) {
        Object row = selected();
        // The selected contact, or null, goes to dispatchKey with the mapped key. A true result
        // means the key was used.
        if (!MessageBox.dispatchKey((row instanceof Contact) ? (Contact) row : null, BaseScreen.mapKey(key), state)) {
            // Only a first press of the back key, -7 mapped to 1048578, opens the main menu, and
            // repeats pass through.
            if (1048578 == BaseScreen.mapKey(key) && 1 == state) {
                ViewManager.openMenu();
            } else {
                super.key(state, key);
            }
        }
    }
}
