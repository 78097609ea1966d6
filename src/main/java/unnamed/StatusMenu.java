/*
 * Lists the presence states as a menu and switches to the one picked.
 */
package unnamed;

// a menu of presence states
final class StatusMenu implements MenuListener {
    static void open() {
        ItemHandler menu = new ItemHandler();
        for (int i = 0; i < Session.SHOW.length; i++) {
            // The item id is the index into Session.SHOW, which onMenuSelected passes on as a
            // byte.
            menu.addItem(Session.SHOW[i], i);
        }
        menu.setListener(new StatusMenu());
        menu.show();
    }

    public void onMenuSelected(ItemHandler handler, int id) {
        ModeSwitcher.select((byte) id);
    }
}
