/*
 * Receives the id picked in an ItemHandler, after that menu has left the screen.
 */
package unnamed;

interface MenuListener {
    void onMenuSelected(ItemHandler handler, int id);
}
