/*
 * Draws one list row with the wrapped graphics: optional icons from left to right, then the text
 * after them, with colour and font set by the caller first.
 */
package unnamed;

import javax.microedition.lcdui.Font;

// draws list rows: icons, then text
final class Graphics extends PaintContext {
    Graphics(javax.microedition.lcdui.Graphics g) {
        super(g);
    }

    // style 1 is plain text
    void setStyle(byte style) {
        // Style 1 draws in black, and any other style in grey.
        g.setColor(1 == style ? 0 : 0x808080);
    }

    void setFont(Font font) {
        g.setFont(font);
    }

    void drawItem(ImageFrame[] icons, String text, Object extra, int gap, int x, int y, int w) {
        for (int i = 0; null != icons && i < icons.length; i++) {
            icons[i].draw(g, x, y);
            // Each icon moves the text right by its width plus the gap.
            x += icons[i].width + gap;
        }
        // Anchor 20 is TOP with LEFT, so the text's top-left corner is at (x, y).
        g.drawString(text, x, y, 20);
    }
}
