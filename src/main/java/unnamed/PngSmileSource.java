/*
 * Cuts a strip image into equal frames read row by row. When open fails for any reason, count
 * stays 0, so check count before calling getFrame.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// a picture strip of count frames, perRow to a row; load takes square frames
class PngSmileSource {
    private Image image;
    private int count;
    private int perRow;
    private int width;
    private int height;

    static PngSmileSource load(String path) {
        PngSmileSource source = new PngSmileSource();
        source.open(path, 0, 0);
        return source;
    }

    void open(String path, int count, int perRow) {
        try {
            image = Image.createImage(path);
            if (0 == perRow) {
                // perRow 0 means square frames: a 160x16 image gives 10 frames of 16x16.
                count = perRow = image.getWidth() / image.getHeight();
            }
            width = image.getWidth() / perRow;
            // The row count is count divided by perRow, rounded up: 10 frames at 4 per row make 3
            // rows.
            height = image.getHeight() / ((count + perRow - 1) / perRow);
            this.count = count;
            this.perRow = perRow;
        } catch (Exception e) {
            this.count = 0;
        }
    }

    int count() {
        return count;
    }

    ImageFrame getFrame(int index) {
        return new ImageFrame(image, index % perRow * width, index / perRow * height, width, height);
    }

    int getHeight() {
        return height;
    }
}
