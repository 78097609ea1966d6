/*
 * Shows menu entries in an IMPLICIT List and keeps each entry's integer id in a parallel Vector at
 * the same index. show remembers the screen that was current, so that select and BACK can return
 * to it; select then hands the id to the MenuListener when one is set, else to the owner Group.
 * The add methods all append a localized label and ignore any icon.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * A menu, shown as a list. A chosen entry goes back to the view the menu was opened from,
 * then to the listener, or else to the owner node's performCommand.
 */
class ItemHandler extends List implements Popup, CommandListener {
    private final Vector ids = new Vector();
    private MenuListener listener;
    private Group owner;
    private int selectedId = -1;
    /**
     * The screen restored on selection or BACK; show does not overwrite it with this menu itself,
     * so reopening keeps the real origin.
     */
    private Displayable back;

    ItemHandler() {
        super("", IMPLICIT);
        // The Displayable addCommand(Command), not the String overload below.
        addCommand(new Command(TextUtil.get("y1"), Command.BACK, 1));
        setCommandListener(this);
    }

    void reset() {
        clear();
    }

    void clear() {
        deleteAll();
        ids.removeAllElements();
    }

    void addItem(String label, int id) {
        append(TextUtil.get(label), null);
        ids.addElement(new Integer(id));
    }

    void addCommand(String label, Object icon, int id) {
        addItem(label, id);
    }

    void addAction(String label, int id) {
        addItem(label, id);
    }

    void addIconItem(String label, Object icon, int id) {
        addItem(label, id);
    }

    void setOwner(Group owner) {
        this.owner = owner;
    }

    void setListener(MenuListener listener) {
        this.listener = listener;
    }

    void show() {
        if (this != ViewManager.display.getCurrent()) {
            back = ViewManager.display.getCurrent();
        }
        ViewManager.display.setCurrent(this);
    }

    public void start() {
        show();
    }

    int getSelectedId() {
        return selectedId;
    }

    void select(int index) {
        selectedId = ((Integer) ids.elementAt(index)).intValue();
        // Returning before the callback lets the callback put up another screen that stays.
        ViewManager.display.setCurrent(back);
        if (null != listener) {
            listener.onMenuSelected(this, selectedId);
        } else if (null != owner) {
            owner.performCommand(selectedId);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (SELECT_COMMAND == c && 0 <= getSelectedIndex()) {
            select(getSelectedIndex());
        } else {
            ViewManager.display.setCurrent(back);
        }
    }
}
