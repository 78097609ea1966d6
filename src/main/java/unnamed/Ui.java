/*
 * Refreshes the main view's options once one has been registered; before that it does nothing.
 */
package unnamed;

final class Ui {
    static void refresh() {
        if (null != ViewManager.getMainView()) {
            ViewManager.getMainView().refreshOptions();
        }
    }
}
