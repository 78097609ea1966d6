/*
 * Paints a caption line and then rows from top downwards, leaving the row content to subclasses
 * through getItemCount, getItemHeight and paintItem. Key presses, repeats and soft-key commands
 * all pass through key, which either asks buildMenu for a menu, calls openSelectedEntry, or moves
 * selected up or down. Moving up lowers top at once, while moving down raises top one row per
 * paint until the selection fits. beginUpdate suppresses painting until endUpdate.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

/**
 * A list painted row by row under a caption line. Fire opens the selected entry, the left soft
 * key shows the menu that buildMenu gives.
 */
class ListScreen extends Canvas implements CommandListener {
    private int selected;
    /**
     * Index of the first row painted below the caption.
     */
    private int top;
    private String caption = "";
    private ImageFrame[] icons;
    private boolean updating;

    ListScreen(Object owner) {
        BaseScreen.addSoftKeys(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Soft-key commands act as presses of the key that softKey maps them to.
        key(1, BaseScreen.softKey(c));
    }

    void setIcons(ImageFrame[] icons) {
        this.icons = icons;
    }

    public void show() {
        ViewManager.display.setCurrent(this);
    }

    void beginUpdate() {
        updating = true;
    }

    void endUpdate() {
        updating = false;
        repaint();
    }

    void setSelectedIndex(int index) {
        // Clamped to the item range; with no items the result is 0.
        selected = Math.max(0, Math.min(index, getItemCount() - 1));
        top = Math.min(top, selected);
        repaint();
    }

    int getSelectedIndex() {
        return selected;
    }

    void setCaption(String caption) {
        this.caption = caption;
        repaint();
    }

    void returnToList() {
        show();
    }

    Font getFont() {
        return Font.getDefaultFont();
    }

    protected ItemHandler buildMenu() {
        return null;
    }

    protected int getItemCount() {
        return 0;
    }

    protected int getItemHeight(int index) {
        return getFont().getHeight();
    }

    protected void paintItem(Graphics g, int index, int x, int y, int w) {
    }

    protected void openSelectedEntry() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void showNotify() {
        onShow();
    }

    protected void hideNotify() {
        onHide();
    }

    protected void paint(javax.microedition.lcdui.Graphics g) {
        if (updating) {
            return;
        }
        Graphics list = new Graphics(g);
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        list.setFont(getFont());
        list.setStyle((byte) 1);
        list.drawItem(icons, caption, null, 2, 0, 0, getWidth());
        // Rows start below the caption, one font height plus 2.
        int y = getFont().getHeight() + 2;
        for (int i = top; i < getItemCount() && y < getHeight(); i++) {
            int h = getItemHeight(i);
            if (i == selected) {
                g.setColor(0xd0d0ff);
                g.fillRect(0, y, getWidth(), h);
                // A selected row crossing the bottom edge raises top by one and repaints; with a
                // 16-pixel font and 20-pixel rows on a 100-pixel screen, selecting row 4 at y 98
                // sets top to 1, and the row then paints at 78.
                if (y + h > getHeight() && top < selected) {
                    top++;
                    repaint();
                }
            }
            paintItem(list, i, 0, y + 2, getWidth());
            y += h;
        }
    }

    void key(int state, int key) {
        // Releases do nothing; presses and repeats act alike.
        if (3 == state) {
            return;
        }
        int code = BaseScreen.mapKey(key);
        // Game actions are looked up only for keys that mapKey leaves unchanged.
        int action = (code == key) ? getGameAction(key) : 0;
        if (1048576 == code) {
            ItemHandler menu = buildMenu();
            if (null != menu) {
                menu.show();
            }
        } else if (1048577 == code) {
            openSelectedEntry();
        } else if (UP == action || DOWN == action) {
            setSelectedIndex(selected + ((UP == action) ? -1 : 1));
        }
    }

    protected void keyPressed(int key) {
        key(1, key);
    }

    protected void keyRepeated(int key) {
        key(2, key);
    }

    protected void keyReleased(int key) {
        key(3, key);
    }
}
