/*
 * Starts the program once: it builds the account from stored options, shows the contact list as
 * the main view and starts connecting. The single instance is kept in a static field so static
 * calls can reach the display and the MIDlet's life cycle.
 */
package jimm;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Connection;
import unnamed.ContactListView;
import unnamed.SmileyTable;
import unnamed.ViewManager;

/**
 * The MIDlet: the program's start.
 */
public class Jimm extends MIDlet {
    /**
     * Set by the first startApp and used by minimize and exit, so those two must not run before
     * startApp.
     */
    private static Jimm instance;

    protected void startApp() {
        // The platform calls startApp again when the MIDlet resumes after a pause, so setup
        // happens only on the first call.
        if (null != instance) {
            return;
        }
        instance = this;
        // The account loads its stored options when constructed, so the view below already has
        // them.
        Connection account = new Connection();
        ViewManager.start(this, new ContactListView(account));
        SmileyTable.instance.load();
        ViewManager.showMain();
        // Connecting comes last, after the main view is shown; connect returns at once if no
        // account name is stored.
        account.connect();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Closes the session of the main view's account.
        ViewManager.getMainView().conn.disconnect();
    }

    // to the background, or back to the main view
    public static void minimize(boolean hide) {
        if (hide) {
            // Setting a null displayable asks the device to move the MIDlet to the background.
            Display.getDisplay(instance).setCurrent(null);
        } else {
            ViewManager.showMain();
        }
    }

    public static void exit() {
        // Disconnects before telling the platform that the MIDlet has ended.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
