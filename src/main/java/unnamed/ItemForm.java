/*
 * Builds a data-entry Form whose inputs are registered under integer ids, so callers read them
 * back by id rather than by position. addItem adds text fields, addField single checkboxes, and
 * updateField read-only label and text rows. Any command first returns to the main view, then
 * passes the command to the owner, which tells them apart by comparing with okCommand or
 * cancelCommand.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// a form of numbered fields; any command closes it, then goes to the owner
final class ItemForm extends Form implements CommandListener {
    final Command okCommand = new Command(TextUtil.get("x3"), Command.OK, 1);
    final Command cancelCommand = new Command(TextUtil.get("y1"), Command.BACK, 2);
    private final CommandListener owner;
    /**
     * Maps an Integer id to its TextField or ChoiceGroup; an unknown id makes getValue and getFlag
     * throw NullPointerException.
     */
    private final Hashtable fields = new Hashtable();

    ItemForm(String name, String title, String hint, CommandListener owner) {
        super(TextUtil.get(title));
        this.owner = owner;
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    private void put(int id, Item item) {
        fields.put(new Integer(id), item);
        append(item);
    }

    void addItem(int id, String label, String text, int size, int constraints) {
        put(id, new TextField(TextUtil.get(label), text, size, constraints));
    }

    void addField(int id, String label, boolean on) {
        // A one-entry MULTIPLE group acts as a checkbox; getFlag(id, 0) reads it.
        ChoiceGroup box = new ChoiceGroup(TextUtil.get(label), ChoiceGroup.MULTIPLE);
        box.append("", null);
        box.setSelectedIndex(0, on);
        put(id, box);
    }

    void updateField(String label, String text) {
        for (int i = 0; i < size(); i++) {
            // The first item with that label must be a StringItem; rows added here are not entered
            // in fields.
            if (label.equals(get(i).getLabel())) {
                ((StringItem) get(i)).setText(text);
                return;
            }
        }
        append(new StringItem(label, text));
    }

    String getValue(int id) {
        return ((TextField) fields.get(new Integer(id))).getString();
    }

    boolean getFlag(int id, int index) {
        return ((ChoiceGroup) fields.get(new Integer(id))).isSelected(index);
    }

    void show() {
        ViewManager.display.setCurrent(this);
    }

    void close() {
        ViewManager.showMain();
    }

    public void commandAction(Command c, Displayable d) {
        // Closing first lets the owner show another screen afterwards.
        close();
        owner.commandAction(c, d);
    }
}
