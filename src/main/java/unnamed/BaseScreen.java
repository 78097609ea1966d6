/*
 * A scrolling canvas of rows with one highlighted cursor row. Device keys and the two soft-key
 * commands both end up in handleKey. Commands are first turned into raw soft-key codes, then
 * mapKey moves the soft and select keys into a range from 1048576 up. Subclasses supply the row
 * count, row height, row painting and scrolling, and this class clamps the cursor, keeps it in
 * view and paints the rows.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

/**
 * A canvas of rows with a cursor. The soft keys (its two commands) and the select key reach
 * handleKey as 1048576 + n with game action 1; other keys keep their codes.
 */
class BaseScreen extends Canvas implements CommandListener {
    /**
     * Index of the first row drawn at the top of the canvas.
     */
    int scrollOffset;
    private int cursor;
    private static final Font[] fonts = {Font.getDefaultFont(),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM)};

    BaseScreen(String title) {
        setTitle(title);
        addSoftKeys(this);
    }

    /**
     * Maps raw codes into the reserved range: -6 becomes 1048576, -5 becomes 1048577, -7 becomes
     * 1048578, -10 becomes 1048580 and -11 becomes 1048581. Any other code comes back unchanged,
     * so callers can tell a mapped key by comparing the result with the input.
     */
    static int mapKey(int key) {
        switch (key) {
        case -6:
            return 1048576;
        case -5:
            return 1048577;
        case -7:
            return 1048578;
        case -10:
            return 1048580;
        case -11:
            return 1048581;
        }
        return key;
    }

    // the soft keys: a menu and a back command, which the device puts on them
    static void addSoftKeys(Canvas screen) {
        screen.addCommand(new Command(TextUtil.get("menu"), Command.SCREEN, 1));
        screen.addCommand(new Command(TextUtil.get("y1"), Command.BACK, 1));
        // The screen itself must implement CommandListener, or the cast fails.
        screen.setCommandListener((CommandListener) screen);
    }

    static int softKey(Command c) {
        // A BACK command acts as key -7 and any other command as -6, so commands follow the same
        // route as the physical soft keys.
        return (Command.BACK == c.getCommandType()) ? -7 : -6;
    }

    public void commandAction(Command c, Displayable d) {
        key(1, softKey(c));
    }

    public void show() {
        ViewManager.display.setCurrent(this);
    }

    int getCursor() {
        return cursor;
    }

    void setCursor(int row) {
        // Clamps the row to 0 through count-1. With no rows, min gives -1 and max lifts it to 0.
        cursor = Math.max(0, Math.min(row, getVisibleCount() - 1));
        if (cursor < scrollOffset) {
            scrollOffset = cursor;
        } else if (cursor >= scrollOffset + getVisibleRows()) {
            scrollOffset = cursor - getVisibleRows() + 1;
        }
        refresh();
    }

    void refresh() {
        repaint();
    }

    Font[] getFonts() {
        return fonts;
    }

    int getVisibleRows() {
        // Counts rows at the default font's height, while paint uses each row's span.
        return getHeight() / fonts[0].getHeight();
    }

    boolean isSelectable(int row) {
        return row >= 0 && row < getVisibleCount();
    }

    void reset() {
    }

    public int getVisibleCount() {
        return 0;
    }

    public int getRowSpan(int row) {
        return 1;
    }

    protected void scroll(int direction) {
    }

    protected void paintLine(PaintContext g, int row, int y, int width, int height) {
    }

    protected void paint(javax.microedition.lcdui.Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        PaintContext context = new PaintContext(g);
        // Starts at the scroll offset and stops at the last row or the bottom edge, whichever
        // comes first. getRowSpan is used as a row's height in pixels.
        for (int row = scrollOffset, y = 0; row < getVisibleCount() && y < getHeight(); row++) {
            int h = getRowSpan(row);
            g.setColor(row == cursor ? 0xd0d0ff : 0xffffff);
            g.fillRect(0, y, getWidth(), h);
            g.setColor(0);
            paintLine(context, row, y, getWidth(), h);
            y += h;
        }
    }

    public void handleKey(int status, int keyCode, int gameAction) {
        // Mapped back soft key (-7, or a BACK command) returns to the main view.
        if (1048578 == keyCode) {
            ViewManager.showMain();
        } else if (1048576 > keyCode && UP == gameAction) {
            scroll(-1);
        } else if (1048576 > keyCode && DOWN == gameAction) {
            scroll(1);
        }
    }

    private void key(int status, int key) {
        int code = mapKey(key);
        // A mapped code gets game action 1, and any other key gets the device's own game action.
        handleKey(status, code, (code != key) ? 1 : getGameAction(key));
    }

    protected void keyPressed(int key) {
        key(1, key);
    }

    protected void keyRepeated(int key) {
        // Status 2 marks a repeated key, and status 1 a first press.
        key(2, key);
    }
}
