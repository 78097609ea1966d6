/*
 * Asks for a JID and a name and sends them to the server roster through the owner's session. A
 * contact form puts the entry in the chosen group, or in the localized "general" group when none
 * is set. A type 0 form puts a transport JID in the localized "transports" group and any other JID
 * in "conferences". The owner must be a Connection.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Adds a roster entry: type 1 a contact into the group, type 0 a conference or a transport
 * into the group whose name their key gives.
 */
final class ContactForm implements CommandListener {
    private final ConnectionListener owner;
    private final byte type;
    private Group group;
    private ItemForm form;

    ContactForm(ConnectionListener owner, byte type) {
        this.owner = owner;
        this.type = type;
    }

    void setGroup(Group group) {
        this.group = group;
    }

    void open() {
        // The second argument is "b" for type 1 and "i2" otherwise.
        form = new ItemForm("contact", (1 == type) ? "b" : "i2", null, this);
        // Field 0 holds the JID and field 1 the name, each up to 64 characters.
        form.addItem(0, "jid", "", 64, 0);
        form.addItem(1, "name", "", 64, 0);
        form.show();
    }

    public void commandAction(Command c, Displayable d) {
        // Only OK sends, and any other command leaves the roster untouched.
        if (form.okCommand == c) {
            String jid = form.getValue(0);
            // An empty name falls back to the JID.
            String name = TextCodec.isEmpty(form.getValue(1)) ? jid : form.getValue(1);
            String key = NameUtil.isTransport(jid) ? "transports" : "conferences";
            String into = (0 == type) ? TextUtil.get(key) : (null == group) ? TextUtil.get("general") : group.name;
            ((Connection) owner).getSession().setRoster(jid, name, into);
        }
    }
}
