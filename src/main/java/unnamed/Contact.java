/*
 * One roster entry: a JID, a display name, the group whose contact list holds it, and an optional
 * status label. Its chat and info dialogs open on the account's chat node for the same JID.
 */
package unnamed;

// a roster entry in a group; its chat runs through a node of the tree
final class Contact {
    final Connection conn;
    final String jid;
    private String name;
    private Group group;
    TruncatedLabel status;

    Contact(Connection conn, String jid) {
        this.conn = conn;
        this.jid = jid;
    }

    String getName() {
        return name;
    }

    Group getGroup() {
        return group;
    }

    /**
     * Keeps the membership consistent: the contact leaves its old group's list before it joins the
     * new one, so it is never listed twice. Setting the same group again moves it to the end of
     * the list. g must not be null.
     */
    void set(String name, Group g) {
        if (null != group) {
            group.contacts.removeElement(this);
        }
        this.name = name;
        group = g;
        g.contacts.addElement(this);
    }

    void save() {
        // Sends the name and group name to the server's roster, and needs a running session.
        conn.getSession().setRoster(jid, name, group.name);
    }

    void openInfo() {
        new InfoDialog(conn.getChat(jid)).show();
    }

    void openChat(Object text) {
        ChatView.open(conn.getChat(jid));
    }

    void openHistory() {
        openChat(null);
    }

    void openDetails() {
        openInfo();
    }

    void openStatus() {
        openInfo();
    }
}
