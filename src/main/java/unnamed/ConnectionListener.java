/*
 * Keeps the account's groups and finds groups and contacts in them by linear search. It also saves
 * the group list to the "groups" record store, one record per group: a flag byte followed by the
 * name in UTF-8. Each save deletes and rewrites the whole store, so record ids run from 1 in list
 * order, which is what the constructor's loop expects. Storage failures are swallowed, and changes
 * to contacts go to the server through the session.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The account's contact list: its groups and contacts, kept on the server's roster. The group
 * list is also kept in RMS, since the roster can't hold an empty group.
 */
public class ConnectionListener {
    Vector groups = new Vector();
    /**
     * The last id handed out, so group ids run 1, 2, 3 and so on in creation order.
     */
    private int lastId;

    ConnectionListener() {
        try {
            RecordStore rs = RecordStore.openRecordStore("groups", true);
            // Reads records 1 to the record count, which works because saveGroups always writes
            // them in one run into a fresh store.
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                byte[] data = rs.getRecord(i);
                Group g = createGroup(new String(data, 1, data.length - 1, "UTF-8"));
                // The stored flags replace the default 7 that createGroup set.
                g.flags = data[0];
                groups.addElement(g);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    void onError(NetworkException e) {
        NetworkException.report(e);
    }

    Group getGroupById(int id) {
        for (int i = 0; i < groups.size(); i++) {
            Group g = (Group) groups.elementAt(i);
            if (id == g.id) {
                return g;
            }
        }
        return null;
    }

    Group getGroupByName(String name) {
        for (int i = 0; i < groups.size(); i++) {
            Group g = (Group) groups.elementAt(i);
            // Group names compare case-sensitively, and the first match wins.
            if (g.name.equals(name)) {
                return g;
            }
        }
        return null;
    }

    Contact getContact(String jid) {
        for (int i = 0; i < groups.size(); i++) {
            Vector contacts = ((Group) groups.elementAt(i)).contacts;
            for (int j = 0; j < contacts.size(); j++) {
                Contact c = (Contact) contacts.elementAt(j);
                if (c.jid.equals(jid)) {
                    return c;
                }
            }
        }
        return null;
    }

    // flag 4 takes contacts, 2 allows rename and 1 delete
    Group createGroup(String name) {
        // The listener is passed in as the group's tree.
        Group g = new Group((Tree) this, name, name);
        g.id = ++lastId;
        // 7 is 4, 2 and 1 together, so a new group takes contacts and can be renamed and deleted.
        g.flags = 7;
        return g;
    }

    void addGroup(Group g) {
        groups.addElement(g);
        saveGroups();
    }

    void renameGroup(Group g, String name) {
        g.name = name;
        for (int i = 0; i < g.contacts.size(); i++) {
            ((Contact) g.contacts.elementAt(i)).save();
        }
        saveGroups();
    }

    void saveGroups() {
        try {
            // Deleting first means the store holds only the current groups. A missing store
            // throws, and that is ignored.
            RecordStore.deleteRecordStore("groups");
        } catch (Exception e) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("groups", true);
            for (int i = 0; i < groups.size(); i++) {
                Group g = (Group) groups.elementAt(i);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                new DataOutputStream(bytes).writeByte(g.flags);
                bytes.write(g.name.getBytes("UTF-8"));
                rs.addRecord(bytes.toByteArray(), 0, bytes.size());
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        // The view is refreshed even when saving failed.
        Ui.refresh();
    }

    void moveContact(Contact c, Group g) {
        // set moves the contact out of its old group's list and into the new one.
        c.set(c.getName(), g);
        c.save();
    }

    void renameContact(Contact c, String name) {
        c.set(name, c.getGroup());
        c.save();
    }
}
