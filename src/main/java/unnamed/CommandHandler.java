/*
 * Shows a form with a text and OK and back commands. It remembers which screen was current when it
 * was shown, so it can put that screen back. The caller's listener gets the commands.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// the message box's dialog: a text with OK and back
final class CommandHandler extends Form {
    final Command okCommand;
    final Command backCommand;
    /**
     * The displayable that was current when show ran, and the one dismiss puts back.
     */
    private Displayable previous;

    CommandHandler(String title, String ok, String back, CommandListener listener) {
        super(TextUtil.get(title));
        addCommand(okCommand = new Command(TextUtil.get(ok), Command.OK, 1));
        addCommand(backCommand = new Command(TextUtil.get(back), Command.BACK, 2));
        setCommandListener(listener);
    }

    void setText(String text) {
        // Each call appends another item, and null appends an empty string.
        append(null == text ? "" : text);
    }

    void show() {
        previous = ViewManager.display.getCurrent();
        ViewManager.display.setCurrent(this);
    }

    void dismiss() {
        // Restores only while this form is still on screen, so a screen shown in the meantime is
        // left alone.
        if (this == ViewManager.display.getCurrent()) {
            ViewManager.display.setCurrent(previous);
        }
    }

    void goBack() {
        // Goes to the main view, not to the remembered screen.
        ViewManager.showMain();
    }
}
