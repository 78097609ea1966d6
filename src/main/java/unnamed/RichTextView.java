/*
 * Chat screen that stores its content as rows in a LineList, where each row carries a group
 * number. appendMessage gives the nickname, picture and text of one message the group messageCount
 * and then closes the row; titles and other lines use group -1. Scrolling, text extraction,
 * trimming and selection all work on these groups around the row under the cursor. Key presses are
 * first offered to an optional ItemHandler, then passed to BaseScreen.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import multime.MultiME;

public class RichTextView extends BaseScreen {
    public LineList lines = new LineList();

    // title written before the next message
    public String pendingTitle = null;

    /**
     * Group number for the next message; it increases by one per message and is reset by clear.
     */
    public int messageCount = 0;

    static {
        MultiME.classLoaded("lp");
    }

    public int getVisibleCount() {
        int n = lines.rows.size();
        if (n == 0) return 0;

        // do not count the final row if it has no items
        if (lines.get(n - 1).items.isEmpty()) {
            return n - 1;
        } else {
            return n;
        }
    }

    // returns whether the given index is of the same group as
    // the line under the cursor.
    protected final boolean isSameGroup(int index) {
        int cursor = getCursor();
        // Group -1 marks ungrouped rows such as titles, so it never counts as a match.
        if (cursor >= lines.rows.size()) return false;

        int lastGroup = lines.get(cursor).group;
        return lastGroup != -1 && (lines.get(index).group == lastGroup);
    }

    public void clear() {
        lines.rows.removeAllElements();
        setCursor(0);
        refresh();

        // Resetting the count makes group numbers start again from 0 after clearing.
        messageCount = 0;
        pendingTitle = null;
    }

    // remove the first group of rows to reduce memory
    public final void removeFirstBlock() {
        // Removes all leading rows that share row 0's group, then shifts the scroll offset and
        // cursor back by the number removed.
        int oldSize = lines.rows.size();

        LineList list = lines;
        if (!list.rows.isEmpty()) {
            int group = list.get(0).group;
            while (!list.rows.isEmpty() && group == list.get(0).group) {
                list.rows.removeElementAt(0);
            }
        }

        // maintain the scroll position
        int delta = lines.rows.size() - oldSize;
        // For example, removing 3 of 10 rows gives delta -3, so scrollOffset 5 becomes 2 and
        // cursor 1 is clamped to 0.
        scrollOffset = Math.max(0, scrollOffset + delta);
        setCursor(Math.max(0, getCursor() + delta));
    }

    public RichTextView(String title) {
        super(title);

        // Row wrap width is the screen width less the layout margin and 3 pixels.
        lines.width = getWidth() - LayoutConstants.MARGIN - 3;
    }

    public final int getRowSpan(int index) {
        // Indexes past the last row are treated as one row high.
        if (index >= lines.rows.size()) return 1;
        return lines.get(index).rowSpan;
    }

    protected final void paintLine(PaintContext g, int index, int y, int width, int height) {
        lines.get(index).paint(getFonts(), 1, y, g);
    }

    protected final void scroll(int direction) {
        int index = getCursor();

        // Only directions -1 and 1 get the half-page jump; any other value moves the cursor by
        // that many rows.
        switch (direction) {
            case -1:
            case 1:
                // move about half a page, stopping at group boundaries
                int lastGroup = getCursorGroup();
                int rowCount = lines.rows.size();
                int linesScrolled = getVisibleRows() / 2;

                int groupJumps = 0;
                int n = 0;
                // Selectable rows of the starting group are skipped without counting. The walk
                // stops and steps back one row when it reaches a second group boundary, or when it
                // enters a new group at a row that is not selectable after at least one row was
                // counted.
                while (n < linesScrolled && (index += direction) >= 0 && index < rowCount) {
                    TextLine current = lines.get(index);

                    // if we move past the end of one group, the next
                    // line should be selectable to be useful.
                    if (lastGroup != current.group) {
                        lastGroup = current.group;
                        ++groupJumps;
                        if (groupJumps == 2 || (!isSelectable(index) && n > 0)) {
                            index -= direction;
                            break;
                        }
                    }

                    // selectable rows of the starting group are not counted
                    if (isSelectable(index) && groupJumps == 0) {
                        continue;
                    }

                    n++;
                }

                setCursor(index);
                return;
        }

        setCursor(index + direction);
    }

    /**
     * Counts only rows in the cursor's group, or all rows if includeAll is set. Once the count
     * reaches index it stops advancing, so that row and every later matching row are appended. For
     * example, index 1 over rows r0, r1 and r2 of one group returns r1 plus r2.
     */
    public final String getTextAt(int index, boolean includeAll) {
        LineList list = lines;
        int group = getCursorGroup();
        int count = 0;
        StringBuffer buffer = new StringBuffer();
        int size = list.rows.size();
        for (int i = 0; i < size; i++) {
            TextLine line = list.get(i);
            if (includeAll || line.group == group) {
                if (index != count) {
                    count++;
                } else {
                    int itemCount = line.items.size();
                    for (int j = 0; j < itemCount; j++) {
                        String text = line.getItem(j).text;
                        if (text != null) {
                            buffer.append(text);
                        }
                    }
                    if (line.terminator != '\0') {
                        // A newline terminator is appended as a string; any other non-zero
                        // terminator is appended as a char.
                        if (line.terminator == '\n') {
                            buffer.append("\n");
                        } else {
                            buffer.append(line.terminator);
                        }
                    }
                }
            }
        }
        // Trimmed text that ends up empty is returned as null.
        String result = buffer.toString().trim();
        if (result.length() == 0) return null;
        return result;
    }

    // returns the group of the row under the cursor
    public final int getCursorGroup() {
        return lines.groupOf(getCursor());
    }

    public final RichTextView breakLine(int group) {
        lines.startLine(group);
        return this;
    }

    public final RichTextView appendItem(ImageFrame frame, int width, int height, int group) {
        LineList list = lines;
        Font[] fonts = getFonts();
        // Makes sure a row exists and gives the current last row the item's group before checking
        // for wrap.
        if (list.rows.isEmpty()) {
            list.rows.addElement(new TextLine());
        }
        TextLine line = (TextLine) list.rows.lastElement();
        line.group = group;
        // start a new row if the item does not fit
        if (line.getWidth() + width > list.width) {
            list.startLine(group);
            line = (TextLine) list.rows.lastElement();
        }
        line.add(new SmileyItem(frame, null, width, height), fonts);
        return this;
    }

    public final RichTextView appendText(String str, byte state, int flags, int group) {
        lines.appendText(getFonts(), str, state, (byte) flags, group);
        refresh();
        return this;
    }

    public final RichTextView appendTextFlags(String str, byte state, int flags) {
        lines.appendText(getFonts(), str, state, flags);
        refresh();
        return this;
    }

    public final void appendLine(String text, int group, boolean monospace) {
        appendText(text, (byte) 1, monospace ? 1 : 0, group);
        breakLine(group);
    }

    public final void appendMessage(String nickname, ImageFrame picture, String message) {
        // require a valid message
        if (picture == null && (message == null || message.length() == 0)) return;

        // chat title
        if (pendingTitle != null) {
            appendText(TextUtil.normalize(pendingTitle), (byte) 1, 1, -1);
            breakLine(-1);
            pendingTitle = null;
        }

        // nickname at the start
        if (nickname != null&& nickname.length() > 0) {
            appendText(TextUtil.normalize(nickname) + ": ", (byte) 1, 0, messageCount);
        }

        // then the picture
        if (picture != null) {
            appendItem(picture, picture.width, picture.height, messageCount);
        }

        // and the message
        if (message != null && message.length() > 0) {
            appendText(message, (byte) 4, 0, messageCount);
        }

        // terminate the message, increment the count
        breakLine(messageCount);
        // All parts of this message share one group, for example 4, and the next message gets 5.
        ++messageCount;
    }

    protected void logScreen() {
        Analytics.track("g1", null, "q");
    }

    // focus item for itemhandlers
    private int focusItem = -1;
    private int focusSubItem = -1;

    public final void setFocus(int idx, int realIdx) {
        this.focusItem = idx;
        this.focusSubItem = realIdx;
    }

    protected ItemHandler getItemHandler() {
        return null;
    }

    public void handleKey(int status, int keyCode, int gameAction) {
        // With gameAction 1, three key codes are handled here and the rest go to BaseScreen.
        if (gameAction == 1) {
            switch (keyCode) {
                case 1048576: {
                    Popup popup = getItemHandler();
                    if (popup != null) popup.start();
                    return;
                }
                // select the focused item, or reset when nothing is focused
                case 1048577:
                case 1048579:
                    if (focusItem == -1) reset();
                    else getItemHandler().select(focusItem);
                    return;
                case 1048589: {
                    ItemHandler handler = getItemHandler();
                    if (focusSubItem != -1 && handler != null) {
                        handler.select(focusSubItem);
                        return;
                    }
                    // Without a focused sub-item or a handler, the key goes on to BaseScreen.
                    break;
                }
                default:
                    break;
            }
        }

        // otherwise, for most things, handle the key
        // as a base screen
        super.handleKey(status, keyCode, gameAction);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("lp");
    }

    public static void staticSuperCleaningRoutine() {}
}
