/*
 * Builds a form from the four account options, stored under option ids 1 to 4, plus a command that
 * opens the folder picker for received files. OK writes all four values back, saves them, then
 * reloads and reconnects the main view's connection.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The account (options 1 to 4) and the folder for received files. OK saves and connects.
 */
final class SettingsScreen implements CommandListener {
    private static final String[] FIELDS = {"jid", "password", "host", "port"};
    final ItemForm form = new ItemForm("settings", "settings", null, this);
    private final Command folder = new Command(TextUtil.get("folder"), Command.SCREEN, 3);

    static void open() {
        new SettingsScreen().form.show();
    }

    private SettingsScreen() {
        for (int i = 1; i <= FIELDS.length; i++) {
            // Item id i is also the option id, so form items and stored options line up by number:
            // item 1 is jid and item 4 is port.
            form.addItem(i, FIELDS[i - 1], Features.getString(i), 64, 0);
        }
        form.addCommand(folder);
    }

    public void commandAction(Command c, Displayable d) {
        if (folder == c) {
            FileTransfer.browse(null, true);
        } else if (form.okCommand == c) {
            for (int i = 1; i <= FIELDS.length; i++) {
                Features.setString(i, form.getValue(i));
            }
            Features.save();
            Connection account = ViewManager.getMainView().conn;
            // load runs after save and before connect, so it sees the values just stored.
            account.load();
            account.connect();
        }
    }
}
