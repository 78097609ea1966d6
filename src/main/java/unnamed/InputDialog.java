/*
 * Wraps a TextBox for free text: BACK always returns to the main view, and every other command, ok
 * included, goes to listener, which must be set before then.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// a text input; back returns to the main view, other commands go to the listener
final class InputDialog extends TextBox implements CommandListener {
    CommandListener listener;
    /**
     * Kept so listeners can tell it apart through isOkCommand.
     */
    final Command ok = new Command(TextUtil.get("x3"), Command.OK, 1);

    InputDialog(String title, int size) {
        // The title is a TextUtil key; size caps the text length.
        super(TextUtil.get(title), "", size, TextField.ANY);
        addCommand(ok);
        addCommand(new Command(TextUtil.get("y1"), Command.BACK, 2));
        setCommandListener(this);
    }

    void setText(String text) {
        // null is shown as an empty box.
        setString(null == text ? "" : text);
    }

    String getText() {
        return getString();
    }

    boolean isOkCommand(Command c) {
        return ok == c;
    }

    public void show() {
        ViewManager.display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (Command.BACK == c.getCommandType()) {
            ViewManager.showMain();
        } else {
            listener.commandAction(c, d);
        }
    }
}
