/*
 * Holds one MIDP Graphics in a final field for painting code.
 */
package unnamed;

class PaintContext {
    final javax.microedition.lcdui.Graphics g;

    PaintContext(javax.microedition.lcdui.Graphics g) {
        this.g = g;
    }
}
