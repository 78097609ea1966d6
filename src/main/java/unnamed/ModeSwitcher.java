/*
 * Sends presence for mode through the main view's session, and does nothing when there is none.
 */
package unnamed;

final class ModeSwitcher {
    static void select(byte mode) {
        Session session = ViewManager.getMainView().conn.getSession();
        if (null != session) {
            session.sendPresence(mode);
        }
    }
}
