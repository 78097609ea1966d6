/*
 * Names one rectangle of a shared Image, at x and y with width and height, and draws only that
 * rectangle with its top-left corner at dx, dy.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// one frame of a picture strip
final class ImageFrame {
    final Image image;
    final int x;
    final int y;
    int width;
    int height;

    ImageFrame(Image image, int x, int y, int width, int height) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    void draw(javax.microedition.lcdui.Graphics g, int dx, int dy) {
        g.drawRegion(image, x, y, width, height, 0, dx, dy, 20);
    }
}
