/*
 * Feeds the main view's key handler a press, state 1, of key code -6.
 */
package unnamed;

// the menu of the item under the cursor
final class QuickActions {
    static void run() {
        ViewManager.getMainView().key(1, -6);
    }
}
