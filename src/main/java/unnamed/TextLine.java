/*
 * Collects the pieces of one laid out row, keeping their total width and the tallest height as
 * items are added, and draws them left to right from a given top left point.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * One row: its items, message group and height. terminator is what ended the row: '\n' a
 * line break, ' ' a space the wrap took, '\0' nothing.
 */
final class TextLine {
    Vector items = new Vector();
    int group;
    /**
     * The row's height: the largest of each item's own height and its font's height.
     */
    int rowSpan;
    char terminator;
    private int width;

    SmileyItem getItem(int index) {
        return (SmileyItem) items.elementAt(index);
    }

    int getWidth() {
        return width;
    }

    /**
     * fonts has to be the same array paint later gets, since item.font indexes both.
     */
    void add(SmileyItem item, Font[] fonts) {
        items.addElement(item);
        // E.g. items 10 and 24 wide make the row 34 wide.
        width += item.width;
        rowSpan = Math.max(rowSpan, Math.max(item.height, fonts[item.font].getHeight()));
    }

    void paint(Font[] fonts, int x, int y, PaintContext context) {
        for (int i = 0; i < items.size(); i++) {
            SmileyItem item = getItem(i);
            if (null != item.frame) {
                item.frame.draw(context.g, x, y);
            } else {
                context.g.setFont(fonts[item.font]);
                // 20 is TOP | LEFT, so text hangs from y the same way the pictures do.
                context.g.drawString(item.text, x, y, 20);
            }
            // Each item starts where the previous one's measured width ends.
            x += item.width;
        }
    }
}
