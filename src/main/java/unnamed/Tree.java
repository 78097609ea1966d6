/*
 * Keeps the account's nodes in one flat vector keyed by path, where a member channel lies under
 * its conference with a path of the form room/nick. Look-ups scan the vector in order; getChat
 * makes a node on demand, and each addition refreshes the main view's options. Removal is split:
 * removeNode goes through the session, and dropNode takes the node out of the vector.
 */
package unnamed;

import java.util.Vector;

/**
 * The account's node tree: conferences, their members' channels, transports and chats.
 */
public class Tree extends ConnectionListener {
    Vector nodes = new Vector();
    Vector profiles = new Vector();
    String name;
    boolean connected;

    String getName() {
        return name;
    }

    boolean isConnected() {
        return connected;
    }

    Group findGroup(String key) {
        return getGroupByName(key);
    }

    /**
     * Linear scan on the exact path; null when no node has it.
     */
    Group getNode(String path) {
        for (int i = 0; i < nodes.size(); i++) {
            Group node = (Group) nodes.elementAt(i);
            if (node.getPath().equals(path)) {
                return node;
            }
        }
        return null;
    }

    Group createNode(String path) {
        // this has to be a Connection, as the cast requires; the path also serves as the display
        // name.
        return new ChatNode((Connection) this, path, path);
    }

    // the chat with a contact or any other JID
    Group getChat(String jid) {
        Group node = getNode(jid);
        if (null == node) {
            // A plain Group, not a ChatNode, with the JID as both path and name.
            node = new Group(this, jid, jid);
            addNode(node);
        }
        return node;
    }

    void addNode(Group node) {
        nodes.addElement(node);
        // Refreshed after each add so the main view lists the new node.
        Ui.refresh();
    }

    // the roster push that answers takes the node away
    void removeNode(Group node) {
        ((Connection) this).getSession().remove(node.getPath());
    }

    void dropNode(Group node) {
        nodes.removeElement(node);
    }

    // true when no node lies under this one
    boolean isLastChild(Group node) {
        // The slash keeps siblings out: for "room" the prefix is "room/", so "room/bob" counts but
        // "roomy" does not.
        String prefix = node.getPath() + '/';
        for (int i = 0; i < nodes.size(); i++) {
            if (((Group) nodes.elementAt(i)).getPath().startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    void addEvent(ChatEvent e) {
        Group node = getNode(e.path);
        if (null != node) {
            node.printMessage(e.text);
        }
        // The notifier is signalled even when no node has the event's path.
        Notifier.signal(e.type);
    }
}
