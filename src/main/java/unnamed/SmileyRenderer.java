/*
 * Shows every smiley as a list entry with its name and picture, and hands the text of the picked
 * one to the callback.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

// the smiley picker: the chosen smiley's text goes to the callback
final class SmileyRenderer extends List implements CommandListener {
    RenderCallback callback;
    private final String[] texts;

    /**
     * names and texts are parallel arrays, and source frame i belongs to name i.
     */
    SmileyRenderer(PngSmileSource source, String[] names, String[] texts) {
        super("", IMPLICIT);
        this.texts = texts;
        for (int i = 0; i < names.length; i++) {
            ImageFrame f = source.getFrame(i);
            // Each picture is cut out of the frame's strip image at the frame's offset and size,
            // with no transform.
            append(names[i], Image.createImage(f.image, f.x, f.y, f.width, f.height, 0));
        }
        setCommandListener(this);
    }

    void start() {
        ViewManager.display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        // An implicit list fires its select command here, so picking an entry inserts at once;
        // callback has to be set before the list is shown.
        callback.insert(texts[getSelectedIndex()]);
    }
}
