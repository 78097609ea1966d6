/*
 * Keeps a record of events in memory as "category/action/label" strings while recording is on.
 * Whether recording starts on comes from stored option 145.
 */
package unnamed;

import java.util.Vector;

// events are kept in memory while enabled; no service is called
final class Analytics {
    static final Vector events = new Vector();
    private static boolean enabled = Features.getBoolean(145);

    static void setEnabled(boolean on) {
        enabled = on;
    }

    static void logEvent(String category, String action, String label) {
        if (enabled) {
            events.addElement(category + '/' + action + '/' + label);
        }
    }

    static void track(String category, Object action, String label) {
        // The action must be a String or null.
        logEvent(category, (String) action, label);
    }
}
