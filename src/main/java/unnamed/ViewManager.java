/*
 * Holds the display and the main contact list view for the whole program, both set once by start,
 * and builds the program's top menu. openMenu lists four entries whose ids onMenuSelected maps to
 * the groups screen, the status menu, the settings screen and exit.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class ViewManager implements MenuListener {
    static Display display;
    /**
     * Null until start runs; showMain and openMenu's handlers need it set.
     */
    private static ContactListView main;

    public static void start(MIDlet midlet, ContactListView view) {
        display = Display.getDisplay(midlet);
        main = view;
    }

    public static void showMain() {
        main.refreshOptions();
        display.setCurrent(main);
    }

    public static ContactListView getMainView() {
        return main;
    }

    // the program's menu
    static void openMenu() {
        ItemHandler menu = new ItemHandler();
        menu.addItem("groups", 1);
        menu.addItem("status", 2);
        menu.addItem("settings", 3);
        menu.addItem("exit", 4);
        // A fresh instance serves only as listener; all state it uses is static.
        menu.setListener(new ViewManager());
        menu.show();
    }

    public void onMenuSelected(ItemHandler handler, int id) {
        switch (id) {
        case 1:
            // The groups screen works on the main view's connection.
            new ItemMenuScreen(main.conn).menu.show();
            break;
        case 2:
            StatusMenu.open();
            break;
        case 3:
            SettingsScreen.open();
            break;
        case 4:
            jimm.Jimm.exit();
        }
    }
}
