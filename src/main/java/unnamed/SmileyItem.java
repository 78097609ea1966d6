/*
 * Holds one measured piece of a laid out row, either an image frame or a run of text, with the
 * size used for layout.
 */
package unnamed;

// a piece of a row: a picture (with the smiley's text, if any) or, without frame, a text run
final class SmileyItem {
    final ImageFrame frame;
    final String text;
    final int width;
    final int height;
    /**
     * Index into the fonts array the row is measured and painted with; it is not final, so it is
     * set after construction.
     */
    int font;

    SmileyItem(ImageFrame frame, String text, int width, int height) {
        this.frame = frame;
        this.text = text;
        this.width = width;
        this.height = height;
    }
}
